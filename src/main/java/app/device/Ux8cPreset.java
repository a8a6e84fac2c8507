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
        modeAwareProcessor.exposure = imagePipeline.getExposure();
        modeAwareProcessor.config = this;
        modeAwareProcessor.setBufferSize(this.activeHead.params.size / 2);
        return modeAwareProcessor;
    }

    public Ux8cPreset(String str) {
        super(str);
        if (!str.startsWith("UX-8C ")) {
            return;
        }
        setCode("UXP");
        int indexOf = this.description.indexOf(" ");
        String str2 = str.substring(0, indexOf) + "A" + str.substring(indexOf);
        String str3 = str.substring(0, indexOf) + "B" + str.substring(indexOf);
        this.primary = new UxProfile(str2);
        this.secondary = new Ux8cbDevice(str3);
        setMode(0);
    }

    @Override
    public ScanSettings copy() {
        ChannelScanner ux8cPreset = new Ux8cPreset(this.description);
        ux8cPreset.activeMode = this.activeMode;
        ((UxProfile) ux8cPreset.primary).applyMode(((UxProfile) this.primary).activeMode);
        ux8cPreset.setMode(this.activeMode);
        return ux8cPreset;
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
