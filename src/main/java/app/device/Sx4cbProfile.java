/*
 * Sets up a scan profile for strings that start with "SX-4CB ", "SX-4CSB " or "SX-7LB ", all given
 * the code "WHP". The constructor fills sonar, calibration and scan parameters, then resets and
 * loads color settings, whose line defaults depend on params.size. createFilter builds a
 * FrameProcessor from params.size, params.period and four ranges read at call time. Other strings
 * leave these fields as super(s) set them.
 */
package app.device;

public class Sx4cbProfile extends ScanSettings
{
    public Sx4cbProfile(String s)
    {
        super(s);
        if (s.startsWith("SX-4CB ") || s.startsWith("SX-4CSB ") || s.startsWith("SX-7LB ")) {
            SonarParams.Parameters p = this.params;
            this.setCode("WHP");

            p.scale = 100000;
            // offset is derived from the same 25.6 that is stored in threshold, so the two must be
            // changed together to stay consistent.
            p.offset = SonarParams.toAngle(25.6f);
            p.enabled = true;
            p.threshold = 25.6f;
            p.size = 128;
            p.period = 512;

            p.windows[0] = 502;
            p.windows[1] = 502;
            p.windows[2] = 502;
            p.windows[3] = 502;

            p.limits[0] = 20;
            p.limits[1] = 40;
            p.limits[2] = 60;
            p.limits[3] = 80;

            p.table = ArrayFactory.getInstance().create(4);
            p.sampleRate = 40e6f;

            p.divisors[0] = 2;
            p.divisors[1] = 4;
            p.divisors[2] = 6;
            p.divisors[3] = 8;

            CalibrationTable.Calibration calibration = this.calibration;
            calibration.fundamentalCount = 2;
            calibration.fundamentalTicks[0][0] = 6.0f;
            calibration.fundamentalTicks[0][1] = 15.0f;
            calibration.fundamentalTicks[1][0] = 9.0f;
            calibration.fundamentalTicks[1][1] = 20.0f;
            calibration.fundamentalTicks[2][0] = 12.0f;
            calibration.fundamentalTicks[2][1] = 25.0f;
            calibration.fundamentalTicks[3][0] = 15.0f;
            calibration.fundamentalTicks[3][1] = 30.0f;
            calibration.harmonicCount = 2;
            calibration.harmonicTicks[0][0] = 4.0f;
            calibration.harmonicTicks[0][1] = 9.0f;
            calibration.harmonicTicks[1][0] = 9.0f;
            calibration.harmonicTicks[1][1] = 15.0f;
            calibration.harmonicTicks[2][0] = 9.0f;
            calibration.harmonicTicks[2][1] = 20.0f;
            calibration.harmonicTicks[3][0] = 12.0f;
            calibration.harmonicTicks[3][1] = 25.0f;
            calibration.fundamentalFrequency = 10.0f;
            calibration.harmonicFrequency = 12.0f;
            // Unlike the constructor that sets mode, this one leaves params.mode and
            // calibration.mode as they were after super(s).
            ScanSettings.Params params = this.scanParams;
            params.bcFocusCount = 4;
            params.bcFocusDepths[0] = 6.0f;
            params.bcFocusDepths[1] = 12.0f;
            params.bcFocusDepths[2] = 20.0f;
            params.bcFocusDepths[3] = 25.0f;
            params.tileCount = 10;
            params.blockCount = 16;
            int period = p.period;
            // With period 512 this gives blockHeight 256, so p.period must already be set.
            params.blockHeight = period / 2;
            params.tileTotal = 4;
            params.tileOffsets[0] = 1250;
            params.tileOffsets[1] = 2000;
            params.tileOffsets[2] = 3200;
            params.tileOffsets[3] = 4000;
            params.ratio = 6.6666665f;
            params.sampleCount = 16;
            params.pointCount = 5;

            // Five offsets are filled to match pointCount 5, in the order 0, 7, 12, -7, -12.
            // bdSteerAngles below repeats that order with bdSteerCount 5.
            params.offsets[0] = 0;
            params.offsets[1] = 7;
            params.offsets[2] = 12;
            params.offsets[3] = -7;
            params.offsets[4] = -12;
            params.offsetFlag = true;
            params.bdFocusCount = 4;

            params.bdFocusDepths[0] = 6;
            params.bdFocusDepths[1] = 12;
            params.bdFocusDepths[2] = 20;
            params.bdFocusDepths[3] = 25;
            params.rowCount = 4;

            params.heights[0] = 1250;
            params.heights[1] = 2000;
            params.heights[2] = 3200;
            params.heights[3] = 4000;
            params.stepCount = 8;
            params.scale = 6.6666665f;
            params.bdSteerCount = 5;

            params.bdSteerAngles[0] = 0;
            params.bdSteerAngles[1] = 7;
            params.bdSteerAngles[2] = 12;
            params.bdSteerAngles[3] = -7;
            params.bdSteerAngles[4] = -12;
            params.modeCount = 3;

            params.weights[0] = 255;
            params.weights[1] = 128;
            params.weights[2] = 64;
            params.enabled = true;
            this.reset();
            this.loadColorSettings();
        }
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void loadColorSettings()
    {
        super.loadColorSettings();
        // This is assigned after super.loadColorSettings() so that 40 overrides any value set
        // there.
        this.bdDynamicRange = 40;
        this.setEnabled(true);
        PreferenceStore store = PreferenceStore.getInstance(null);
        String linePosStr = this.getLineStartKey();
        // With size 128 the defaults are 34, 94 and 64, a span of 60 centred at 64. A stored value
        // under a key replaces its default.
        int linePosStart = this.params.size / 2 - 30;

        this.bcLineStart = store.prefs.getInt(linePosStr, linePosStart);
        linePosStr = this.getLineEndKey();
        linePosStart = this.params.size / 2 + 30;
        this.bcLineEnd = store.prefs.getInt(linePosStr, linePosStart);
        linePosStr = this.getLinePosKey();
        linePosStart = this.params.size / 2;
        this.bdLinePos = store.prefs.getInt(linePosStr, linePosStart);
    }

    @Override
    public FrameProcessor createFilter()
    {
        float[] ranges = new float[4];

        for (int i = 0; i < 4; i++) {
            // The ranges are read at call time, so a filter built later reflects any range changes
            // made since construction.
            ranges[i] = this.getRange(i);
        }

        SonarParams.Parameters params = this.params;
        FrameProcessor processor = new FrameProcessor();
        // The 0.2f offset is a literal and does not follow p.offset or p.threshold. Changing those
        // fields does not alter this processor.
        processor.configureBasic(params.size, params.period, 0.2f, 0.122173056f, ranges);
        return processor;
    }

    @Override
    public FilterSettings createSettings()
    {
        FilterSettings buffer = new FilterSettings();
        buffer.interpolate = false;
        buffer.smoothingFactor = 2;
        return buffer;
    }
}
