/*
 * Configures the scan profile that Ux2cDevice uses as its primary, though it accepts any name. The
 * constructor fills params, calibration and scan parameters, then calls reset() and
 * loadColorSettings(). createFilter and createLayout both read the params.size set there.
 * decodeSteerIndex pulls a three-bit index out of a byte.
 */
package app.device;

public class WrpProfile extends ScanSettings
{
	 @Override
	 public boolean isSupported()
	  {
	    return true;
	  }

	  // bits 4..6 of the byte
	  @Override
	  public int decodeSteerIndex(byte value)
	  {
	    // The mask keeps bits 4 to 6 before the shift, so the result is 0 to 7 even for negative
	    // bytes: 0x35 gives 3, and (byte)0xF0 gives 7.
	    return (value & 0x70) >> 4;
	  }

	  @Override
	  public SonarFrameBuffer createLayout()
	  {
	    // The layout follows params.size, 128 here; each call returns a new buffer.
	    return new SonarFrameBuffer(this.params.size, 32, 1);
	  }

	  @Override
	  public FrameProcessor createFilter()
	  {
	    SonarParams.Parameters modeParams = this.params;
	    float[] ranges = new float[4];
	    // Reads getRange(0) to getRange(3) and passes them to configureBasic with size 128 and
	    // period 512, on a new processor for each call.
	    for (int i = 0; i < 4; i++) {
	      ranges[i] = getRange(i);
	    }
	    int i = modeParams.size;
	    int j = modeParams.period;
	    FrameProcessor processor = new FrameProcessor();
	    processor.configureBasic(i, j, 0.3F, 0.122173056F, ranges);
	    return processor;
	  }

	  public WrpProfile(String name)
	  {
	    super(name);
	    // There is no name check here, so Ux2cDevice's derived "A" name configures this
	    // profile directly.
	    setCode("WRP");
	    this.params.scale = 100000.0F;
	    // offset and threshold both come from the same value, so change them together.
	    this.params.offset = SonarParams.toAngle(64.128F);
	    this.params.enabled = true;
	    this.params.threshold = 64.128F;
	    this.params.size = 128;
	    this.params.period = 512;
	    int[] values = this.params.windows;
	    values[0] = 502;
	    values[1] = 502;
	    values[2] = 502;
	    values[3] = 502;
	    values = this.params.limits;
	    values[0] = 40;
	    values[1] = 60;
	    values[2] = 80;
	    values[3] = 100;
	    this.params.table = ArrayFactory.getInstance().create(4);
	    this.params.sampleRate = 40000000.000000F;
	    int[] divisors = this.params.divisors;
	    divisors[0] = 4;
	    divisors[1] = 6;
	    divisors[2] = 8;
	    divisors[3] = 10;
	    // Both counts are 2, matching columns 0 and 1 filled in each of the four rows of both tick
	    // tables.
	    this.calibration.fundamentalCount = 2;
	    float[][] groups = this.calibration.fundamentalTicks;
	    groups[0][0] = 10.000000F;
	    groups[0][1] = 20.000000F;
	    groups[1][0] = 10.000000F;
	    groups[1][1] = 30.000000F;
	    groups[2][0] = 15.000000F;
	    groups[2][1] = 40.000000F;
	    groups[3][0] = 15.000000F;
	    groups[3][1] = 70.000000F;
	    this.calibration.harmonicCount = 2;
	    groups = this.calibration.harmonicTicks;
	    groups[0][0] = 10.000000F;
	    groups[0][1] = 20.000000F;
	    groups[1][0] = 10.000000F;
	    groups[1][1] = 25.000000F;
	    groups[2][0] = 15.000000F;
	    groups[2][1] = 30.000000F;
	    groups[3][0] = 15.000000F;
	    groups[3][1] = 40.000000F;
	    this.calibration.fundamentalFrequency = 6.500000F;
	    this.calibration.harmonicFrequency = 8.000000F;
	    
	    // blockHeight = 512 / 2 = 256.
	    ScanSettings.Params scanParams = this.scanParams; scanParams.bcFocusCount = 4; float[] bcFocusDepths = scanParams.bcFocusDepths; bcFocusDepths[0] = 10.000000F; bcFocusDepths[1] = 20.000000F; bcFocusDepths[2] = 30.000000F; bcFocusDepths[3] = 50.000000F; scanParams.tileCount = 10; scanParams.blockCount = 16; scanParams.blockHeight = (this.params.period / 2); scanParams.tileTotal = 4;
	    // Three offsets go with pointCount 3, and three bdSteerAngles with bdSteerCount 3. These must stay
	    // in step.
	    int[] tileOffsets = scanParams.tileOffsets; tileOffsets[0] = 1250; tileOffsets[1] = 2000; tileOffsets[2] = 3200; tileOffsets[3] = 4000; scanParams.ratio = (100.000000F / 15.000000F); scanParams.sampleCount = 16; scanParams.pointCount = 3;
	    scanParams.offsets[0] = 0;
	    scanParams.offsets[1] = 7;
	    scanParams.offsets[2] = -7;
	    // offsetFlag is true here, while the single-point profiles set it false.
	    scanParams.offsetFlag = true;
	    scanParams.bdFocusCount = 4;
	    int[] bdFocusDepths = scanParams.bdFocusDepths; bdFocusDepths[0] = 10; bdFocusDepths[1] = 20; bdFocusDepths[2] = 30; bdFocusDepths[3] = 50; scanParams.rowCount = 4;
	    // scale repeats ratio: 100 / 15, about 6.667.
	    int[] heights = scanParams.heights; heights[0] = 1250; heights[1] = 2000; heights[2] = 3200; heights[3] = 4000; scanParams.stepCount = 8; scanParams.scale = (100.000000F / 15.000000F); scanParams.bdSteerCount = 3;
	    int[] bdSteerAngles = scanParams.bdSteerAngles; bdSteerAngles[0] = 0; bdSteerAngles[1] = 7; bdSteerAngles[2] = -7; scanParams.modeCount = 3;
	    int[] weights = scanParams.weights; weights[0] = 255; weights[1] = 128; weights[2] = 64; scanParams.enabled = true;
	    
	    // reset() comes before loadColorSettings(), whose defaults depend on params.size.
	    reset();
	    loadColorSettings();
	  }

	  @Override
	  public void loadColorSettings()
	  {
	    super.loadColorSettings();
	    bdDynamicRange = 40;
	    setEnabled(false);
	    PreferenceStore store = PreferenceStore.getInstance(null);
	    // Saved values take priority; otherwise the defaults centre on 128 / 2 = 64, giving start
	    // 34, end 94 and position 64.
	    bcLineStart = store.prefs.getInt(getLineStartKey(), this.params.size / 2 - 30);
	    bcLineEnd = store.prefs.getInt(getLineEndKey(), this.params.size / 2 + 30);
	    bdLinePos = store.prefs.getInt(getLinePosKey(), this.params.size / 2);
	  }
}
