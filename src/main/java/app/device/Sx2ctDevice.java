/*
 * Builds a two-profile device whose profile names are derived from the device path, and hands out
 * processors that reuse the active head's pipeline parts.
 */
package app.device;

/**
 * Combines two profiles under one device. duplicate() copies the active index and the primary
 * selection.
 */
public class Sx2ctDevice extends ChannelScanner
{
	/**
	 * The copy's primary must be a CtaProfile, which the constructor creates only when the path
	 * starts with the prefix it checks; applyMode runs before setMode.
	 */
	public ScanSettings duplicate()
	{
		Sx2ctDevice copy;
		CtaProfile cta;

		copy = new Sx2ctDevice(description);
        copy.activeMode = activeMode;
        cta = (CtaProfile) copy.primary;
        cta.applyMode(((CtaProfile) primary).switched);
        copy.setMode(activeMode);
        return copy;
    }

    public boolean isActive()
    {
        return true;
    }

    public ProfileBase createProfile()
    {
    	ModeAwareProcessor processor;
    	ImagePipeline pipeline;

    	processor = new ModeAwareProcessor();
        // activeHead.createProfile() must return an ImagePipeline, or this cast throws.
        pipeline = (ImagePipeline) activeHead.createProfile();
        processor.scanner = pipeline.scanner;
        processor.renderer = pipeline.renderer;
        processor.filter = pipeline.filter;
        processor.historyState = pipeline.historyState;
        processor.source = pipeline.source;
        processor.config = this;
        // Buffer size comes from the active head, not from this object's own params.
        processor.setLineIndex(this.activeHead.params.size / 2);
        return processor;
    }

    public boolean isWide()
    {
        return true;
    }

    public Sx2ctDevice(String devicePath)
    {
        super(devicePath);
        if (devicePath.startsWith("SX-2CT ")) {
        	CtaProfile cta;
        	Sx2cbProfile sx3;
        	int idx;
        	String ctaName;
        	String sxName;

            setCode("WXP");
            // If idx is 6, as for "SX-2CT 1", ctaName becomes "SX-2CTA 1", and sxName drops the
            // character before the space to give "SX-2CB 1".
            idx = description.indexOf(" ");
            ctaName = devicePath.substring(0, idx) + "A" + devicePath.substring(idx);
            sxName = devicePath.substring(0, idx - 1) + "B" + devicePath.substring(idx);
            cta = new CtaProfile(ctaName);
            primary = cta;
            sx3 = new Sx2cbProfile(sxName);
            secondary = sx3;
            this.setMode(0);
        }
    }
}
