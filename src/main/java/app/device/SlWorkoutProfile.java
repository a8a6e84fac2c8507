/*
 * Sets up a scan profile for strings that start with "SL-5V " or "DM-1L ", choosing the code by
 * prefix. The constructor fills sonar, calibration and scan parameters, then resets and loads
 * color settings. threshold and offset are kept in step: both come from 30.72 at construction, and
 * applyLevel rewrites them together. createTask builds an ActiveSession from two charts made by
 * buildChart with different offsets, a layout, new frame-buffer settings, a BufferReorder and the
 * profile itself.
 */
package app.device;

public class SlWorkoutProfile extends ScanSettings
{
    public SlWorkoutProfile(String s)
    {
        super(s);
        if (s.startsWith("SL-5V ") || s.startsWith("DM-1L ")) {
            ModeSettings.Parameters p = this.params;

            // The outer check already ensures one of the two prefixes, so the code is "WLP" for
            // SL-5V and "DMA" otherwise.
            if (s.startsWith("SL-5V ")) {
                this.setCode("WLP");
            } else if (s.startsWith("DM-1L")) {
                this.setCode("DMA");
            }

            p.scale = 100000;
            // offset is derived from the same 30.72 that is stored in threshold. applyLevel
            // recomputes it the same way whenever threshold changes.
            p.offset = ModeSettings.toAngle(30.72f);
            p.enabled = true;
            p.threshold = 30.72f;
            p.size = 128;
            p.period = 512;

            p.windows[0] = 502;
            p.windows[1] = 502;
            p.windows[2] = 502;
            p.windows[3] = 502;

            p.limits[0] = 20;
            p.limits[1] = 40;
            p.limits[2] = 60;
            p.limits[3] = 100;

            p.table = ArrayFactory.getInstance().createCurve(-0.1, 1, 0.8, 1.0);
            p.sampleRate = 40e6f;

            p.divisors[0] = 2;
            p.divisors[1] = 4;
            p.divisors[2] = 6;
            p.divisors[3] = 10;

            CalibrationTable.Calibration calibration = this.calibration;
            // This calibration is bounded by startIndex, endIndex, lowLimit and highLimit instead
            // of fundamental and harmonic frequencies. All four tick rows are still filled.
            calibration.startIndex = 0;
            calibration.endIndex = 2;
            calibration.fundamentalTicks[0][0] = 6.0f;
            calibration.fundamentalTicks[0][1] = 15.0f;
            calibration.fundamentalTicks[1][0] = 9.0f;
            calibration.fundamentalTicks[1][1] = 20.0f;
            calibration.fundamentalTicks[2][0] = 12.0f;
            calibration.fundamentalTicks[2][1] = 25.0f;
            calibration.fundamentalTicks[3][0] = 15.0f;
            calibration.fundamentalTicks[3][1] = 30.0f;
            calibration.fundamentalCount = 2;
            calibration.harmonicTicks[0][0] = 4.0f;
            calibration.harmonicTicks[0][1] = 12.0f;
            calibration.harmonicTicks[1][0] = 9.0f;
            calibration.harmonicTicks[1][1] = 15.0f;
            calibration.harmonicTicks[2][0] = 9.0f;
            calibration.harmonicTicks[2][1] = 20.0f;
            calibration.harmonicTicks[3][0] = 12.0f;
            calibration.harmonicTicks[3][1] = 25.0f;
            calibration.lowLimit = 8.0f;
            calibration.highLimit = 12.0f;
            ScanSettings.Params params = this.scanParams;
            params.mode = 0;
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
            // Only three offsets and three bdSteerAngles are filled, matching pointCount and bdSteerCount of
            // 3.
            params.pointCount = 3;

            params.offsets[0] = 0;
            params.offsets[1] = 7;
            params.offsets[2] = -7;
            params.offsetsEnabled = true;
            params.bdFocusCount = 4;

            params.bdFocusDepths[0] = 6;
            params.bdFocusDepths[1] = 12;
            params.bdFocusDepths[2] = 20;
            params.bdFocusDepths[3] = 25;

            params.heights[0] = 1250;
            params.heights[1] = 2000;
            params.heights[2] = 3200;
            params.heights[3] = 4000;
            params.stepCount = 8;
            params.scale = 6.6666665f;
            params.bdSteerCount = 3;

            params.bdSteerAngles[0] = 0;
            params.bdSteerAngles[1] = 12;
            params.bdSteerAngles[2] = -12;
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
    public void loadColorSettings()
    {
        super.loadColorSettings();
        this.bdDynamicRange = 40;
        this.setEnabled(true);
        PreferenceStore store = PreferenceStore.getInstance(null);
        String linePosStr = this.getLineStartKey();
        int linePosStart = this.params.size / 2 - 30;

        // With size 128 the defaults are 34, 94 and 64. A stored integer under a key replaces its
        // default.
        this.bcLineStart = store.preferences.getInt(linePosStr, linePosStart);
        linePosStr = this.getLineEndKey();
        linePosStart = this.params.size / 2 + 30;
        this.bcLineEnd = store.preferences.getInt(linePosStr, linePosStart);
        linePosStr = this.getLinePosKey();
        linePosStart = this.params.size / 2;
        this.bdLinePos = store.preferences.getInt(linePosStr, linePosStart);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    public FrameProcessor buildChart(int index)
    {
        float[] ranges = new float[4];
        for (int i = 0; i < 4; i++) {
            ranges[i] = this.getRange(i);
        }

        ModeSettings.Parameters params = this.params;
        float offset;

        // the lower charts use half of the full offset
        if (index < 2) {
            // 0.24F is widened to double here, so the half cast back to float is about 0.12. Any
            // index below 2 gets the half, including negative ones, and 2 and above get 0.24.
            double fullOffset = 0.24F;
            offset = (float) (fullOffset / 2.0);
        } else {
            offset = 0.24F;
        }

        FrameProcessor processor = new FrameProcessor();
        // Each call builds a separate processor, and the ranges are read from getRange at call
        // time. Charts built later therefore reflect the current ranges.
        processor.configureBasic(params.size, params.period, offset, 0.122173056f, ranges);
        return processor;
    }

    @Override
    public ProfileBase createTask()
    {
        ActiveSession session = new ActiveSession();
        // highChart uses index 2 and so offset 0.24, while lowChart uses index 0 and so about
        // 0.12. session.index starts at 0.
        session.highChart = this.buildChart(2);
        session.lowChart = this.buildChart(0);
        session.scanner = this.createLayout();
        session.settings = this.createSettings();
        session.overlay = new BufferReorder();
        session.config = this;
        session.index = 0;
        return session;
    }

    @Override
    public FrameBuffer createSettings()
    {
        FrameBuffer buffer = new FrameBuffer();
        buffer.compressionLevel = 2;
        return buffer;
    }

    @Override
    public ModeSettings.Parameters applyLevel(int level)
    {
        ModeSettings.Parameters params = this.params;

        // Level 0 gives threshold 15.36. Any other level, negative ones included, gives 30.72, the
        // constructor's value.
        if (level == 0) {
            params.threshold = 15.36f;
        } else {
            params.threshold = 30.72f;
        }

        // offset is recomputed from the new threshold so the two stay consistent. The shared
        // params object is changed in place and returned, so anything already holding it sees the
        // new values.
        params.offset = ModeSettings.toAngle(params.threshold);
        return this.params;
    }
}
