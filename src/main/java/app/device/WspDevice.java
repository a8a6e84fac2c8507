/*
 * Configures the WSP model with no version check, filling 128-line, 512-sample parameters with
 * four per-mode tables. Its profile wires a stream receiver to a command sender.
 */
package app.device;

public class WspDevice extends BasicDevice
{
  @Override
  public boolean isSupported()
  {
    return true;
  }
  
  
  @Override
  public ProfileBase createProfile()
  {
    // Receiver, parser and sender reference each other: the parser's source is the receiver, and
    // the receiver's callback is the sender.
    StreamReceiver receiver = new StreamReceiver();
    receiver.frameParser = new StreamFrameBuffer();
    receiver.frameParser.source = receiver;
    int width = params.size / 2;
    CommandSender result = new CommandSender();
    result.config = this;
    result.session = receiver;
    receiver.callback = result;
    // The line index is half of size, 64 with the constructor's 128.
    result.setLineIndex(width);
    
    return result;
  }
  
  
  
  public WspDevice(String version)
  {
    super(version);
    
    setCode("WSP");
    Parameters parameters = this.params;
    
    parameters.scale = 41.0F;
    parameters.offset = 1.3613569F;
    parameters.enabled = false;
    parameters.threshold = 0.0F;
    parameters.size = 128;
    parameters.period = 512;
    parameters.windows[0] = 512;
    parameters.windows[1] = 512;
    parameters.windows[2] = 512;
    parameters.windows[3] = 512;
    parameters.limits[0] = 90;
    parameters.limits[1] = 120;
    parameters.limits[2] = 160;
    parameters.limits[3] = 200;
    parameters.table = ArrayFactory.getInstance().create(1.3F);
    parameters.sampleRate = 50000000.0F;
    parameters.divisors[0] = 11;
    parameters.divisors[1] = 16;
    parameters.divisors[2] = 20;
    parameters.divisors[3] = 25;
    
    
    reset();
  }
  
}
