/*
 * Configures one scanner model that runs in a normal or a high range, selected by the inherited
 * switched flag. The name-taking constructor fills the shared params, scanParams and calibration
 * objects with normal-range values, but only for names starting with "SX-1CTA " or "SX-2CTA ".
 * applyMode rewrites the same objects in place for whichever range is chosen. createSettings,
 * createFilter, getParams, getDefaultSource and isLegacy all branch on switched, so their results
 * depend on the last applyMode call. duplicate rebuilds a profile from the description and replays
 * that flag.
 */
package app.device;

public class CtaProfile extends BaseSwitchProfile {
  @Override
  public FilterSettings createSettings() {
    // The high range sets median mode 3, average mode 1 and compression with 24. The normal range
    // sets median mode 2 and leaves the other fields at whatever a new FilterSettings starts with.
    if (switched) {
      FilterSettings settings = new FilterSettings();

      settings.smoothingFactor = 2;
      settings.medianMode = 3;
      settings.averageMode = 1;
      settings.setCompression(true, 24);

      return settings;
    } else {
      FilterSettings settings = new FilterSettings();

      settings.smoothingFactor = 2;
      settings.medianMode = 2;

      return settings;
    }
  }

  @Override
  public FrameProcessor createFilter() {
    // In the high range no processor is built, so callers get null and must handle it.
    if (switched) return null;

    /* Fetch the threshold values for all operating modes. */
    float minT[] = new float[4];
    // getRange is read for indexes 0 to 3, one per operating mode, and the whole array is passed
    // as the last argument.
    for (int i = 0; i < 4; i++) minT[i] = getRange(i);

    /* Angles of 60 and 7 degrees, in radians. */
    FrameProcessor processor = new FrameProcessor();
    // Size and period come from the current params, so this must run after the range's values are
    // in place; with the normal-range setup they are 128 and 512.
    processor.configureAdvanced(params.size, params.period, 60.0, 1.0471975511965976, 0.12217304763960307, minT);
    return processor;
  }

  /* Creates a new object of the CtaProfile class. */
  public CtaProfile() { }

  /**
   * super(name) runs first, and name must be non-null because startsWith is called on it. Any
   * other name returns right after super, leaving the parameter objects as the superclass set them
   * and skipping reset and loadColorSettings.
   */
  public CtaProfile(String name) {
    super(name);

    /* Check for special device type. */
    boolean flag = name.startsWith("SX-1CTA ") || name.startsWith("SX-2CTA ");
    if (!flag) return;
    setCode("WAP");
    // These locals alias the inherited objects, so every write below changes the profile's own
    // state. The local params is the scanParams object, not this.params, which is values here.
    SonarParams.Parameters values = this.params;
    Params params = this.scanParams;
    CalibrationTable.Calibration calibration = this.calibration;

    values.scale = 60.0f;
    values.offset = 1.0471976f;
    values.enabled = false;
    values.size = 128;
    // 64*8 is 512; blockHeight below derives from it.
    values.period = 64*8;
    values.windows[0] = 512; values.windows[1] = 512; values.windows[2] = 512; values.windows[3] = 512;
    // Each divisor equals its limit divided by ten, rounded: 90 → 9, 160 → 16, 220 → 22, 305 → 31.
    values.limits[0] = 90; values.limits[1] = 160; values.limits[2] = 220; values.limits[3] = 305;
    values.table = ArrayFactory.getInstance().create(4);
    values.sampleRate = 40e6f;
    values.divisors[0] = 9; values.divisors[1] = 16; values.divisors[2] = 22; values.divisors[3] = 31;

    calibration.mode = 1;
    calibration.fundamentalCount = 1;
    // Only column 0 of each tick row is written, in step with fundamentalCount and harmonicCount
    // of 1. The four rows repeat the depths 40, 60, 80, 100 that bcFocusDepths and bdFocusDepths
    // also get.
    calibration.fundamentalTicks[0][0] = 40; calibration.fundamentalTicks[1][0] = 60; calibration.fundamentalTicks[2][0] = 80; calibration.fundamentalTicks[3][0] = 100;
    calibration.harmonicTicks[0][0] = 40; calibration.harmonicTicks[1][0] = 60; calibration.harmonicTicks[2][0] = 80; calibration.harmonicTicks[3][0] = 100;
    calibration.steerCount = 3;
    calibration.steerAngles[0] = 0; calibration.steerAngles[1] = -7; calibration.steerAngles[2] = 7;
    calibration.fundamentalFrequency = 3.5f;
    calibration.harmonicFrequency = 5;
    calibration.harmonicCount = 1;

    params.mode = 1;
    params.scale = 2.5f;
    params.pointCount = 1;
    params.offsets[0] = 0;
    params.bcFocusDepths[0] = 40; params.bcFocusDepths[1] = 60; params.bcFocusDepths[2] = 80; params.bcFocusDepths[3] = 100;
    params.weights[0] = 255; params.weights[1] = 128; params.weights[2] = 64;
    params.modeCount = 3;
    params.bdSteerCount = 1;
    params.stepCount = 8;
    params.bdSteerAngles[0] = 0;
    params.bcFocusCount = 4;
    params.bdFocusDepths[0] = 40; params.bdFocusDepths[1] = 60; params.bdFocusDepths[2] = 80; params.bdFocusDepths[3] = 100;
    params.bdFocusCount = 4;
    params.rowCount = 4;
    // With scale 2.5 the heights become 1250, 1600, 2000 and 2500; the int cast drops nothing for
    // these products.
    params.heights[0] = (int)(params.scale*500); params.heights[1] = (int)(params.scale*640); params.heights[2] = (int)(params.scale*800); params.heights[3] = (int)(params.scale*1000);
    // Integer arithmetic: 512*2 = 1024, then 1024/5 = 204 with the remainder dropped.
    params.blockHeight = values.period*2/5;
    params.tileCount = 20;
    params.enabled = false;
    params.blockCount = 16;
    params.blockWidth = 16;
    params.sliceCount = 64;
    // tileTotal copies bcFocusCount, so it is 4 only because bcFocusCount was set above; keep that
    // assignment first.
    params.tileTotal = params.bcFocusCount;
    params.sampleCount = 16;
    // In this range tileOffsets equal the heights: 1250, 1600, 2000, 2500.
    params.tileOffsets[0] = (int)(params.scale*500); params.tileOffsets[1] = (int)(params.scale*640); params.tileOffsets[2] = (int)(params.scale*800); params.tileOffsets[3] = (int)(params.scale*1000);
    params.ratio = params.scale;
    params.offsetFlag = false;

    // reset runs after every parameter is set and before the color settings load, so both see the
    // complete configuration.
    reset();

    loadColorSettings();
  }

  @Override
  public void loadColorSettings() {
    // super runs first so the two assignments after it take precedence over anything the
    // superclass sets on the same fields.
    super.loadColorSettings();
    bdDynamicRange = 40;
    setEnabled(false);
  }

  /**
   * Returns the scanner parameters, switching them to the high range values when the high range is active.
   */
  @Override
  public SonarParams.Parameters getParams(int mode) {
    SonarParams.Parameters values = this.params;
    // The mode argument is never read. When switched, the shared object is overwritten in place
    // with the high-range values that applyMode(true) also writes, with table left as it is. In
    // the normal range the object is returned untouched.
    if (switched) {
      values.scale = 0;
      values.offset = 1.3962634f;
      values.enabled = false;
      values.size = 128;
      values.period = 64*8;
      values.windows[0] = 512; values.windows[1] = 512; values.windows[2] = 512; values.windows[3] = 512;
      values.limits[0] = 90; values.limits[1] = 120; values.limits[2] = 140; values.limits[3] = 160;
      values.sampleRate = 40e6f;
      values.divisors[0] = 9; values.divisors[1] = 12; values.divisors[2] = 14; values.divisors[3] = 16;
    }
    return values;
  }

  @Override
  public boolean isSupported() { return true; }

  @Override
  public boolean isLegacy() {
    // Reports the same flag that makes createFilter return null and createSettings pick the
    // high-range filter values.
    return switched;
  }

  @Override public int getDefaultSource() {
    // Source 0 in the high range, 1 in the normal range.
    if (switched) return 0;
    return 1;
  }

  @Override public ScanSettings duplicate() {
    // The copy is built from description, so its name-based setup runs again. applyMode then
    // writes the range fields regardless of the name, so the copy holds the current range's
    // values.
    CtaProfile prevProfile = new CtaProfile(description);
    prevProfile.applyMode(switched);
    return prevProfile;
  }


  @Override
  public boolean isReady() {
    return true;
  }

  @Override
  public Overlay createState() {
    // No reordering state is made for this profile; callers receive null.
    return null;
  }

  /**
   * Switches between the high range and the normal range settings.
   * @param value
   * True to select the high range.
   */
  @Override public void applyMode(boolean value) {
    SonarParams.Parameters values = this.params;
    Params params = this.scanParams;
    CalibrationTable.Calibration calibration = this.calibration;
    // The flag is stored first, the branch below writes the matching values, and loadColorSettings
    // runs last. Unlike the constructor, no reset is called here.
    switched = value;

    if (value) {
      values.scale = 0;
      values.offset = 1.3962634f;
      values.enabled = false;
      values.size = 128;
      values.period = 64*8;
      values.windows[0] = 512; values.windows[1] = 512; values.windows[2] = 512; values.windows[3] = 512;
      // High-range limits 90, 120, 140, 160 pair with divisors 9, 12, 14, 16, keeping the
      // limit-over-ten relation.
      values.limits[0] = 90; values.limits[1] = 120; values.limits[2] = 140; values.limits[3] = 160;
      // A new table is created on every call, replacing the one from the constructor or an earlier
      // call.
      values.table = ArrayFactory.instance.create(4);
      values.sampleRate = 40e6f;
      values.divisors[0] = 9; values.divisors[1] = 12; values.divisors[2] = 14; values.divisors[3] = 16;

      calibration.mode = 1;
      calibration.fundamentalCount = 1;
      // Depths in this range are 50, 50, 80, 80, repeated in bcFocusDepths and bdFocusDepths
      // below.
      calibration.fundamentalTicks[0][0] = 50; calibration.fundamentalTicks[1][0] = 50; calibration.fundamentalTicks[2][0] = 80; calibration.fundamentalTicks[3][0] = 80;
      calibration.harmonicTicks[0][0] = 50; calibration.harmonicTicks[1][0] = 50; calibration.harmonicTicks[2][0] = 80; calibration.harmonicTicks[3][0] = 80;
      calibration.steerCount = 3;
      calibration.steerAngles[0] = 0; calibration.steerAngles[1] = -7; calibration.steerAngles[2] = 7;
      calibration.fundamentalFrequency = 3.5f;
      calibration.harmonicFrequency = 5;
      calibration.harmonicCount = 1;

      params.mode = 1;
      params.scale = 2.5f;
      params.pointCount = 1;
      params.offsets[0] = 0;
      params.bcFocusDepths[0] = 50; params.bcFocusDepths[1] = 50; params.bcFocusDepths[2] = 80; params.bcFocusDepths[3] = 80;
      params.weights[0] = 255; params.weights[1] = 128; params.weights[2] = 64;
      params.modeCount = 3;
      params.bdSteerCount = 1;
      params.stepCount = 8;
      params.bdSteerAngles[0] = 0;
      params.bcFocusCount = 4;
      params.bdFocusDepths[0] = 50; params.bdFocusDepths[1] = 50; params.bdFocusDepths[2] = 80; params.bdFocusDepths[3] = 80;
      params.bdFocusCount = 4;
      params.rowCount = 4;
      // With scale 2.5 the high-range heights are 2000, 2500, 3200 and 4000.
      params.heights[0] = (int)(params.scale*800); params.heights[1] = (int)(params.scale*1000); params.heights[2] = (int)(params.scale*1280); params.heights[3] = (int)(params.scale*1600);
      params.blockHeight = values.period*2/5;
      params.tileCount = 20;
      params.enabled = false;
      params.blockCount = 16;
      params.blockWidth = 16;
      params.sliceCount = 64;
      params.tileTotal = params.bcFocusCount;
      params.sampleCount = 16;
      // These offsets start from 1000 rather than 800, giving 2500, 3200, 4000 and 5000.
      params.tileOffsets[0] = (int)(params.scale*1000); params.tileOffsets[1] = (int)(params.scale*1280); params.tileOffsets[2] = (int)(params.scale*1600); params.tileOffsets[3] = (int)(params.scale*2000);
      params.ratio = params.scale;
      params.offsetFlag = false;
    } else {
      // This branch repeats the constructor's values field for field, so a change to the normal
      // range has to be made in both places.
      values.scale = 60.0f;
      values.offset = 1.0471976f;
      values.enabled = false;
      values.size = 128;
      values.period = 64*8;
      values.windows[0] = 512; values.windows[1] = 512; values.windows[2] = 512; values.windows[3] = 512;
      values.limits[0] = 90; values.limits[1] = 160; values.limits[2] = 220; values.limits[3] = 305;
      values.table = ArrayFactory.instance.create(4);
      values.sampleRate = 40e6f;
      values.divisors[0] = 9; values.divisors[1] = 16; values.divisors[2] = 22; values.divisors[3] = 31;

      calibration.mode = 1;
      calibration.fundamentalCount = 1;
      calibration.fundamentalTicks[0][0] = 40; calibration.fundamentalTicks[1][0] = 60; calibration.fundamentalTicks[2][0] = 80; calibration.fundamentalTicks[3][0] = 100;
      calibration.harmonicTicks[0][0] = 40; calibration.harmonicTicks[1][0] = 60; calibration.harmonicTicks[2][0] = 80; calibration.harmonicTicks[3][0] = 100;
      calibration.steerCount = 3;
      calibration.steerAngles[0] = 0; calibration.steerAngles[1] = -7; calibration.steerAngles[2] = 7;
      calibration.fundamentalFrequency = 3.5f;
      calibration.harmonicFrequency = 5;
      calibration.harmonicCount = 1;

      params.mode = 1;
      params.scale = 2.5f;
      params.pointCount = 1;
      params.offsets[0] = 0;
      params.bcFocusDepths[0] = 40; params.bcFocusDepths[1] = 60; params.bcFocusDepths[2] = 80; params.bcFocusDepths[3] = 100;
      params.weights[0] = 255; params.weights[1] = 128; params.weights[2] = 64;
      params.modeCount = 3;
      params.bdSteerCount = 1;
      params.stepCount = 8;
      params.bdSteerAngles[0] = 0;
      params.bcFocusCount = 4;
      params.bdFocusDepths[0] = 40; params.bdFocusDepths[1] = 60; params.bdFocusDepths[2] = 80; params.bdFocusDepths[3] = 100;
      params.bdFocusCount = 4;
      params.rowCount = 4;
      params.heights[0] = (int)(params.scale*500); params.heights[1] = (int)(params.scale*640); params.heights[2] = (int)(params.scale*800); params.heights[3] = (int)(params.scale*1000);
      params.blockHeight = values.period*2/5;
      params.tileCount = 20;
      params.enabled = false;
      params.blockCount = 16;
      params.blockWidth = 16;
      params.sliceCount = 64;
      params.tileTotal = params.bcFocusCount;
      params.sampleCount = 16;
      params.tileOffsets[0] = (int)(params.scale*500); params.tileOffsets[1] = (int)(params.scale*640); params.tileOffsets[2] = (int)(params.scale*800); params.tileOffsets[3] = (int)(params.scale*1000);
      params.ratio = params.scale;
      params.offsetFlag = false;
    }

    // Runs after either branch, re-applying bdDynamicRange 40 and setEnabled(false).
    loadColorSettings();
  }
}
