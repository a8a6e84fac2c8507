package app.device;

public class WapProfile extends ScanSettings {
  /**
   * Creates the buffer reordering state.
   */
  @Override
  public Overlay createState() {
    SonarParams.Parameters values = this.params;
    Overlay state = new Overlay();

    // Chunks span a full period (512) and the stride is half of it (256).
    state.chunkSize = values.period;
    state.halved = false;
    state.sliceEnabled = true;
    state.reverseEnabled = true;
    state.rows = values.period/2;

    return state;
  }

  @Override
  public TimingConfig createSettings() {
    TimingConfig settings = new TimingConfig();

    settings.smoothingFactor = 2;
    return settings;
  }

  @Override
  public FrameProcessor createFilter() {
    SonarParams.Parameters values = this.params;
    /* Fetch the range of each of the four zoom levels. */
    float ranges[] = new float[4];
    for (int i = 0; i < 4; i++) ranges[i] = getRange(i);

    /* Angles of 60 and 7 degrees, in radians. */
    FrameProcessor processor = new FrameProcessor();
    // The 60 and 7 degree angles match values.scale and values.offset set in the constructor.
    processor.configureAdvanced(values.size, values.period, 60.0, 1.0471975511965976, 0.12217304763960307, ranges);
    return processor;
  }

  /* Creates a new object of the WapProfile class. */
  public WapProfile(String name) {
    super(name);
    ScanSettings.Params params = this.scanParams;
    SonarParams.Parameters values = this.params;
    CalibrationTable.Calibration thresholds = this.calibration;
    setCode("WAP");

    /* Required scanner parameters. */
    values.enabled = false;
    values.size = 160;
    values.period = 64*8;
    values.windows[0] = 512; values.windows[1] = 512; values.windows[2] = 512; values.windows[3] = 512;
    values.limits[0] = 90; values.limits[1] = 160; values.limits[2] = 220; values.limits[3] = 305;
    values.table = ArrayFactory.getInstance().create(4);
    values.scale = 60.0f;
    values.offset = 1.0471976f;
    values.sampleRate = 40e6f;
    values.divisors[0] = 9; values.divisors[1] = 16; values.divisors[2] = 22; values.divisors[3] = 31;

    /* Required calibration table parameters. */
    thresholds.mode = 1;
    thresholds.primaryCount = 1;
    thresholds.primaryRanges[0][0] = 40; thresholds.primaryRanges[1][0] = 60; thresholds.primaryRanges[2][0] = 80; thresholds.primaryRanges[3][0] = 100;
    thresholds.secondaryRanges[0][0] = 40; thresholds.secondaryRanges[1][0] = 60; thresholds.secondaryRanges[2][0] = 80; thresholds.secondaryRanges[3][0] = 100;
    thresholds.steerCount = 3;
    thresholds.steerAngles[0] = 0; thresholds.steerAngles[1] = 7; thresholds.steerAngles[2] = -7;
    thresholds.lowThreshold = 3.5f;
    thresholds.highThreshold = 5;
    thresholds.secondaryCount = 1;

    /* Required processing parameters. */
    params.mode = 1;
    params.scale = 2.5f;
    params.pointCount = 3;
    params.offsets[0] = 0; params.offsets[1] = 7; params.offsets[2] = -7;
    params.bcFocusDepths[0] = 40; params.bcFocusDepths[1] = 60; params.bcFocusDepths[2] = 80; params.bcFocusDepths[3] = 100;
    params.weights[0] = 255; params.weights[1] = 128; params.weights[2] = 64;
    params.modeCount = 3;
    params.bdSteerCount = 1;
    params.stepCount = 8;
    params.bdSteerAngles[0] = 0;
    params.bcFocusCount = 4;
    params.bdFocusDepths[0] = 40; params.bdFocusDepths[1] = 60; params.bdFocusDepths[2] = 80; params.bdFocusDepths[3] = 100;
    params.bdFocusCount = 4;
    // The heights scale with params.scale 2.5: 500 becomes 1250, 640 becomes 1600, 800 becomes
    // 2000 and 1000 becomes 2500.
    params.heights[0] = (int)(params.scale*500); params.heights[1] = (int)(params.scale*640); params.heights[2] = (int)(params.scale*800); params.heights[3] = (int)(params.scale*1000);
    // 512 * 2 / 5 = 204 in integer division.
    params.blockHeight = values.period*2/5;
    params.tileCount = 20;
    params.enabled = false;
    params.blockCount = 16;
    params.tileTotal = params.bcFocusCount;
    // The same scaling gives tile offsets of 1000, 1250, 1600 and 2000.
    params.tileOffsets[0] = (int)(params.scale*400); params.tileOffsets[1] = (int)(params.scale* 500); params.tileOffsets[2] = (int)(params.scale*640); params.tileOffsets[3] = (int)(params.scale* 800);
    params.ratio = params.scale;
    params.offsetFlag = false;

    // Runs after all parameters are set, so reset sees the complete configuration.
    reset();

    loadColorSettings();
  }

  /**
   * Reloads the display settings, reading the line positions from the stored preferences.
   */
  @Override
  public void loadColorSettings() {
    SonarParams.Parameters values = this.params;
    super.loadColorSettings();
    bdDynamicRange = 40;
    setEnabled(true);
    PreferenceStore settings = PreferenceStore.getInstance(null);
    // With size 160, the defaults are 50 to 110 with a line at 80.
    bcLineStart = settings.prefs.getInt(getLineStartKey(), values.size/2 - 30);
    bcLineEnd = settings.prefs.getInt(getLineEndKey(), values.size/2 + 30);
    bdLinePos = settings.prefs.getInt(getLinePosKey(), values.size/2);
  }

  @Override
  public SonarFrameBuffer createLayout() {
    SonarParams.Parameters values = this.params;
    // The layout width follows values.size, so it must be created after the constructor has set
    // the size.
    return new SonarFrameBuffer(values.size, 40);
  }

  @Override
  public boolean isSupported() { return true; }
  @Override public int getDefaultSource() { return 2; }
}
