/*
 * Sets up one fixed scanner configuration: the constructor fills the inherited scanner,
 * calibration and processing objects, then calls reset and loadColorSettings. createFilter builds
 * a basic processor from the configured size and period plus four ranges from getRange.
 * loadColorSettings restores the display line positions from stored preferences, defaulting to
 * positions around the middle of the size.
 */
package app.device;

public class EqcProfile extends ScanSettings {
  @Override
  public FilterSettings createSettings() {
    FilterSettings settings = new FilterSettings();

    // Only the smoothing factor is set; the other fields keep their initial values.
    settings.smoothingFactor = 2;
    return settings;
  }

  @Override
  public FrameProcessor createFilter() {
    SonarParams.Parameters values = this.params;
    /* Fetch the threshold values for all operating modes. */
    float minT[] = new float[4];
    // Four ranges, indexes 0 to 3, are collected and passed as the last argument.
    for (int i = 0; i < 4; i++) minT[i] = getRange(i);

    /* 0.122173056f is 7 degrees in radians. */
    FrameProcessor processor = new FrameProcessor();
    // With the constructor's values this passes size 160 and period 512.
    processor.configureBasic(values.size, values.period, 0.4f, 0.122173056f, minT);
    return processor;
  }

  /* Creates a new object of the EqcProfile class. */
  public EqcProfile(String name) {
    super(name);
    ScanSettings.Params params = this.scanParams;
    SonarParams.Parameters values = this.params;
    CalibrationTable.Calibration thresholds = this.calibration;
    // The mode bounds also decide thresholds.harmonicCount below: 2 - 1 + 1 = 2.
    final int MIN_MODE = 1;
    final int MAX_MODE = 2;

    setCode("EQC");

    /* Required scanner parameters. */
    values.enabled = true;
    // The threshold 64 is the same input given to toAngle for offset below.
    values.threshold = 64;
    values.size = 160;
    values.period = 64*8;
    values.windows[0] = 502; values.windows[1] = 502; values.windows[2] = 502; values.windows[3] = 502;
    // Each divisor is its limit divided by ten: 40 → 4, 60 → 6, 80 → 8, 100 → 10.
    values.limits[0] = 40; values.limits[1] = 60; values.limits[2] = 80; values.limits[3] = 100;
    values.table = ArrayFactory.getInstance().create(4);
    values.scale = 100 * 1000;
    values.offset = SonarParams.toAngle(64);
    values.sampleRate = 40e6f;
    values.divisors[0] = 4; values.divisors[1] = 6; values.divisors[2] = 8; values.divisors[3] = 10;

    /* Required calibration table parameters. */
    thresholds.mode = MIN_MODE;
    // fundamentalCount takes MAX_MODE, 2, and each tick row below fills columns 0 and 1 to match.
    thresholds.fundamentalCount = MAX_MODE;
    thresholds.fundamentalTicks[0][0] = 10; thresholds.fundamentalTicks[0][1] = 20;
    thresholds.fundamentalTicks[1][0] = 10; thresholds.fundamentalTicks[1][1] = 30;
    thresholds.fundamentalTicks[2][0] = 15; thresholds.fundamentalTicks[2][1] = 40;
    thresholds.fundamentalTicks[3][0] = 15; thresholds.fundamentalTicks[3][1] = 70;
    thresholds.harmonicTicks[0][0] = 10; thresholds.harmonicTicks[0][1] = 20;
    thresholds.harmonicTicks[1][0] = 10; thresholds.harmonicTicks[1][1] = 25;
    thresholds.harmonicTicks[2][0] = 15; thresholds.harmonicTicks[2][1] = 30;
    thresholds.harmonicTicks[3][0] = 15; thresholds.harmonicTicks[3][1] = 40;
    thresholds.steerCount = 3;
    // The angles 0, 7, -7 reappear in params.offsets and bdSteerAngles below, each with a count of
    // 3.
    thresholds.steerAngles[0] = 0; thresholds.steerAngles[1] = 7; thresholds.steerAngles[2] = -7;
    thresholds.fundamentalFrequency = 6.5f;
    thresholds.harmonicFrequency = 8;
    thresholds.harmonicCount = MAX_MODE - MIN_MODE + 1;

    /* Required processing parameters. */
    params.scale = 5;
    params.pointCount = 3;
    params.offsets[0] = 0; params.offsets[1] = 7; params.offsets[2] = -7;
    params.bcFocusDepths[0] = 10; params.bcFocusDepths[1] = 20; params.bcFocusDepths[2] = 30; params.bcFocusDepths[3] = 50;
    params.weights[0] = 255; params.weights[1] = 128; params.weights[2] = 64;
    params.modeCount = 3;
    params.bdSteerCount = 3;
    params.stepCount = 8;
    params.bdSteerAngles[0] = 0; params.bdSteerAngles[1] = 7; params.bdSteerAngles[2] = -7;
    params.bcFocusCount = 4;
    params.bdFocusDepths[0] = 10; params.bdFocusDepths[1] = 20; params.bdFocusDepths[2] = 30; params.bdFocusDepths[3] = 50;
    params.bdFocusCount = 4;
    params.heights[0] = 1250; params.heights[1] = 2000; params.heights[2] = 3200; params.heights[3] = 4000;
    // 512/2 is 256.
    params.blockHeight = values.period/2;
    params.tileCount = 10;
    params.enabled = true;
    params.blockCount = 16;
    // One tile per BC focus depth, so this follows bcFocusCount (4).
    params.tileTotal = params.bcFocusCount;
    // tileOffsets equal the heights, 1250 to 4000.
    params.tileOffsets[0] = 1250; params.tileOffsets[1] = 2000; params.tileOffsets[2] = 3200; params.tileOffsets[3] = 4000;
    params.ratio = 5;
    params.offsetFlag = true;

    // reset runs only after every parameter above is set.
    reset();

    loadColorSettings();
  }

  @Override
  public boolean isSupported() { return true; }

  /**
   * Reloads the display settings, reading the line positions from the stored preferences.
   */
  @Override
  public void loadColorSettings() {
    SonarParams.Parameters values = this.params;
    // super runs first so the assignments after it override the same fields.
    super.loadColorSettings();
    bdDynamicRange = 40;
    setEnabled(false);
    PreferenceStore settings = PreferenceStore.getInstance(null);
    // With size 160 the fallback positions are 50 and 110 for line start and end, and 80 for
    // bdLinePos; a stored value under the key replaces each fallback.
    bcLineStart = settings.prefs.getInt(getLineStartKey(), values.size/2 - 30);
    bcLineEnd = settings.prefs.getInt(getLineEndKey(), values.size/2 + 30);
    bdLinePos = settings.prefs.getInt(getLinePosKey(), values.size/2);
  }
}
