/*
 * Shows a list of four settings entries and opens a matching screen when one is tapped. onCreate
 * sets the layout, the actionBar and the theme. It then counts how many labels are switched on as
 * boolean settings in DeviceUtil and logs it, then hands the labels and icons to
 * CheckableListAdapter, which ticks the switched-on ones. Taps are routed by comparing the tapped label's text, so the labels array
 * and the click branches must stay in step.
 */
package net.pelvoza.allowedsettings;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.adapter.CheckableListAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.bluetoothmanager.BluetoothManagerActivity;
import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;

import app.settings.DeviceUtil;

public class PeripheralSettingsActivity extends AppCompatActivity {

    ActionBar actionBar;
    ThemeManager themeManager;

    ListView listView;
    /**
     * Number of labels whose stored setting is true. For example, Wi-Fi and Bluetooth enabled
     * gives 2. It is only logged.
     */
    int enabledCount = 0;
    /**
     * Each label is both the preference key read from DeviceUtil and the text matched in
     * onItemClick. Entry i pairs with imgid[i], so both arrays must keep the same length and
     * order.
     */
    String[] labels = {"Bluetooth Setting", "Mobile Data Setting" , "Wifi Setting" , "Bluetooth Manager"};
    Integer[] imgid = {
            R.drawable.blue_icon1,
            R.drawable.mobile_data_icon,
            R.drawable.wifi_icon,
            R.drawable.blue_icon
    };
    String TAG = "Allowed Setting At Home";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(DeviceUtil.themeResId);
        setContentView(R.layout.activity_allowed_at_home_settings);

        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.activity_title_periheralsetting);
        }

        themeManager = new ThemeManager(getApplicationContext());
        ThemeManager.styleWindow(getWindow(), actionBar);

        // Settings that were never stored read as false through the default, so they are not
        // counted.
        for (int i=0; i<labels.length;i++){
            if (DeviceUtil.getBooleanSetting(getApplicationContext(),labels[i],false)){
                enabledCount++;
            }
            Log.i(TAG, enabledCount + "Counter");
        }
        Log.i(TAG, labels.length + "web length" + imgid.length + "Image length");
        Log.i(TAG, DeviceUtil.getBooleanSetting(getApplicationContext(),"Wifi Setting",false) + "wifi");
        Log.i(TAG, DeviceUtil.getBooleanSetting(getApplicationContext(),"Bluetooth Setting",false) +"Bluetooth");
        Log.i(TAG, DeviceUtil.getBooleanSetting(getApplicationContext(),"Mobile Data Setting",false) + "Mobile");


        CheckableListAdapter adapter = new CheckableListAdapter(this, labels, imgid);
        listView = findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> view, View view1, int position, long id) {

                Log.i("onItemClick: ", "You Clicked at " + labels[+position]);
                Intent intent;
                // Matching ignores case, so the label text must still equal one of these four
                // strings apart from letter case.
                if (labels[+position].equalsIgnoreCase("Wifi Setting")) {
                    // Opens the system Wi-Fi picker by its action string; the extras go to that
                    // system screen.
                    intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                    intent.putExtra("only_access_points", true);
                    intent.putExtra("extra_prefs_show_button_bar", true);
                    intent.putExtra("wifi_enable_next_on_connect", true);
                } else if (labels[+position].equalsIgnoreCase("Bluetooth Setting")) {
                    // Opens system Bluetooth settings in a new task.
                    intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                    intent.putExtra("only_access_points", true);
                    intent.putExtra("extra_prefs_show_button_bar", true);
                } else if (labels[+position].equalsIgnoreCase("Mobile Data Setting")){
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Despite the label, this opens the data roaming settings screen.
                    intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
                }else if (labels[+position].equalsIgnoreCase("Bluetooth Manager")){
                    // An explicit intent to the in-app BluetoothManagerActivity.
                    intent = new Intent(getApplicationContext(), BluetoothManagerActivity.class);
                }

                else {
                    // An unmatched label shows a toast and returns, so startActivity runs only
                    // when an intent was assigned.
                    Toast.makeText(getApplicationContext(), "You Clicked at Worng choice", Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(intent);

            }
        });
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, but only the home item triggers back navigation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
