/*
 * Sets the "WHP" device's acquisition parameters and calibration ticks from any model string. It
 * uses a five-entry table, a 50 MHz sample rate value, four row pairs of fundamental ticks, and
 * one harmonic tick per row. Unlike the prefix-checked devices, this constructor calls neither
 * reset nor loadColorSettings.
 */
package app.device;

public class WhpDevice extends CalibrationTable {

    public WhpDevice(final String s) {
        super(s);
        this.setCode("WHP");
        this.params.scale = 100000.0f;
        this.params.offset = SonarParams.toAngle(25.6f);
        this.params.enabled = true;
        // The threshold is the same 25.6 that toAngle turns into the offset above. Changing one
        // does not change the other.
        this.params.threshold = 25.6f;
        this.params.size = 128;
        this.params.period = 512;
        final int[] windows = this.params.windows;
        windows[0] = 512;
        windows[1] = 512;
        windows[2] = 512;
        windows[3] = 512;
        final int[] limits = this.params.limits;
        limits[0] = 20;
        limits[1] = 30;
        limits[2] = 40;
        limits[3] = 55;
        // create receives 5 here, where the other devices pass 4.
        this.params.table = ArrayFactory.getInstance().create(5);
        this.params.sampleRate = 5.0E7f;
        final int[] divisors = this.params.divisors;
        divisors[0] = 3;
        divisors[1] = 4;
        divisors[2] = 5;
        divisors[3] = 7;
        // Only fundamentalCount is set. The mode keeps its inherited value.
        this.calibration.fundamentalCount = 2;
        final float[][] lowTable = this.calibration.fundamentalTicks;
        lowTable[0][0] = 6.0f;
        lowTable[0][1] = 12.0f;
        lowTable[1][0] = 9.0f;
        lowTable[1][1] = 15.0f;
        lowTable[2][0] = 9.0f;
        lowTable[2][1] = 20.0f;
        lowTable[3][0] = 9.0f;
        lowTable[3][1] = 25.0f;
        // A secondary count of 1 pairs with a high table that fills only column 0 of each row.
        this.calibration.harmonicCount = 1;
        final float[][] highTable = this.calibration.harmonicTicks;
        highTable[0][0] = 6.0f;
        highTable[1][0] = 9.0f;
        highTable[2][0] = 12.0f;
        highTable[3][0] = 15.0f;
        this.calibration.fundamentalFrequency = 8.0f;
        this.calibration.harmonicFrequency = 12.0f;
    }
}
