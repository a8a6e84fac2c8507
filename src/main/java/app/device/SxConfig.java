/*
 * For names starting with "SX-5C ", builds two channel profiles from derived names and selects the
 * first. When settings are requested, it wraps the base profile's pipeline parts in a
 * ModeAwareSession.
 */
package app.device;

public class SxConfig extends ChannelScanner {

	public SxConfig(String name) {
		super(name);
        if(!name.startsWith("SX-5C ")) {
                return;
        }

        setCode("WXP");
        
        int pos = this.name.indexOf(" ");
        // A letter is inserted before the first space, so "SX-5C rest" becomes "SX-5CA rest" and
        // "SX-5CB rest".
        String nameA = name.substring(0, pos) + 'A' + name.substring(pos);
        String nameB = name.substring(0, pos) + 'B' + name.substring(pos);
    	primaryProfile = new SessionProfileA(nameA);
    	secondaryProfile = new ExtendedProfileB(nameB);

    	select(0);
	}
	
	@Override
	public boolean isActive() {
		return true;
	}
	
	@Override
	public ProfileBase createSettings() {
		ModeAwareSession settings = new ModeAwareSession();
		ImagePipeline base = (ImagePipeline) baseProfile.createSettings();
		
		settings.scanner = base.scanner;
		settings.filter = base.filter;
		settings.buffer = base.buffer;
		settings.historyState = base.historyState;
        settings.config = this;
		return settings;
	}

}
