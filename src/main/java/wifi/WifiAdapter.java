package wifi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimero.wifiutil.MyWifiManager;

import java.util.ArrayList;
import java.util.List;

public class WifiAdapter extends BaseAdapter {

    public static WifiAdapter instance;
    public Context context;
    public List<WifiEntry> wifiList;
    public WifiEntry connectedWifi = new WifiEntry();

    public WifiAdapter(Context context) {
        this.context = context;
        wifiList = new ArrayList<>();
    }

    public static synchronized WifiAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new WifiAdapter(context);
        }

        return instance;
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public LinearLayout layout;
        public TextView nameView;
        public TextView stateView;
        public Button disconnectButton;
    }

    public void updateWifiList(List<WifiEntry> wifiList) {
        this.wifiList = wifiList;

        for (WifiEntry entry : this.wifiList) {
            if (entry.state.equals("wifi_connected")) {
                if (connectedWifi.ssid != null && connectedWifi.ssid.equals(entry.ssid)) {
                    if (connectedWifi.state.equals("wifi_not_connected")) {
                        this.wifiList.remove(entry);
                        entry.state = "wifi_not_connected";
                    } else {
                        break;
                    }
                } else {
                    this.wifiList.remove(entry);
                    entry.state = "wifi_connecting";
                }

                this.wifiList.add(entry);
                break;
            }
        }

        notifyDataSetInvalidated();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;

        if (view == null) {
            viewHolder = new ViewHolder();

            int viewId = context.getResources().getIdentifier("wifi_item", "layout", context.getPackageName());
            view = LayoutInflater.from(context).inflate(viewId, viewGroup, false);

            int wifiId = context.getResources().getIdentifier("wifi_layout", "id", context.getPackageName());
            viewHolder.layout = (LinearLayout) view.findViewById(wifiId);

            int wifiNameId = context.getResources().getIdentifier("wifi_name", "id", context.getPackageName());
            viewHolder.nameView = (TextView) view.findViewById(wifiNameId);

            int wifiStateId = context.getResources().getIdentifier("wifi_state", "id", context.getPackageName());
            viewHolder.stateView = (TextView) view.findViewById(wifiStateId);

            int disconnectId = context.getResources().getIdentifier("wifi_disconnect", "id", context.getPackageName());
            viewHolder.disconnectButton = (Button) view.findViewById(disconnectId);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.nameView.setText(wifiList.get(position).ssid);
        viewHolder.layout.setClickable(true);
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wifiList.get(position).state == "wifi_connected") {
                    viewHolder.disconnectButton.setVisibility(viewHolder.disconnectButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                } else {
                    MyWifiManager manager = MyWifiManager.getInstance((Activity) null);
                    String ssid = wifiList.get(position).ssid;

                    if (manager == null) {
                        throw new NullPointerException();
                    } else if (ssid != null && !ssid.isEmpty()) {
                        WifiInfo info = manager.wifiManager.getConnectionInfo();
                        String connectedSsid = info.getSSID().replace("\"", "");

                        if (!connectedSsid.equals(ssid)) {
                            manager.wifiManager.disconnect();
                            ConnectThread thread = new ConnectThread(manager, ssid);
                            thread.start();
                        }
                    }
                }
            }
        });

        int color = wifiList.get(position).state == "wifi_connected" || wifiList.get(position).state == "wifi_connecting" ? Color.parseColor("#6699ff") : Color.parseColor("#000000");
        viewHolder.nameView.setTextColor(color);
        viewHolder.stateView.setTextColor(color);

        int stateId = context.getResources().getIdentifier(wifiList.get(position).state, "string", context.getPackageName());
        String state = context.getResources().getString(stateId);

        viewHolder.stateView.setText(state);
        viewHolder.disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyWifiManager manager = MyWifiManager.getInstance((Activity) null);
                String ssid = wifiList.get(position).ssid;

                if (manager.wifiManager.isWifiEnabled()) {
                    WifiConfiguration conf = manager.getConfiguration(ssid);

                    if (conf != null) {
                        if (!manager.wifiManager.removeNetwork(conf.networkId)) {
                            manager.wifiManager.disableNetwork(conf.networkId);
                        }
                    }
                }

                MyWifiManager.getInstance((Activity) null).wifiManager.startScan();
                viewHolder.disconnectButton.setVisibility(View.GONE);
            }
        });

        return view;
    }
}
