/*
 * Sets up a scan profile for strings that start with "KX-1CTB " or "UX-1CB ". The constructor
 * fills the inherited sonar parameters, calibration ticks and scan parameters, then calls reset
 * and loadColorSettings. The factory methods read those fields later: createFilter uses
 * params.size, params.period and four ranges, and createState uses params.period. Any other string
 * runs only the superclass constructor.
 */
package app.device;

public class Kx1ctbProfile extends ScanSettings
{
    public Kx1ctbProfile(String s)
    {
        super(s);
        // The prefixes include a trailing space, so "KX-1CTB" with nothing after it does not
        // match. When no prefix matches, reset and loadColorSettings are not called here either.
        if (s.startsWith("KX-1CTB ") || s.startsWith("UX-1CB ")) {
            SonarParams.Parameters p = this.params;
            this.setCode("KCB");

            p.scale = 45;
            p.offset = 0.8709193f;
            p.enabled = false;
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
            calibration.mode = 0;
            calibration.fundamentalCount = 2;
            // Each tick row holds a pair for one of four indices. All four rows are filled, even
            // though fundamentalCount and harmonicCount are both 2.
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
            calibration.fundamentalFrequency = 7.5f;
            calibration.harmonicFrequency = 10;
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
            // blockHeight is taken from p.period, not from a literal, so p.period must be set
            // before this line. With period 512 it is 256.
            params.blockHeight = period / 2;
            params.tileTotal = 4;
            params.tileOffsets[0] = 1250;
            params.tileOffsets[1] = 2000;
            params.tileOffsets[2] = 3200;
            params.tileOffsets[3] = 4000;
            params.ratio = 6.6666665f;
            params.sampleCount = 16;
            params.pointCount = 5;

            // offsets and bdSteerAngles hold the same five values in the same order. pointCount
            // and bdSteerCount are both 5, matching the entries filled.
            params.offsets[0] = 0;
            params.offsets[1] = -7;
            params.offsets[2] = -12;
            params.offsets[3] = 7;
            params.offsets[4] = 12;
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
            params.bdSteerAngles[1] = -7;
            params.bdSteerAngles[2] = -12;
            params.bdSteerAngles[3] = 7;
            params.bdSteerAngles[4] = 12;
            params.modeCount = 3;

            params.weights[0] = 255;
            params.weights[1] = 128;
            params.weights[2] = 64;
            params.enabled = true;
            // loadColorSettings runs after p.size is set, because its default line positions are
            // computed from params.size.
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
        // With size 128 the defaults are start 34, end 94 and position 64. That is a span of 60
        // centred at 64, and each default applies only when the store has no value under that key.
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
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isLegacy() {
        return true;
    }

    @Override
    public FilterSettings createSettings()
    {
        FilterSettings buffer = new FilterSettings();
        buffer.smoothingFactor = 2;
        return buffer;
    }

    @Override
    public FrameProcessor createFilter()
    {
        float[] ranges = new float[4];

        for (int i = 0; i < 4; i++) {
            ranges[i] = this.getRange(i);
        }

        SonarParams.Parameters params = this.params;
        FrameProcessor processor = new FrameProcessor();
        // The literals 45.0 and 0.8709192967451703 match p.scale and, within float precision,
        // p.offset, but they are not read from those fields. Changing p.scale or p.offset alone
        // leaves this processor unchanged.
        processor.configureAdvanced(params.size, params.period, 45.0, 0.8709192967451703, 0.12217304763960307, ranges);
        return processor;
    }

    @Override
    public Overlay createState()
    {
        Overlay reorder = new Overlay();
        // rows is half of chunkSize, so period 512 gives chunkSize 512 and rows 256. This is the
        // same split as scanParams.blockHeight.
        reorder.chunkSize = this.params.period;
        reorder.rows = reorder.chunkSize / 2;
        reorder.reverseEnabled = true;
        reorder.sliceEnabled = true;
        reorder.halved = false;
        return reorder;
    }
}
