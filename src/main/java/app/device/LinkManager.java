/*
 * Connects a data socket and a control socket to one host, keeps them alive from a background
 * thread and passes received packets to the handler through a second thread. The keep-alive thread
 * calls sendKeepAlive every 100 ms, which retries openLinks while disconnected and otherwise sends
 * the keep-alive packet and any command bytes from the handler. updateConnection and
 * resetConnection drive the connected flag, the handler's enabled state and the delivery thread's
 * lifetime; onPacketReceived queues packets for that thread to pass to onImageData or onStatus.
 * stopKeepAlive ends the loop and closes both links.
 */
package app.device;

import java.util.ArrayList;

/**
 * Holds one data link and one control link. Incoming packets are handed off to a delivery thread so
 * the socket callback never has to call the handler directly.
 */
public class LinkManager {
   public SocketConnection dataLink;
   public SocketConnection controlLink;
   /**
    * Counts sendKeepAlive calls; drives the every-tenth-tick retry and is passed to the handler
    * when asking for command bytes.
    */
   public int tickCount = 0;
   public KeepAliveThread keepAliveThread = null;
   public byte[] keepAlivePacket = new byte[4];
   public volatile boolean connected = false;
   public ProfileBase handler;
   /**
    * Guards creating and tearing down deliveryThread, so updateConnection and resetConnection
    * never act on it at the same time.
    */
   public Object lock = new Object();
   public DeliveryThread deliveryThread = null;

   public LinkManager() {
   }

   public LinkManager(ProfileBase handler) {
      this.handler = handler;
   }

   public void closeLinks() {
      if (this.dataLink != null) {
         this.dataLink.disconnect();
         this.dataLink = null;
      }

      if (this.controlLink != null) {
         this.controlLink.disconnect();
         this.controlLink = null;
      }

   }

   public synchronized boolean isConnected() {
      return this.connected;
   }

   /**
    * A length of zero or less marks the packet as null, and nothing gets queued. The buffer is
    * always copied down to length so the queued bytes stay unchanged after the receive buffer is
    * reused.
    */
   public void onPacketReceived(SocketConnection connection, byte[] packet, int length) {
      if (length > 0) {
         // With length 10 and a 4096-byte receive buffer, a new 10-byte array is built and queued.
         if (packet.length >= length) {
            byte[] trimmed = new byte[length];
            System.arraycopy(packet, 0, trimmed, 0, length);
            packet = trimmed;
         }
      } else {
         packet = null;
      }

      // Packets are routed by comparing state with each link's: openLinks gives the data link 2
      // and the control link 3.
      if (this.dataLink != null && connection.state == this.dataLink.state) {
         if (packet != null && this.handler != null) {
            DeliveryThread delivery = this.deliveryThread;
            if (delivery != null) {
               boolean full;
               synchronized(delivery.dataQueue) {
                  delivery.dataQueue.add(packet);
                  delivery.queuedBytes += packet.length;
                  // queuedBytes is updated under the same lock the delivery thread holds when it
                  // removes packets, so the 84000-byte check sees a consistent total.
                  full = delivery.queuedBytes > 84000;
               }

               // give the delivery thread time to catch up when too much is queued
               if (full) {
                  try {
                     // Sleeps outside the queue lock, on the thread that called onPacketReceived,
                     // slowing intake for 10 ms while delivery drains the queue.
                     Thread.sleep(10L);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
         }

         connection.setReadTimeout(0);
      } else if (this.controlLink != null && connection.state == this.controlLink.state) {
         if (packet != null && this.handler != null) {
            DeliveryThread delivery = this.deliveryThread;
            if (delivery != null) {
               synchronized(delivery.controlQueue) {
                  // Control packets are neither counted in queuedBytes nor throttled.
                  delivery.controlQueue.add(packet);
               }
            }
         }

         connection.setReadTimeout(5000);
      }

   }

   /**
    * Each link is created once and reused; connect is called only when it is not already
    * connected. The host comes from the probe.host system property, with the data link on port
    * 5002 and the control link on 5003.
    */
   public void openLinks() {
      if (this.dataLink == null) {
         this.dataLink = new SocketConnection(this);
         this.dataLink.state = 2;
      }

      if (!this.dataLink.isConnected()) {
         this.dataLink.connect(System.getProperty("probe.host", "192.168.1.1"), 5002, 990);
      }

      if (this.controlLink == null) {
         this.controlLink = new SocketConnection(this);
         this.controlLink.state = 3;
      }

      if (!this.controlLink.isConnected()) {
         this.controlLink.connect(System.getProperty("probe.host", "192.168.1.1"), 5003, 990);
      }

   }

   public synchronized void sendKeepAlive() {
      ++this.tickCount;
      // This method and isConnected lock the same monitor; Java monitors are reentrant, so the
      // nested call does not block.
      if (!this.isConnected()) {
         // retry connecting on every tenth tick
         if (this.tickCount % 10 == 0) {
            this.openLinks();
         }
      } else {
         if (this.dataLink != null) {
            this.dataLink.sendData(this.keepAlivePacket, 2000);
         }

         if (this.handler != null) {
            byte[] block = this.handler.nextCommandBytes(this.tickCount);
            if (block != null && this.controlLink != null) {
               this.controlLink.sendData(block, 2000);
            }
         }
      }

   }

   public synchronized void startKeepAlive() {
      // A new thread is started only if none exists or the previous one has been told to stop, so
      // repeated calls do not stack keep-alive loops.
      if (this.keepAliveThread == null || !this.keepAliveThread.running) {
         this.keepAliveThread = new KeepAliveThread();
         this.keepAliveThread.start();
      }

   }

   public synchronized void stopKeepAlive() {
      if (this.keepAliveThread != null) {
         // stopKeepAlive and sendKeepAlive share a monitor, so the loop is never mid-send here; it
         // exits when it next checks running after its sleep.
         this.keepAliveThread.running = false;
      }

      this.keepAliveThread = null;
      this.closeLinks();
   }

   /**
    * connected only goes from false to true in this method; it is cleared only in resetConnection.
    * The delivery thread starts just once, on that rising edge.
    */
   public void updateConnection(SocketConnection connection) {
      boolean wasConnected = this.connected;
      // Both links must report connected; one link alone leaves the flag as it was.
      if (this.controlLink != null && this.controlLink.isConnected() && this.dataLink != null && this.dataLink.isConnected()) {
         this.connected = true;
      }

      if (this.connected) {
         if (this.dataLink != null) {
            this.dataLink.setReadTimeout(0);
         }

         if (this.controlLink != null) {
            this.controlLink.setReadTimeout(5000);
         }
      }

      if (wasConnected != this.connected) {
         // handler is dereferenced without a null check, so it must be set before either link
         // changes state.
         this.handler.setEnabled(this.connected);
      }

      if (!wasConnected && this.connected) {
         synchronized(this.lock) {
            if (this.deliveryThread == null) {
               this.deliveryThread = new DeliveryThread();
               this.deliveryThread.setPriority(5);
               this.deliveryThread.start();
            }
         }
      }

   }

   public void resetConnection(SocketConnection connection) {
      boolean wasConnected = this.connected;
      this.connected = false;
      if (wasConnected) {
         this.handler.setEnabled(false);
      }

      if (!this.connected) {
         synchronized(this.lock) {
            if (this.deliveryThread != null) {
               DeliveryThread delivery = this.deliveryThread;
               synchronized(delivery.dataQueue) {
                  delivery.dataQueue.clear();
               }
               synchronized(delivery.controlQueue) {
                  delivery.controlQueue.clear();
               }
               // The queues are cleared before stopped is set, so the delivery loop finishes without
               // sending stale packets.
               delivery.stopped = true;
               this.deliveryThread = null;
            }
         }
      }

   }

   public class KeepAliveThread extends Thread {
      public volatile boolean running = true;

      @Override
      public void run() {
         while(this.running) {
            LinkManager.this.sendKeepAlive();

            try {
               // At 100 ms per tick, the tenth-tick retry in sendKeepAlive reconnects about once a
               // second.
               Thread.sleep(100L);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

      }
   }

   public class DeliveryThread extends Thread {
      public ArrayList<byte[]> dataQueue = new ArrayList<>();
      /**
       * Byte total of packets in dataQueue, raised by onPacketReceived and lowered below, always
       * under the dataQueue lock.
       */
      public int queuedBytes = 0;
      public ArrayList<byte[]> controlQueue = new ArrayList<>();
      public volatile boolean stopped = false;

      @Override
      public void run() {
         super.run();

         while(!this.stopped) {
            // Each pass takes at most one data and one control packet, so a busy data stream
            // cannot hold back status packets.
            while(this.dataQueue.size() > 0 || this.controlQueue.size() > 0) {
               byte[] dataPacket = null;
               byte[] controlPacket = null;
               synchronized(this.dataQueue) {
                  if (this.dataQueue.size() > 0) {
                     dataPacket = this.dataQueue.get(0);
                     this.dataQueue.remove(0);
                     this.queuedBytes -= dataPacket.length;
                  }
               }

               if (dataPacket != null) {
                  // Handlers run outside the queue locks, so onPacketReceived can keep adding
                  // while a packet is processed.
                  LinkManager.this.handler.onImageData(dataPacket);
               }

               synchronized(this.controlQueue) {
                  if (this.controlQueue.size() > 0) {
                     controlPacket = this.controlQueue.get(0);
                     this.controlQueue.remove(0);
                  }
               }

               if (controlPacket != null) {
                  LinkManager.this.handler.onStatus(controlPacket);
               }
            }

            try {
               // When both queues are empty the thread checks again every 5 ms until stopped is
               // set.
               Thread.sleep(5L);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }
}
