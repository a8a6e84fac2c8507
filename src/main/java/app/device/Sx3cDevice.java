package app.device;

/**
 * SX-3C: head B is Sx3cbDevice (SX-3CB); no class names SX-3CA, so head A is the convex WapProfile.
 */
public class Sx3cDevice extends ChannelScanner {

    public Sx3cDevice(String description) {
        super(description);
        if (!description.startsWith("SX-3C ")) {
            return;
        }
        setCode("WXP");
        int k = this.description.indexOf(" ");
        // For example, "SX-3C x" gives "SX-3CA x" and "SX-3CB x". The B name matches the prefix
        // that Sx3cbDevice checks for.
        String primaryName = description.substring(0, k)+"A"+description.substring(k);
        String secondaryName = description.substring(0, k)+"B"+description.substring(k);
        primary = new WapProfile(primaryName);
        secondary = new Sx3cbDevice(secondaryName);
        setMode(0);
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
