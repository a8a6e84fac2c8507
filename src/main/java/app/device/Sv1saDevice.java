/*
 * Sets up a device profile that gives every input string the code "WMP" and fixed sonar
 * parameters, then resets. createProfile wraps this profile in a FlaggedDevice with a
 * SonarFrameBuffer as wide as params.size. The line index is set at its centre, 64 for size 128.
 */
package app.device;

public class Sv1saDevice extends BasicDevice
{
    @Override
    public ProfileBase createProfile()
    {
        FlaggedDevice device = new FlaggedDevice();
        device.flagEnabled = true;
        device.scanner = new SonarFrameBuffer(params.size, 0);
        device.config = this;
        device.setLineIndex(params.size / 2);
        return device;
    }

    public Sv1saDevice(String s)
    {
        super(s);
        this.setCode("WMP");
        SonarParams.Parameters p = this.params;
        p.scale = 16;
        p.offset = 1.3962634f;
        p.enabled = false;
        p.threshold = 0;

        p.size = 128;
        p.period = 512;

        p.windows[0] = 280;
        p.windows[1] = 392;
        p.windows[2] = 450;
        p.windows[3] = 512;

        p.limits[0] = 100;
        p.limits[1] = 140;
        p.limits[2] = 160;
        p.limits[3] = 180;

        p.table = ArrayFactory.getInstance().create(-0.026, 1, 0.27450980392156865, 1.05);
        p.sampleRate = 2.222222E6f;

        // All four divisors are 1, while windows and limits rise across their four slots.
        p.divisors[0] = 1;
        p.divisors[1] = 1;
        p.divisors[2] = 1;
        p.divisors[3] = 1;

        this.reset();
    }
}
