/*
 * Configures one fixed scanner setup with a frame layout and a buffer reordering state. The
 * constructor fills the inherited scanner, calibration and processing objects, then runs reset and
 * loadColorSettings. createFilter, createState and createLayout read size and period from that
 * same params object, so they reflect whatever the constructor left there. Display line positions
 * come from stored preferences, centred on the size by default, and display is switched on through
 * setEnabled(true).
 */
package app.device;

public class WapProfile extends ScanSettings {
  /**
   * Creates the buffer reordering state.
   */
  @Override
  public Overlay createState() {
    SonarParams.Parameters values = this.params;
    Overlay state = new Overlay();

    // With period 512 the chunk size is 512 and rows is 256, half a chunk.
    state.chunkSize = values.period;
    state.halved = false;
    state.sliceEnabled = true;
    state.reverseEnabled = true;
    state.rows = values.period/2;

    return state;
  }

  @Override
  public FilterSettings createSettings() {
    FilterSettings settings = new FilterSettings();

    settings.smoothingFactor = 2;
    return settings;
  }

  @Override
  public FrameProcessor createFilter() {
    SonarParams.Parameters values = this.params;
    /* Fetch the range of each of the four zoom levels. */
    float ranges[] = new float[4];
    // getRange is read for levels 0 to 3 and the array is passed as the last argument.
    for (int i = 0; i < 4; i++) ranges[i] = getRange(i);

    /* Angles of 60 and 7 degrees, in radians. */
    FrameProcessor processor = new FrameProcessor();
    // With the constructor's values this passes size 160 and period 512.
    processor.configureAdvanced(values.size, values.period, 60.0, 1.0471975511965976, 0.12217304763960307, ranges);
    return processor;
  }

  /* Creates a new object of the WapProfile class. */
  public WapProfile(String name) {
    super(name);
    ScanSettings.Params scan = this.scanParams;
    SonarParams.Parameters values = this.params;
    CalibrationTable.Calibration thresholds = this.calibration;
    setCode("WAP");

    /* Required scanner parameters. */
    values.enabled = false;
    values.size = 160;
    values.period = 64*8;
    values.windows[0] = 512; values.windows[1] = 512; values.windows[2] = 512; values.windows[3] = 512;
    // Each divisor is its limit over ten, rounded: 90 → 9, 305 → 31.
    values.limits[0] = 90; values.limits[1] = 160; values.limits[2] = 220; values.limits[3] = 305;
    values.table = ArrayFactory.getInstance().create(4);
    values.scale = 60.0f;
    values.offset = 1.0471976f;
    values.sampleRate = 40e6f;
    values.divisors[0] = 9; values.divisors[1] = 16; values.divisors[2] = 22; values.divisors[3] = 31;

    /* Required calibration table parameters. */
    thresholds.mode = 1;
    thresholds.fundamentalCount = 1;
    thresholds.fundamentalTicks[0][0] = 40; thresholds.fundamentalTicks[1][0] = 60; thresholds.fundamentalTicks[2][0] = 80; thresholds.fundamentalTicks[3][0] = 100;
    thresholds.harmonicTicks[0][0] = 40; thresholds.harmonicTicks[1][0] = 60; thresholds.harmonicTicks[2][0] = 80; thresholds.harmonicTicks[3][0] = 100;
    thresholds.steerCount = 3;
    thresholds.steerAngles[0] = 0; thresholds.steerAngles[1] = 7; thresholds.steerAngles[2] = -7;
    thresholds.fundamentalFrequency = 3.5f;
    thresholds.harmonicFrequency = 5;
    thresholds.harmonicCount = 1;

    /* Required processing parameters. */
    scan.mode = 1;
    scan.scale = 2.5f;
    scan.pointCount = 3;
    scan.offsets[0] = 0; scan.offsets[1] = 7; scan.offsets[2] = -7;
    scan.bcFocusDepths[0] = 40; scan.bcFocusDepths[1] = 60; scan.bcFocusDepths[2] = 80; scan.bcFocusDepths[3] = 100;
    scan.weights[0] = 255; scan.weights[1] = 128; scan.weights[2] = 64;
    scan.modeCount = 3;
    scan.bdSteerCount = 1;
    scan.stepCount = 8;
    scan.bdSteerAngles[0] = 0;
    scan.bcFocusCount = 4;
    scan.bdFocusDepths[0] = 40; scan.bdFocusDepths[1] = 60; scan.bdFocusDepths[2] = 80; scan.bdFocusDepths[3] = 100;
    scan.bdFocusCount = 4;
    // The heights scale with scan.scale 2.5: 500 becomes 1250, 640 becomes 1600, 800 becomes
    // 2000 and 1000 becomes 2500.
    scan.heights[0] = (int)(scan.scale*500); scan.heights[1] = (int)(scan.scale*640); scan.heights[2] = (int)(scan.scale*800); scan.heights[3] = (int)(scan.scale*1000);
    // Integer arithmetic: 1024/5 = 204.
    scan.blockHeight = values.period*2/5;
    scan.tileCount = 20;
    scan.enabled = false;
    scan.blockCount = 16;
    // Follows bcFocusCount, so it is 4.
    scan.tileTotal = scan.bcFocusCount;
    // The offsets use different bases from the heights, giving 1000, 1250, 1600 and 2000.
    scan.tileOffsets[0] = (int)(scan.scale*400); scan.tileOffsets[1] = (int)(scan.scale* 500); scan.tileOffsets[2] = (int)(scan.scale*640); scan.tileOffsets[3] = (int)(scan.scale* 800);
    scan.ratio = scan.scale;
    scan.offsetFlag = false;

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
    // super runs first so bdDynamicRange 40 and the enabled state set after it take precedence.
    super.loadColorSettings();
    bdDynamicRange = 40;
    setEnabled(true);
    PreferenceStore settings = PreferenceStore.getInstance(null);
    // With size 160 the fallbacks are 50 for the start, 110 for the end and 80 for bdLinePos.
    bcLineStart = settings.prefs.getInt(getLineStartKey(), values.size/2 - 30);
    bcLineEnd = settings.prefs.getInt(getLineEndKey(), values.size/2 + 30);
    bdLinePos = settings.prefs.getInt(getLinePosKey(), values.size/2);
  }

  @Override
  public SonarFrameBuffer createLayout() {
    SonarParams.Parameters values = this.params;
    // The buffer is sized from the configured size, 160, with 40 as the second argument.
    return new SonarFrameBuffer(values.size, 40);
  }

  @Override
  public boolean isSupported() { return true; }
  /**
   * The default source for this profile is 2.
   */
  @Override public int getDefaultSource() { return 2; }
}
