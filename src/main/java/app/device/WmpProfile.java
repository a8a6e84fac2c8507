/*
 * Configures a WMP BasicScanner by setting base sonar params and calling reset; the inherited
 * createProfile then builds a ThreeLinkProfile with a 128-wide frame buffer and line index 64.
 */
package app.device;

/**
 * WMP profile.
 */
public class WmpProfile extends BasicScanner {

    /**
     * Constructor.
     */
    public WmpProfile(String description) {
        super(description);
        setCode("WMP"); 

        // base params
        params.scale = 16.0f;
        params.offset = 1.3962634f;
        params.enabled = false;
        params.threshold = 0.0f;
        params.size = 128;
        params.period = 512;
        params.windows[0] = 280;
        params.windows[1] = 392;
        params.windows[2] = 450;
        params.windows[3] = 512;
        params.limits[0] = 100;
        params.limits[1] = 140;
        params.limits[2] = 160;
        params.limits[3] = 180;
        params.table = ArrayFactory.getInstance().create(1.0f);
        params.sampleRate = 2.222222e6f;
        params.divisors[0] = 1;
        params.divisors[1] = 1;
        params.divisors[2] = 1;
        params.divisors[3] = 1;
        
        // Unlike UscProfile and WlpProfile, no loadColorSettings call follows reset, so this
        // constructor reads no colour settings from preferences.
        reset();            
    }

}
