package app.smart.scan.bridge;

/**
 * What the host reaches through SmartSetting.clearData() / finishSmart(): implemented by the
 * measurement screen (SmartFragment), which registers itself with SmartSetting.setToSmartInterface.
 */
public interface SmartInterface {
    /**
     * Clears the measurement data shown on the screen.
     */
    public void clearData();

    /**
     * Leaves the measurement screen.
     */
    public void finishSmart();
}
