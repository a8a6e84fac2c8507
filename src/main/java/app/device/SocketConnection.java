/*
 * Keeps one TCP connection to a host, driven by a background ReaderThread that opens the socket,
 * sends queued bytes and reads incoming blocks. connect() retires any earlier reader and starts a
 * new one. The reader connects, reports updateConnection to the LinkManager, and loops until it is
 * interrupted, replaced or the link fails. It then calls disconnect(), which closes the socket and
 * reports resetConnection. socketLock guards socket and its streams, threadLock guards readThread,
 * and connect, isConnected and disconnect also take the object's own lock. Reads happen only after
 * setReadTimeout has armed them.
 */
package app.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class SocketConnection
{
    public LinkManager listener;
    /**
     * Volatile because the reader compares itself with this field while holding socketLock rather
     * than threadLock, so writes made under threadLock must still be visible to it.
     */
    public volatile ReaderThread readThread;
    public int state;
    public Socket socket;
    /**
     * Guards socket; the reader also sets input and output while holding it.
     */
    public Object socketLock;
    public Object threadLock;
    public String host;
    public int port;
    public int timeout;
    public InputStream input;
    public OutputStream output;

    public SocketConnection(LinkManager listener)
    {
        this.socketLock = new Object();
        this.threadLock = new Object();
        this.listener = listener;
        state = 0;
        socket = null;
    }

    /**
     * The socket is closed before the interrupt because interrupt() alone does not wake a read
     * blocked on a socket stream, while closing the socket makes that read throw. The reader field
     * is cleared only if the thread is still alive. resetConnection is called after the locks are
     * released, on every call, even when nothing was open.
     */
    public void disconnect()
    {
        synchronized (this) {
            synchronized (socketLock) {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    socket = null;
                }
            }
            synchronized (threadLock) {
                if (readThread != null
                    && readThread.isAlive()) {
                    readThread.interrupt();
                    readThread = null;
                }
            }
        }

        listener.resetConnection(this);
    }

    /**
     * Bytes go into the current reader's queue and are written by its loop; with no reader they
     * are dropped and the caller is not told.
     */
    public void sendData(byte[] data, int length)
    {
        synchronized (threadLock) {
            if (readThread != null) {
                readThread.enqueue(data);
            }
        }

    }

    /**
     * Also arms the next read, as ReaderThread.setSocketTimeout sets reading; nothing happens when
     * there is no reader or its socket is not yet created.
     */
    public void setReadTimeout(int timeoutMillis)
    {
        synchronized (threadLock) {
            if (readThread != null) {
                readThread.setSocketTimeout(timeoutMillis);
            }
        }
    }

    /**
     * Returns as soon as the new reader starts; the connect itself happens on that thread, so
     * callers learn of success from listener.updateConnection, not from this method.
     */
    public synchronized void connect(String host, int port, int timeoutMillis)
    {
        synchronized (threadLock) {
            // A reader of an earlier connect that is still running sees it is no longer the
            // current one and leaves the socket and streams to the new reader.
            this.readThread = null;
        }
        synchronized (socketLock) {
            if (this.socket != null && this.socket.isConnected()) {
                try {
                    this.socket.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                this.socket = null;
            }
        }

        synchronized (threadLock) {
            this.host = host;
            this.port = port;
            this.timeout = timeoutMillis;
            // Priority 5 is Thread.NORM_PRIORITY.
            this.readThread = new SocketConnection.ReaderThread();
            this.readThread.setPriority(5);
            this.readThread.start();
        }
    }

    /**
     * Socket.isConnected stays true after a socket is closed, so isClosed is checked as well.
     */
    public synchronized boolean isConnected()
    {
        synchronized (socketLock) {
            return this.socket != null
		        && !this.socket.isClosed()
		        && this.socket.isConnected();
        }
    }

    /**
     * One thread per connect() call; only the instance stored in readThread may use the socket,
     * and older instances exit at their next check.
     */
    public class ReaderThread extends Thread
    {
        /**
         * One-shot flag: each setSocketTimeout call sets it and each read clears it first, so one
         * setReadTimeout allows one read, except that a read timeout sets it again.
         */
        public volatile boolean reading;
        public volatile int timeoutMs;
        /**
         * Milliseconds of back-to-back read timeouts; any read that returns sets it back to 0.
         */
        public volatile int idleCount;
        public byte[] buffer;
        public int queuedLength;
        public byte[] queue;

        public ReaderThread()
        {
            this.reading = false;
            // -1 means no timeout has been applied yet, so the first setSocketTimeout with any
            // other value always reaches setSoTimeout.
            this.timeoutMs = -1;
            this.idleCount = 0;
            // Outgoing bytes wait here until the loop copies them out; queuedLength is how many
            // are in use.
            this.queue = new byte[8192];
            this.queuedLength = 0;
        }

        /**
         * setSoTimeout is called only when the value changes, but reading is set on every call
         * made while a socket exists.
         */
        public void setSocketTimeout(int timeoutMillis)
        {
            synchronized (socketLock) {
                if (socket != null) {
                    if (timeoutMs != timeoutMillis) {
                        timeoutMs = timeoutMillis;
                        try {
                        	socket.setSoTimeout(timeoutMillis);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    reading = true;
                }
            }
        }

        public synchronized void enqueue(byte[] data)
        {
            synchronized (queue) {
                // The strict less-than keeps at most 8191 queued bytes; data that would pass it,
                // such as 200 bytes on top of 8000, is dropped whole.
                if (data.length + queuedLength < 8192) {
                    System.arraycopy(data, 0, queue, queuedLength, data.length);
                    queuedLength += data.length;
                }
            }
        }

        public void run()
        {
            boolean connected;

            synchronized (socketLock) {
                // A reader that was replaced by a later connect() or cleared by disconnect()
                // before it got the lock exits without touching the socket.
                if (readThread != ReaderThread.this) {
                    return;
                }
                socket = new Socket();
                InetSocketAddress address = new InetSocketAddress(host, port);
                try {
                    // The read buffer matches the receive buffer size, so one read() returns at
                    // most 29200 bytes.
                    socket.setReceiveBufferSize(29200);
                    buffer = new byte[29200];
                    socket.connect(address, timeout);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        socket.close();
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                    socket = null;
                }
                // When the connect fails, connected is false and the thread ends without calling
                // updateConnection or resetConnection.
                connected = (socket != null)
                	&& (socket.isConnected());
                if (connected) {
                    try {
                        input = socket.getInputStream();
                        output = socket.getOutputStream();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if (connected) {
                listener.updateConnection(SocketConnection.this);

                // Enter the main socket I/O loop.
                boolean running;
                byte[] pendingData = null;
                synchronized (socketLock) {
                    running = !isInterrupted()
                    		&& readThread == ReaderThread.this
                    		&& socket != null
                    		&& socket.isConnected();
                }

                while (running) {
                    // Bytes not yet written stay in pendingData, so a write that timed out is
                    // retried on the next pass before new queue bytes are taken.
                    if (pendingData == null) {
                        synchronized (queue) {
                            if (output != null && queuedLength > 0) {
                                pendingData = new byte[queuedLength];
                                System.arraycopy(queue, 0, pendingData, 0, queuedLength);
                                queuedLength = 0;
                            }
                        }
                    }
                    
                    // Send pending data to the server.
                    try {
                        if (pendingData != null
                            && output != null) {
                        	output.write(pendingData);
                        	pendingData = null;
                        }
                    } catch (SocketTimeoutException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        break;
                    }

                    if (reading) {
                        reading = false;

                        // Read one block of incoming data.
                        try {
                            if (input != null) {
                                // read() blocks up to the socket timeout; a return of 0 still
                                // clears idleCount.
                                int pk = input.read(buffer);

                                if (pk > 0) {
                                    listener.onPacketReceived(SocketConnection.this, buffer, pk);
                                }

                                idleCount = 0;
                                if (pk < 0) {
                                    // The peer closed the connection.
                                    break;
                                }
                            }
                        } catch (SocketTimeoutException ex) {
                            ex.printStackTrace();
                            // Example: with a 1000 ms timeout, four timeouts in a row reach 4000
                            // and end the loop; with timeout 0 the read never times out, so this
                            // limit never applies.
                            reading = true;
                            idleCount += timeoutMs;
                            if (idleCount >= 4000) {
                                // Give up once the accumulated read timeouts reach 4000 ms.
                                break;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            break;
                        }
                    }
                    else {
                        // Not reading; sleep briefly.
                        try {
                            // The short sleep keeps the loop from spinning while only writes can
                            // happen; an interrupt here ends the loop.
                            Thread.sleep(5L);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                            break;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Rechecked on every pass, so disconnect() or a newer connect() stops this
                    // reader within one iteration once any blocking read has returned.
                    synchronized (socketLock) {
                        running = !isInterrupted()
                        	&& readThread == ReaderThread.this
                        	&& socket != null
                        	&& socket.isConnected();
                    }
                }

                // Every exit from the loop ends here, so the listener always hears about the
                // reset, unless disconnect() or a later connect() has already replaced this reader.
                boolean current;
                synchronized (socketLock) {
                    current = readThread == ReaderThread.this;
                }
                if (current) {
                    disconnect();
                }
            }
        }
    }
}
