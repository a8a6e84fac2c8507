package app.device;

/**
 * Same numbers as Sf1Device but built on BasicDevice; keep the two in step.
 */
public class Sf1bDevice extends BasicDevice {
    public Sf1bDevice(String str) {
        super(str);
        setCode("WFP");
        this.params.scale = 100000.0f;
        // Offset is derived from the threshold, so both values must change together.
        this.params.offset = SonarParams.toAngle(38.4f);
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
        this.params.sampleRate = 5.0E7f;
        int[] iArr3 = this.params.divisors;
        iArr3[0] = 6;
        iArr3[1] = 8;
        iArr3[2] = 13;
        iArr3[3] = 15;
    }
}
