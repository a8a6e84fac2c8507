package wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mimero.wifiutil.MyWifiManager;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class WifiAdapterTest {
    private static final String PROBE = "SS-3S 00A1B2";

    private Activity activity;
    private MyWifiManager manager;
    private WifiAdapter adapter;
    private ListView listView;

    private static ScanResult scanResult(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.level = -60;
        return result;
    }

    // What the Wi-Fi dialog does: the manager, a scan, a list over the adapter.
    @Before
    public void setUp() {
        // Both are singletons; clearing them makes each test build them around its own activity.
        MyWifiManager.instance = null;
        WifiAdapter.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = MyWifiManager.getInstance(activity);
        shadowOf(manager.wifiManager).setScanResults(Arrays.asList(
                scanResult("HomeNet"), scanResult(PROBE), scanResult("SS-3SX 1"), scanResult("WTScanner-01")));
        // The scan results are set first, so this scan reports them.
        manager.wifiManager.startScan();
        adapter = WifiAdapter.getInstance(activity);
        listView = new ListView(activity);
        listView.setAdapter(adapter);
        // Lets the adapter take in the scan before rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(String ssid) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((WifiEntry) adapter.getItem(i)).ssid.equals(ssid)) {
                // A null convertView builds a fresh row each call.
                return adapter.getView(i, null, listView);
            }
        }
        throw new AssertionError(ssid + " not listed");
    }

    private int savedNetwork(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // Saved SSIDs are quoted, as the system stores them.
        config.SSID = "\"" + ssid + "\"";
        return manager.wifiManager.addNetwork(config);
    }

    private void connectTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(manager.wifiManager).setConnectionInfo(info);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 × 20 ms = 5 s. It does not fail on timeout; the assertions after it do.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void onlyWhitelistedProbeSsidsAreListed() {
        // "SS-3SX 1" is left out though it begins with "SS-3S", so matching is not a bare prefix
        // test. "HomeNet" is left out too.
        assertEquals(2, adapter.getCount());
        row(PROBE);
        row("WTScanner-01");
    }

    @Test
    public void tappingAProbeAddsItsNetworkWithTheImpliedPassword() throws InterruptedException {
        row(PROBE).findViewById(R.id.wifi_layout).performClick();
        waitFor(() -> manager.wifiManager.getConfiguredNetworks().size() == 1);
        List<WifiConfiguration> networks = manager.wifiManager.getConfiguredNetworks();
        assertEquals("\"" + PROBE + "\"", networks.get(0).SSID);
        assertEquals("\"wapa1b2\"", networks.get(0).preSharedKey);
    }

    @Test
    public void tappingASavedProbeEnablesItWithoutAddingItAgain() throws InterruptedException {
        int netId = savedNetwork(PROBE);
        row(PROBE).findViewById(R.id.wifi_layout).performClick();
        // Enabling happens on another thread, so the test waits for it.
        waitFor(() -> shadowOf(manager.wifiManager).getLastEnabledNetwork() != null);
        assertEquals(netId, (int) shadowOf(manager.wifiManager).getLastEnabledNetwork().first);
        // The saved entry is reused, not added a second time.
        assertEquals(1, manager.wifiManager.getConfiguredNetworks().size());
    }

    @Test
    public void connectedRowShowsConnectedAndItsDisconnectRemovesTheNetwork() {
        savedNetwork(PROBE);
        // The connection info is set before the broadcast, since the row state is read when the
        // broadcast arrives.
        connectTo(PROBE);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        View row = row(PROBE);
        TextView state = row.findViewById(R.id.wifi_state);
        assertEquals("Connected", state.getText().toString());

        // The click shows the disconnect control on the connected row.
        row.findViewById(R.id.wifi_layout).performClick();
        View disconnect = row.findViewById(R.id.wifi_disconnect);
        assertEquals(View.VISIBLE, disconnect.getVisibility());
        disconnect.performClick();
        // Disconnecting removes the saved network rather than only dropping the connection.
        assertTrue(manager.wifiManager.getConfiguredNetworks().isEmpty());
    }
}
