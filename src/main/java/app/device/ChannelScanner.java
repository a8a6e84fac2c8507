package app.device;

/**
 * Two-head probe: holds the settings of head A (primary) and head B (secondary) and works with
 * the tables of the active one, so the pipeline that reads this object sees that head.
 */
public class ChannelScanner extends ScanSettings {
    public ScanSettings primary;
    public ScanSettings secondary;
    public ScanSettings activeHead;
    public int activeMode;

    public ChannelScanner(String description) {
        super(description);
    }

    /**
     * Selects head A for 0 and head B otherwise, and shares that head's tables rather than
     * copying them.
     */
    public void setMode(int mode) {
        this.activeMode = mode;
        // Any mode other than 0 selects head B; mode 2 selects B too.
        this.activeHead = mode == 0 ? this.primary : this.secondary;
        // If the chosen head is null, the previous head's tables stay in place.
        if (this.activeHead != null) {
            // These are shared references, not copies, so a change through either object shows in
            // both.
            this.params = this.activeHead.params;
            this.calibration = this.activeHead.calibration;
            this.scanParams = this.activeHead.scanParams;
        }
    }

    /**
     * Builds the active head's pipeline and hands its parts to a processor that switches heads
     * when the probe reports the other mode.
     */
    @Override
    public ProfileBase createProfile() {
        ModeAwareProcessor processor = new ModeAwareProcessor();
        // setMode must have set activeHead first, and its profile must be an ImagePipeline or the
        // cast throws.
        ImagePipeline pipeline = (ImagePipeline) this.activeHead.createProfile();
        processor.scanner = pipeline.scanner;
        processor.renderer = pipeline.renderer;
        processor.filter = pipeline.filter;
        processor.historyState = pipeline.historyState;
        processor.source = pipeline.source;
        processor.config = this;
        // Starts at the middle line of the active head: size 128 gives 64.
        processor.setLineIndex(this.activeHead.params.size / 2);
        return processor;
    }
}
