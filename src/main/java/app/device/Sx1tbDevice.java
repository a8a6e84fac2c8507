/*
 * Fills in a scan-settings profile under the code WLP for names that begin with "SX-1TB ". It sets
 * acquisition parameters, calibration tick tables and scan offsets, then enables and resets. The
 * overrides size the frame buffer and filter from the same parameters and decode a steering index
 * from a flag byte.
 */
package app.device;

public class Sx1tbDevice extends ScanSettings {

    public Sx1tbDevice(String deviceName) {
        super(deviceName);
        // The match requires the trailing space; any other name keeps the ScanSettings values and
        // skips setEnabled and reset.
        if (!deviceName.startsWith("SX-1TB ")) {
            return;
        }
        this.setCode("WLP");
        this.params.scale = 100000.0F;
        this.params.offset = SonarParams.toAngle(38.4F);
        this.params.enabled = true;
        this.params.threshold = 38.4F;
        this.params.size = 128;
        this.params.period = 512;
        this.params.windows[0] = 512;
        this.params.windows[1] = 512;
        this.params.windows[2] = 512;
        this.params.windows[3] = 512;
        this.params.limits[0] = 20;
        this.params.limits[1] = 30;
        this.params.limits[2] = 40;
        this.params.limits[3] = 60;
        this.params.table = ArrayFactory.getInstance().create(4);
        this.params.sampleRate = 4.0E7F;
        Parameters params = this.params;
        params.divisors[0] = 2;
        params.divisors[1] = 3;
        params.divisors[2] = 4;
        params.divisors[3] = 6;
        Calibration vals = this.calibration;
        // Two tick columns are filled for each of the four rows.
        vals.fundamentalCount = 2;
        vals.fundamentalTicks[0][0] = 8.0F;
        vals.fundamentalTicks[0][1] = 15.0F;
        vals.fundamentalTicks[1][0] = 10.0F;
        vals.fundamentalTicks[1][1] = 20.0F;
        vals.fundamentalTicks[2][0] = 10.0F;
        vals.fundamentalTicks[2][1] = 25.0F;
        vals.fundamentalTicks[3][0] = 10.0F;
        vals.fundamentalTicks[3][1] = 30.0F;
        vals.harmonicCount = 2;
        vals.harmonicTicks[0][0] = 4.0F;
        vals.harmonicTicks[0][1] = 10.0F;
        vals.harmonicTicks[1][0] = 8.0F;
        vals.harmonicTicks[1][1] = 15.0F;
        vals.harmonicTicks[2][0] = 8.0F;
        vals.harmonicTicks[2][1] = 20.0F;
        vals.harmonicTicks[3][0] = 8.0F;
        vals.harmonicTicks[3][1] = 25.0F;
        vals.fundamentalFrequency = 7.5F;
        vals.harmonicFrequency = 10.0F;
        Params fv = this.scanParams;
        fv.pointCount = 3;
        fv.offsets[0] = 0;
        fv.offsets[1] = -7;
        fv.offsets[2] = 7;
        // setEnabled and reset run last, after every parameter and table is set.
        this.setEnabled(true);
        this.reset();
    }

    @Override
    public SonarFrameBuffer createLayout() {
        return new SonarFrameBuffer(this.params.size, 0);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int decodeSteerIndex(byte nibble) {
        // Bits 4-6 give a value in 0..7, so 0x35 decodes to 3.
        return (nibble & 112) >> 4;
    }

    @Override
    public FrameProcessor createFilter() {
        float[] params = new float[4];
        for (int i = 0; i < 4; ++i) {
            // One range for each index 0..3 goes to the filter, together with size and period from
            // params.
            params[i] = this.getRange(i);
        }
        FrameProcessor filter = new FrameProcessor();
        filter.configureBasic(this.params.size, this.params.period, 0.3F, 0.122173056F, params);
        return filter;
    }

    /**
     * Reports false whatever value setEnabled was given.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }
}
