package app.device;

/**
 * Watches the status the probe sends and switches the config page when its page bit changes.
 */
public class ProbeStatusParser extends AudioDevice {
   
   public int lastFlag;
   
   @Override
   public void onStatus(byte[] data) {
      super.onStatus(data);
      
      // status frame: 0x5A 0xA5 header, bit 6 of the third byte selects the page
      if (data.length >= 4 && data[0] == (byte)0x5a && 
            data[1] == (byte)0xa5) {
         
         int previous= lastFlag;
         
         if ((data[2] & 0x40) != 0)
            lastFlag= 1;
         else 
            lastFlag= 0;
         
         // The page is set only on a change, so repeated frames do not set it again.
         if (previous != lastFlag)
            ((PagedChannel)config).setPage(lastFlag);
      }
   }
}
