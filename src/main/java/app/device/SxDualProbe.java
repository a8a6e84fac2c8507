package app.device;

public class SxDualProbe extends ChannelScanner {
   
   public SxDualProbe(String name) {
      super(name);
      
      // Any other name keeps the base setup and gets no channels.
      if (!name.startsWith("SX-1CS "))
         return;
      
      this.setCode("WXP");
      
      // channel names: "A" inserted before the first space, last char before it replaced by "B"
      int n= deviceName.indexOf(" ");
      // For a name like "SX-1CS 7" this gives "SX-1CSA 7" and "SX-1CB 7".
      String x= name.substring(0, n) + "A" + name.substring(n);
      String y= name.substring(0, n-1) + "B" + name.substring(n);
      primaryChannel= new Sx1csaPreset(x);
      secondaryChannel= new DeviceB(y);
      
      // Channel 0 is made active only after both channels exist.
      selectChannel(0);
   }

   @Override
   public boolean isDual() {
      return true;
   }
   
}
