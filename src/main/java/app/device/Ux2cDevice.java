package app.device;

public class Ux2cDevice extends ChannelScanner
{
	public Ux2cDevice(String name)
	  {
	    super(name);
	    // Any name without this prefix keeps only the superclass setup, and primary and secondary
	    // stay unassigned.
	    if (!name.startsWith("UX-2C ")) {
	      return;
	    }
	    setCode("WXC");
	    // sub-profile names get "A" / "B" inserted before the first space
	    int i = this.description.indexOf(" ");
	    String nameA = name.substring(0, i) + "A" + name.substring(i);
	    String nameB = name.substring(0, i) + "B" + name.substring(i);
	    this.primary = new WrpProfile(nameA);
	    this.secondary = new WlpProfile(nameB);
	    setMode(0);
	  }

	  @Override
	  public ScanSettings duplicate()
	  {
	    // The copy is rebuilt from the label, not the original name, and setMode is reapplied so
	    // that its sessions follow the same mode.
	    ChannelScanner copy = new Ux2cDevice(this.description);
	    copy.activeMode = this.activeMode;
	    copy.setMode(this.activeMode);
	    return copy;
	  }

	  @Override
	  public ProfileBase createProfile()
	  {
	    ModeAwareProcessor processor = new ModeAwareProcessor();
	    // The cast throws ClassCastException if the active head's profile is not an ImagePipeline.
	    ImagePipeline pipeline = (ImagePipeline)this.activeHead.createProfile();
	    processor.scanner = pipeline.scanner;
	    processor.filter = pipeline.filter;
	    processor.renderer = pipeline.renderer;
	    processor.historyState = pipeline.historyState;
	    processor.source = pipeline.source;
	    // The parts come from the active head's profile, but config is this device.
	    processor.config = this;
	    // The buffer is half the active head's size, for example 80 when the size is 160.
	    processor.setLineIndex(this.activeHead.params.size / 2);
	    return processor;
	  }

	  @Override
	  public boolean isSupported()
	  {
	    return true;
	  }

	  @Override
	  public boolean isReady()
	  {
	    return true;
	  }

}
