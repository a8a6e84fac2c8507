/*
 * Sets up an SX-4C channel scanner: a description starting "SX-4C " gets code WXP, a primary and a
 * secondary settings object named with A or B after the first word, then mode 0.
 */
package app.device;

/**
 * SX-4C mode.
 */
public class Sx4cDevice extends ChannelScanner {
    
    /**
     * Constructor.
     */
    public Sx4cDevice(String description) {
        super(description);
        // Other descriptions get no code, primary or secondary from this constructor.
        if (!description.startsWith("SX-4C ")) {
            return;
        }
        setCode("WXP");
        int k = this.description.indexOf(" ");
        String primaryName = description.substring(0, k)+"A"+description.substring(k);
        String secondaryName = description.substring(0, k)+"B"+description.substring(k);
        primary = new Sx4caSettings(primaryName);
        secondary = new Sx4cbProfile(secondaryName);
        setMode(0);
    }
    
    
    /**
     * @return True if supported.
     */
    @Override
    public boolean isSupported() {
        return true;
    }

}
