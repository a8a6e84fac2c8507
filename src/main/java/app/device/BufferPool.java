/*
 * Keeps a bounded first-in first-out list of 128-byte chunks and returns it as one flat array.
 * fillFromPool cuts incoming data into 128-byte chunks, drops chunks that are mostly 0xFF, appends
 * the rest and evicts the oldest beyond poolSize, then copies the whole list out. resize
 * recomputes the capacity, refills the list with zeroed chunks and sets resizing for about a
 * second; during that time incoming data is not stored. Every read and write of the list in this
 * class happens while holding the list's own monitor.
 */
package app.device;

import java.util.ArrayList;

public class BufferPool {
    public static BufferPool instance = new BufferPool();

    /**
     * Capacity is maxSize / divisor * multiplier, with the division done first: 4000 / 8 * 4 =
     * 2000, which matches the initial poolSize.
     */
    public int divisor = 8;
    public int multiplier = 4;
    public int poolSize = 2000;
    public int maxSize = 4000;

    public ArrayList<byte[]> buffers = new ArrayList();
    public boolean resizing = false;

    public void refill() {
        ArrayList list = this.buffers;
        synchronized(list) {
            this.buffers.clear();
            this.poolSize = this.maxSize / this.divisor * this.multiplier;

            for(int i = 0; i < this.poolSize; ++i) {
                byte[] buf = new byte[128];
                this.buffers.add(buf);
            }

        }
    }

    public void resize(int newSize) {
        int oldSize = this.poolSize;
        this.maxSize = newSize;
        // poolSize itself changes only in refill, under the lock, together with the buffers.
        int newPoolSize = newSize / this.divisor * this.multiplier;
        // Because of the integer division, sizes that round to the same capacity skip the refill;
        // 4000 and 4007 both give 2000.
        if (oldSize == newPoolSize) {
        } else {
            this.resizing = true;
            this.refill();
            (new Thread() {
                @Override
                public void run() {
                    super.run();

                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    setResizing(BufferPool.this, false);
                }
            }).start();
        }
    }

    public byte[] fillFromPool(byte[] data) {
        if (!this.resizing) {
            byte[] buf = null;
            // Only whole 512-byte blocks are scanned, each as four 128-byte chunks: 1300 bytes
            // give 2 blocks and 8 chunks, and the last 276 bytes are ignored.
            int blocks = data.length / 512;
            boolean stored = false;

            for(int i = 0; i < blocks * 4; ++i) {
                boolean isNonEmpty = true;
                int zeroCount = 0;

                // a block with 120 or more 0xFF bytes is skipped
                for(int j = 0; j < 128; ++j) {
                    if (data[i * 128 + j] == -1) {
                        ++zeroCount;
                        if (zeroCount >= 120) {
                            isNonEmpty = false;
                            break;
                        }
                    }
                }

                if (isNonEmpty) {
                    buf = new byte[128];
                    ArrayList list = this.buffers;
                    synchronized(list) {
                        System.arraycopy(data, i * 128, buf, 0, 128);
                        this.buffers.add(buf);
                        // Removing index 0 keeps the list at most poolSize long by dropping the
                        // oldest chunk first.
                        if (this.buffers.size() > this.poolSize) {
                            this.buffers.remove(0);
                        }
                    }

                    // The first chunk kept in each call is appended four more times, giving five
                    // copies in all.
                    if (!stored) {
                        stored = true;
                        list = this.buffers;
                        synchronized(list) {
                            for(int r = 0; r < 4; ++r) {
                                buf = new byte[128];
                                System.arraycopy(data, i * 128, buf, 0, 128);
                                this.buffers.add(buf);
                                if (this.buffers.size() > this.poolSize) {
                                    this.buffers.remove(0);
                                }
                            }
                        }
                    }
                }
            }
        }

        ArrayList list = this.buffers;
        synchronized(list) {
            // The result is poolSize * 128 bytes, with the chunks in list order.
            byte[] filtered = new byte[this.poolSize * 128];
            for(int i = 0; i < this.buffers.size(); ++i) {
                System.arraycopy(this.buffers.get(i), 0, filtered, i * 128, 128);
            }

            return filtered;
        }
    }

    /**
     * Static setter the resize thread uses to clear the flag; it returns the value it set.
     */
    public static boolean setResizing(BufferPool pool, boolean newResizing) {
        pool.resizing = newResizing;
        return newResizing;
    }
}
