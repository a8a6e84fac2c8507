package app.device;

/**
 * SX-2C: head B is Sx2cbProfile (SX-2CB); no class names SX-2CA, so head A is the convex WapProfile.
 */
public class Sx2cDevice extends ChannelScanner {

    public Sx2cDevice(String description) {
        super(description);
        if (!description.startsWith("SX-2C ")) {
            return;
        }
        setCode("WXP");
        int k = this.description.indexOf(" ");
        // For example, "SX-2C x" gives "SX-2CA x" and "SX-2CB x". The B name matches the prefix
        // that Sx2cbProfile checks for.
        String primaryName = description.substring(0, k)+"A"+description.substring(k);
        String secondaryName = description.substring(0, k)+"B"+description.substring(k);
        primary = new WapProfile(primaryName);
        secondary = new Sx2cbProfile(secondaryName);
        setMode(0);
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
