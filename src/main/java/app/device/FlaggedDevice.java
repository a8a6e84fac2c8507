/*
 * Extends the parent's status bytes by setting bit 0x10 of the third byte when flagEnabled is
 * true; otherwise the array passes through unchanged.
 */
package app.device;

public class FlaggedDevice extends DeviceController {
   public boolean flagEnabled;

   @Override
   public byte[] buildStatusBytes(int value) {
      byte[] status = super.buildStatusBytes(value);
      if (this.flagEnabled) {
         status[2] = (byte)(status[2] | 16);
      }

      return status;
   }
}
