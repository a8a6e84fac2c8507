/*
 * Configures a channel whose name starts with "SX-2CB ". The constructor writes fixed acquisition,
 * calibration and scan tables into the inherited params, calibration and scanParams, then calls
 * reset() and loadColorSettings(). loadColorSettings layers stored line positions over the base
 * colour settings, with defaults centred on params.size, so size must be set first.
 */
package app.device;

public class Sx2cbProfile extends ScanSettings {
    @Override
    public void loadColorSettings() {
        super.loadColorSettings();
        // These run after the base load, so they replace what it set. This profile calls
        // setEnabled(false), where UlProfile and WlpProfile3 call setEnabled(true).
        bdDynamicRange = 40;
        setEnabled(false);
        PreferenceStore prefs = PreferenceStore.getInstance(null);
        String key = getLineStartKey();
        // With size 128 the fallback values passed to getInt are 34 and 94 for line start and end
        // and 64 for line position, a 60-wide band around the centre.
        int defStart = params.size / 2 - 30;
        bcLineStart = prefs.prefs.getInt(key, defStart);
        key = getLineEndKey();
        int defEnd = params.size / 2 + 30;
        bcLineEnd = prefs.prefs.getInt(key, defEnd);
        key = getLinePosKey();
        int defDist = params.size / 2;
        bdLinePos = prefs.prefs.getInt(key, defDist);
    }

    public Sx2cbProfile(String channelName) {
        super(channelName);

        String prefix = "SX-2CB ";
        // Other names leave the base-class state as constructed.
        if (!channelName.startsWith(prefix)) return;

        setCode("WLP");

        SonarParams.Parameters p = params;
        p.scale = 10.f;
        p.offset = 2.5399776f;
        params.enabled = false;
        params.size = 128;
        params.period = 512;
        params.windows[0] = 512;
        params.windows[1] = 512;
        params.windows[2] = 512;
        params.windows[3] = 512;
        params.limits[0] = 30;
        params.limits[1] = 60;
        params.limits[2] = 90;
        params.limits[3] = 120;
        params.table = ArrayFactory.getInstance().create(4);
        params.sampleRate = 4.0E7f;
        params.divisors[0] = 3;
        params.divisors[1] = 6;
        params.divisors[2] = 9;
        params.divisors[3] = 12;
        CalibrationTable.Calibration tv = calibration;
        // Four rows of two ticks each; fundamentalCount and harmonicCount of 2 match the two
        // filled columns per row.
        tv.fundamentalCount = 2;

        tv.fundamentalTicks[0][0] = 10;
        tv.fundamentalTicks[0][1] = 20;
        tv.fundamentalTicks[1][0] = 10;
        tv.fundamentalTicks[1][1] = 30;
        tv.fundamentalTicks[2][0] = 15;
        tv.fundamentalTicks[2][1] = 40;
        tv.fundamentalTicks[3][0] = 15;
        tv.fundamentalTicks[3][1] = 60;

        tv.harmonicCount = 2;

        tv.harmonicTicks[0][0] = 10;
        tv.harmonicTicks[0][1] = 20;
        tv.harmonicTicks[1][0] = 10;
        tv.harmonicTicks[1][1] = 25;
        tv.harmonicTicks[2][0] = 15;
        tv.harmonicTicks[2][1] = 30;
        tv.harmonicTicks[3][0] = 15;
        tv.harmonicTicks[3][1] = 40;
        tv.fundamentalFrequency = 6.0f;
        tv.harmonicFrequency = 8.0f;

        ScanSettings.Params fv = scanParams;

        fv.bcFocusCount = 4;
        fv.bcFocusDepths[0] = 10;
        fv.bcFocusDepths[1] = 20;
        fv.bcFocusDepths[2] = 30;
        fv.bcFocusDepths[3] = 40;

        fv.tileCount = 10;
        fv.blockCount = 0x10;

        // Integer division: 512 / 3 = 170.
        fv.blockHeight = params.period / 3;
        fv.tileTotal = 4;
        fv.tileOffsets[0] = 1250;
        fv.tileOffsets[1] = 2000;
        fv.tileOffsets[2] = 3200;
        fv.tileOffsets[3] = 4000;
        // The 3.0f literal forces float division, about 6.667, where 20/3 in ints would give 6.
        // fv.scale below uses the same expression.
        fv.ratio = 20/3.0f;

        fv.sampleCount = 16;
        // A single point at offset 0, matching the single steer angle of 0, with offsetFlag false.
        fv.pointCount = 1;
        fv.offsets[0] = 0;
        fv.offsetFlag = false;

        fv.bdFocusCount = 4;
        fv.bdFocusDepths[0] = 10;
        fv.bdFocusDepths[1] = 20;
        fv.bdFocusDepths[2] = 30;
        fv.bdFocusDepths[3] = 40;

        fv.rowCount = 4;
        fv.heights[0] = 1250;
        fv.heights[1] = 2000;
        fv.heights[2] = 3200;
        fv.heights[3] = 4000;

        fv.stepCount = 8;
        fv.scale = 20/3.0f;
        fv.bdSteerCount = 1;
        fv.bdSteerAngles[0] = 0;
        fv.modeCount = 3;
        fv.weights[0] = 255;
        fv.weights[1] = 128;
        fv.weights[2] = 64;
        fv.enabled = false;

        reset();
        loadColorSettings();
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
