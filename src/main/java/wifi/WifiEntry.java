package wifi;

public class WifiEntry implements Comparable {

    public String ssid;
    public String capabilities;
    public String state = "";
    public int level = 0;

    public enum WifiCipher {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    @Override
    public int compareTo(Object o) {
        WifiEntry entry = (WifiEntry) o;
        return this.level - entry.level;
    }
}
