/*
 * For versions starting with "SX-1C ", sets code WXP, builds A and B profiles named around the
 * first space, then selects mode 0.
 */
package app.device;

public class Sx1cDevice extends ChannelScanner
{
  @Override
  public boolean isSupported()
  {
    return true;
  }
  
  
  public Sx1cDevice(String version)
  {
    super(version);
    
    if(!version.startsWith("SX-1C ")) {
      return;
    }
    
    setCode("WXP");
    int index = description.indexOf(" ");
    String nameA = version.substring(0, index) + "A" + version.substring(index);
    String nameB = version.substring(0, index) + "B" + version.substring(index);
    
    primary = new Sx1caProfile(nameA);
    secondary = new WlpProfile(nameB);
    setMode(0);
  }
}
