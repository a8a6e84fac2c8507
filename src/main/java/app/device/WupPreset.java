/*
 * Sets up a 256-line device whose profile is a CommandSender wired to a StreamReceiver and a
 * StreamFrameBuffer; the constructor sets only sonar parameters and then calls reset().
 */
package app.device;

public class WupPreset extends BasicDevice
{
    public boolean isWide()
    {
        return true;
    }

    public ProfileBase createProfile()
    {
    	StreamFrameBuffer frameBuffer;
    	StreamReceiver decoder;
    	CommandSender model;

    	decoder = new StreamReceiver();
    	frameBuffer = new StreamFrameBuffer();
    	// The receiver and the frame buffer point at each other, and the receiver calls back into
    	// the CommandSender that also holds it as its session, so all three links are made before
    	// the profile is returned.
    	frameBuffer.source = decoder;
        decoder.frameParser = frameBuffer;
        decoder.host = "203.0.113.1";
        model = new CommandSender();
        model.config = this;
        model.session = decoder;
        decoder.callback = model;
        // Starts on the middle line: 256 / 2 gives 128.
        model.setLineIndex(params.size / 2);
        return model;
    }

    public WupPreset(String devicePath)
    {
        super(devicePath);
        setCode("WUP");
        Parameters sonar = this.params;
        sonar.scale = 100000.0F;
        sonar.offset = SonarParams.toAngle(180.0F);
        sonar.enabled = true;
        sonar.threshold = 180.0F;
        sonar.size = 256;
        sonar.period = 512;
        sonar.windows[0] = 512;
        sonar.windows[1] = 512;
        sonar.windows[2] = 512;
        sonar.windows[3] = 512;
        sonar.limits[0] = 80;
        sonar.limits[1] = 120;
        sonar.limits[2] = 140;
        sonar.limits[3] = 160;
		sonar.table = ArrayFactory.getInstance().create(1.0F);
        sonar.sampleRate = 40000000.0F;
        sonar.divisors[0] = 8;
        sonar.divisors[1] = 12;
        sonar.divisors[2] = 14;
        sonar.divisors[3] = 16;
        reset();
    }
}
