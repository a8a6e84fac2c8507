package wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.mimero.wifiutil.MyWifiManager;

import java.util.List;

public class ConnectThread extends Thread {
    public final MyWifiManager manager;
    public final String ssid;

    public ConnectThread(MyWifiManager manager, String ssid) {
        this.manager = manager;
        this.ssid = ssid;
    }

    @Override
    public void run() {
        super.run();

        // Device model (SSID prefix) determines the password prefix
        String prefix;
        if (ssid.startsWith("SV-1 ") || ssid.startsWith("SV-1S ") || ssid.startsWith("SV-1A ")
                || ssid.startsWith("SV-1SA ") || ssid.startsWith("SV-2 ") || ssid.startsWith("HD-1A ")) {
            prefix = "WMP";
        } else if (ssid.startsWith("SS-1S ") || ssid.startsWith("SS-1A ") || ssid.startsWith("SS-1 ")
                || ssid.startsWith("SS-1B ")) {
            prefix = "WSP";
        } else if (ssid.startsWith("SS-3S ") || ssid.startsWith("SS-3C ") || ssid.startsWith("SS-3T ")
                || ssid.startsWith("SS-5C ") || ssid.startsWith("SS-3H ") || ssid.startsWith("SS-3HS ")
                || ssid.startsWith("SS-2 ") || ssid.startsWith("SS-5H ") || ssid.startsWith("SA-1C ")
                || ssid.startsWith("SS-2S ") || ssid.startsWith("SS-3SA ")) {
            prefix = "WAP";
        } else if (ssid.startsWith("SC-1S ") || ssid.startsWith("SC-2S ") || ssid.startsWith("SC-2C ")) {
            prefix = "WCP";
        } else if (ssid.startsWith("SL-1 ") || ssid.startsWith("SL-2 ") || ssid.startsWith("SL-1S ")
                || ssid.startsWith("SL-2S ") || ssid.startsWith("SL-2C ") || ssid.startsWith("SL-2T ")
                || ssid.startsWith("SL-2H ") || ssid.startsWith("SL-5C ") || ssid.startsWith("SL-5V ")) {
            prefix = "WLP";
        } else if (ssid.startsWith("SL-3 ") || ssid.startsWith("SL-3S ") || ssid.startsWith("SL-3V ")
                || ssid.startsWith("SL-3T ") || ssid.startsWith("SL-3C ")) {
            prefix = "WHP";
        } else if (ssid.startsWith("SX-1T ") || ssid.startsWith("SX-1C ") || ssid.startsWith("SX-1 ")
                || ssid.startsWith("SX-2C ") || ssid.startsWith("SX-3C ") || ssid.startsWith("SX-4C ")
                || ssid.startsWith("SX-5C ") || ssid.startsWith("SX-1CS ") || ssid.startsWith("SX-2CS ")
                || ssid.startsWith("SX-1CT ") || ssid.startsWith("SX-8CT ") || ssid.startsWith("SX-4CS ")
                || ssid.startsWith("SX-7C ") || ssid.startsWith("SX-7L ")) {
            prefix = "WXP";
        } else if (ssid.startsWith("KC-3C ") || ssid.startsWith("KC-1C ") || ssid.startsWith("KC-2C ")
                || ssid.startsWith("KC-3CS ")) {
            prefix = "KCB";
        } else if (ssid.startsWith("KL-3C ")) {
            prefix = "KLB";
        } else if (ssid.startsWith("KL-1 ")) {
            prefix = "KLA";
        } else if (ssid.startsWith("KL-2 ")) {
            prefix = "KHA";
        } else if (ssid.startsWith("KC-1 ")) {
            prefix = "KCA";
        } else if (ssid.startsWith("KL-4C ")) {
            prefix = "KHB";
        } else if (ssid.startsWith("SF-1 ") || ssid.startsWith("SF-1A") || ssid.startsWith("SF-1B ")) {
            prefix = "WFP";
        } else if (ssid.startsWith("SU-1 ") || ssid.startsWith("SU-2 ")) {
            prefix = "WUP";
        } else if (ssid.startsWith("SR-1C ")) {
            prefix = "WRP";
        } else if (ssid.startsWith("DM-1L ")) {
            prefix = "DMA";
        } else if (ssid.startsWith("SW-1C ")) {
            prefix = "WWP";
        } else if (ssid.startsWith("KW-1C ")) {
            prefix = "KWA";
        } else if (ssid.startsWith("ST-1C ")) {
            prefix = "WTP";
        } else if (ssid.startsWith("KX-1CT ")) {
            prefix = "KXA";
        } else if (ssid.startsWith("UL-1C ") || ssid.startsWith("UL-2C ") || ssid.startsWith("UL-3C ")) {
            prefix = "ULC";
        } else if (ssid.startsWith("US-1C ") || ssid.startsWith("US-2C ") || ssid.startsWith("US-3C ")) {
            prefix = "USC";
        } else if (ssid.startsWith("UX-1C ")) {
            prefix = "UXC";
        } else if (ssid.startsWith("UW-1C ")) {
            prefix = "UWP";
        } else {
            prefix = null;
        }

        String password;
        if (ssid.startsWith("WMScanner-A") || ssid.startsWith("WSScanner") || ssid.startsWith("WSScanner-A")
                || ssid.startsWith("KCScanner-A") || ssid.startsWith("WMScanneA")) {
            password = "<WIFI_PASSWORD>";
        } else if (ssid.startsWith("WTScanner")) {
            password = "<WT_WIFI_PASSWORD>";
        } else {
            // Password is the prefix followed by the SSID from three characters after the first space
            password = (prefix + ssid.substring(ssid.indexOf(" ") + 3, ssid.length())).toLowerCase();
        }

        WifiConfiguration savedConfig = manager.getConfiguration(ssid);
        if (savedConfig != null) {
            boolean enabled = manager.wifiManager.enableNetwork(savedConfig.networkId, true);
            if (enabled) {
                return;
            }

            manager.wifiManager.removeNetwork(savedConfig.networkId);
            manager.wifiManager.saveConfiguration();
        }

        // Determine the cipher type from the scan results for this SSID
        WifiManager wifiManager = manager.wifiManager;
        WifiEntry.WifiCipher type = null;
        List<ScanResult> scanResults;
        if (wifiManager != null && (scanResults = wifiManager.getScanResults()) != null && scanResults.size() >= 1) {
            type = WifiEntry.WifiCipher.WIFICIPHER_INVALID;
            for (ScanResult result : scanResults) {
                if (!TextUtils.isEmpty(result.SSID) && result.SSID.equals(ssid)) {
                    String capabilities = result.capabilities;
                    if (!TextUtils.isEmpty(capabilities)) {
                        if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
                            type = WifiEntry.WifiCipher.WIFICIPHER_WPA;
                        } else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
                            type = WifiEntry.WifiCipher.WIFICIPHER_WEP;
                        } else {
                            type = WifiEntry.WifiCipher.WIFICIPHER_NOPASS;
                        }
                        break;
                    }
                }
            }
        }

        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();
        wifiConfig.SSID = "\"" + ssid + "\"";

        if (type == WifiEntry.WifiCipher.WIFICIPHER_NOPASS) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == WifiEntry.WifiCipher.WIFICIPHER_WEP) {
            if (!TextUtils.isEmpty(password)) {
                if (manager.isHexKey(password)) {
                    wifiConfig.wepKeys[0] = password;
                } else {
                    wifiConfig.wepKeys[0] = "\"" + password + "\"";
                }
            }
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.wepTxKeyIndex = 0;
        } else if (type == WifiEntry.WifiCipher.WIFICIPHER_WPA) {
            wifiConfig.preSharedKey = "\"" + password + "\"";
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
        }

        int netId = manager.wifiManager.addNetwork(wifiConfig);
        if (netId >= 0) {
            manager.wifiManager.disconnect();
            manager.wifiManager.enableNetwork(netId, true);
            manager.wifiManager.saveConfiguration();
            manager.wifiManager.reconnect();
        }
    }
}
