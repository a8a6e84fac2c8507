package app.device;

/**
 * KX-1CT scanner.
 */
public class KxScanner extends ChannelScanner {

    /**
     * Constructor.
     */
    public KxScanner(String description) {
        super(description);
        // A description without the "KX-1CT " prefix leaves primary and secondary unassigned.
        if (!description.startsWith("KX-1CT ")) {
            return;
        }
        setCode("KXA");
        int k = this.description.indexOf(" ");
        String primaryName = description.substring(0, k)+"A"+description.substring(k);
        String secondaryName = description.substring(0, k)+"B"+description.substring(k);
        primary = new CtaProfile2(primaryName);
        secondary = new Kx1ctbProfile(secondaryName);
        selectChannel(0);
    }

        
    @Override
    public ScanSettings duplicate() {
        // A fresh scanner is built from the same description. The mode of the current primary
        // channel is copied onto the new primary, and its layout is rebuilt, before the channel is
        // selected.
        KxScanner r = new KxScanner(this.description);
        r.channel = this.channel;
        // The cast assumes that both primaries were created as CtaProfile2 by the constructor,
        // which holds only for descriptions that carry the prefix.
        CtaProfile2 p = (CtaProfile2)r.primary;
        CtaProfile2 q = (CtaProfile2)primary;
        p.applyMode(q.channel);
        p.createLayout();
        r.selectChannel(this.channel);
        return r;
    }

   
    /**
     * Creates task.
     * @return Returns a task built from the active head's task.
     */
    @Override
    public ProfileBase createTask() {
        ModeAwareProcessor t = new ModeAwareProcessor();
        // The parts of the pipeline are borrowed from the active head's task. The cast to
        // ImagePipeline requires activeHead to build its task through ScanSettings.createTask.
        ImagePipeline s = (ImagePipeline)activeHead.createTask();
        t.scanner = s.scanner;
        t.renderer = s.renderer;
        t.historyState = s.historyState;
        t.filter = s.filter;
        t.source = s.getSource();
        t.config = this;
        t.setLineIndex(activeHead.params.size/2);
        return t;
    }    
    
    
    /**
     * Returns true if streaming is enabled.
     * @return True if streaming is enabled.
     */
    @Override
    public boolean isStreaming() {
        return true;
    }

    
    /**
     * Returns true if supported.
     * @return True if profile is supported.
     */
    @Override
    public boolean isSupported() {
        return true;
    }
}
