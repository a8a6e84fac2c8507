package app.device;

/**
 * The SF-1 model: 128 lines, a 50 MHz sample rate and four range divisors.
 */
public class Sf1Device extends BasicScanner {
    public Sf1Device(String str) {
        super(str);
        setCode("WFP");
        this.params.scale = 100000.0f;
        // Offset is derived from the threshold on the next lines, so the two must change together.
        this.params.offset = toAngle(38.4f);
        this.params.enabled = true;
        this.params.threshold = 38.4f;
        this.params.size = 128;
        this.params.period = 512;
        int[] iArr = this.params.windows;
        iArr[0] = 512;
        iArr[1] = 512;
        iArr[2] = 395;
        iArr[3] = 512;
        int[] iArr2 = this.params.limits;
        iArr2[0] = 45;
        iArr2[1] = 60;
        iArr2[2] = 80;
        iArr2[3] = 120;
        this.params.table = ArrayFactory.getInstance().create(1.1f);
        // Range 0 here is 780000 / (5e7/6), about 0.0936.
        this.params.sampleRate = 5.0E7f;
        int[] iArr3 = this.params.divisors;
        iArr3[0] = 6;
        iArr3[1] = 8;
        iArr3[2] = 13;
        iArr3[3] = 15;
    }
}
