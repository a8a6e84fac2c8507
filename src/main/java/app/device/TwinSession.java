package app.device;

/**
 * Combines two profiles under one device. clone() copies the active index and the primary
 * selection.
 */
public class TwinSession extends ChannelScanner
{
	public ScanSettings clone()
	{
		TwinSession settings;
		CtaProfile cta;

		settings = new TwinSession(deviceName);
        settings.activeIndex = activeIndex;
        // Casts assume the "SX-2CT " constructor path has run. Otherwise primary may not be a
        // CtaProfile.
        cta = (CtaProfile) settings.primary;
        cta.setSelection(((CtaProfile) primary).selection);
        // Selecting after copying the selection makes the restored profile take effect.
        settings.selectProfile(activeIndex);
        return settings;
    }

    public boolean isActive()
    {
        return true;
    }

    public ProfileBase createModel()
    {
    	ModeAwareProcessor model;
    	ImagePipeline pipeline;

    	model = new ModeAwareProcessor();
        pipeline = (ImagePipeline) base.createModel();
        model.scanner = pipeline.scanner;
        model.state = pipeline.state;
        model.filter = pipeline.filter;
        model.settings = pipeline.settings;
        model.source = pipeline.getSource();
        model.config = this;
        // Buffer size comes from the base profile, not from this object's own sonar settings.
        model.setBufferSize(this.base.sonar.size / 2);
        return model;
    }

    public boolean isWide()
    {
        return true;
    }

    public TwinSession(String devicePath)
    {
        super(devicePath);
        if (devicePath.startsWith("SX-2CT ")) {
        	CtaProfile cta;
        	SxProfile3 sx3;
        	int idx;
        	String ctaName;
        	String sxName;

            setModel("WXP");
            // Names with a space only. The A name inserts "A" before the space. The B name
            // replaces the last character before the space with "B". For example, "SX-2CT 1" gives
            // "SX-2CTA 1" and "SX-2CB 1".
            idx = deviceName.indexOf(" ");
            ctaName = devicePath.substring(0, idx) + "A" + devicePath.substring(idx);
            sxName = devicePath.substring(0, idx - 1) + "B" + devicePath.substring(idx);
            cta = new CtaProfile(ctaName);
            primary = cta;
            sx3 = new SxProfile3(sxName);
            secondary = sx3;
            this.selectProfile(0);
        }
    }
}
