/*
 * Lets the user switch Wi-Fi on or off, see the connected network and connect to a saved one.
 * onCreate wires up the views, applies the colour theme and shows the current SSID. It also starts
 * a Handler loop that every second matches the switch to the radio state and refreshes the
 * connected-network text. populateList fills the RadioGroup with saved networks, putting those
 * found in the last scan first and in bold. Choosing one calls connectTo, which enables that saved
 * configuration. These paths share wifiManager and currentSsid, and wifiManager is assigned in
 * onCreate before populateList or any listener uses it.
 */
package net.pelvoza.allowedsettings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import net.pelvoza.enterprisedevicekiosklockdown.R;

import app.settings.DeviceUtil;

@SuppressLint("MissingPermission")
public class WifiSettingsActivity extends AppCompatActivity {

    String settingName = "Wifi Setting";
    private WifiManager wifiManager;
    private Switch wifiSwitch;
    private RadioGroup networkGroup;
    private TextView connectedText;
    String currentSsid;
    private Handler pollHandler;

    ActionBar actionBar;

    /**
     * Turns Wi-Fi on as a side effect before reading saved networks and scan results.
     */
    private void populateList() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        List<String> savedSsids = new ArrayList<String>();
        for (int i = 0; i <= (configuredNetworks.size() - 1); i++) {
            if (configuredNetworks.get(i).SSID != null) {
                savedSsids.add(configuredNetworks.get(i).SSID);
            }
        }
        Log.i("PopulateList: ", savedSsids.size() + "");

        // Normalizing filters, deduplicates and re-sorts the list.
        savedSsids = normalizeSsids(savedSsids);

        // Reads the results of the most recent scan; no new scan is started here.
        List<ScanResult> list = wifiManager.getScanResults();
        List<String> rgList = new ArrayList<>();

        //set the available wifi name
        for (int i = 0; i <= (savedSsids.size() - 1); i++) {

            if (savedSsids.get(i) != null) {

                String s = savedSsids.get(i);
                // Drops the first and last characters, the quotes around a saved SSID. For
                // example, "\"Office\"" becomes Office, which can then match the unquoted
                // ScanResult.SSID.
                String _s = s.substring(1, s.length() - 1);

                //Search for key in a list
                boolean found = false;
                for (ScanResult scanResult : list) {
                    // Exact, case-sensitive comparison; "office" does not match "Office".
                    if (scanResult.SSID.compareTo(_s) == 0) {
                        found = true;
                        break;
                    }
                }

                RadioButton radioButton = new RadioButton(getApplicationContext());
                radioButton.setText(_s);

                // Networks in range are added right away in bold. The rest are held in rgList and
                // appended after the loop, so in-range networks always appear on top.
                if (found) {
                    radioButton.setTypeface(radioButton.getTypeface(), Typeface.BOLD);
                    networkGroup.addView(radioButton);
                } else {
                    rgList.add(_s);
                }
            }
        }
        // Out-of-range saved networks, in plain type and in the order met.
        for (int i = 0; i < rgList.size(); i++) {
            RadioButton radioButton = new RadioButton(getApplicationContext());
            radioButton.setText(rgList.get(i));
            networkGroup.addView(radioButton);
        }
    }

    private void showConnectedSsid() {
        // Fetches the manager again, so this method does not depend on onCreate's assignment.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            /* Method to check connected SSID */
            WifiInfo info = wifiManager.getConnectionInfo();
            Log.i("wifi: ", info.getSSID());

            // Strips the surrounding quotes. A connection info SSID of "\"Home\"" gives Home,
            // shown as "Home \nConnected".
            if (info.getNetworkId() != -1) {
                currentSsid = info.getSSID().substring(1, info.getSSID().length() - 1);
                connectedText.setText(String.format("%s \nConnected", currentSsid));
            }
        }
    }

    private void applyTheme() {
        // Reads a hex colour from the color_code setting, defaulting to #990D00. Color.parseColor
        // throws IllegalArgumentException on a malformed value.
        String theme = DeviceUtil.getSettingString(getApplicationContext(), "color_code", "#990D00");
        // The status bar gets a darkened version of the theme colour from DeviceUtil.darkenColor.
        getWindow().setStatusBarColor(DeviceUtil.darkenColor(Color.parseColor(theme)));
        if (!theme.equals("#990D00")) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme)));
        } else {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#990D00")));
        }

        actionBar.setDisplayShowHomeEnabled(true);
    }

    private void connectTo(String SSID) {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();

        for (WifiConfiguration network : configuredNetworks) {
            // The radio text is unquoted, so it is wrapped in quotes to match the stored form:
            // Office is compared with "\"Office\"".
            if (network.SSID.equals("\"" + SSID + "\"")) {

                Toast.makeText(getApplicationContext(), "Connecting... " + SSID, Toast.LENGTH_SHORT).show();
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
                int networkId = network.networkId;
                // With true as the second argument, Android tries to connect to this network and
                // disables the other saved ones. The loop stops at the first match, and no match
                // does nothing.
                wifiManager.enableNetwork(networkId, true);
                break;
            }
        }
    }

    /**
     * Removes empty strings and entries with no word character, removes duplicates, and sorts
     * case-insensitively. The same list object is changed in place and returned; null returns
     * null. For example, ["\"b\"", "\"A\"", "", "\"b\""] becomes ["\"A\"", "\"b\""].
     */
    public static List<String> normalizeSsids(List<String> ssids) {
        if (ssids != null) {
            ssids.removeAll(Collections.singletonList(""));
            for (int i = 0; i <= (ssids.size() - 1); i++) {
                if (!ssids.get(i).matches(".*\\w.*")) {
                    ssids.remove(i);
                    i--;
                }
            }

            // The HashSet drops duplicates but loses order, so the sort below alone sets the final
            // order.
            HashSet<String> hs = new HashSet<String>();
            hs.addAll(ssids);
            ssids.clear();
            ssids.addAll(hs);

            Collections.sort(ssids, String.CASE_INSENSITIVE_ORDER);
        }

        return ssids;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_settings);

        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.activity_title_wifisetting);
        }
        applyTheme();

        wifiSwitch = findViewById(R.id.wifi_switch);
        connectedText = findViewById(R.id.tv_connected_wifi);
        networkGroup = findViewById(R.id.predefinedRadioGroup);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        showConnectedSsid();

        // Whenever the switch state changes, including through setChecked in the polling loop
        // below, the radio is set to match and the label updated.
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    wifiManager.setWifiEnabled(true);
                    wifiSwitch.setText("Wi-Fi ON");
                } else {
                    wifiManager.setWifiEnabled(false);
                    wifiSwitch.setText("Wi-Fi OFF");
                }
            }
        });

        // A Handler made in onCreate runs its tasks on the UI thread, so the runnable can touch
        // views directly.
        final Handler handler = new Handler();
        pollHandler = handler;
        handler.postDelayed(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // Keeps the switch in step with the radio's real state, which may change outside
                // this screen.
                if (wifiManager.isWifiEnabled()) {
                    wifiSwitch.setChecked(true);
                    wifiSwitch.setText("Wi-Fi ON");
                } else {
                    wifiSwitch.setChecked(false);
                    wifiSwitch.setText("Wi-Fi OFF");
                }

                ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                    if (activeNetwork != null) {
                        if (activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                            try {
                                // The extra info holds the quoted SSID, which is stripped here.
                                // Any exception, such as null extra info, leaves currentSsid at
                                // its previous value.
                                currentSsid = activeNetwork.getExtraInfo().substring(1, activeNetwork.getExtraInfo().length() - 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Because currentSsid keeps its last value, the text may still show
                            // the previous network.
                            if (currentSsid != null) {
                                Log.i("WiFi SSID: ", currentSsid);
                                connectedText.setText(String.format("%s \nConnected", currentSsid));
                            }
                        }
                    }
                }

                // Reschedules itself, so the check repeats every 1000 ms after the first one.
                handler.postDelayed(this, 1000);
            }
        }, 1000);

        networkGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                int selectedId = networkGroup.getCheckedRadioButtonId();
                // -1 means no button is checked.
                if (networkGroup.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(getApplicationContext(), "Select Wi-Fi", Toast.LENGTH_SHORT).show();
                } else {
                    // The radio buttons are created without ids; RadioGroup gives each one a
                    // generated id when it is added, which makes this lookup work.
                    RadioButton selectedRadioButton = networkGroup.findViewById(selectedId);
                    String selecteddString = (String) selectedRadioButton.getText();
                    Log.i("SSID: ", selecteddString);

                    connectTo(selecteddString);
                }
            }
        });

        // Any exception while filling the list is printed, and the rest of the screen still opens.
        try {
            populateList();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled; only home navigates back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

}
