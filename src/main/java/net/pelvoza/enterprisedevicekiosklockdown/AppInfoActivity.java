/*
 * Shows device and licence details in a preference screen. The activity applies the theme, opens
 * KioskDatabase into the static infoHelper and stores itself in the static appContext. It then
 * swaps AboutFragment in as the whole content view. The fragment fills its preference summaries
 * from DeviceUtil.getDeviceDetails and from stored settings. Its click handler checks the network
 * through appContext, so the activity's onCreate must have run before that handler is used.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.DeviceDetails;

public class AppInfoActivity extends AppCompatActivity {

	private static String logTag = "AppInfo";
	/**
	 * Set in onCreate to the activity itself and read by AboutFragment for its network check.
	 */
	static Context appContext;
	private static SharedPreferences prefs;
	protected static KioskDatabase infoHelper;
	ActionBar actionBar;
	ThemeManager themeManager;

	/**
	 * Declared as a public static nested class so the framework can recreate the fragment without
	 * an outer activity instance.
	 */
	public static class AboutFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener,Preference.OnPreferenceChangeListener{

		Preference imeiPref, ipPref, macPref, devicePref,activationCodePref,companyPref,distributePref;
		PreferenceScreen prefScreen;

		/**
		 * Both buttons only dismiss the dialog, and cancelling by tapping outside is allowed; no
		 * other code runs from this dialog.
		 */
		public void showConfirmDialog( String title, String message) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setCancelable(true);
			builder.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.app_about_info);
			prefs = getPreferenceManager().getSharedPreferences();
			DeviceDetails deviceDetails = DeviceUtil.getDeviceDetails(getActivity());
 
			companyPref = findPreference(getString(R.string.pref_key_gokiosk_company_name));
			companyPref.setSummary("App Version : " + deviceDetails.getAppVersionName() + ", " + deviceDetails.getAppVersionCode());

			imeiPref = findPreference(getString(R.string.pref_key_imei));
			// A literal string of X characters is treated as "not available" for the IMEI here and
			// for the MAC below; any other value is shown as it is.
			if (deviceDetails.getImeiId().equalsIgnoreCase(
					"XXXXXXXXXXXXXXX")) {
				imeiPref.setSummary("IMEI is not available");
			} else {
				imeiPref.setSummary(deviceDetails.getImeiId());
			}

			prefScreen = (PreferenceScreen) findPreference(getString(R.string.pref_key_gokiosk_pref_screen));
			for (int i = 0; i < prefScreen.getPreferenceCount(); i++) {
				prefScreen.getPreference(i).setOnPreferenceClickListener(this);
				prefScreen.getPreference(i).setOnPreferenceChangeListener(this);
			}

			macPref = findPreference(getString(R.string.pref_key_wifi_mac));
			if (deviceDetails.getMacId().equalsIgnoreCase(
					"XXXXXXXXXXXX")) {
				macPref.setSummary("WIFI MAC is not available");
			} else {
				macPref.setSummary(deviceDetails.getMacId());
			}

			ipPref = findPreference(getString(R.string.pref_key_ip_address));
			ipPref.setSummary(deviceDetails.getIp());

			devicePref = findPreference(getString(R.string.pref_key_device_details));
			// Capitalises the first letter of the brand, so "acme" with model "Z1" becomes "Acme
			// Z1"; substring(0,1) needs a brand of at least one character.
			String strDevice = deviceDetails.getMobileBrand().substring(0,1).toUpperCase() + deviceDetails.getMobileBrand().substring(1)+" "+ deviceDetails.getMobileModel();
			devicePref.setTitle(strDevice);
			devicePref.setSummary("Os Version: " + deviceDetails.getMobileOsVersion());

			distributePref = findPreference(getString(R.string.pref_key_distribute));
			// Distribution type 1 shows the "order_id" setting as an order code, and 2 shows
			// "activation_code" as an activation code. In both cases an empty value disables the
			// preference, and any other type leaves the activation-code preference untouched.
			int distributedWay = DeviceUtil.getDistributionType(getActivity());
			if (distributedWay == 1) {
				distributePref.setSummary(getString(R.string.pref_distributed_google_play_store));
				activationCodePref = findPreference(getString(R.string.pref_key_activation_code));
				activationCodePref.setTitle(getString(R.string.pref_order_code));
				activationCodePref.setSummary(DeviceUtil.getSettingString(getActivity(), "order_id","").toString());
				if (TextUtils.isEmpty(DeviceUtil.getSettingString(getActivity(), "order_id","").toString())) {
					activationCodePref.setEnabled(false);
				}
			}else if(distributedWay == 2){
				distributePref.setSummary(getString(R.string.pref_distributed_gokiosk_website));
				activationCodePref = findPreference(getString(R.string.pref_key_activation_code));
				activationCodePref.setTitle(getString(R.string.pref_activation_code));
				activationCodePref.setSummary(DeviceUtil.getSettingString(getActivity(), "activation_code","").toString());
				if (TextUtils.isEmpty(DeviceUtil.getSettingString(getActivity(), "activation_code","").toString())) {
					activationCodePref.setEnabled(false);
				}
			}else {
				distributePref.setSummary(getString(R.string.pref_distributed_eclipse));
			}
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Reacts only to the activation-code preference key: offline it shows a toast, online
			// it asks for deactivation confirmation. It returns true in every case.
			if (preference.getKey().equals(
					getString(R.string.pref_key_gokiosk_activation_code))) {
				if (!DeviceUtil.isNetworkConnected(appContext)) {
					Toast.makeText(getActivity(),R.string.toast_nointernet_connection, Toast.LENGTH_LONG).show();
					return true;
				}else{
					String title = getString(R.string.title_of_deactivate_device_dialog);
					showConfirmDialog(title, "Are you sure? You want to deactivate the device.\n\n"
							+ "Please confirm, if you would like to de-activate the license?");
				}
			}
			return true;
		}

		@Override
		public void onResume() {
			super.onResume();
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object object) {
			// A Boolean for the device-admin key is written and applied, then a toast shows it.
			// Every other change is accepted without being stored, since the method always returns
			// true.
			SharedPreferences.Editor editor = prefs.edit();
			if (object instanceof Boolean) {
				if (preference.getKey().equals(getString(R.string.pref_key_deviceadmin))) {
					Boolean deviceAdminSetting = (Boolean) object;
					editor.putBoolean(getString(R.string.pref_key_deviceadmin), deviceAdminSetting);
					editor.apply();
					Toast.makeText(getActivity(), "Device admin clicked ["+ deviceAdminSetting+"]", Toast.LENGTH_SHORT).show();
					return true;
				}
			} else {
				if (preference.getKey().equals(getString(R.string.pref_key_orientation))) {
				}
			}
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(DeviceUtil.themeResId);
		actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
		themeManager = new ThemeManager(AppInfoActivity.this);
		ThemeManager.styleWindow(AppInfoActivity.this.getWindow(),actionBar);
		// The database is opened with the application context and kept in a static field shared by
		// the class.
		infoHelper = new KioskDatabase(this.getApplicationContext());
		infoHelper.open();

		if (!DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false)) {
				Log.i(logTag, "Screen Timeout");
				getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Must be assigned before the fragment is attached, because the fragment reads it.
		appContext = AppInfoActivity.this;
		// No layout is set for the activity; replacing android.R.id.content makes the fragment the
		// entire screen.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new AboutFragment()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the theme and window styling on each resume, so a change to the static
		// DeviceUtil.themeResId made elsewhere shows when returning here.
		setTheme(DeviceUtil.themeResId);
		themeManager = new ThemeManager(AppInfoActivity.this);
		ThemeManager.styleWindow(AppInfoActivity.this.getWindow(),actionBar);
	}
}
