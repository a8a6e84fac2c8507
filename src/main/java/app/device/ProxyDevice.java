/*
 * Forwards nearly every query, setter and factory method of a USB device configuration to the
 * wrapped device in base, so callers see that device's values and changes go to it. The proxy
 * keeps two values of its own, level and enabled, written only by the constructors and setState.
 * createProfile takes the parts of base's profile and puts them in a SensorRecorder whose config
 * is the proxy, so later config queries come back through these forwarding methods. A null base
 * makes every forwarding call throw NullPointerException.
 */
package app.device;

// Wraps another device configuration and forwards its queries and settings to it.
public class ProxyDevice extends UsbScanSettings
{
    /**
     * Public so that callers can assign the wrapped device after construction. Nothing in this
     * class sets it to anything but null.
     */
    public UsbScanSettings base;

    /**
     * The wrapped device starts out null. Every forwarding method below dereferences base, so base
     * must be assigned before any query, setting or createProfile call.
     */
    public ProxyDevice(String s) {
        super(s);
        this.base = null;
        this.level = 0;
        this.enabled = false;
    }

    /**
     * The no-argument form runs the superclass's no-argument constructor and sets the same local
     * defaults as the String form.
     */
    public ProxyDevice() {
        this.base = null;
        this.level = 0;
        this.enabled = false;
    }
    
    /**
     * level and enabled are separate from the wrapped device. setLevel and setEnabled forward to
     * base and never change these two fields.
     */
    public int level;
    public boolean enabled;

    @Override
    public ProfileBase createProfile() {
        // Reuses the wrapped device's pipeline parts behind a SensorRecorder
        final SensorRecorder provider = new SensorRecorder();
        // base's profile must be an ImagePipeline, or the cast throws ClassCastException. It is
        // built fresh on each call, so every recorder gets new parts.
        final ImagePipeline pipeline = (ImagePipeline)this.base.createProfile();
        provider.scanner = pipeline.scanner;
        provider.filter = pipeline.filter;
        provider.renderer = pipeline.renderer;
        provider.historyState = pipeline.historyState;
        // source copies the pipeline's source at this moment. It does not follow later
        // changes.
        provider.source = pipeline.source;
        // With config set to the proxy rather than base, the recorder's reads and writes go
        // through the forwarding methods, which still reach base.
        provider.config = this;
        provider.setLineIndex(this.base.params.size / 2);
        return provider;
    }
    
    @Override
    public int getBcPrfIndex() {
        return this.base.getBcPrfIndex();
    }
    
    @Override
    public void setBdAngle(final int n) {
        this.base.setBdAngle(n);
    }
    
    @Override
    public int getBcStartPoint() {
        return this.base.getBcStartPoint();
    }
    
    @Override
    public void setBdDynamicRange(final int n) {
        this.base.setBdDynamicRange(n);
    }
    
    @Override
    public int getBcSteerIndex() {
        return this.base.getBcSteerIndex();
    }
    
    @Override
    public void setBdFocusPos(final int n) {
        this.base.setBdFocusPos(n);
    }
    
    @Override
    public int getBcVolume() {
        return this.base.getBcVolume();
    }
    
    @Override
    public void setBdGain(final int n) {
        this.base.setBdGain(n);
    }
    
    @Override
    public int getBcWfIndex() {
        return this.base.getBcWfIndex();
    }
    
    @Override
    public void setBdLinePos(final int n) {
        this.base.setBdLinePos(n);
    }
    
    @Override
    public int getBdAngle() {
        return this.base.getBdAngle();
    }
    
    @Override
    public void setBdPrfIndex(final int n) {
        this.base.setBdPrfIndex(n);
    }
    
    @Override
    public int getBdDynamicRange() {
        return this.base.getBdDynamicRange();
    }
    
    @Override
    public void setBdStartPoint(final int n) {
        this.base.setBdStartPoint(n);
    }
    
    @Override
    public int getBdFocusPos() {
        return this.base.getBdFocusPos();
    }
    
    @Override
    public void setBdSteerIndex(final int n) {
        this.base.setBdSteerIndex(n);
    }
    
    @Override
    public int getBdGain() {
        return this.base.getBdGain();
    }
    
    @Override
    public void setBdVolumeIndex(final int n) {
        this.base.setBdVolumeIndex(n);
    }
    
    @Override
    public int getBdLinePos() {
        return this.base.getBdLinePos();
    }
    
    @Override
    public int getBdPrfIndex() {
        return this.base.getBdPrfIndex();
    }
    
    @Override
    public int getBdStartPoint() {
        return this.base.getBdStartPoint();
    }
    
    @Override
    public int getBdSteerIndex() {
        return this.base.getBdSteerIndex();
    }
    
    @Override
    public int getBdVolumeIndex() {
        return this.base.getBdVolumeIndex();
    }
    
    @Override
    public int getDefaultSource() {
        // The default source, like the counts and sizes that follow, is whatever the wrapped
        // device reports.
        return this.base.getDefaultSource();
    }
    
    @Override
    public int getTileCount() {
        return this.base.getTileCount();
    }
    
    
    @Override
    public int getBcFocusCount() {
        return this.base.getBcFocusCount();
    }
    
    @Override
    public int getBlockHeight() {
        return this.base.getBlockHeight();
    }
    
    @Override
    public int getBlockCount() {
        return this.base.getBlockCount();
    }
    
    @Override
    public int getPointCount() {
        return this.base.getPointCount();
    }
    
    @Override
    public float getScale() {
        return this.base.getScale();
    }
    
    @Override
    public int getBdFocusCount() {
        return this.base.getBdFocusCount();
    }
    
    @Override
    public int getBdSteerCount() {
        return this.base.getBdSteerCount();
    }
    
    @Override
    public int getModeCount() {
        return this.base.getModeCount();
    }
    
    
    @Override
    public int decodeSteerIndex(final byte b) {
        // Steer bits decode by the wrapped device's rule, so frames read through the proxy match
        // base's bit layout.
        return this.base.decodeSteerIndex(b);
    }
    
    @Override
    public Parameters getParams(final int n) {
        // The proxy's own inherited params are never consulted here. Each index is resolved by
        // base.
        return this.base.getParams(n);
    }
    
    @Override
    public void setEnabled(final boolean b) {
        // Only the wrapped device changes. The proxy's enabled field keeps whatever setState last
        // stored.
        this.base.setEnabled(b);
    }
    
    @Override
    public boolean isActive() {
        return this.base.isActive();
    }
    
    /**
     * Stores both values locally and forwards nothing, so base and any profile see no change from
     * this call.
     */
    public void setState(final int n, final boolean enabled) {
        this.level = n;
        this.enabled = enabled;
    }
    
    
    @Override
    public FilterSettings createSettings() {
        return this.base.createSettings();
    }
    
    @Override
    public float getTiltAt(final int n) {
        return this.base.getTiltAt(n);
    }
    
    @Override
    public FrameProcessor createFilter() {
        return this.base.createFilter();
    }
    
    
    @Override
    public SonarFrameBuffer createLayout() {
        return this.base.createLayout();
    }
    
    @Override
    public void setLevel(final int n) {
        // Goes to base, unlike setState, which writes the proxy's own level field.
        this.base.setLevel(n);
    }
    
    @Override
    public Overlay createState() {
        return this.base.createState();
    }
    
    
    @Override
    public boolean isLegacy() {
        return this.base.isLegacy();
    }
    
    @Override
    public float getBcFocusDepth(final int n) {
        return this.base.getBcFocusDepth(n);
    }
    
    @Override
    public int getTileOffset(final int n) {
        return this.base.getTileOffset(n);
    }
    
    @Override
    public boolean isReady() {
        return this.base.isReady();
    }
    
    
    @Override
    public int getOffsetAt(final int n) {
        return this.base.getOffsetAt(n);
    }
    
    @Override
    public float getBdFocusDepth(final int n) {
        return this.base.getBdFocusDepth(n);
    }
    
    
    
    @Override
    public int getHeightAt(final int n) {
        return this.base.getHeightAt(n);
    }
    
    
    @Override
    public int getBdSteerAngle(final int n) {
        return this.base.getBdSteerAngle(n);
    }
    
    @Override
    public int getLineCount() {
        return this.base.getLineCount();
    }
    
    @Override
    public int getWeightAt(final int n) {
        return this.base.getWeightAt(n);
    }
    
    
    
    /**
     * Each Bc setter from here on passes its value on unchanged. The proxy does no range check of
     * its own.
     */
    @Override
    public void setBcPrfIndex(final int n) {
        this.base.setBcPrfIndex(n);
    }
    
    @Override
    public void setBcFocusPos(final int n) {
        this.base.setBcFocusPos(n);
    }
    
    @Override
    public void setBcGain(final int n) {
        this.base.setBcGain(n);
    }
    
    @Override
    public void setBcLineEnd(final int n) {
        this.base.setBcLineEnd(n);
    }
    
    @Override
    public void setBcLineStart(final int n) {
        this.base.setBcLineStart(n);
    }
    
    @Override
    public int getBcFocusPos() {
        return this.base.getBcFocusPos();
    }
    
    @Override
    public void setBcStartPoint(final int n) {
        this.base.setBcStartPoint(n);
    }
    
    @Override
    public int getBcGain() {
        return this.base.getBcGain();
    }
    
    @Override
    public void setBcSteerIndex(final int n) {
        this.base.setBcSteerIndex(n);
    }
    
    @Override
    public int getBcLineEnd() {
        return this.base.getBcLineEnd();
    }
    
    @Override
    public void setBcVolume(final int n) {
        this.base.setBcVolume(n);
    }
    
    @Override
    public int getBcLineStart() {
        return this.base.getBcLineStart();
    }
    
    @Override
    public void setBcWfIndex(final int n) {
        this.base.setBcWfIndex(n);
    }
}
