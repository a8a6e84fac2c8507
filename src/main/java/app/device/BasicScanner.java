package app.device;

/**
 * Basic scanner - core scanning configuration.
 */
public class BasicScanner extends SonarParams {
    
    /**
     * Constructor.
     */
    public BasicScanner(String description) {
        super(description);
    }

   
    @Override
    public ProfileBase createProfile() {
        // This builds a ThreeLinkProfile rather than the ImagePipeline that
        // ScanSettings.createProfile builds. Only the frame buffer, the config and a buffer of size/2
        // are set.
        ThreeLinkProfile t = new ThreeLinkProfile();
        t.scanner = new SonarFrameBuffer(this.params.size, 0);
        t.config = this;
        t.setLineIndex(this.params.size/2);
        return t;
    }
    
}
