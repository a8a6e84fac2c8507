/*
 * Sets up the SA-1C model. For versions starting with "SA-1C ", the constructor fills the
 * inherited per-mode parameter, calibration and scan tables, then calls reset() and
 * loadColorSettings(). The overrides supply a 256 by 512 frame filter, default filter settings,
 * source 2, a 3-bit steer index decoder, and a 288-row frame buffer in 12-bit frame-number mode.
 */
package app.device;

public class Sa1cDevice extends ScanSettings
{
  @Override
  public void loadColorSettings()
  {
    super.loadColorSettings();
    bdDynamicRange = 40;
    setEnabled(true);
  }

  
  @Override
  public FrameProcessor createFilter()
  {
    SonarParams.Parameters parameters = this.params;
    float[] coeffs = new float[4];
    for(int i = 0; i < coeffs.length; i++) {
      coeffs[i] = getRange(i);
    }
    // For this model, width and height are 256 and 512: the line and sample counts set in the
    // constructor.
    int width = parameters.size;
    int height = parameters.period;
    FrameProcessor result = new FrameProcessor();
    result.configureAdvanced(width, height, -360.0F, 0.20018928F, 0.12217304763960307D, coeffs);
    return result;
  }
  
  
  
  @Override
  public FilterSettings createSettings()
  {
    FilterSettings result = new FilterSettings();
    result.smoothingFactor = 2;
    return result;
  }
  
  
  public Sa1cDevice(String version)
  {
    super(version);
    ScanSettings.Params params = this.scanParams;
    SonarParams.Parameters parameters = this.params;
    
    // Other versions skip everything below, including reset() and loadColorSettings(), and keep
    // only the inherited values.
    if(!version.startsWith("SA-1C ")) {
      return;
    }
    
    setCode("WAP");
    
    parameters.scale = -360.0F;
    parameters.offset = 0.20018926F;
    parameters.enabled = false;
    
    // The four-entry tables are indexed by zoom mode. The renderer divides sampleRate by
    // divisors[mode], so mode 1 gives 40,000,000 / 4 = 10,000,000, and it requires windows[mode]
    // not to exceed period.
    parameters.size = 256;
    parameters.period = 512;
    parameters.windows[0] = 512;
    parameters.windows[1] = 512;
    parameters.windows[2] = 512;
    parameters.windows[3] = 512;
    parameters.limits[0] = 20;
    parameters.limits[1] = 40;
    parameters.limits[2] = 60;
    parameters.limits[3] = 100;
    parameters.table = ArrayFactory.getInstance().create(4);
    parameters.sampleRate = 40000000.0F;
    parameters.divisors[0] = 2;
    parameters.divisors[1] = 4;
    parameters.divisors[2] = 6;
    parameters.divisors[3] = 10;
    calibration.mode = 1;
    calibration.fundamentalCount = 2;
    calibration.fundamentalTicks[0][0] = 10.0F;
    calibration.fundamentalTicks[0][1] = 20.0F;
    calibration.fundamentalTicks[1][0] = 10.0F;
    calibration.fundamentalTicks[1][1] = 25.0F;
    calibration.fundamentalTicks[2][0] = 15.0F;
    calibration.fundamentalTicks[2][1] = 30.0F;
    calibration.fundamentalTicks[3][0] = 15.0F;
    calibration.fundamentalTicks[3][1] = 40.0F;
    calibration.harmonicCount = 2;
    calibration.harmonicTicks[0][0] = 10.0F;
    calibration.harmonicTicks[0][1] = 20.0F;
    calibration.harmonicTicks[1][0] = 10.0F;
    calibration.harmonicTicks[1][1] = 25.0F;
    calibration.harmonicTicks[2][0] = 15.0F;
    calibration.harmonicTicks[2][1] = 30.0F;
    calibration.harmonicTicks[3][0] = 15.0F;
    calibration.harmonicTicks[3][1] = 35.0F;
    calibration.steerCount = 3;
    calibration.steerAngles[0] = 0;
    calibration.steerAngles[1] = 7;
    calibration.steerAngles[2] = -7;
    calibration.fundamentalFrequency = 7.5F;
    calibration.harmonicFrequency = 10.0F;
    
    params.mode = 1;
    params.bcFocusCount = 4;
    params.bcFocusDepths[0] = 10.0F;
    params.bcFocusDepths[1] = 20.0F;
    params.bcFocusDepths[2] = 30.0F;
    params.bcFocusDepths[3] = 40.0F;
    params.tileCount = 20;
    params.blockCount = 16;
    // Integer division: 512 * 2 / 5 = 204. It reads period, so it must follow that assignment.
    params.blockHeight = (parameters.period * 2 / 5);
    params.tileTotal = 4;
    params.tileOffsets[0] = 1250;
    params.tileOffsets[1] = 2000;
    params.tileOffsets[2] = 3200;
    params.tileOffsets[3] = 4000;
    params.ratio = 6.666667F;
    params.pointCount = 3;
    params.offsets[0] = 0;
    params.offsets[1] = 7;
    params.offsets[2] = -7;
    params.offsetFlag = false;
    params.bdFocusCount = 4;
    params.bdFocusDepths[0] = 10;
    params.bdFocusDepths[1] = 20;
    params.bdFocusDepths[2] = 30;
    params.bdFocusDepths[3] = 40;
    params.heights[0] = 1250;
    params.heights[1] = 2000;
    params.heights[2] = 3200;
    params.heights[3] = 4000;
    params.stepCount = 8;
    params.scale = 6.666667F;
    params.bdSteerCount = 3;
    params.bdSteerAngles[0] = 0;
    params.bdSteerAngles[1] = 7;
    params.bdSteerAngles[2] = -7;
    params.modeCount = 3;
    params.weights[0] = 255;
    params.weights[1] = 128;
    params.weights[2] = 64;
    params.enabled = false;
  
    // Colour settings load after reset(), so their values win for any field both of them touch.
    reset();
    loadColorSettings();
  }
  
  
  
  @Override
  public int getDefaultSource()
  {
    return 2;
  }
  
  
  
  @Override
  public boolean isSupported()
  {
    return true;
  }
  
  
  
  @Override
  public int decodeSteerIndex(byte encoded)
  {
    // The 0x70 mask keeps bits 4 to 6 and clears the sign bit, so results lie in 0 to 7; for
    // example 0x35 gives 3, and the negative byte 0xA0 gives 2.
    return (encoded & 0x70) >> 4;
  }
  
  
  
  @Override
  public SonarFrameBuffer createLayout()
  {
    SonarParams.Parameters parameters = this.params;
    // 256 lines plus 32 extra lines in mode 1 gives 288 rows of 512 bytes, with frame numbers
    // widened to 12 bits from the header's low nibble.
    return new SonarFrameBuffer(parameters.size, 32, 1);
  }
  
}
