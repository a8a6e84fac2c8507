package app.device;

/**
 * Scan profile with two parameter sets; applyMode stores which one is chosen, and the subclasses
 * rewrite their parameters for it.
 */
public class BaseSwitchProfile extends ScanSettings {

    public boolean switched;

    public BaseSwitchProfile() {
    }

    public BaseSwitchProfile(String descr) {
        super(descr);
    }

    /**
     * Chooses the second parameter set when true, the first when false.
     */
    public void applyMode(boolean switched) {
        this.switched = switched;
    }

    /**
     * @return 0 for the switched set, 1 for the default one.
     */
    public int getMode() {
        // The values are inverted: the switched set reports 0 and the default set reports 1.
        return switched ? 0 : 1;
    }
}
