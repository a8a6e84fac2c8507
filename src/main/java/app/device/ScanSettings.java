package app.device;

import java.io.Serializable;

/**
 * Scan configuration - defines scan parameters and limits.
 */
public class ScanSettings extends CalibrationTable {
    
	/**
	 * This holds the scan-table values. The array capacities are 16 or 9, so counts that go above
	 * these will overflow the arrays.
	 */
	public class Params implements Serializable {
        public int mode;
	    public int bcFocusCount;
	    public float[] bcFocusDepths = new float[16];
	    public int tileCount;
	    public int blockCount;
	    public int blockHeight;
	    public int sampleCount;
	    public int rowCount;
	    public int blockWidth;
	    public int tileTotal;
	    public int[] tileOffsets = new int[16];
	    public float ratio;
	    public int sliceCount;
	    public int pointCount;
	    public int[] offsets = new int[9];
	    public boolean offsetFlag = false;
	    public int bdFocusCount;
	    public int[] bdFocusDepths = new int [16];
	    public int[] heights = new int [16];
	    public int stepCount;
	    public float scale;
	    public int bdSteerCount;
	    public int[] bdSteerAngles = new int [9];
	    public int modeCount;
	    public int[] weights = new int[16];
	    public boolean enabled = false;
	    public boolean primaryEnabled = false;
	}
        
    // color parameters
    public int bcStartPoint;
    public int bcVolume;
    public int bcLineStart;
    public int bcLineEnd;
    public int bcFocusPos;
    public int bcGain;
    public int bcSteerIndex;
    public int bcPrfIndex;
    public int bcWfIndex;
    
    public int bdStartPoint;
    public int bdVolumeIndex;
    public int bdLinePos;
    public int bdSteerIndex;
    public int bdGain;
    public int bdAngle;
    public int bdFocusPos;
    public int bdDynamicRange;
    public int bdPrfIndex;
 
    public ScanSettings.Params scanParams = new Params();
    
    
    /**
     * Constructor.
     */
    public ScanSettings() {}

    
    public ScanSettings(String descr) {
        super(descr);
    }
    
    
    /**
     * Decodes the steer index (for getSteerAngle) from a frame's flags byte.
     * @return Returns parsed value.
     */
    public int decodeSteerIndex(byte b) {
        // This returns the low four bits, 0..15. UscProfile overrides it to read bits 4 through 6
        // instead.
        return (b & 0x0f);
    }
    
            
    /**
     * @return Always true.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    
    /**
     * @return Returns default source.
     */
    public int getDefaultSource() {
        return 0;
    }
    
    
    /**
     * @return Returns the preference key of the BC line end.
     */
    public String getLineEndKey() {
        // Each preference key is prefixed with the profile code, so each profile keeps its own
        // stored values.
        return code + "_COLOR_BC_LINE_END";
    }
    
    
    /**
     * @return Returns the preference key of the BC line start.
     */
    public String getLineStartKey() {
        return code + "_COLOR_BC_LINE_START";
    }

    
    /**
     * @return Returns the preference key of the BD line position.
     */
    public String getLinePosKey() {
        return code + "_COLOR_BD_LINE_POS";
    }
    
    
    /**
     * Loads color profile.
     */
    public void loadColorSettings() {
        PreferenceStore ps = PreferenceStore.getInstance(null);
        this.bcStartPoint = ps.prefs.getInt(code + "_COLOR_BC_START_POINT", 80);
        this.bcVolume = ps.prefs.getInt(code + "_COLOR_BC_VOLUME", 256);
        // The defaults 34..94 and 64 equal 128/2∓30 and 128/2, which suit a size of 128.
        this.bcLineStart = ps.prefs.getInt(this.getLineStartKey(), 34);
        this.bcLineEnd = ps.prefs.getInt(this.getLineEndKey(), 94);
        this.bcFocusPos = ps.prefs.getInt(code + "_COLOR_BC_FOCUS_POS", 3);
        this.bcGain = ps.prefs.getInt(code + "_COLOR_BC_GAIN", 75);
        this.bcSteerIndex = ps.prefs.getInt(code + "_COLOR_BC_STEER_INDEX", 0);
        this.bcPrfIndex = ps.prefs.getInt(code + "_COLOR_BC_PRF_INDEX", 0);
        this.bcWfIndex = ps.prefs.getInt(code + "_COLOR_BC_WF_INDEX", 5);
        
        this.bdStartPoint = ps.prefs.getInt(code + "_COLOR_BD_START_POINT", 50);
        this.bdVolumeIndex = ps.prefs.getInt(code + "_COLOR_BD_VOLUME_INDEX", 0);
        this.bdLinePos = ps.prefs.getInt(this.getLinePosKey(), 64);
        this.bdSteerIndex = ps.prefs.getInt(code + "_COLOR_BD_STEER_INDEX", 0);
        this.bdGain = ps.prefs.getInt(code + "_COLOR_BD_GAIN", 80);
        this.bdAngle = ps.prefs.getInt(code + "_COLOR_BD_ANGLE", 0);
        this.bdFocusPos = ps.prefs.getInt(code + "_COLOR_BD_FOCUS_POS", 2);
        this.bdDynamicRange = ps.prefs.getInt(code + "_COLOR_BD_DYNAMIC_RANGE", 60);
        this.bdPrfIndex = ps.prefs.getInt(code + "_COLOR_BD_PRF_INDEX", 0);
    }
    

    /**
     * Returns true if legacy.
     * @return True if legacy.
     */
    public boolean isLegacy() {
        return false;
    }
    
    
    public Overlay createState() {
        return new Overlay();
    }
    
    
    /**
     * This builds a pipeline from the factory hooks that subclasses override. The buffer is half
     * of params.size.
     */
    public ProfileBase createProfile() {
        ImagePipeline p = new ImagePipeline();
        p.config = this;
        p.setLineIndex(this.params.size / 2);
        p.scanner = createLayout();
        p.renderer = createFilter();
        p.filter = createState();
        p.historyState = createSettings();
        p.source = getDefaultSource();
        return p;
    }

    /**
     * The base class has no renderer, so a profile that does not override this gives the pipeline
     * a null renderer.
     */
    public FrameProcessor createFilter() {
        return null;
    }

    /**
     * @return Returns a new frame buffer.
     */
    public  SonarFrameBuffer createLayout() {
        return new SonarFrameBuffer(this.params.size,32);
    }
    
    
    public FilterSettings createSettings() {
        return new FilterSettings();
    }
    
    
    /**
     * @return Returns a copy, or null if not supported.
     */
    public ScanSettings duplicate() {
        // The base class returns null. Only subclasses that override this give back a copy.
        return null;
    }
    
    
    /**
     * @return the blockCount
     */
    public int getBlockCount() {
        return this.scanParams.blockCount;
    }

    
    /**
     * @return the blockHeight
     */
    public int getBlockHeight() {
        return this.scanParams.blockHeight;
    }

    
    /**
     * @return the number of BC focus depths (mm) the focus index chooses from
     */
    public int getBcFocusCount() {
        return this.scanParams.bcFocusCount;
    }

    
    /**
     * @return BC focus depth i (mm)
     */
    public float getBcFocusDepth(int i) {
        // These index checks are Java asserts, so they run only when the JVM is started with
        // assertions enabled.
        assert (i >= 0) && (i < this.scanParams.bcFocusCount);
        return this.scanParams.bcFocusDepths[i];
    }
    

    /**
     * @return the number of BD focus depths (mm) the focus index chooses from
     */
    public int getBdFocusCount() {
        return this.scanParams.bdFocusCount;
    }

    
    /**
     * @return the steer angle (degrees) for steer index i; its sign gives the direction
     */
    public int getSteerAngle(int i) {
        // Mode 0 reads the scanParams offsets. Any other mode reads calibration.steerAngles, and
        // out-of-range indices return 0.
        if (calibration.mode == 0) {
            return getOffsetAt(i);
        } else {
            // This branch is only reached when mode is not 0, so this check is true only for
            // negative modes.
            if (calibration.mode < 1) {
                return 0;
            }
            if (i < 0) {
                return 0;
            }
            if (i >= calibration.steerCount) {
                return 0;
            }
            return this.calibration.steerAngles[i];
        }
    }
    
    
    /**
     * 
     * @param i Index.
     * @return Returns value.
     */
    public float getBdFocusDepth(int i) {
        assert (i >= 0) && (i < this.scanParams.bdFocusCount);
        return this.scanParams.bdFocusDepths[i];
    }
    
    
    /**
     * 
     * @param i Index.
     * @return Returns value.
     */
    public int getHeightAt(int i) {
        assert (i >= 0) && (i < this.scanParams.tileTotal);
        return this.scanParams.heights[i];
    }

    
    /**
     * 
     * @param i Index.
     * @return Returns value.
     */
    public int getOffsetAt(int i) {
        assert (i >= 0) && (i < this.scanParams.pointCount);
        return this.scanParams.offsets[i];
    }

    
    /**
     * 
     * @param i Index.
     * @return Returns value.
     */
    public int getBdSteerAngle(int i) {
        assert (i >= 0) && (i < this.scanParams.bdSteerCount);
        return this.scanParams.bdSteerAngles[i];
    }
    
    
    /**
     * @return the mode count
     */
    public int getModeCount() {
        return this.scanParams.modeCount;
    }

    
    /**
     * @return the point count
     */
    public int getPointCount() {
        return this.scanParams.pointCount;
    }

    
    /**
     * @return the ratio
     */
    public float getRatio() {
        return this.scanParams.ratio;
    }

    
    /**
     * @return the scale
     */
    public float getScale() {
        return this.scanParams.scale;
    }

    
    /**
     * @return the step count
     */
    public int getBdSteerCount() {
        // This returns bdSteerCount, not stepCount.
        return this.scanParams.bdSteerCount;
    }

    
    /**
     * @return the tile count
     */
    public int getTileCount() {
        return this.scanParams.tileCount;
    }

    
    public int getTileOffset(int i) {
        assert (i >= 0) && (i < this.scanParams.tileTotal);
        return this.scanParams.tileOffsets[i];
    }

    
    public int getWeightAt(int i) {
        assert (i >= 0) && (i < this.scanParams.modeCount);
        return this.scanParams.weights[i];
    }

    
    /**
     * @return the bcStartPoint
     */
    public int getBcStartPoint() {
        return bcStartPoint;
    }

    
    /**
     * @return the bcVolume
     */
    public int getBcVolume() {
        return bcVolume;
    }

    
    /**
     * @return the bcLineStart
     */
    public int getBcLineStart() {
        return bcLineStart;
    }

    
    /**
     * @return the bcLineEnd
     */
    public int getBcLineEnd() {
        return bcLineEnd;
    }

    
    /**
     * @return the bcFocusPos
     */
    public int getBcFocusPos() {
        return bcFocusPos;
    }

    
    /**
     * @return the bcGain
     */
    public int getBcGain() {
        return bcGain;
    }

    /**
     * @return the bcSteerIndex
     */
    public int getBcSteerIndex() {
        return bcSteerIndex;
    }

    
    /**
     * @return the bcPrfIndex
     */
    public int getBcPrfIndex() {
        return bcPrfIndex;
    }

    
    /**
     * @return the bcWfIndex
     */
    public int getBcWfIndex() {
        return bcWfIndex;
    }

    
    /**
     * @return the bdStartPoint
     */
    public int getBdStartPoint() {
        return bdStartPoint;
    }

    
    /**
     * @return the bdVolumeIndex
     */
    public int getBdVolumeIndex() {
        return bdVolumeIndex;
    }

    
    /**
     * @return the bdLinePos
     */
    public int getBdLinePos() {
        return bdLinePos;
    }

    
    /**
     * @return the bdSteerIndex
     */
    public int getBdSteerIndex() {
        return bdSteerIndex;
    }

    
    /**
     * @return the bdGain
     */
    public int getBdGain() {
        return bdGain;
    }

    
    /**
     * @return the bdAngle
     */
    public int getBdAngle() {
        return bdAngle;
    }

    
    /**
     * @return the bdFocusPos
     */
    public int getBdFocusPos() {
        return bdFocusPos;
    }

    
    /**
     * @return the bdDynamicRange
     */
    public int getBdDynamicRange() {
        return bdDynamicRange;
    }

    
    /**
     * @return the bdPrfIndex
     */
    public int getBdPrfIndex() {
        return bdPrfIndex;
    }

    
    /**
     * @param bcStartPoint the bcStartPoint to set
     */
    public void setBcStartPoint(int bcStartPoint) {
        this.bcStartPoint = bcStartPoint;
    }

    
    /**
     * @param bcVolume the bcVolume to set
     */
    public void setBcVolume(int bcVolume) {
        this.bcVolume = bcVolume;
    }

    
    /**
     * @param bcLineStart the bcLineStart to set
     */
    public void setBcLineStart(int bcLineStart) {
        this.bcLineStart = bcLineStart;
    }

    
    /**
     * @param bcLineEnd the bcLineEnd to set
     */
    public void setBcLineEnd(int bcLineEnd) {
        this.bcLineEnd = bcLineEnd;
    }

    
    /**
     * @param bcFocusPos the bcFocusPos to set
     */
    public void setBcFocusPos(int bcFocusPos) {
        this.bcFocusPos = bcFocusPos;
    }

    
    /**
     * @param bcGain the bcGain to set
     */
    public void setBcGain(int bcGain) {
        this.bcGain = bcGain;
    }

    
    /**
     * @param bcSteerIndex the bcSteerIndex to set
     */
    public void setBcSteerIndex(int bcSteerIndex) {
        this.bcSteerIndex = bcSteerIndex;
    }
    
    
    /**
     * @param bcPrfIndex the bcPrfIndex to set
     */
    public void setBcPrfIndex(int bcPrfIndex) {
        this.bcPrfIndex = bcPrfIndex;
    }
    
    
    /**
     * @param bcWfIndex the bcWfIndex to set
     */
    public void setBcWfIndex(int bcWfIndex) {
        this.bcWfIndex = bcWfIndex;
    }

    
    /**
     * @param bdStartPoint the bdStartPoint to set
     */
    public void setBdStartPoint(int bdStartPoint) {
        this.bdStartPoint = bdStartPoint;
    }

    
    /**
     * @param bdVolumeIndex the bdVolumeIndex to set
     */
    public void setBdVolumeIndex(int bdVolumeIndex) {
        this.bdVolumeIndex = bdVolumeIndex;
    }

    
    /**
     * @param bdLinePos the bdLinePos to set
     */
    public void setBdLinePos(int bdLinePos) {
        this.bdLinePos = bdLinePos;
    }

    
    /**
     * @param bdSteerIndex the bdSteerIndex to set
     */
    public void setBdSteerIndex(int bdSteerIndex) {
        this.bdSteerIndex = bdSteerIndex;
    }

    
    /**
     * @param bdGain the bdGain to set
     */
    public void setBdGain(int bdGain) {
        this.bdGain = bdGain;
    }

    
    /**
     * @param bdAngle the bdAngle to set
     */
    public void setBdAngle(int bdAngle) {
        this.bdAngle = bdAngle;
    }

    
    /**
     * @param bdFocusPos the bdFocusPos to set
     */
    public void setBdFocusPos(int bdFocusPos) {
        this.bdFocusPos = bdFocusPos;
    }

    
    /**
     * @param bdDynamicRange the bdDynamicRange to set
     */
    public void setBdDynamicRange(int bdDynamicRange) {
        this.bdDynamicRange = bdDynamicRange;
    }

    
    /**
     * @param bdPrfIndex the bdPrfIndex to set
     */
    public void setBdPrfIndex(int bdPrfIndex) {
        this.bdPrfIndex = bdPrfIndex;
    }

    // Colour box limits and PW scales read by ImagePipeline's colour and PW modes.
    public int minShortOffset;
    public int minShortSpan;
    public int maxShortSpan = 512;
    public RangeTable rangeTable = new RangeTable();

    public int getMinShortOffset() {
        return minShortOffset;
    }

    public int getMinShortSpan() {
        return minShortSpan;
    }

    public int getMaxShortSpan() {
        return maxShortSpan;
    }

    /**
     * Selects PW scale i (the BD PRF index) and returns its value, the rate of the PW audio.
     */
    public int selectScale(int i) {
        this.bdPrfIndex = i;
        return rangeTable.values[i];
    }

    /**
     * Stores the BC settings under the keys loadColorSettings reads.
     */
    public void updateShortState() {
        PreferenceStore ps = PreferenceStore.getInstance(null);
        ps.writeInt(code + "_COLOR_BC_START_POINT", bcStartPoint);
        ps.writeInt(code + "_COLOR_BC_VOLUME", bcVolume);
        ps.writeInt(this.getLineStartKey(), bcLineStart);
        ps.writeInt(this.getLineEndKey(), bcLineEnd);
        ps.writeInt(code + "_COLOR_BC_FOCUS_POS", bcFocusPos);
        ps.writeInt(code + "_COLOR_BC_GAIN", bcGain);
        ps.writeInt(code + "_COLOR_BC_STEER_INDEX", bcSteerIndex);
        ps.writeInt(code + "_COLOR_BC_PRF_INDEX", bcPrfIndex);
        ps.writeInt(code + "_COLOR_BC_WF_INDEX", bcWfIndex);
    }

    /**
     * Stores the BD settings under the keys loadColorSettings reads.
     */
    public void updateLongState() {
        PreferenceStore ps = PreferenceStore.getInstance(null);
        ps.writeInt(code + "_COLOR_BD_START_POINT", bdStartPoint);
        ps.writeInt(code + "_COLOR_BD_VOLUME_INDEX", bdVolumeIndex);
        ps.writeInt(this.getLinePosKey(), bdLinePos);
        ps.writeInt(code + "_COLOR_BD_STEER_INDEX", bdSteerIndex);
        ps.writeInt(code + "_COLOR_BD_GAIN", bdGain);
        ps.writeInt(code + "_COLOR_BD_ANGLE", bdAngle);
        ps.writeInt(code + "_COLOR_BD_FOCUS_POS", bdFocusPos);
        ps.writeInt(code + "_COLOR_BD_DYNAMIC_RANGE", bdDynamicRange);
        ps.writeInt(code + "_COLOR_BD_PRF_INDEX", bdPrfIndex);
    }

    /**
     * PW velocity scales: values[i] / divisor is the range of scale i.
     */
    public static class RangeTable implements Serializable {
        public int count;
        public int[] values = new int[16];
        public int divisor = 1;
    }
}
