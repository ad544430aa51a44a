/*
 * Shows a grid of peripheral settings that a user can tick as allowed, and keeps that selection in
 * step with a remote Firebase node. onCreate builds the grid and loads the stored flags into
 * selectedSettings through loadSelectedSettings. It then registers a listener that writes remote
 * changes into the same boolean settings and reloads the grid. Taps toggle entries in
 * selectedSettings. Save writes a true or false flag for every entry of settingNames, pushes the
 * result through HomeActivity.sendPeripheralSettings and closes the screen. The display labels in
 * settingNames are also the setting keys, so renaming a label changes which stored flag it reads
 * and writes.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;

import app.adapter.CheckableListAdapter;
import app.settings.DeviceUtil;
import app.settings.PrefsStore;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;

public class AllowedSettingsActivity extends AppCompatActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	String logTag = "AllowedSettings";

	GridView gridView;
	CheckBox checkBox;
	AppCompatButton saveButton;
	AppCompatButton cancelButton;
	ActionBar actionBar;
	ThemeManager themeManager;
    CheckableListAdapter adapter;
	/** The remote node and listener that listenForSettingChanges adds; removed in onDestroy. */
	DatabaseReference settingsReference;
	ChildEventListener settingsListener;
	/**
	 * Holds the labels of the currently ticked entries; saveSelection matches them
	 * case-insensitively against settingNames, so only membership matters, not order.
	 */
	ArrayList<String> selectedSettings = new ArrayList<>();

    /**
     * settingNames and settingIcons are parallel arrays indexed by grid position, so both must
     * keep the same length and order as the rows the adapter shows.
     */
    String[] settingNames = {
			"Bluetooth Setting", "Mobile Data Setting", "Wifi Setting", "Bluetooth Manager"};
	Integer[] settingIcons = {R.drawable.blue_icon1, R.drawable.mobile_data_icon,
			R.drawable.wifi_icon, R.drawable.blue_icon};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// DeviceUtil.themeResId is a static field; the colour switch below may reassign it, and
		// that new value is what later setTheme calls read.
		setTheme(DeviceUtil.themeResId);
		setContentView(R.layout.activity_allowed_settings);
		actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
		themeManager = new ThemeManager(AllowedSettingsActivity.this);
		ThemeManager.styleWindow(AllowedSettingsActivity.this.getWindow(),actionBar);
		setTitle(R.string.activity_title_periheralsetting);
		// With "screen_timeout" unset or false, the default, the screen is kept on for as long as
		// this window is showing.
		if (!DeviceUtil.getBooleanSetting(getApplicationContext(),
				"screen_timeout", false)) {
			Log.i(logTag, "Screen Timeout");
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		adapter = new CheckableListAdapter(AllowedSettingsActivity.this, settingNames, settingIcons);
		gridView = findViewById(R.id.list);
		saveButton = findViewById(R.id.buttonSave);
		cancelButton = findViewById(R.id.buttonCancel);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		gridView.setOnItemClickListener(this);

		// loadSelectedSettings needs gridView already found, because it attaches the adapter; the
		// remote listener is registered afterwards so that its reloads build on the initial stored
		// state.
		loadSelectedSettings();
		listenForSettingChanges();
		// Apply the theme and save-button background of the stored primary colour
		if (DeviceUtil.getIntSetting(this,
				"strPrimaryColor", 0) != 0) {
			switch (DeviceUtil.getIntSetting(getApplicationContext(),
					"strPrimaryColor", 0)) {
                case 0xFFE51C23:
                    DeviceUtil.themeResId = R.style.AppTheme_Red;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_red_bg_2));
                    break;
                case 0xFFE91E63:
                    DeviceUtil.themeResId = R.style.AppTheme_DarkPink;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_darkpink_bg_3));
                    break;
                case 0xFFFDCBCB:
                    DeviceUtil.themeResId = R.style.AppTheme_LightPink;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_light_pink_bg_18));
                    break;
                case 0xFF00BCD4:
                    DeviceUtil.themeResId = R.style.AppTheme_Cyan;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_cyan_bg_8));
                    break;
                case 0xFF9E9E9E:
                    DeviceUtil.themeResId = R.style.AppTheme_Gray;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_gray_bg_16));
                    break;
                case 0xFF607D8B:
                    DeviceUtil.themeResId = R.style.AppTheme_BlueGrey;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_blue_gray_bg_17));
                    break;
                case 0xFFFFEB3B:
                    DeviceUtil.themeResId = R.style.AppTheme_Yellow;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_yellow_bg_12));
                    break;
                case 0xFF259B24:
                    DeviceUtil.themeResId = R.style.AppTheme_Green;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_green_bg_10));
                    break;
                case 0xFF5677FC:
                    DeviceUtil.themeResId = R.style.AppTheme_Blue;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_blue_bg_6));
                    break;
                case 0xFF03A9F4:
                    DeviceUtil.themeResId = R.style.AppTheme_SkyBlue;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_skyblue_bg_7));
                    break;
                case 0xFF009688:
                    DeviceUtil.themeResId = R.style.AppTheme_Teal;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app__theme_teal_bg_9));
                    break;
                case 0xFF8BC34A:
                    DeviceUtil.themeResId = R.style.AppTheme_LightGreen;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_light_green_bg_11));
                    break;
                case 0xFF673AB7:
                    DeviceUtil.themeResId = R.style.AppTheme_Indigo;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_indigo_bg_5));
                    break;
                case 0xFFFF5722:
                    DeviceUtil.themeResId = R.style.AppTheme_Orange;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_orange_bg_14));
                    break;
                case 0xFF9C27B0:
                    DeviceUtil.themeResId = R.style.AppTheme_Violet;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_violet_bg_4));
                    break;
                case 0xFFFF9800:
                    DeviceUtil.themeResId = R.style.AppTheme_LightOrange;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_light_orange_13));
                    break;
                case 0xFF795548:
                    DeviceUtil.themeResId = R.style.AppTheme_Brown;
                    saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_brown_bg_15));
                    break;
				// Color.BLACK is a compile-time int constant, so it can serve as a case label next
				// to the literal ARGB values.
				case Color.BLACK:
					DeviceUtil.themeResId = R.style.AppTheme_Black;
					saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_black_bg_19));
					break;
				case 0xFFCDDC39:
					DeviceUtil.themeResId = R.style.AppTheme_Lime;
					saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_lime_bg_20));
					break;
				case 0xFF990D00:
					DeviceUtil.themeResId = R.style.AppTheme;
					saveButton.setBackground(getResources().getDrawable(R.drawable.app_theme_bg_1));
					break;
                // An unmatched stored colour falls back to AppTheme and writes a fixed value to
                // "strPrimaryDarkColor"; the save button keeps whatever background the layout gave
                // it.
                default:
					DeviceUtil.themeResId = R.style.AppTheme;
					DeviceUtil.putIntSettingApply(getApplicationContext(), "strPrimaryDarkColor", 0xFFC56619);
			}
		} else {
			// Only this branch restyles the cancel button; when a colour is stored, the cancel
			// button keeps its layout background.
			saveButton.setBackgroundDrawable(getDrawable(R.drawable.button_bg));
			cancelButton.setBackgroundDrawable(getDrawable(R.drawable.cancel_bg));
		}

	}

	/**
	 * Reads the tick state from the tapped row's own CheckBox rather than from the adapter, then
	 * flips it. The row's label, taken as settingNames[position], is added to or removed from
	 * selectedSettings, and the icon's circle background is swapped to match.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The checkBox field is overwritten on every tap and ends up pointing at the last row
		// touched.
		checkBox = view.findViewById(R.id.checked);
		ImageView image = view.findViewById(R.id.img);
        if (!checkBox.isChecked()) {
            checkBox.setChecked(true);
            selectedSettings.add(settingNames[position]);
            image.setBackgroundDrawable(getDrawable(R.drawable.circle_shape_bg_peripheral_select));
        } else {
            checkBox.setChecked(false);
            selectedSettings.remove(settingNames[position]);
            image.setBackgroundDrawable(getDrawable(R.drawable.circle_shape_bg_peripheral));
        }
    }

	@Override
	public void onClick(View v) {
        // Compares the clicked view by reference with the two button fields.
        if (v == saveButton) {
            saveSelection();
        } else if (v == cancelButton) {
            finish();
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		settingsReference.removeEventListener(settingsListener);
	}

	/**
	 * Every label gets a flag written on each save, not just the ones that changed. For example,
	 * if selectedSettings is ["Wifi Setting"], "Wifi Setting" is stored true and the other three
	 * labels are stored false. Any exception is only printed, so the list is then left uncleared
	 * and the activity stays open.
	 */
	private void saveSelection() {
		try {
			for (int i = 0; i < settingNames.length; i++) {
				// This is a linear search of selectedSettings for settingNames[i]; the break stops
				// at the first case-insensitive match.
				boolean itemStillChecked = false;
				for (int j = 0; j < selectedSettings.size(); j++) {
					if (settingNames[i].equalsIgnoreCase(selectedSettings.get(j))) {
						itemStillChecked = true;
						break;
					}
				}
				if (!itemStillChecked) {
					DeviceUtil.putBooleanSetting(getApplicationContext(),
							settingNames[i], false);
				}
				if (itemStillChecked) {
					DeviceUtil.putBooleanSetting(getApplicationContext(),
							settingNames[i], true);
				}
			}
			// The list is emptied before the settings are sent and the activity finishes, so no
			// selection carries over.
			selectedSettings.clear();
			HomeActivity.sendPeripheralSettings(AllowedSettingsActivity.this);
			AllowedSettingsActivity.this.finish();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 *
	 * @param enabled - TRUE : ON WiFi and FALSE : OFF Wifi
	 */
	public static void setWifiEnabled(boolean enabled, Context context) {
		// Goes through the application context's WifiManager and does nothing if that service is
		// null; the boolean result of setWifiEnabled is ignored.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			wifiManager.setWifiEnabled(enabled);
		}
	}

	/**
	 * The node path is the stored "activation_code" setting, then the device token, then
	 * "peripheral_settings". The listener is kept until the screen is destroyed. Only changed
	 * children are handled, and added, removed, moved and cancelled events are ignored.
	 */
	public void listenForSettingChanges() {
		String deviceID = DeviceUtil.getDeviceToken(getApplicationContext());
		DatabaseReference dbReference = FirebaseDatabase.getInstance().getReference(DeviceUtil.getSettingString(getApplicationContext(), "activation_code", ""))
				.child(deviceID).child("peripheral_settings");
		settingsReference = dbReference;
		settingsListener = dbReference.addChildEventListener(new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
			}

			@Override
			public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
				boolean isChecked;
				// Each remote key maps onto one local label: "wifiSettings" to "Wifi Setting",
				// "bluetoothSettings" to "Bluetooth Setting" and "mobileDataSettings" to "Mobile
				// Data Setting". The Boolean value is unboxed into isChecked before it is stored.
				String key = dataSnapshot.getKey();
				Log.e("Key is", key);
				if (key.equalsIgnoreCase("wifiSettings")) {
					isChecked = dataSnapshot.getValue(Boolean.class);
					DeviceUtil.putBooleanSetting(getApplicationContext(), "Wifi Setting", isChecked);
					loadSelectedSettings();
				} else if (key.equalsIgnoreCase("bluetoothSettings")) {
					isChecked = dataSnapshot.getValue(Boolean.class);
					DeviceUtil.putBooleanSetting(getApplicationContext(), "Bluetooth Setting", isChecked);
					loadSelectedSettings();
				} else if (key.equalsIgnoreCase("mobileDataSettings")) {
					isChecked = dataSnapshot.getValue(Boolean.class);
					DeviceUtil.putBooleanSetting(getApplicationContext(), "Mobile Data Setting", isChecked);
					loadSelectedSettings();
				} else if (key.equalsIgnoreCase("wifiStatus")) {
					// The status text is stored in PrefsStore first. It is then compared
					// case-insensitively with the three preference summary strings: always-on and
					// always-off switch Wi-Fi and reload the grid, and don't-care only keeps the
					// stored text.
					String wifiStatus = dataSnapshot.getValue(String.class);
					PrefsStore.getInstance(getApplicationContext()).setWifiStatus(wifiStatus);
					if (wifiStatus.equalsIgnoreCase(getApplicationContext().getString(R.string.pref_summary_always_on))) {
						setWifiEnabled(true, getApplicationContext());
						loadSelectedSettings();
					} else if (wifiStatus.equalsIgnoreCase(getApplicationContext().getString(R.string.pref_summary_always_off))) {
						setWifiEnabled(false, getApplicationContext());
						loadSelectedSettings();
					} else if (wifiStatus.equalsIgnoreCase(getApplicationContext().getString(R.string.pref_summary_dont_care))) {
					}
				} else if (key.equalsIgnoreCase("bluetoothStatus")) {
					// Bluetooth is only switched when its current state differs from the requested
					// one. The status is stored and the grid reloaded before that switch happens.
					// Anything thrown, including from getDefaultAdapter returning null on hardware
					// without Bluetooth, is caught and printed.
					String bluetoothStatus = dataSnapshot.getValue(String.class);
					try {
						BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						boolean isEnable = mBluetoothAdapter.isEnabled();
						PrefsStore.getInstance(getApplicationContext()).setBluetoothStatus(bluetoothStatus);
						loadSelectedSettings();
						if (bluetoothStatus.equalsIgnoreCase(getApplicationContext().getString(R.string.pref_summary_always_on))) {
							if (!isEnable) {
								mBluetoothAdapter.enable();
							}
						} else if (bluetoothStatus.equalsIgnoreCase(getApplicationContext().getString(R.string.pref_summary_always_off))) {
							if (isEnable) {
								mBluetoothAdapter.disable();
							}
						} else if (bluetoothStatus.equalsIgnoreCase(getApplicationContext().getString(R.string.pref_summary_dont_care))) {

						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// The broadcast goes out after every changed child, even for keys not handled
				// above, so receivers of "refresh_ui_after_add_remove" can refresh their views.
				Intent iRefreshSettings = new Intent();
				iRefreshSettings.setAction("refresh_ui_after_add_remove");
				getApplicationContext().sendBroadcast(iRefreshSettings);
			}
			@Override
			public void onChildRemoved(DataSnapshot dataSnapshot) {
			}
			@Override
			public void onChildMoved(DataSnapshot snapshot, String previousChildName) {

			}
			@Override
			public void onCancelled(DatabaseError databaseError) {
			}
		});
	}

	/**
	 * Reads each label's stored flag, defaulting to false, and puts the true ones in
	 * selectedSettings, emptied first so a reload lists no label twice. It then sets the same
	 * adapter on the grid again so that its rows are rebuilt.
	 */
	public void loadSelectedSettings() {
		selectedSettings.clear();
		for (int i = 0; i < settingNames.length; i++) {
			boolean itemStillChecked = DeviceUtil.getBooleanSetting(getApplicationContext(),
					settingNames[i], false);
			if (itemStillChecked) {
				selectedSettings.add(settingNames[i]);
			}
		}
		gridView.setAdapter(adapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow behaves like Back; every menu item is reported as handled by returning
		// true.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return true;
	}
}
