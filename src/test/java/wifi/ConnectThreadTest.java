package wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.mimero.wifiutil.MyWifiManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectThreadTest {
    private MyWifiManager manager;

    @Before
    public void setUp() {
        // Built directly, not through getInstance, and handed the system Wi-Fi service.
        manager = new MyWifiManager();
        manager.wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    private static ScanResult scanResult(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        return result;
    }

    private WifiConfiguration connect(String ssid, String capabilities) throws InterruptedException {
        // ConnectThread looks the SSID up among scan results, so they are set before it starts.
        shadowOf(manager.wifiManager).setScanResults(Arrays.asList(scanResult(ssid, capabilities)));
        ConnectThread thread = new ConnectThread(manager, ssid);
        thread.start();
        // The thread adds the network; joining makes its result visible here.
        thread.join();
        List<WifiConfiguration> networks = manager.wifiManager.getConfiguredNetworks();
        // The network just added is the last one configured.
        return networks.get(networks.size() - 1);
    }

    @Test
    public void probeSsidGetsThePasswordItsModelPrefixImplies() throws InterruptedException {
        WifiConfiguration config = connect("SS-3S 00A1B2", "[WPA2-PSK-CCMP][ESS]");
        // Configured SSIDs and keys are stored in double quotes.
        assertEquals("\"SS-3S 00A1B2\"", config.SSID);
        // The key follows from this SSID; another SSID with the same model prefix gets another
        // key.
        assertEquals("\"wapa1b2\"", config.preSharedKey);
    }

    @Test
    public void scannerSsidWithoutModelPrefixGetsItsFixedPassword() throws InterruptedException {
        WifiConfiguration config = connect("WTScanner-01", "[WPA2-PSK-CCMP][ESS]");
        assertEquals("\"<WT_WIFI_PASSWORD>\"", config.preSharedKey);
    }
}
