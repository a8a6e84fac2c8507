package app.device;

/**
 * With a matching name, the device holds two channel profiles and starts in mode 0.
 */
public class Sx7lDevice extends ChannelScanner {
  /* Creates a new object of the Sx7lDevice class. */
  public Sx7lDevice(String name) {
    super(name);

    /* Check for special device type. */
    // Only names starting with "SX-7L " get channel profiles; other names keep the superclass
    // defaults.
    if (!name.startsWith("SX-7L ")) return;
    setCode("WXP");

    /* Initialize the channel profiles, inserting the channel letter before the first space. */
    int split = description.indexOf(" ");
    // With no space in the label, split is -1 and substring throws
    // StringIndexOutOfBoundsException.
    String name1 = name.substring(0, split) + "A" + name.substring(split);
    String name2 = name.substring(0, split) + "B" + name.substring(split);

    primary = new Sx7caProfile(name1);
    secondary = new Sx4cbProfile(name2);
    // Selects channel profile 0 once both profiles exist.
    setMode(0);
  }

  @Override public boolean isSupported() { return true; }
}
