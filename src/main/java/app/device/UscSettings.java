/*
 * Configures the USC scanner, which has two parameter sets chosen by the alternate flag. The
 * constructor applies the non-alternate set for any model string, then calls reset() and
 * loadColorSettings(). copy() makes a new instance, carries alternate over and rewrites the
 * matching set. createSettings, createFilter and getThreshold branch on alternate each time they
 * run. The output and the frame buffer share a width of params.size and a height of 32.
 */
package app.device;

import android.util.Log;

public class UscSettings extends BaseScanSettings {

    @Override
    public ScanSettings copy() {
        // The new instance starts from the constructor's non-alternate values and from stored
        // preferences. Only model and alternate are taken from this instance, so other changes
        // made to it are not copied.
        UscSettings newSettings = new UscSettings(this.model);
        // Logs the flag at error level under the tag TTTT on every copy.
        Log.e("TTTT", "duplicate: " + this.alternate);
        newSettings.alternate = this.alternate;
        // Both branches set params, calibration and display, but not blockWidth, sliceCount,
        // pointSpacing or rowCount. The copy therefore keeps the constructor's 16, 64, 16 and 4
        // for those. Neither branch calls reset().
        if (!newSettings.alternate) {
            // Non-alternate branch: the same values the constructor writes.
            newSettings.params.scale = 20.0f;
            newSettings.params.offset = 1.9050269f;
            newSettings.params.enabled = false;
            newSettings.params.size = 256;
            newSettings.params.period = 512;
            newSettings.params.windows[0] = 512;
            newSettings.params.windows[1] = 512;
            newSettings.params.windows[2] = 512;
            newSettings.params.windows[3] = 512;
            newSettings.params.limits[0] = 30;
            newSettings.params.limits[1] = 60;
            newSettings.params.limits[2] = 90;
            newSettings.params.limits[3] = 120;
            newSettings.params.table = ArrayFactory.instance.createArray(4);
            newSettings.params.sampleRate = 4.0E7f;
            newSettings.params.divisors[0] = 3;
            newSettings.params.divisors[1] = 6;
            newSettings.params.divisors[2] = 9;
            newSettings.params.divisors[3] = 12;
            newSettings.calibration.mode = 1;
            newSettings.calibration.lowCount = 1;
            newSettings.calibration.lowRanges[0][0] = 15.0f;
            newSettings.calibration.lowRanges[1][0] = 25.0f;
            newSettings.calibration.lowRanges[2][0] = 40.0f;
            newSettings.calibration.lowRanges[3][0] = 60.0f;
            newSettings.calibration.highCount = 1;
            newSettings.calibration.highRanges[0][0] = 15.0f;
            newSettings.calibration.highRanges[1][0] = 25.0f;
            newSettings.calibration.highRanges[2][0] = 40.0f;
            newSettings.calibration.highRanges[3][0] = 60.0f;
            newSettings.calibration.steerCount = 3;
            newSettings.calibration.steerAngles[0] = 0;
            newSettings.calibration.steerAngles[1] = 7;
            newSettings.calibration.steerAngles[2] = -7;
            newSettings.calibration.minGain = 6.0f;
            newSettings.calibration.maxGain = 8.0f;
            newSettings.display.mode = 0;
            newSettings.display.bcFocusCount = 4;
            newSettings.display.bcFocusDepths[0] = 15.0f;
            newSettings.display.bcFocusDepths[1] = 25.0f;
            newSettings.display.bcFocusDepths[2] = 40.0f;
            newSettings.display.bcFocusDepths[3] = 60.0f;
            newSettings.display.tileCount = 10;
            newSettings.display.blockCount = 16;
            // 512 / 3 in integer arithmetic gives 170.
            newSettings.display.blockHeight = newSettings.params.period / 3;
            newSettings.display.tileTotal = 4;
            newSettings.display.tileOffsets[0] = 1250;
            newSettings.display.tileOffsets[1] = 2000;
            newSettings.display.tileOffsets[2] = 3200;
            newSettings.display.tileOffsets[3] = 4000;
            newSettings.display.ratio = 5.0f;
            newSettings.display.pointCount = 1;
            newSettings.display.offsets[0] = 0;
            newSettings.display.useOffsets = false;
            newSettings.display.bdFocusCount = 4;
            newSettings.display.bdFocusDepths[0] = 15;
            newSettings.display.bdFocusDepths[1] = 25;
            newSettings.display.bdFocusDepths[2] = 40;
            newSettings.display.bdFocusDepths[3] = 60;
            newSettings.display.heights[0] = 1250;
            newSettings.display.heights[1] = 2000;
            newSettings.display.heights[2] = 3200;
            newSettings.display.heights[3] = 4000;
            newSettings.display.stepCount = 8;
            newSettings.display.stepRatio = 5.0f;
            newSettings.display.bdSteerCount = 1;
            newSettings.display.bdSteerAngles[0] = 0;
            newSettings.display.modeCount = 3;
            newSettings.display.weights[0] = 255;
            newSettings.display.weights[1] = 128;
            newSettings.display.weights[2] = 64;
            newSettings.display.enabled = false;
            // Reloads the line defaults from size 256, giving start 98, end 158 and position 128,
            // unless preferences hold values.
            newSettings.loadColorSettings();
        } else {
            // Alternate branch: half the scan size (128) and half the other set's offset, two low
            // and two high ranges per entry, one calibration steering angle and three display
            // offsets.
            newSettings.params.scale = 20.0f;
            newSettings.params.offset = 0.95251346f;
            newSettings.params.enabled = false;
            newSettings.params.size = 128;
            newSettings.params.period = 512;
            newSettings.params.windows[0] = 512;
            newSettings.params.windows[1] = 512;
            newSettings.params.windows[2] = 512;
            newSettings.params.windows[3] = 512;
            newSettings.params.limits[0] = 30;
            newSettings.params.limits[1] = 60;
            newSettings.params.limits[2] = 90;
            newSettings.params.limits[3] = 120;
            newSettings.params.table = ArrayFactory.instance.createArray(4);
            newSettings.params.sampleRate = 4.0E7f;
            newSettings.params.divisors[0] = 3;
            newSettings.params.divisors[1] = 6;
            newSettings.params.divisors[2] = 9;
            newSettings.params.divisors[3] = 12;
            newSettings.calibration.mode = 1;
            // A count of 2 pairs with the two columns filled in each row below, [i][0] and [i][1].
            newSettings.calibration.lowCount = 2;
            newSettings.calibration.lowRanges[0][0] = 10.0f;
            newSettings.calibration.lowRanges[0][1] = 20.0f;
            newSettings.calibration.lowRanges[1][0] = 10.0f;
            newSettings.calibration.lowRanges[1][1] = 30.0f;
            newSettings.calibration.lowRanges[2][0] = 15.0f;
            newSettings.calibration.lowRanges[2][1] = 40.0f;
            newSettings.calibration.lowRanges[3][0] = 15.0f;
            newSettings.calibration.lowRanges[3][1] = 60.0f;
            newSettings.calibration.highCount = 2;
            newSettings.calibration.highRanges[0][0] = 10.0f;
            newSettings.calibration.highRanges[0][1] = 20.0f;
            newSettings.calibration.highRanges[1][0] = 10.0f;
            newSettings.calibration.highRanges[1][1] = 25.0f;
            newSettings.calibration.highRanges[2][0] = 15.0f;
            newSettings.calibration.highRanges[2][1] = 30.0f;
            newSettings.calibration.highRanges[3][0] = 15.0f;
            newSettings.calibration.highRanges[3][1] = 40.0f;
            newSettings.calibration.steerCount = 1;
            newSettings.calibration.steerAngles[0] = 0;
            newSettings.calibration.minGain = 6.5f;
            newSettings.calibration.maxGain = 8.0f;
            newSettings.display.mode = 0;
            newSettings.display.bcFocusCount = 4;
            newSettings.display.bcFocusDepths[0] = 10.0f;
            newSettings.display.bcFocusDepths[1] = 20.0f;
            newSettings.display.bcFocusDepths[2] = 30.0f;
            newSettings.display.bcFocusDepths[3] = 40.0f;
            newSettings.display.tileCount = 10;
            newSettings.display.blockCount = 16;
            newSettings.display.blockHeight = newSettings.params.period / 3;
            newSettings.display.tileTotal = 4;
            newSettings.display.tileOffsets[0] = 1250;
            newSettings.display.tileOffsets[1] = 2000;
            newSettings.display.tileOffsets[2] = 3200;
            newSettings.display.tileOffsets[3] = 4000;
            newSettings.display.ratio = 6.6666665f;
            // The three offsets 0, 7 and -7 match pointCount, while bdSteerCount stays 1.
            newSettings.display.pointCount = 3;
            newSettings.display.offsets[0] = 0;
            newSettings.display.offsets[1] = 7;
            newSettings.display.offsets[2] = -7;
            newSettings.display.useOffsets = false;
            newSettings.display.bdFocusCount = 4;
            newSettings.display.bdFocusDepths[0] = 10;
            newSettings.display.bdFocusDepths[1] = 20;
            newSettings.display.bdFocusDepths[2] = 30;
            newSettings.display.bdFocusDepths[3] = 40;
            newSettings.display.heights[0] = 1250;
            newSettings.display.heights[1] = 2000;
            newSettings.display.heights[2] = 3200;
            newSettings.display.heights[3] = 4000;
            newSettings.display.stepCount = 8;
            newSettings.display.stepRatio = 6.6666665f;
            newSettings.display.bdSteerCount = 1;
            newSettings.display.bdSteerAngles[0] = 0;
            newSettings.display.modeCount = 3;
            newSettings.display.weights[0] = 255;
            newSettings.display.weights[1] = 128;
            newSettings.display.weights[2] = 64;
            newSettings.display.enabled = false;
            // Must follow the size change to 128 so the line defaults become 34, 94 and 64. The
            // constructor's call had used 256.
            newSettings.loadColorSettings();
        }
        return newSettings;
    }
    @Override
    public FrameBuffer createSettings() {
        // The alternate set gets compression level 2 and mode 3. Otherwise compression is turned
        // off and the other fields keep their FrameBuffer defaults.
        if (this.alternate) {
            FrameBuffer config = new FrameBuffer();
            config.compressionLevel = 2;
            config.compressionMode = 3;
            return config;
        }
        FrameBuffer config2 = new FrameBuffer();
        config2.compressionEnabled = false;
        return config2;
    }
    @Override
    public ProfileBase createOutput() {
        // The cast needs super.createOutput() to return a UscOutput, or it throws
        // ClassCastException.
        UscOutput output = (UscOutput) super.createOutput();
        output.width = params.size;
        // Height 32 matches the frame buffer built in createBuffer.
        output.height = 32;
        // The window is half the width: 128 for size 256, 64 for size 128.
        output.setWindow(params.size / 2);
        return output;
    }
    @Override
    public FrameProcessor createFilter() {
        // The alternate set has no frame processor, so callers get null and must handle it.
        if (this.alternate) {
            return null;
        }
        float[] coefficients = new float[4];
        // Four coefficients, for indices 0 to 3, taken in order from getCoefficientAt.
        for (int i = 0; i <= 3; i++) {
            coefficients[i] = getCoefficientAt(i);
        }
        FrameProcessor processor = new FrameProcessor();
        // 20.0 and 1.9050268785518105 are the non-alternate params.scale and params.offset written
        // as literals. Changing those fields therefore does not change this processor.
        processor.configureAdvanced(params.size, params.period, 20.0d, 1.9050268785518105d, 0.12217304763960307d, coefficients);
        return processor;
    }

    @Override
    public int extractNibble(byte value) {
        // Keeps bits 4 to 6 and returns them as 0 to 7. The mask also drops the sign bits added
        // when the byte is widened. Example: byte 0xD5 (-43) masks to 0x50 and gives 5.
        return (value & 0x70) >> 4;
    }

    @Override
    public int getThreshold(int index, boolean isFrequency) {
        // Indices 0 and 1 get a value that depends on isFrequency: 71 or 50 with alternate, 107 or
        // 88 without. Every other index, negative ones included, gets 91 or 128 whatever
        // isFrequency is.
        if (this.alternate) {
            if (index == 0 || index == 1) {
                return isFrequency ? 71 : 50;
            }
            return 91;
        } else if (index == 0 || index == 1) {
            return isFrequency ? 107 : 88;
        } else {
            return 128;
        }
    }
    @Override
    public boolean isEnabled() {
        // Returns true whatever alternate is.
        return true;
    }
    @Override
    public boolean isActive() {
        // Returns true for both parameter sets.
        return true;
    }
    @Override
    public void loadColorSettings() {
        // super runs first so that the dynamic range, disabled state and line positions set here
        // replace its values.
        super.loadColorSettings();
        dynamicRange = 40;
        setEnabled(false);
        PreferenceStore preferenceStore = PreferenceStore.getInstance(null);
        // Stored preferences win. The defaults centre on params.size, so size 256 gives start 98,
        // end 158 and position 128.
        lineStart = preferenceStore.prefs.getInt(getLineStartKey(), params.size / 2 - 30);
        lineEnd = preferenceStore.prefs.getInt(getLineEndKey(), params.size / 2 + 30);
        linePos = preferenceStore.prefs.getInt(getLinePosKey(), params.size / 2);
    }
    @Override
    public SonarFrameBuffer createBuffer() {
        // Width params.size and height 32 match createOutput. The third argument is fixed at 1.
        return new SonarFrameBuffer(params.size, 32, 1);
    }
    public UscSettings(String model) {
        // There is no model check here: every model string gets these values and the code USC.
        super(model);
        setCode("USC");
        params.scale = 20.0f;
        params.offset = 1.9050269f;
        params.enabled = false;
        params.size = 256;
        params.period = 512;
        params.windows[0] = 512;
        params.windows[1] = 512;
        params.windows[2] = 512;
        params.windows[3] = 512;
        params.limits[0] = 30;
        params.limits[1] = 60;
        params.limits[2] = 90;
        params.limits[3] = 120;
        params.table = ArrayFactory.getInstance().createArray(4);
        params.sampleRate = 4.0E7f;
        params.divisors[0] = 3;
        params.divisors[1] = 6;
        params.divisors[2] = 9;
        params.divisors[3] = 12;
        calibration.mode = 1;
        calibration.lowCount = 1;
        calibration.lowRanges[0][0] = 15.0f;
        calibration.lowRanges[1][0] = 25.0f;
        calibration.lowRanges[2][0] = 40.0f;
        calibration.lowRanges[3][0] = 60.0f;
        calibration.highCount = 1;
        calibration.highRanges[0][0] = 15.0f;
        calibration.highRanges[1][0] = 25.0f;
        calibration.highRanges[2][0] = 40.0f;
        calibration.highRanges[3][0] = 60.0f;
        calibration.steerCount = 3;
        calibration.steerAngles[0] = 0;
        calibration.steerAngles[1] = 7;
        calibration.steerAngles[2] = -7;
        calibration.minGain = 6.0f;
        calibration.maxGain = 8.0f;
        display.mode = 0;
        display.bcFocusCount = 4;
        display.bcFocusDepths[0] = 15.0f;
        display.bcFocusDepths[1] = 25.0f;
        display.bcFocusDepths[2] = 40.0f;
        display.bcFocusDepths[3] = 60.0f;
        display.tileCount = 10;
        display.blockCount = 16;
        // 170, from 512 / 3 in integer division.
        display.blockHeight = params.period / 3;
        // blockWidth, sliceCount, pointSpacing and rowCount are set only here, not in copy().
        display.blockWidth = 16;
        display.sliceCount = 64;
        display.tileTotal = 4;
        display.tileOffsets[0] = 1250;
        display.tileOffsets[1] = 2000;
        display.tileOffsets[2] = 3200;
        display.tileOffsets[3] = 4000;
        display.ratio = 5.0f;
        display.pointSpacing = 16;
        display.pointCount = 1;
        display.offsets[0] = 0;
        display.useOffsets = false;
        display.bdFocusCount = 4;
        display.bdFocusDepths[0] = 15;
        display.bdFocusDepths[1] = 25;
        display.bdFocusDepths[2] = 40;
        display.bdFocusDepths[3] = 60;
        display.rowCount = 4;
        display.heights[0] = 1250;
        display.heights[1] = 2000;
        display.heights[2] = 3200;
        display.heights[3] = 4000;
        display.stepCount = 8;
        display.stepRatio = 5.0f;
        display.bdSteerCount = 1;
        display.bdSteerAngles[0] = 0;
        display.modeCount = 3;
        display.weights[0] = 255;
        display.weights[1] = 128;
        display.weights[2] = 64;
        display.enabled = false;
        // Run last, after params.size is set, because loadColorSettings derives its line defaults
        // from it.
        reset();
        loadColorSettings();
    }
}
