/*
 * Configures one probe channel whose acquisition, threshold and filter tables come in two presets,
 * selected by the inherited switched flag. The constructor fills the unswitched preset only for
 * channel names starting with "SS-5HS ", then calls reset() and loadSettings(). setSwitched
 * rewrites the same shared params, thresholds and filters objects in place for the chosen preset.
 * The mode queries, createSettings and createRenderer branch on the flag. copy rebuilds an
 * instance from the name and replays the flag, so the copy ends with the current preset's tables.
 */
package app.device;

public class SwitchableProfile extends BaseSwitchProfile {

    public SwitchableProfile(String channelName) {
        super(channelName);

        String prefix = "SS-5HS ";
        // Any other name returns before setCode and the table writes, so the object keeps
        // base-class defaults and neither reset() nor loadSettings() runs.
        if (!channelName.startsWith(prefix)) return;
        setCode("WAP");

        // These values are the unswitched preset and appear again, verbatim, in the unswitched
        // branch of setSwitched; a change here must be mirrored there or switching back will give
        // different tables than construction did.
        SonarParams.ParamValues p = params;
        p.scale = 60.f;
        // PI/3 is 60 degrees; createRenderer passes the same 60 and PI/3 to the renderer, so those
        // arguments track scale and offset only by repetition.
        p.offset = (float) (Math.PI / 3);
        params.enabled = false;
        params.size = 128;
        params.period = 512;
        params.windows[0] = 512;
        params.windows[1] = 512;
        params.windows[2] = 512;
        params.windows[3] = 512;
        params.limits[0] = 90;
        params.limits[1] = 160;
        params.limits[2] = 220;
        params.limits[3] = 305;

        params.table = ArrayFactory.getInstance().createArray(4);
        params.sampleRate = 4.0E7f;

        params.divisors[0] = 9;
        params.divisors[1] = 16;
        params.divisors[2] = 22;
        params.divisors[3] = 31;

        ThresholdSettings.ThresholdValues tv = thresholds;
        tv.mode = 1;
        tv.countA = 1;
        tv.tableA[0][0] = 40;
        tv.tableA[1][0] = 60;
        tv.tableA[2][0] = 80;
        tv.tableA[3][0] = 100;

        tv.countB = 1;
        tv.tableB[0][0] = 40;
        tv.tableB[1][0] = 60;
        tv.tableB[2][0] = 80;
        tv.tableB[3][0] = 100;

        tv.tapCount = 3;
        tv.steerAngles[0] = 0;
        tv.steerAngles[1] = -7;
        tv.steerAngles[2] = 7;

        tv.lowLimit = 3.5f;
        tv.highLimit = 5.0f;

        ScanSettings.FilterValues fv = filters;

        fv.mode = 1;
        fv.bcFocusCount = 4;
        fv.bcFocusDepths[0] = 40;
        fv.bcFocusDepths[1] = 60;
        fv.bcFocusDepths[2] = 80;
        fv.bcFocusDepths[3] = 100;
        fv.tileCount = 20;

        fv.blockCount = 0x10;
        // Integer arithmetic: 512 * 2 / 5 = 1024 / 5 = 204, dropping the fraction. It reads
        // params.period, so the period must already be assigned above.
        fv.blockHeight = params.period * 2 / 5;
        fv.blockWidth = 16;
        fv.sliceCount = 64;

        fv.tileTotal = 4;
        fv.tileOffsets[0] = 1250;
        fv.tileOffsets[1] = 1600;
        fv.tileOffsets[2] = 2000;
        fv.tileOffsets[3] = 2500;
        fv.ratio = 2.5f;
        fv.limit = 16;
        fv.pointCount = 1;
        fv.offsets[0] = 0;
        fv.flagO = false;
        fv.bdFocusCount = 4;
        fv.bdFocusDepths[0] = 40;
        fv.bdFocusDepths[1] = 60;
        fv.bdFocusDepths[2] = 80;
        fv.bdFocusDepths[3] = 100;
        fv.rowCount = 4;
        fv.heights[0] = 1250;
        fv.heights[1] = 1600;
        fv.heights[2] = 2000;
        fv.heights[3] = 2500;

        fv.stepCount = 8;
        fv.scale = 2.5f;
        fv.bdSteerCount = 1;
        fv.bdSteerAngles[0] = 0;
        fv.modeCount = 3;
        fv.weights[0] = 255;
        fv.weights[1] = 128;
        fv.weights[2] = 64;
        fv.enabled = false;

        // reset() runs after every table is filled and before loadSettings(). The loadSettings
        // override then sets bdDynamicRange to 40 and calls setEnabled(false).
        reset();
        loadSettings();
    }

    @Override
    public ScanSettings copy() {
        // Only the name and the flag carry over. The new instance starts with the constructor's
        // unswitched preset, and setSwitched then rewrites its tables for the current flag. Any
        // other field edited on this object is not copied.
        SwitchableProfile profile = new SwitchableProfile(name);
        profile.setSwitched(switched);
        return profile;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isCompact() {
        // Compact state and mode index both come from switched: switched gives compact and mode 0,
        // unswitched gives mode 1.
        return switched;
    }

    @Override
    public int getModeIndex() {
        return switched ? 0 : 1;
    }

    @Override
    public FilterSettings createSettings() {
        // Switched gives two channels, three steps, mode 1 and setSync(true, 24). Unswitched gives
        // two channels and two steps, with the other fields left at FilterSettings defaults.
        if (switched) {
            FilterSettings config = new FilterSettings();
            config.channels = 2;
            config.steps = 3;

            config.mode = 1;
            config.setSync(true, 24);
            return config;
        }
        FilterSettings config = new FilterSettings();
        config.channels = 2;
        config.steps = 2;
        return config;
    }

    @Override
    public SectorRenderer createRenderer() {
        // The switched preset has no renderer, so callers get null and must handle it.
        if (switched) return null;
        float[] r = new float[4];
        // One range per index 0 to 3, read from getRange when the renderer is built.
        for (int i = 0; i < 4; ++i) r[i] = getRange(i);
        SectorRenderer renderer = new SectorRenderer();
        // 7 * PI / 180 is 7 degrees in radians, about 0.122.
        renderer.configureAdvanced(params.size, params.period,
                60, Math.PI / 3,
                7 * Math.PI / 180.0, r);
        return renderer;
    }

    @Override
    public Overlay createOverlay() {
        return null;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public SonarParams.ParamValues getConfig(int code) {
        SonarParams.ParamValues p = params;
        // When switched, this overwrites the shared params object in place with the switched
        // values, leaving table as it was, and returns that same object. When unswitched, params
        // comes back unchanged.
        if (switched) {
            p.scale = 0.f;
            p.offset = (float) (Math.PI * 4 / 9);
            p.enabled = false;
            p.size = 128;
            p.period = 512;
            p.windows[0] = 512;
            p.windows[1] = 512;
            p.windows[2] = 512;
            p.windows[3] = 512;
            p.limits[0] = 90;
            p.limits[1] = 120;
            p.limits[2] = 140;
            p.limits[3] = 160;

            p.sampleRate = 4.0E7f;

            p.divisors[0] = 9;
            p.divisors[1] = 12;
            p.divisors[2] = 14;
            p.divisors[3] = 16;
        }
        return p;
    }

    @Override
    public void loadSettings()  {
        // The base settings load first, so the two assignments after it replace whatever it set
        // for these.
        super.loadSettings();
        bdDynamicRange = 40;
        setEnabled(false);
    }

    @Override
    public void setSwitched(boolean state) {
        // The flag is stored first, then each branch rewrites params, thresholds and filters in
        // full. Each branch ends in loadSettings but, unlike the constructor, does not call
        // reset().
        switched = state;
        // This unswitched branch copies the constructor's preset and returns early, so the
        // switched writes below never run on this path.
        if (!switched) {
            SonarParams.ParamValues p = params;
            p.scale = 60.f;
            p.offset = (float) (Math.PI / 3);
            p.enabled = false;
            p.size = 128;
            p.period = 512;
            p.windows[0] = 512;
            p.windows[1] = 512;
            p.windows[2] = 512;
            p.windows[3] = 512;
            p.limits[0] = 90;
            p.limits[1] = 160;
            p.limits[2] = 220;
            p.limits[3] = 305;

            p.table = ArrayFactory.instance.createArray(4);

            p.sampleRate = 4.0E7f;

            p.divisors[0] = 9;
            p.divisors[1] = 16;
            p.divisors[2] = 22;
            p.divisors[3] = 31;

            ThresholdSettings.ThresholdValues tv = thresholds;
            tv.mode = 1;
            tv.countA = 1;
            tv.tableA[0][0] = 40;
            tv.tableA[1][0] = 60;
            tv.tableA[2][0] = 80;
            tv.tableA[3][0] = 100;

            tv.countB = 1;
            tv.tableB[0][0] = 40;
            tv.tableB[1][0] = 60;
            tv.tableB[2][0] = 80;
            tv.tableB[3][0] = 100;

            tv.tapCount = 3;
            tv.steerAngles[0] = 0;
            tv.steerAngles[1] = -7;
            tv.steerAngles[2] = 7;

            tv.lowLimit = 3.5f;
            tv.highLimit = 5.0f;

            ScanSettings.FilterValues fv = filters;

            fv.mode = 1;
            fv.bcFocusCount = 4;
            fv.bcFocusDepths[0] = 40;
            fv.bcFocusDepths[1] = 60;
            fv.bcFocusDepths[2] = 80;
            fv.bcFocusDepths[3] = 100;
            fv.tileCount = 20;

            fv.blockCount = 0x10;
            fv.blockHeight = params.period * 2 / 5;
            fv.blockWidth = 16;
            fv.sliceCount = 64;

            fv.tileTotal = 4;
            fv.tileOffsets[0] = 1250;
            fv.tileOffsets[1] = 1600;
            fv.tileOffsets[2] = 2000;
            fv.tileOffsets[3] = 2500;
            fv.ratio = 2.5f;
            fv.limit = 16;
            fv.pointCount = 1;
            fv.offsets[0] = 0;
            fv.flagO = false;
            fv.bdFocusCount = 4;
            fv.bdFocusDepths[0] = 40;
            fv.bdFocusDepths[1] = 60;
            fv.bdFocusDepths[2] = 80;
            fv.bdFocusDepths[3] = 100;
            fv.rowCount = 4;
            fv.heights[0] = 1250;
            fv.heights[1] = 1600;
            fv.heights[2] = 2000;
            fv.heights[3] = 2500;

            fv.stepCount = 8;
            fv.scale = 2.5f;
            fv.bdSteerCount = 1;
            fv.bdSteerAngles[0] = 0;
            fv.modeCount = 3;
            fv.weights[0] = 255;
            fv.weights[1] = 128;
            fv.weights[2] = 64;
            fv.enabled = false;
            loadSettings();
            return;
        }
        // Switched preset: same size, period and windows as the unswitched one, lower limits 90 to
        // 160, divisors 9 to 16, scale 0 and offset PI * 4 / 9 (80 degrees). getConfig writes
        // these same params values again.
        SonarParams.ParamValues p = params;
        p.scale = 0.f;
        p.offset = (float) (Math.PI * 4 / 9);
        p.enabled = false;
        p.size = 128;
        p.period = 512;
        p.windows[0] = 512;
        p.windows[1] = 512;
        p.windows[2] = 512;
        p.windows[3] = 512;
        p.limits[0] = 90;
        p.limits[1] = 120;
        p.limits[2] = 140;
        p.limits[3] = 160;

        p.table = ArrayFactory.instance.createArray(4);

        p.sampleRate = 4.0E7f;

        p.divisors[0] = 9;
        p.divisors[1] = 12;
        p.divisors[2] = 14;
        p.divisors[3] = 16;

        ThresholdSettings.ThresholdValues tv = thresholds;
        tv.mode = 1;
        tv.countA = 1;
        // Both switched threshold tables use depths 50, 50, 80, 80 across the four rows, and the
        // bc and bd focus depths below repeat that list.
        tv.tableA[0][0] = 50;
        tv.tableA[1][0] = 50;
        tv.tableA[2][0] = 80;
        tv.tableA[3][0] = 80;

        tv.countB = 1;
        tv.tableB[0][0] = 50;
        tv.tableB[1][0] = 50;
        tv.tableB[2][0] = 80;
        tv.tableB[3][0] = 80;

        tv.tapCount = 3;
        tv.steerAngles[0] = 0;
        tv.steerAngles[1] = -7;
        tv.steerAngles[2] = 7;

        tv.lowLimit = 3.5f;
        tv.highLimit = 5.0f;

        ScanSettings.FilterValues fv = filters;

        fv.mode = 1;
        fv.bcFocusCount = 4;
        fv.bcFocusDepths[0] = 50;
        fv.bcFocusDepths[1] = 50;
        fv.bcFocusDepths[2] = 80;
        fv.bcFocusDepths[3] = 80;
        fv.tileCount = 20;

        fv.blockCount = 0x10;
        fv.blockHeight = params.period * 2 / 5;
        fv.blockWidth = 16;
        fv.sliceCount = 64;

        fv.tileTotal = 4;
        // Each tile offset is double its unswitched value (1250 becomes 2500, 2500 becomes 5000),
        // while the heights shift to 2000 through 4000.
        fv.tileOffsets[0] = 2500;
        fv.tileOffsets[1] = 3200;
        fv.tileOffsets[2] = 4000;
        fv.tileOffsets[3] = 5000;
        fv.ratio = 2.5f;
        fv.limit = 16;
        fv.pointCount = 1;
        fv.offsets[0] = 0;
        fv.flagO = false;
        fv.bdFocusCount = 4;
        fv.bdFocusDepths[0] = 50;
        fv.bdFocusDepths[1] = 50;
        fv.bdFocusDepths[2] = 80;
        fv.bdFocusDepths[3] = 80;
        fv.rowCount = 4;
        fv.heights[0] = 2000;
        fv.heights[1] = 2500;
        fv.heights[2] = 3200;
        fv.heights[3] = 4000;

        fv.stepCount = 8;
        fv.scale = 2.5f;
        fv.bdSteerCount = 1;
        fv.bdSteerAngles[0] = 0;
        fv.modeCount = 3;
        fv.weights[0] = 255;
        fv.weights[1] = 128;
        fv.weights[2] = 64;
        fv.enabled = false;

        loadSettings();
    }
}
