/*
 * Pairs a UxProfile primary with a Ux8cbDevice secondary under code "UXP" for descriptions
 * starting with "UX-8C ", then selects mode 0. createDecoder wraps the active head's ImagePipeline
 * in a ModeAwareProcessor. copy rebuilds the preset from its description and restores both the
 * outer mode and the primary's mode.
 */
package app.device;

public class Ux8cPreset extends ChannelScanner {
    @Override
    public ProfileBase createDecoder() {
        ModeAwareProcessor modeAwareProcessor = new ModeAwareProcessor();
        // The active head's decoder must be an ImagePipeline, otherwise the cast throws. Its state objects
        // are shared with the processor, not rebuilt.
        ImagePipeline imagePipeline = (ImagePipeline) this.activeHead.createDecoder();
        modeAwareProcessor.scanner = imagePipeline.scanner;
        modeAwareProcessor.filter = imagePipeline.filter;
        modeAwareProcessor.levelState = imagePipeline.levelState;
        modeAwareProcessor.historyState = imagePipeline.historyState;
        // Exposure comes through getExposure(), while the other shared objects are read as fields.
        // The line index uses the active head's line count.
        modeAwareProcessor.exposure = imagePipeline.getExposure();
        modeAwareProcessor.config = this;
        modeAwareProcessor.setLineIndex(this.activeHead.params.size / 2);
        return modeAwareProcessor;
    }

    public Ux8cPreset(String str) {
        super(str);
        if (!str.startsWith("UX-8C ")) {
            return;
        }
        setCode("UXP");
        int space = this.description.indexOf(" ");
        // "UX-8C x" gives "UX-8CA x" and "UX-8CB x".
        String nameA = str.substring(0, space) + "A" + str.substring(space);
        String nameB = str.substring(0, space) + "B" + str.substring(space);
        this.primary = new UxProfile(nameA);
        this.secondary = new Ux8cbDevice(nameB);
        setMode(0);
    }

    /**
     * activeMode and the primary's mode are both set before setMode runs. The UxProfile casts
     * expect the primary the constructor builds for "UX-8C " descriptions.
     */
    @Override
    public ScanSettings copy() {
        ChannelScanner copied = new Ux8cPreset(this.description);
        copied.activeMode = this.activeMode;
        ((UxProfile) copied.primary).applyMode(((UxProfile) this.primary).activeMode);
        copied.setMode(this.activeMode);
        return copied;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isWide() {
        return true;
    }
}
