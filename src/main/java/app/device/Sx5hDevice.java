package app.device;

/**
 * SX-5H: head A is SxHaProbe (SX-5HA); no class names SX-5HB, so head B is the linear WlpProfile.
 */
public class Sx5hDevice extends ChannelScanner {

    public Sx5hDevice(String description) {
        super(description);
        if (!description.startsWith("SX-5H ")) {
            return;
        }
        setCode("WXP");
        int k = this.description.indexOf(" ");
        // For example, "SX-5H x" gives "SX-5HA x" for SxHaProbe and "SX-5HB x" for WlpProfile.
        String primaryName = description.substring(0, k)+"A"+description.substring(k);
        String secondaryName = description.substring(0, k)+"B"+description.substring(k);
        primary = new SxHaProbe(primaryName);
        secondary = new WlpProfile(secondaryName);
        setMode(0);
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
