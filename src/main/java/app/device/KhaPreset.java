package app.device;

/**
 * Preset for the "KHA" model. All four channels share one window length and the same filter
 * values; reset() runs last so it sees every field set here.
 */
public class KhaPreset extends CalibrationTable
{
    public KhaPreset(String devicePath)
    {
        super(devicePath);
        setCode("KHA");
        Parameters sonar = this.params;
        sonar.scale = 100000.0F;
        // The offset and threshold come from the same 21.12 value; change both together.
        sonar.offset = SonarParams.toAngle(21.12F);
        sonar.enabled = true;
        sonar.threshold = 21.12F;
        sonar.size = 160;
        sonar.period = 512;
        sonar.windows[0] = 512;
        sonar.windows[1] = 512;
        sonar.windows[2] = 512;
        sonar.windows[3] = 512;
        sonar.limits[0] = 20;
        sonar.limits[1] = 30;
        sonar.limits[2] = 40;
        sonar.limits[3] = 50;
        // Table built with argument 5, which differs from the other presets.
        sonar.table = ArrayFactory.getInstance().create(5);
        sonar.sampleRate = 50000000.0F;
        sonar.divisors[0] = 3;
        sonar.divisors[1] = 4;
        sonar.divisors[2] = 5;
        sonar.divisors[3] = 7;
        // fundamentalCount 3 means only indices 0 to 2 of each fundamentalTicks row are set.
        CalibrationTable.Calibration calibration = this.calibration;
        calibration.fundamentalCount = 3;
        calibration.fundamentalTicks[0][0] = 6.0F;
        calibration.fundamentalTicks[0][1] = 12.0F;
        calibration.fundamentalTicks[0][2] = 20.0F;
        calibration.fundamentalTicks[1][0] = 6.0F;
        calibration.fundamentalTicks[1][1] = 12.0F;
        calibration.fundamentalTicks[1][2] = 20.0F;
        calibration.fundamentalTicks[2][0] = 6.0F;
        calibration.fundamentalTicks[2][1] = 12.0F;
        calibration.fundamentalTicks[2][2] = 20.0F;
        calibration.fundamentalTicks[3][0] = 6.0F;
        calibration.fundamentalTicks[3][1] = 12.0F;
        calibration.fundamentalTicks[3][2] = 20.0F;
        calibration.harmonicCount = 2;
        calibration.harmonicTicks[0][0] = 10.0F;
        calibration.harmonicTicks[0][1] = 20.0F;
        calibration.harmonicTicks[1][0] = 10.0F;
        calibration.harmonicTicks[1][1] = 20.0F;
        calibration.harmonicTicks[2][0] = 10.0F;
        calibration.harmonicTicks[2][1] = 20.0F;
        calibration.harmonicTicks[3][0] = 10.0F;
        calibration.harmonicTicks[3][1] = 20.0F;
        calibration.fundamentalFrequency = 10.0F;
        calibration.harmonicFrequency = 12.0F;
        // Must stay last so reset() works from the fields set above.
        reset();
    }
}
