/*
 * Drives an audio device from a CalibrationTable config and turns incoming image data into frames
 * for deviceManager. Each setter writes its value to the local header or equalizer and also to the
 * config, and setEnabled replays the stored config values through these setters on link-up.
 * nextCommandBytes always returns command and status bytes. It adds an equalizer block when num is
 * a multiple of 10 and a band gain changed, and a checksummed header block when num is a multiple
 * of 4 and the header changed. onImageData collects image data from the scanner, may resample or
 * process it through renderer, and then runs it through ImageProcessor before notifying.
 */
package app.device;

/**
 * Device controller whose header, equalizer and delay are mirrored into the CalibrationTable config,
 * so this.config must be a CalibrationTable or the casts below fail.
 */
public class AudioDevice extends DeviceController {
    /**
     * Holds size, primary, secondary and tertiary for buildHeader; its modified flag decides
     * whether that block is sent.
     */
    public ParamBlock header;
    public Equalizer eq;
    /**
     * The constructor leaves this null; while it is null, onImageData skips both the tilt
     * resampling and renderer processing.
     */
    public FrameProcessor renderer;
    /**
     * Returned by getDelay and passed to ImageProcessor.selectPreset; it starts at 0.
     */
    public int source;
    /**
     * Enhance mode in 0..4 as accepted by setMode2; it is also used as frameCount and as the
     * ImageProcessor stage.
     */
    public int mode2;
    /**
     * Set by setBandGain and cleared when nextCommandBytes emits the equalizer block, so each
     * change goes out once, at the next num that is a multiple of 10.
     */
    public boolean dirty;

    public AudioDevice() {
        this.header = new ParamBlock();
        this.eq = new Equalizer();
        this.source = 0;
    }

    @Override
    public void setEnabled(boolean linkUp) {
        // With linkUp set, stored config values are pushed back through the setters, which
        // also marks the equalizer dirty, before the base class is enabled.
        if (linkUp) {
            CalibrationTable cfg = (CalibrationTable) this.config;
            boolean enable = cfg.isFlagSet();
            int level = cfg.getLevel();
            int volume = cfg.getVolume();
            int mode = cfg.enhanceMode;
            boolean auto = cfg.isAuto();

            this.setFlag(enable);
            this.setLevel2(level);
            this.setVolume(volume);
            this.setMode2(mode);

            // The auto flag goes straight into header primary as 1 or 0, without a setter, so
            // nothing is written back to the config.
            if (auto) {
                this.header.setPrimary((byte) 1);
            } else {
                this.header.setPrimary((byte) 0);
            }
            // All eight bands are replayed, and each one is persisted again through setBandGain.
            for (int i = 0; i < 8; ++i) {
                this.setBandGain(cfg.getBandGain(i), i);
            }
        }
        // The base class is enabled whatever linkUp is, and only after the replay, so the header
        // and equalizer are already marked for sending.
        super.setEnabled(linkUp);
    }

    public void setFlag(boolean isOn) {
        this.header.setSecondary((byte) (isOn ? 1 : 0));
        ((CalibrationTable) this.config).setFlag(isOn);
    }

    public int getLevel() {
        return this.header.size;
    }

    /**
     * Masking reads tertiary as unsigned, so a stored byte of -1 reads as 255.
     */
    public int getRange() {
        return this.header.tertiary & 255;
    }

    public boolean isEnabled() {
        return this.header.secondary == 1;
    }

    public int getDelay() {
        return this.source;
    }

    @Override
    public byte[] nextCommandBytes(int num) {
        byte[] cmd = this.buildCommandBytes(num);
        byte[] status = this.buildStatusBytes(num);
        byte[] result = ProfileBase.concat(cmd, status);
        byte[] eqData = null;
        // Example with dirty set and the header modified: num 20 gives command, status, equalizer
        // and header bytes; num 30 gives the equalizer block but no header, because 30 is not a
        // multiple of 4.
        if (num % 10 == 0 && this.dirty) {
            this.dirty = false;
            eqData = new byte[16];
            eqData[0] = 94;
            eqData[1] = -27;
            eqData[2] = this.eq.channel;
            eqData[3] = this.eq.profile;
            // Gains are ints, but only their low 8 bits are sent, so 300 goes out as 44; unlike
            // the header block, this block has no checksum.
            eqData[4] = (byte) (this.eq.gains[0] & 255);
            eqData[5] = (byte) (this.eq.gains[1] & 255);
            eqData[6] = (byte) (this.eq.gains[2] & 255);
            eqData[7] = (byte) (this.eq.gains[3] & 255);
            eqData[8] = (byte) (this.eq.gains[4] & 255);
            eqData[9] = (byte) (this.eq.gains[5] & 255);
            eqData[10] = (byte) (this.eq.gains[6] & 255);
            eqData[11] = (byte) (this.eq.gains[7] & 255);
            eqData[12] = (byte) (this.eq.limits[0] & 255);
            eqData[13] = (byte) (this.eq.limits[1] & 255);
            eqData[14] = 0;
            eqData[15] = 0;
        }
        byte[] headerData = this.buildHeader(num);
        byte[] combined = ProfileBase.concat(result, eqData);
        combined = ProfileBase.concat(combined, headerData);
        return combined;
    }

    @Override
    public void onImageData(byte[] data) {
        // While holding, the data is dropped without being fed to the scanner.
        if (this.isHolding()) {
            return;
        }
        int markers = this.scanner.feed(data);
        if (markers < 2) {
            return;
        }
        FrameState frame = new FrameState();
        frame.timestamp = this.scanner.lastUpdate;
        frame.state = this.config;
        frame.mode = this.getMode();
        frame.level = this.getBrightness();
        frame.frameWidth = this.getLevel();
        frame.valid = this.isEnabled();
        frame.frameHeight = this.getRange();
        frame.frameCount = this.mode2;
        byte[] imgData = this.scanner.getImage();
        imgData = this.config.passThrough(imgData);
        if (this.renderer != null) {
            byte flags = this.scanner.lastFlag;
            int mode = this.getMode();
            // Bit 3 of flags selects tilt resampling, with the angle index 0..7 in bits 0-2;
            // otherwise bits 4-6 give the index passed to renderer.process.
            if ((flags & 8) != 0) {
                byte angleIdx = (byte) (flags & 7);
                float tilt = ((CalibrationTable) this.config).getTiltAt(angleIdx);
                // Tilt is truncated to whole degrees before conversion, so 7.9 becomes 7.
                int tiltInt = (int) tilt;
                if (mode != this.renderer.currentLevel) {
                    this.renderer.currentLevel = mode;
                }
                this.renderer.mode = tiltInt;
                ScanGrid osFrame = this.renderer.linearGrids[this.renderer.currentLevel];
                if (osFrame == null) {
                    throw null;
                }
                // Each output row y follows a line from (0, y): x moves by 1/cos(tilt) per pixel
                // and y by step*tan(tilt)/scale, and adding 0.5 before truncating picks the
                // nearest source pixel. With tilt 0, xStep is 1 and yStep is 0, so the grid is a
                // plain copy.
                double tiltRad = tiltInt / 180.0F * 3.1415927F;
                float xStep = 1.0F / (float) Math.cos(tiltRad);
                float yStep = osFrame.step * (float) Math.tan(tiltRad) / osFrame.scale;
                int outIndex = 0;

                for (int y = 0; y < osFrame.height; ++y) {
                    float xPos = 0.0F;
                    float yPos = y;

                    for (int x = 0; x < osFrame.width; ++x) {
                        int sx = (int) (xPos + 0.5F);
                        int sy = (int) (0.5F + yPos);
                        // Positions outside the grid become 0; the index requires imgData to hold
                        // at least width*height bytes.
                        if (sx >= 0 && sx < osFrame.width && sy >= 0 && sy < osFrame.height) {
                            osFrame.pixels[outIndex] = imgData[sy * osFrame.width + sx];
                        } else {
                            osFrame.pixels[outIndex] = 0;
                        }
                        ++outIndex;
                        xPos += xStep;
                        yPos += yStep;
                    }
                }
                // The tilted result exists only in osFrame.pixels; clearing imgData makes the
                // method stop at the check below, so this data is not processed further and no
                // notification is sent.
                imgData = null;
            } else {
                imgData = this.renderer.process(imgData, (byte) ((flags & 112) >> 4), mode);
            }
        }
        if (imgData == null) {
            return;
        }
        if (this.header == null) {
            throw null;
        }
        SonarParams.Parameters params = this.config.params;
        // Frames whose length is not size*period are dropped silently; size 128 and period 512,
        // for example, require exactly 65536 bytes.
        if (params.size > 0 && params.period > 0 && params.size * params.period == imgData.length) {
            ImageProcessor jimgAlloc = ImageProcessor.getInstance();
            jimgAlloc.setStage(frame.frameCount);
            jimgAlloc.selectPreset(this.getDelay());
            SonarParams.Parameters params2 = this.config.params;
            frame.data = jimgAlloc.processFrame(imgData, params2.size, params2.period);
            StoredRecord record = frame;
            // Index 1 wraps the record with the buffer size first; both branches stop if no
            // deviceManager is set.
            if (this.index == 1) {
                record = Frame.fromSource(record, this.lineIndex);
                if (this.deviceManager == null) {
                    return;
                }
                this.deviceManager.notifyUpdate(record);
            } else {
                if (this.deviceManager == null) {
                    return;
                }
                this.deviceManager.notifyUpdate(record);
            }
        }
    }

    /**
     * Marking the header modified makes the next buildHeader call whose num is a multiple of 4
     * emit it.
     */
    public void setLevel2(int level) {
        this.header.size = level;
        this.header.modified = true;
        ((CalibrationTable) this.config).setLevel(level);
    }

    public void setVolume(int volume) {
        // Only the low 8 bits are kept; getRange reads them back as unsigned.
        this.header.setTertiary((byte) (volume & 255));
        ((CalibrationTable) this.config).setVolume(volume);
    }

    /**
     * A mode outside 0..4 is ignored and leaves both mode2 and the config unchanged; a valid mode
     * is stored in the config and persisted under its enhance-mode key.
     */
    public void setMode2(int mode) {
        if (mode >= 0 && mode <= 4) {
            this.mode2 = mode;
            CalibrationTable thresholdsCfg = (CalibrationTable) this.config;
            if (thresholdsCfg == null) {
                throw null;
            }
            if (mode < 0 || mode > 4) {
            } else {
                thresholdsCfg.enhanceMode = mode;
                PreferenceStore.getInstance(null).writeInt(thresholdsCfg.getEnhanceModeKey(), mode);
            }
        }
    }

    /**
     * An index outside 0..7 is ignored. A valid call stores the gain in eq and in the config,
     * marks eq dirty and persists it under code + "_ENH_VGAIN_" + index, so code WLP with index 3
     * gives WLP_ENH_VGAIN_3.
     */
    public void setBandGain(int gain, int index) {
        if (index >= 0 && index < 8) {
            this.eq.gains[index] = gain;
            this.dirty = true;
            CalibrationTable cThresholds = (CalibrationTable) this.config;
            if (cThresholds == null) {
                throw null;
            }
            if (index < 0 || index >= 8) {
                return;
            }
            cThresholds.bandGains[index] = gain;
            PreferenceStore.getInstance(null).writeInt(cThresholds.code + "_ENH_VGAIN_" + index, cThresholds.bandGains[index]);
        }
    }

    public byte[] buildHeader(int num) {
        if (num % 4 != 0) {
            return null;
        }
        if (!this.header.modified) {
            return null;
        }
        this.header.modified = false;
        byte[] ret = new byte[16];
        ret[0] = 95;
        ret[1] = -11;
        ret[2] = 0;
        ret[3] = 0;
        ret[4] = 0;
        ret[5] = 0;
        ret[6] = (byte) (this.header.size & 255);
        ret[7] = 0;
        ret[8] = this.header.primary;
        ret[9] = 0;
        ret[10] = this.header.secondary;
        ret[11] = this.header.tertiary;
        ret[12] = 0;
        ret[13] = 0;
        ret[14] = 0;
        ret[15] = 0;
        int hsum = 0;

        // ret[15] is still 0 during the sum, so only the other bytes count.
        for (int i = 0; i <= 15; ++i) {
            hsum += ret[i] & 255;
        }

        // checksum byte makes the byte sum of the block zero
        hsum &= 255;
        // Example: a byte sum of 357 gives 357 & 255 = 101, and -101 & 255 = 155; since 357 + 155
        // = 512, the block sums to a multiple of 256.
        hsum = 0 - hsum;
        ret[15] = (byte) (hsum & 255);
        return ret;
    }

    /**
     * Equalizer state sent by nextCommandBytes: eight band gains and two limit bytes.
     */
    public static class Equalizer {

        public int[] gains;
        /**
         * Two bytes sent at positions 12 and 13 of the equalizer block.
         */
        public byte[] limits;
        public byte channel;
        public byte profile;

        /**
         * Channel and profile start at 0 and are sent as bytes 2 and 3.
         */
        public Equalizer() {
            this.channel = 0;
            this.profile = 0;
            this.gains = new int[8];
            this.limits = new byte[2];
        }
    }
}
