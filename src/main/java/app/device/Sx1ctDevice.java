/*
 * Pairs two heads under code "WXP". For "SX-1CT " descriptions the constructor builds a CtaProfile
 * primary and a WlpProfile secondary, then selects mode 0. createProfile wraps the active head's
 * ImagePipeline in a ModeAwareProcessor that shares its scanner, filter, renderer, history state
 * and source. duplicate rebuilds the device from its description and carries the mode over.
 */
package app.device;

public class Sx1ctDevice extends ChannelScanner {
    /**
     * The processor reuses the pipeline's objects rather than copying them. Its line index comes
     * from the active head's line count, not this device's.
     */
    @Override
    public ProfileBase createProfile() {
        ModeAwareProcessor modeAwareProcessor = new ModeAwareProcessor();
        // The active head's decoder must be an ImagePipeline, or the cast throws.
        ImagePipeline imagePipeline = (ImagePipeline) this.activeHead.createProfile();
        modeAwareProcessor.scanner = imagePipeline.scanner;
        modeAwareProcessor.filter = imagePipeline.filter;
        modeAwareProcessor.renderer = imagePipeline.renderer;
        modeAwareProcessor.historyState = imagePipeline.historyState;
        modeAwareProcessor.source = imagePipeline.source;
        modeAwareProcessor.config = this;
        modeAwareProcessor.setLineIndex(this.activeHead.params.size / 2);
        return modeAwareProcessor;
    }

    @Override
    public boolean isWide() {
        return true;
    }

    public Sx1ctDevice(String str) {
        super(str);
        if (!str.startsWith("SX-1CT ")) {
            return;
        }
        setCode("WXP");
        // The index is taken from description but applied to str. With "SX-1CT x" the space is at
        // index 6, so nameA is "SX-1CTA x", while nameB drops the character before the space:
        // "SX-1CB x".
        int indexOf = this.description.indexOf(" ");
        String nameA = str.substring(0, indexOf) + "A" + str.substring(indexOf);
        String nameB = str.substring(0, indexOf - 1) + "B" + str.substring(indexOf);
        this.primary = new CtaProfile(nameA);
        this.secondary = new WlpProfile(nameB);
        setMode(0);
    }

    /**
     * The casts expect CtaProfile primaries, which the constructor builds for "SX-1CT "
     * descriptions. activeMode and the primary's switched state are copied before setMode selects
     * the mode again.
     */
    @Override
    public ScanSettings duplicate() {
        ChannelScanner result = new Sx1ctDevice(this.description);
        result.activeMode = this.activeMode;
        ((CtaProfile) result.primary).applyMode(((CtaProfile) this.primary).switched);
        result.setMode(this.activeMode);
        return result;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
