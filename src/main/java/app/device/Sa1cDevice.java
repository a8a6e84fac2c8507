package app.device;

/**
 * Settings for versions starting with "SA-1C "; other versions keep only the base setup.
 */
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
    float[] coeffs = new float[4];
    for(int i = 0; i < coeffs.length; i++) {
      coeffs[i] = getGainAt(i);
    }
    int width = parameters.size;
    int height = parameters.period;
    FrameProcessor result = new FrameProcessor();
    // The 0.12217 argument is 7 degrees in radians.
    result.configureAdvanced(width, height, -360.0F, 0.20018928F, 0.12217304763960307D, coeffs);
    return result;
  }
  
  
  
  @Override
  public FrameBuffer createSettings()
  {
    FrameBuffer result = new FrameBuffer();
    result.depth = 2;
    return result;
  }
  
  
  public Sa1cDevice(String version)
  {
    super(version);
    
    // Returning early skips reset and color loading as well.
    if(!version.startsWith("SA-1C ")) {
      return;
    }
    
    setLabel("WAP");
    
    parameters.scale = -360.0F;
    parameters.offset = 0.20018926F;
    parameters.enabled = false;
    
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
    parameters.table = ArrayFactory.getInstance().createTable(4);
    parameters.sampleRate = 40000000.0F;
    // Divisors 2, 4, 6 and 10 give rates of 20, 10, 6.67 and 4 MHz from the 40 MHz base.
    parameters.divisors[0] = 2;
    parameters.divisors[1] = 4;
    parameters.divisors[2] = 6;
    parameters.divisors[3] = 10;
    calibration.mode = 1;
    calibration.channels = 2;
    calibration.gainsA[0][0] = 10.0F;
    calibration.gainsA[0][1] = 20.0F;
    calibration.gainsA[1][0] = 10.0F;
    calibration.gainsA[1][1] = 25.0F;
    calibration.gainsA[2][0] = 15.0F;
    calibration.gainsA[2][1] = 30.0F;
    calibration.gainsA[3][0] = 15.0F;
    calibration.gainsA[3][1] = 40.0F;
    calibration.tapCount = 2;
    calibration.gainsB[0][0] = 10.0F;
    calibration.gainsB[0][1] = 20.0F;
    calibration.gainsB[1][0] = 10.0F;
    calibration.gainsB[1][1] = 25.0F;
    calibration.gainsB[2][0] = 15.0F;
    calibration.gainsB[2][1] = 30.0F;
    calibration.gainsB[3][0] = 15.0F;
    calibration.gainsB[3][1] = 35.0F;
    calibration.levelCount = 3;
    calibration.levelOffsets[0] = 0;
    calibration.levelOffsets[1] = 7;
    calibration.levelOffsets[2] = -7;
    calibration.lowRange = 7.5F;
    calibration.highRange = 10.0F;
    
    params.mode = 1;
    params.channels = 4;
    params.coefficients[0] = 10.0F;
    params.coefficients[1] = 20.0F;
    params.coefficients[2] = 30.0F;
    params.coefficients[3] = 40.0F;
    params.tileCount = 20;
    params.blockCount = 16;
    // 512 * 2 / 5 gives 204 with integer division.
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
    params.flagO = false;
    params.levelCount = 4;
    params.levelValues[0] = 10;
    params.levelValues[1] = 20;
    params.levelValues[2] = 30;
    params.levelValues[3] = 40;
    params.heights[0] = 1250;
    params.heights[1] = 2000;
    params.heights[2] = 3200;
    params.heights[3] = 4000;
    params.stepCount = 8;
    params.scale = 6.666667F;
    params.stepTotal = 3;
    params.shifts[0] = 0;
    params.shifts[1] = 7;
    params.shifts[2] = -7;
    params.modeCount = 3;
    params.weights[0] = 255;
    params.weights[1] = 128;
    params.weights[2] = 64;
    params.extraFlag = false;
  
    reset();
    loadColorSettings();
  }
  
  
  
  @Override
  public int getDefaultSource()
  {
    return 2;
  }
  
  
  
  @Override
  public boolean supportsSpectrogram()
  {
    return true;
  }
  
  
  
  @Override
  public int decodeNibble(byte encoded)
  {
    // Reads bits 4 to 6 only, giving 0 to 7; the top bit is ignored.
    return (encoded & 0x70) >> 4;
  }
  
  
  
  @Override
  public SonarFrameBuffer createLayout()
  {
    // 256 main lines plus 32 extra, with 12-bit line numbers.
    return new SonarFrameBuffer(parameters.size, 32, 1);
  }
  
}
