/*
 * Device profile for model names starting with "KX-1C ". It holds two hand-set presets of
 * acquisition values, thresholds and imaging parameters. The constructor and setHighRange(false)
 * load the low-range preset, and setHighRange(true) loads the high-range one; both finish with
 * resetState. The factory methods then read highRange and paramValues to build the renderer,
 * filter config, overlay, session and frame buffer, so the range must be set before they are
 * called for their output to match it. getSettings also rewrites part of the high-range preset
 * each time it is called.
 */
package app.device;

public class KX1CDevice extends BaseSwitchProfile {

    @Override
    // Provide the parameter values for the current range mode.
    public SonarParams.ParamValues getSettings(int target) {
        // The target argument is not consulted, and the same paramValues object is always
        // returned, so the writes below are also seen by anyone already holding it.
        SonarParams.ParamValues paramValues = this.paramValues;
        // The high range resets its parameters on every call.
        if (highRange) {
            paramValues.scale = 0.0f;
            // This offset differs from the 1.3962634 set by setHighRange(true), so after any
            // getSettings call in the high range the offset holds this value; table, thresholds
            // and params are left untouched here.
            paramValues.offset = 1.186824f;
            paramValues.enabled = false;
            paramValues.size = 128;
            paramValues.period = 512;
            paramValues.windows[0] = 512;
            paramValues.windows[1] = 512;
            paramValues.windows[2] = 512;
            paramValues.windows[3] = 512;
            paramValues.limits[0] = 90;
            paramValues.limits[1] = 120;
            paramValues.limits[2] = 140;
            paramValues.limits[3] = 160;

            paramValues.sampleRate = 40000000.0f;
            paramValues.divisors[0] = 9;
            paramValues.divisors[1] = 12;
            paramValues.divisors[2] = 14;
            paramValues.divisors[3] = 16;
        }
        return paramValues;
    }

    @Override
    // Switch between the high and low range presets.
    public void setHighRange(boolean highRange) {
        // The flag is stored before the presets are written, so later factory calls see the new
        // range.
        this.highRange = highRange;
        // Configure per-range operating parameters.
        if (!highRange) {
            paramValues.scale = 20.32f;
            paramValues.offset = 20.32f;
            paramValues.enabled = true;
            paramValues.size = 160;
            paramValues.period = 512;
            paramValues.windows[0] = 512;
            paramValues.windows[1] = 512;
            paramValues.windows[2] = 512;
            paramValues.windows[3] = 512;
            paramValues.limits[0] = 20;
            paramValues.limits[1] = 40;
            paramValues.limits[2] = 60;
            paramValues.limits[3] = 100;

            paramValues.table = ArrayFactory.instance.create(4);
            paramValues.sampleRate = 40000000.0f;
            paramValues.divisors[0] = 2;
            paramValues.divisors[1] = 4;
            paramValues.divisors[2] = 6;
            paramValues.divisors[3] = 10;
            thresholds.mode = 0;
            thresholds.typeCount = 2;
            thresholds.lowRanges[0][0] = 6.0f;
            thresholds.lowRanges[0][1] = 15.0f;
            thresholds.lowRanges[1][0] = 9.0f;
            thresholds.lowRanges[1][1] = 20.0f;
            thresholds.lowRanges[2][0] = 12.0f;
            thresholds.lowRanges[2][1] = 25.0f;
            thresholds.lowRanges[3][0] = 15.0f;
            thresholds.lowRanges[3][1] = 30.0f;
            thresholds.bandCount = 2;
            thresholds.highRanges[0][0] = 4.0f;
            thresholds.highRanges[0][1] = 9.0f;
            thresholds.highRanges[1][0] = 9.0f;
            thresholds.highRanges[1][1] = 15.0f;
            thresholds.highRanges[2][0] = 9.0f;
            thresholds.highRanges[2][1] = 20.0f;
            thresholds.highRanges[3][0] = 12.0f;
            thresholds.highRanges[3][1] = 25.0f;
            thresholds.lowScale = 7.5f;
            thresholds.highScale = 10.0f;

            params.mode = 0;
            params.bcFocusCount = 4;
            params.bcFocusDepths[0] = 6.0f;
            params.bcFocusDepths[1] = 12.0f;
            params.bcFocusDepths[2] = 20.0f;
            params.bcFocusDepths[3] = 25.0f;
            params.tileCount = 10;
            params.blockCount = 16;
            // Computed after period is set: 512 / 2 gives 256.
            params.blockHeight = paramValues.period / 2;
            params.tileTotal = 4;
            params.tileOffsets[0] = 1250;
            params.tileOffsets[1] = 2000;
            params.tileOffsets[2] = 3200;
            params.tileOffsets[3] = 4000;
            params.ratio = 6.6666665f;
            params.depth = 16;
            params.pointCount = 5;
            params.offsets[0] = 0;
            params.offsets[1] = 7;
            params.offsets[2] = 12;
            params.offsets[3] = -7;
            params.offsets[4] = 12;
            params.flagO = true;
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
            params.bdSteerAngles[1] = 12;
            params.bdSteerAngles[2] = 7;
            params.bdSteerAngles[3] = -7;
            params.bdSteerAngles[4] = -12;
            params.modeCount = 3;
            params.weights[0] = 255;
            params.weights[1] = 128;
            params.weights[2] = 64;
            params.enabled = true;
            resetState();
            // Returning here keeps the high-range values below from being applied; resetState has
            // already run.
            return;
        }


        // sideCount, thresholdOffsets, blockWidth and sliceCount are written only on this path, so
        // after a switch back to the low range they keep their high-range values.
        paramValues.scale = 0.0f;
        paramValues.offset = 1.3962634f;
        paramValues.enabled = false;
        paramValues.size = 128;
        paramValues.period = 512;
        paramValues.windows[0] = 512;
        paramValues.windows[1] = 512;
        paramValues.windows[2] = 512;
        paramValues.windows[3] = 512;
        paramValues.limits[0] = 90;
        paramValues.limits[1] = 120;
        paramValues.limits[2] = 140;
        paramValues.limits[3] = 160;

        paramValues.table = ArrayFactory.instance.create(4);
        paramValues.sampleRate = 40000000.0f;
        paramValues.divisors[0] = 9;
        paramValues.divisors[1] = 12;
        paramValues.divisors[2] = 14;
        paramValues.divisors[3] = 16;
        thresholds.mode = 0;
        thresholds.typeCount = 1;
        // Only the first entry of each pair is written; the second entries keep whatever the
        // previous preset left there.
        thresholds.lowRanges[0][0] = 50.0f;
        thresholds.lowRanges[1][0] = 50.0f;
        thresholds.lowRanges[2][0] = 80.0f;
        thresholds.lowRanges[3][0] = 80.0f;
        thresholds.bandCount = 1;
        thresholds.highRanges[0][0] = 50.0f;
        thresholds.highRanges[1][0] = 50.0f;
        thresholds.highRanges[2][0] = 80.0f;
        thresholds.highRanges[3][0] = 80.0f;
        thresholds.sideCount = 3;
        thresholds.thresholdOffsets[0] = 0;
        thresholds.thresholdOffsets[1] = -7;
        thresholds.thresholdOffsets[2] = 7;
        thresholds.lowScale = 3.5f;
        thresholds.highScale = 5.0f;

        params.mode = 1;
        params.bcFocusCount = 4;
        params.bcFocusDepths[0] = 50.0f;
        params.bcFocusDepths[1] = 50.0f;
        params.bcFocusDepths[2] = 80.0f;
        params.bcFocusDepths[3] = 80.0f;
        params.tileCount = 20;
        params.blockCount = 16;
        // Integer division truncates: 512 * 2 = 1024, and 1024 / 5 gives 204, not 204.8.
        params.blockHeight = (paramValues.period * 2) / 5;
        params.blockWidth = 16;
        params.sliceCount = 64;
        params.tileTotal = 4;
        params.tileOffsets[0] = 2500;
        params.tileOffsets[1] = 3200;
        params.tileOffsets[2] = 4000;
        params.tileOffsets[3] = 5000;
        params.ratio = 2.5f;
        params.depth = 16;
        params.pointCount = 1;
        params.offsets[0] = 0;
        params.flagO = false;
        params.bdFocusCount = 4;
        params.bdFocusDepths[0] = 50;
        params.bdFocusDepths[1] = 50;
        params.bdFocusDepths[2] = 80;
        params.bdFocusDepths[3] = 80;
        params.rowCount = 4;
        params.heights[0] = 2000;
        params.heights[1] = 2500;
        params.heights[2] = 3200;
        params.heights[3] = 4000;
        params.stepCount = 8;
        params.scale = 2.5f;
        params.bdSteerCount = 1;
        params.bdSteerAngles[0] = 0;
        params.modeCount = 3;
        params.weights[0] = 255;
        params.weights[1] = 128;
        params.weights[2] = 64;
        params.enabled = false;
        resetState();
    }

    @Override
    public void resetState() {
        super.resetState();
        // Set after the base reset, so the base reset cannot overwrite this value of 40.
        bdDynamicRange = 40;
        setEnabled(true);
    }

    @Override
    public FilterSettings createConfig() {
        // The high range uses a deeper config than the low range.
        if (highRange) {
            // Both ranges use two stages; only depth differs, 3 for high and 2 for low.
            FilterSettings config = new FilterSettings();
            config.stages = 2;
            config.depth = 3;
            return config;
        }

        FilterSettings config = new FilterSettings();
        config.stages = 2;
        config.depth = 2;
        return config;
    }

    @Override
    public SectorRenderer createFilter() {
        if (!highRange) {
            // One value per index 0 to 3 from getRange, matching the four-entry preset arrays.
            float[] scales = new float[4];
            for (int i = 0; i < 4; i++) {
                // Range of each channel.
                scales[i] = getRange(i);
            }

            SonarParams.ParamValues values = this.paramValues;

            SectorRenderer renderer = new SectorRenderer();
            renderer.configure(values.size, values.period, 0.127f, 0.122173056f, scales);
            return renderer;
        }


        // In the high range no filter renderer is built, and callers receive null.
        return null;
    }


    @Override
    public ProfileBase createSession() {
        // The base factory result is used as a SonarSession; any other type would throw
        // ClassCastException.
        SonarSession session = (SonarSession) super.createSession();
        // The session gets a default FilterSettings rather than the range-specific one from
        // createConfig, and a renderer built the same way as the low-range branch of createFilter
        // but regardless of the current range.
        FilterSettings config = new FilterSettings();

        session.historyState = config;
        float[] scales = new float[4];
        for (int i = 0; i < 4; i++) {

            scales[i] = getRange(i);
        }
        SonarParams.ParamValues paramValues = this.paramValues;
        SectorRenderer renderer = new SectorRenderer();
        renderer.configure(paramValues.size, paramValues.period, 0.127f, 0.122173056f, scales);
        session.renderer = renderer;

        return session;
    }

    @Override
    public Overlay createGeometry() {
        if (!highRange) {

            return null;
        }
        Overlay obj = new Overlay();
        // With the 512 period that both presets use, center becomes 256.
        int period = paramValues.period;
        obj.period = period;
        obj.center = period / 2;
        obj.enabled = true;
        obj.visible = true;
        obj.inverted = false;

        return obj;
    }

    public KX1CDevice(String modelName) {
        // A name without the "KX-1C " prefix, trailing space included, leaves the object with no
        // code and no preset; a null name throws NullPointerException.
        if (!modelName.startsWith("KX-1C ")) {
            return;
        }


        setCode("KXA");

        // Initial parameters for the low range preset.
        paramValues.scale = 20.32f;
        paramValues.offset = 20.32f;
        paramValues.enabled = true;
        paramValues.size = 160;
        paramValues.period = 512;
        paramValues.windows[0] = 512;
        paramValues.windows[1] = 512;
        paramValues.windows[2] = 512;
        paramValues.windows[3] = 512;
        paramValues.limits[0] = 20;
        paramValues.limits[1] = 40;
        paramValues.limits[2] = 60;
        paramValues.limits[3] = 100;

        paramValues.table = ArrayFactory.getInstance().create(4);
        paramValues.sampleRate = 40000000.0f;
        paramValues.divisors[0] = 2;
        paramValues.divisors[1] = 4;
        paramValues.divisors[2] = 6;
        paramValues.divisors[3] = 10;
        thresholds.mode = 0;
        thresholds.typeCount = 2;
        thresholds.lowRanges[0][0] = 6.0f;
        thresholds.lowRanges[0][1] = 15.0f;
        thresholds.lowRanges[1][0] = 9.0f;
        thresholds.lowRanges[1][1] = 20.0f;
        thresholds.lowRanges[2][0] = 12.0f;
        thresholds.lowRanges[2][1] = 25.0f;
        thresholds.lowRanges[3][0] = 15.0f;
        thresholds.lowRanges[3][1] = 30.0f;
        thresholds.bandCount = 2;
        thresholds.highRanges[0][0] = 4.0f;
        thresholds.highRanges[0][1] = 9.0f;
        thresholds.highRanges[1][0] = 9.0f;
        thresholds.highRanges[1][1] = 15.0f;
        thresholds.highRanges[2][0] = 9.0f;
        thresholds.highRanges[2][1] = 20.0f;
        thresholds.highRanges[3][0] = 12.0f;
        thresholds.highRanges[3][1] = 25.0f;
        thresholds.lowScale = 7.5f;
        thresholds.highScale = 10.0f;

        params.mode = 0;
        params.bcFocusCount = 4;
        params.bcFocusDepths[0] = 6.0f;
        params.bcFocusDepths[1] = 12.0f;
        params.bcFocusDepths[2] = 20.0f;
        params.bcFocusDepths[3] = 25.0f;
        params.tileCount = 10;
        params.blockCount = 16;
        params.blockHeight = paramValues.period / 2;
        params.tileTotal = 4;
        params.tileOffsets[0] = 1250;
        params.tileOffsets[1] = 2000;
        params.tileOffsets[2] = 3200;
        params.tileOffsets[3] = 4000;
        params.ratio = 6.6666665f;
        params.depth = 16;
        params.pointCount = 5;
        params.offsets[0] = 0;
        params.offsets[1] = 7;
        params.offsets[2] = 12;
        params.offsets[3] = -7;
        params.offsets[4] = 12;
        params.flagO = true;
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
        params.bdSteerAngles[1] = 12;
        params.bdSteerAngles[2] = 7;
        params.bdSteerAngles[3] = -7;
        params.bdSteerAngles[4] = -12;
        params.modeCount = 3;
        params.weights[0] = 255;
        params.weights[1] = 128;
        params.weights[2] = 64;
        params.enabled = true;


        // The base reset runs first, then resetState sets bdDynamicRange and enables the profile.
        reset();
        resetState();
    }


    @Override
    public ScanSettings copy() {
        // Built from the same model name, then setHighRange rewrites the full preset, so a
        // high-range source gives a high-range copy; later changes such as the offset written by
        // getSettings are not carried over.
        KX1CDevice copy = new KX1CDevice(modelName);
        copy.setHighRange(highRange);
        return copy;
    }


    @Override
    public int getBcFocusCount() {
        // Returns 0 or 1 without regard to params.bcFocusCount, which both presets set to 4.
        if (highRange) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public SonarFrameBuffer createFrameBuffer() {
        // In the high range getSettings first re-applies its values; size is 160 in the low range
        // and 128 in the high range.
        SonarParams.ParamValues p = getSettings(0);
        return new SonarFrameBuffer(p.size, 32);
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
