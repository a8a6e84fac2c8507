/*
 * Sets up the WLP calibration profile: acquisition parameters, four divisors, and fundamental and
 * harmonic tick tables, then resets. Because it is a CalibrationTable, it can serve as the config
 * that AudioDevice casts to. The profile it creates has its scanner enabled.
 */
package app.device;

public class WlpDevice extends CalibrationTable {

    public WlpDevice(String id) {
        super(id);
        this.setCode("WLP");
        this.params.scale = 100000.0F;
        this.params.offset = SonarParams.toAngle(33.6F);
        this.params.enabled = true;
        this.params.threshold = 33.6F;
        // As an AudioDevice config, size 160 with period 512 means the frame-length check in
        // onImageData requires 81920 bytes.
        this.params.size = 160;
        this.params.period = 512;
        this.params.windows[0] = 512;
        this.params.windows[1] = 512;
        this.params.windows[2] = 512;
        this.params.windows[3] = 512;
        this.params.limits[0] = 40;
        this.params.limits[1] = 60;
        this.params.limits[2] = 80;
        this.params.limits[3] = 100;
        this.params.table = ArrayFactory.getInstance().create(5);
        this.params.sampleRate = 5.0E7F;
        this.params.divisors[0] = 5;
        this.params.divisors[1] = 8;
        this.params.divisors[2] = 10;
        this.params.divisors[3] = 13;
        CalibrationTable.Calibration vals = this.calibration;
        // Each row has three fundamental ticks but only two harmonic ones; each count field
        // records how many columns are filled per row.
        vals.fundamentalCount = 3;
        vals.fundamentalTicks[0][0] = 6.0F;
        vals.fundamentalTicks[0][1] = 15.0F;
        vals.fundamentalTicks[0][2] = 25.0F;
        vals.fundamentalTicks[1][0] = 10.0F;
        vals.fundamentalTicks[1][1] = 20.0F;
        vals.fundamentalTicks[1][2] = 30.0F;
        vals.fundamentalTicks[2][0] = 10.0F;
        vals.fundamentalTicks[2][1] = 25.0F;
        vals.fundamentalTicks[2][2] = 35.0F;
        vals.fundamentalTicks[3][0] = 10.0F;
        vals.fundamentalTicks[3][1] = 25.0F;
        vals.fundamentalTicks[3][2] = 40.0F;
        vals.harmonicCount = 2;
        vals.harmonicTicks[0][0] = 6.0F;
        vals.harmonicTicks[0][1] = 15.0F;
        vals.harmonicTicks[1][0] = 10.0F;
        vals.harmonicTicks[1][1] = 20.0F;
        vals.harmonicTicks[2][0] = 15.0F;
        vals.harmonicTicks[2][1] = 25.0F;
        vals.harmonicTicks[3][0] = 15.0F;
        vals.harmonicTicks[3][1] = 30.0F;
        vals.fundamentalFrequency = 7.5F;
        vals.harmonicFrequency = 10.0F;
        // reset() runs last, after every value it might read has been set.
        this.reset();
    }

    @Override
    public ProfileBase createProfile() {
        // The profile from super is reused; only its scanner flag changes.
        ProfileBase controller = super.createProfile();
        controller.scanner.enabled = true;
        return controller;
    }
}
