/*
 * Builds a SensorRecorder from this object's own factory methods and starts it on the middle line,
 * so size 160 gives 80; the settings report that they cannot extend.
 */
package app.device;

public class UsbScanSettings extends ScanSettings
{
    public ProfileBase createProfile()
    {
    	SensorRecorder task = new SensorRecorder();
    	task.config = this;
    	task.setLineIndex(params.size / 2);
    	task.scanner = this.createLayout();
    	task.renderer = this.createFilter();
    	task.filter = this.createState();
    	task.historyState = this.createSettings();
    	task.source = this.getDefaultSource();
    	return task;
    }

    public UsbScanSettings()
    {
    }

    public UsbScanSettings(String path)
    {
    	super(path);
    }

    /**
     * Fixed poll interval of 100 regardless of the arguments.
     */
    public int getPollInterval(int index, boolean flag)
    {
        return 100;
    }

    public boolean canExtend()
    {
        return false;
    }
}
