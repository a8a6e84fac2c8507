/*
 * For names that start with "SX-2CS ", sets the code and builds two sub-devices whose names insert
 * A or B at the position of the first space in description, then selects mode 0; any other name
 * keeps only the ChannelScanner setup.
 */
package app.device;

public class Sx2csDevice extends ChannelScanner {
   public Sx2csDevice(String nameArg) {
      super(nameArg);
      if(!nameArg.startsWith("SX-2CS ")) {
         return;
      }

      this.setCode("WXP");
      int len = this.description.indexOf(" ");
      String nameA = nameArg.substring(0, len) + "A" + nameArg.substring(len);
      String nameB = nameArg.substring(0, len) + "B" + nameArg.substring(len);
      this.primary = new WapProbe(nameA);
      this.secondary = new WlpProfile(nameB);
      this.setMode(0);
   }

   @Override
   public boolean isSupported() {
      return true;
   }
}
