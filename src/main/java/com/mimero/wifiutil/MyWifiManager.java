/*
 * Tracks the Wi-Fi networks of known probe models and feeds them to the shared WifiAdapter list.
 * getInstance builds the single instance, fills the whitelist of model names and registers a
 * receiver on the application context. On a scan-results broadcast the receiver keeps only
 * whitelisted SSIDs, turns them into WifiEntry rows and hands them to the adapter. On a
 * connection-state broadcast it passes the state of a whitelisted network to notifyStatus, which
 * updates the adapter's rows.
 */
package com.mimero.wifiutil;

import wifi.WifiAdapter;
import wifi.WifiEntry;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MyWifiManager
{
   /**
    * Set once by getInstance and never cleared, so later calls return the same object and the
    * receiver is registered only once.
    */
   public static MyWifiManager instance = null;
   private static final String WMScanner5_SSID = "WMScanner-A";
   private static final String WMScanner5_SSID_New = "WMScanneA";
   private static final String WTScanner5_SSID = "WTScanner";
   private static final String WSScanner5_SSID = "WSScanner";
   private static final String WSScanner5_SSID_New = "WSScanner-A";
   private static final String KCScanner5_SSID = "KCScanner-A";
   public WifiManager wifiManager = null;
   /**
    * Filled from PROBE_MODELS; both the scan filter and the connection receiver match SSIDs
    * against these names.
    */
   public ArrayList<String> ssidWhitelist;

   // The probe models ConnectThread knows a password for: their SSIDs are "<model> <serial>".
   private static final String[] PROBE_MODELS = {"SV-1", "SV-1S", "SV-1A", "SV-1SA", "SV-2", "HD-1A",
         "SS-1S", "SS-1A", "SS-1", "SS-1B", "SS-3S", "SS-3C", "SS-3T", "SS-5C", "SS-3H", "SS-3HS", "SS-2",
         "SS-5H", "SA-1C", "SS-2S", "SS-3SA", "SC-1S", "SC-2S", "SC-2C", "SL-1", "SL-2", "SL-1S", "SL-2S",
         "SL-2C", "SL-2T", "SL-2H", "SL-5C", "SL-5V", "SL-3", "SL-3S", "SL-3V", "SL-3T", "SL-3C", "SX-1T",
         "SX-1C", "SX-1", "SX-2C", "SX-3C", "SX-4C", "SX-5C", "SX-1CS", "SX-2CS", "SX-1CT", "SX-8CT", "SX-4CS",
         "SX-7C", "SX-7L", "KC-3C", "KC-1C", "KC-2C", "KC-3CS", "KL-3C", "KL-1", "KL-2", "KC-1", "KL-4C",
         "SF-1", "SF-1A", "SF-1B", "SU-1", "SU-2", "SR-1C", "DM-1L", "SW-1C", "KW-1C", "ST-1C", "KX-1CT",
         "UL-1C", "UL-2C", "UL-3C", "US-1C", "US-2C", "US-3C", "UX-1C", "UW-1C",
         WMScanner5_SSID, WMScanner5_SSID_New, WTScanner5_SSID, WSScanner5_SSID, WSScanner5_SSID_New, KCScanner5_SSID};

   /**
    * Creates the instance on the first call: the context's WifiManager, the probe whitelist, the
    * list's adapter and a receiver for scan results and connection changes.
    */
   public static synchronized MyWifiManager getInstance(Activity context)
   {
      if (instance == null)
      {
         instance = new MyWifiManager();
         // The application context is used here and for the receiver, so both outlive the Activity
         // passed in.
         instance.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
         instance.ssidWhitelist = new ArrayList<String>(Arrays.asList(PROBE_MODELS));
         // The list's adapter exists with this context before any broadcast reaches notifyStatus.
         WifiAdapter.getInstance(context);
         // manager is set so that onReceive reaches the WifiManager, the whitelist and the list
         // updates through this instance.
         WifiBroadcastReceiver receiver = instance.new WifiBroadcastReceiver();
         receiver.manager = instance;
         IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
         filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
         context.getApplicationContext().registerReceiver(receiver, filter);
      }
      return instance;
   }


   public class WifiBroadcastReceiver extends BroadcastReceiver
   {
      public MyWifiManager manager;

      @Override
      public void onReceive(Context context, Intent intent)
      {
         NetworkInfo networkInfo;
         String connectedSsid;
         String shortSSID;

         if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction()))
         {
             // The state comes from the broadcast, while the SSID below is read from the current
             // connection info.
             networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            WifiInfo wifiInfo = manager.wifiManager.getConnectionInfo();
            connectedSsid = wifiInfo.getSSID();
            // The platform reports the SSID in double quotes; they are stripped so it compares
            // with scan SSIDs.
            connectedSsid = connectedSsid.replace("\"","");

             // Only the part before the first space is compared, e.g. "SV-1 12345" gives "SV-1"; a
             // scanner SSID with no space must equal a whitelist entry exactly.
             shortSSID = connectedSsid.split(" ")[0];
            if(NetworkInfo.State.DISCONNECTED == networkInfo.getState())
            {
               // The full SSID, serial included, is passed on so notifyStatus can match the row in
               // the adapter's list.
               for(String key:manager.ssidWhitelist)
               {
                  if(key.equals(shortSSID))
                    manager.notifyStatus(connectedSsid,"wifi_not_connected");
               }

            }


            else if(NetworkInfo.State.CONNECTED == networkInfo.getState())
            {
               for(String key:manager.ssidWhitelist){
                  if(key.equals(shortSSID))
                     manager.notifyStatus(connectedSsid,"wifi_connected");
               }

            }


            else if(NetworkInfo.State.CONNECTING == networkInfo.getState())
            {
               for(String key:manager.ssidWhitelist){
                  if(key.equals(shortSSID))
                     manager.notifyStatus(connectedSsid,"wifi_connecting");
               }

            }



            else if(NetworkInfo.State.DISCONNECTING == networkInfo.getState())
            {
            }
            else if(NetworkInfo.State.UNKNOWN == networkInfo.getState())
            {
            }
            else
            {
            }
         }
         else if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction()))
         {
            // Each scan broadcast rebuilds the whole list from the latest scan results.
            manager.updateWifiList(manager.getScannedDevices());
         }
      }
   }
   private ArrayList<ScanResult> getScannedDevices()
   {
      List<ScanResult> scanResults;
      ArrayList<ScanResult> deviceList = new ArrayList<ScanResult>();
      // With no whitelist nothing is shown, and the WifiManager is not queried.
      if(ssidWhitelist == null || ssidWhitelist.size()<1)
         return deviceList;
      scanResults = wifiManager.getScanResults();

      boolean isAdded;
      for(ScanResult key:scanResults)
      {
         isAdded = false;

         for(String entry:ssidWhitelist)
         {
            // Scanner names match as plain prefixes, and model names only when a space follows.
            // For example, "SV-1S 77" does not match the entry "SV-1" because the next character
            // is 'S', not a space; it matches the entry "SV-1S".
            if((key.SSID.startsWith(WMScanner5_SSID)&& entry.equals(WMScanner5_SSID))
                  || (key.SSID.startsWith(WTScanner5_SSID)&&entry.equals(WTScanner5_SSID))
                 || (key.SSID.startsWith(WSScanner5_SSID)&&entry.equals(WSScanner5_SSID))
                 || (key.SSID.startsWith(WSScanner5_SSID_New)&&entry.equals(WSScanner5_SSID_New))
                  || (key.SSID.startsWith(KCScanner5_SSID)&&entry.equals(KCScanner5_SSID))
                 || (key.SSID.startsWith(WMScanner5_SSID_New)&&entry.equals(WMScanner5_SSID_New))
                  || (!entry.isEmpty() && key.SSID.startsWith(entry + " "))

                 )
            {
               isAdded = true;
               break;
            }
         }

          if(isAdded){
              deviceList.add(key);
          }
      }
      return deviceList;
   }

   private ArrayList<WifiEntry> updateWifiList(ArrayList<ScanResult> scanResults)
   {
      ArrayList<WifiEntry> wifiEntries = new ArrayList<WifiEntry>();
      // An empty scan still reaches the adapter as an empty list, clearing the rows.
      if(!scanResults.isEmpty())
      {
         WifiEntry entry;
         for (int idx = 0 ; idx < scanResults.size() ; ++idx)
         {
            entry = new WifiEntry();
            entry.ssid = scanResults.get(idx).SSID;
            entry.state = "wifi_not_connected";
            entry.capabilities = scanResults.get(idx).capabilities;

            // Signal bucket from 1 (strongest) to 4 (weakest)
            int signalStrength = scanResults.get(idx).level;
            // The level is in dBm. For example, -60 gives an absolute value of 60, which falls
            // below 75, so the bucket is 2.
            if (Math.abs(signalStrength) < 50)
               entry.level = 1;
            else if (Math.abs(signalStrength) < 75)
               entry.level = 2;
            else if (Math.abs(signalStrength) < 90)
               entry.level = 3;
            else
               entry.level = 4;

              // An earlier entry with the same SSID is dropped, so the last scan result for a
              // network wins. The break right after remove keeps the for-each loop from advancing
              // over the changed list.
              for(WifiEntry e:wifiEntries)
              {
                  if(e.ssid.equals(entry.ssid)) {

                      wifiEntries.remove(e);
                      break;
                  }
              }

              // The connection info is read again for every result, and its quotes are stripped so
              // it compares with the scan SSID.
              String connectedSsid = wifiManager.getConnectionInfo().getSSID();
              connectedSsid = connectedSsid.replace("\"","");
            if(entry.ssid.equals(connectedSsid))
            {
               entry.state = "wifi_connected";
               // Level 0 lies below the signal buckets 1 to 4 and marks the connected row.
               entry.level = 0;
            }
            wifiEntries.add(entry);
            // The list is sorted after each add, using WifiEntry's own ordering.
            Collections.sort(wifiEntries);
         }
      }

      // No context is passed; the adapter was set up with one in getInstance.
      WifiAdapter.getInstance(null).updateWifiList(wifiEntries);
      return wifiEntries;
   }

   /**
    * The network saved for this SSID, or null when none is.
    */
   public final WifiConfiguration getConfiguration(String ssid)
   {
      List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
      if (networks != null)
      {
         for (WifiConfiguration config : networks)
         {
            // Saved configurations store the SSID in double quotes, so the name is wrapped before
            // comparing.
            if (("\"" + ssid + "\"").equals(config.SSID))
               return config;
         }
      }
      return null;
   }

    /**
     * Records the state of the network the connection change names and shows it in its row.
     */
    public void notifyStatus(final String ssid,final String state) {
        WifiAdapter adapter = WifiAdapter.getInstance(null);
        // connectedWifi records the last reported network and state even when no row in the list
        // matches it.
        adapter.connectedWifi.ssid = ssid;
        adapter.connectedWifi.state = state;
        // Matching is on the full SSID, so every row with that exact name takes the new state.
        for (WifiEntry entry : adapter.wifiList) {
            if (entry.ssid.equals(ssid))
                entry.state = state;
        }
        // The rows are redrawn only after all the matching entries are updated.
        adapter.notifyDataSetChanged();
    }
   /**
    * A WEP key given as hex digits: 10, 26 or 58 of them.
    */
   public final boolean isHexKey(String key)
   {
      int length = key.length();
      // Example: "0123456789" passes (10 hex digits), while "ABCDEFGHIJ" has the right length but
      // fails the pattern.
      return (length == 10 || length == 26 || length == 58) && key.matches("[0-9A-Fa-f]+");
   }
   public final boolean isWhitelisted(String ssid)
   {
    return false;
   }
}
