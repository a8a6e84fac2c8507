/*
 * Holds up to 672000 bytes of received stream, and alignFrame shifts the data left so that it
 * begins at the first sync pattern.
 */
package app.device;

public class StreamFrameBuffer {
   public byte[] backData = new byte[672000];
   public int backLength = 0;
   public byte[] data = new byte[672000];
   public int dataLength = 0;
   public FrameSource source;

   public final void alignFrame() {
      if (this.dataLength > 525) {
         int offset = 0;

         // look for the sync pattern 5A A5 FF 00 5A A5 FF 00
         while(offset < this.dataLength - 525 - 8 && (this.data[offset] != 90 || this.data[offset + 1] != -91 || this.data[offset + 2] != -1 || this.data[offset + 3] != 0 || this.data[offset + 4] != 90 || this.data[offset + 5] != -91 || this.data[offset + 6] != -1 || this.data[offset + 7] != 0)) {
            ++offset;
         }

         if (offset >= this.dataLength - 525 - 8) {
            // no sync pattern found: leave the data as it is
            offset = 0;
         }

         if (offset > 0) {
            this.dataLength -= offset;
            if (this.dataLength > 0) {
               // Copying upward from index 0 never overwrites a byte before it is read, since each
               // source index + offset lies ahead of its destination.
               for(int index = 0; index < this.dataLength; ++index) {
                  this.data[index] = this.data[index + offset];
               }
            }
         }
      }

   }

   public interface FrameSource {
   }
}
