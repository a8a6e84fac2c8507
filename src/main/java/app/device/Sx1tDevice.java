/*
 * Builds a paired device from a model name starting with "SX-1T ", making a primary and a
 * secondary sub-device and setting mode 0; other names leave the pair unset.
 */
package app.device;

public class Sx1tDevice extends ChannelScanner {
   public Sx1tDevice(String model) {
      super(model);
      if (model.startsWith("SX-1T ")) {
         this.setCode("WXP");
         int spaceIndex = this.description.indexOf(" ");
         // The space position is taken from description but applied to model: for "SX-1T X" in
         // both, the names become "SX-1TA X" and "SX-1TB X".
         String primaryModel = model.substring(0, spaceIndex) + "A" + model.substring(spaceIndex);
         String secondaryModel = model.substring(0, spaceIndex) + "B" + model.substring(spaceIndex);
         this.primary = new WspProfile2(primaryModel);
         this.secondary = new Sx1tbDevice(secondaryModel);
         this.setMode(0);
      }

   }

   @Override
   public boolean isBroadcast() {
      return false;
   }

   @Override
   public boolean isSupported() {
      return true;
   }
}
