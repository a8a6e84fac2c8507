/*
 * For names starting with "UX-1C ", sets up two channel profiles and selects the first. createCopy
 * rebuilds an equivalent instance, and createSettings builds a ModeAwareProcessor from the base
 * profile's pipeline parts.
 */
package app.device;

public class UxConfig extends ChannelScanner {

	public UxConfig(String name) {
		super(name);
        if(!name.startsWith("UX-1C ")) {
        	return;
        }
        
        setCode("UXC");

        int pos = this.name.indexOf(" ");
        String nameA = name.substring(0, pos) + 'A' + name.substring(pos);
        String nameB = name.substring(0, pos) + 'B' + name.substring(pos);
    	primaryProfile = new CtaProfile2(nameA);
    	secondaryProfile = new Kx1ctbProfile(nameB);
    	
    	select(0);
        	
	}

	@Override
	public boolean isPrimary() {
		return true;
	}

	@Override 
	public boolean isActive() {
		return true;
	}

	@Override
	public ScanSettings createCopy() {
		// The new instance's constructor has already selected channel 0. selected is then
		// overwritten, and the primary profile gets this one's mode and a new layout.
		// select(selected) runs last, so the chosen channel is applied after the profile is
		// prepared.
		ChannelScanner config = new UxConfig(name);
		config.selected = selected;
		CtaProfile2 profile = (CtaProfile2) config.primaryProfile;
		profile.applyMode(((CtaProfile2)primaryProfile).selected);
		profile.createLayout();
		config.select(selected);
		return config;
	}

	@Override
	public ProfileBase createSettings() {
		ModeAwareProcessor settings = new ModeAwareProcessor();
		ImagePipeline base = (ImagePipeline) baseProfile.createSettings();
		
		settings.scanner = base.scanner;
		settings.filter = base.filter;
		settings.buffer = base.buffer;
		settings.historyState = base.historyState;
		settings.delay = base.getDelay();
        settings.config = this;
        // Starts the line at the middle of the base profile's size.
        settings.setLineIndex(baseProfile.params.size / 2);
		return settings;
	}
	
}
