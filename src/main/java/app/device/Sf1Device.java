/*
 * Only the constructor differs from BasicScanner: after super(str) it switches to code "WFP" and
 * writes fixed values into params.
 */
package app.device;

/**
 * The SF-1 model: 128 lines, a 50 MHz sample rate and four range divisors.
 */
public class Sf1Device extends BasicScanner {
    public Sf1Device(String str) {
        super(str);
        setCode("WFP");
        this.params.scale = 100000.0f;
        // threshold repeats the 38.4 passed to toAngle; change both together.
        this.params.offset = toAngle(38.4f);
        this.params.enabled = true;
        this.params.threshold = 38.4f;
        this.params.size = 128;
        this.params.period = 512;
        this.params.windows[0] = 512;
        this.params.windows[1] = 512;
        // Slot 2 is 395 while the other three are 512; Sf1bDevice holds the same numbers.
        this.params.windows[2] = 395;
        this.params.windows[3] = 512;
        this.params.limits[0] = 45;
        this.params.limits[1] = 60;
        this.params.limits[2] = 80;
        this.params.limits[3] = 120;
        this.params.table = ArrayFactory.getInstance().create(1.1f);
        this.params.sampleRate = 5.0E7f;
        // sampleRate 5.0E7 over these divisors gives about 8.33E6, 6.25E6, 3.85E6 and 3.33E6.
        this.params.divisors[0] = 6;
        this.params.divisors[1] = 8;
        this.params.divisors[2] = 13;
        this.params.divisors[3] = 15;
    }
}
