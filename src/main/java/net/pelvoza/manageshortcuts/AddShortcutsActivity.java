/*
 * Edits one stored shortcut record (name, package, icon path, intent action, category, URI, class,
 * extras, flags, password and three switches) and saves it into the item list kept under
 * "manageArray", with a second list under "manageArray_hideIcon". onCreate reads the launch extras
 * into mode and position, prefills the form from the stored item at that position, and wires the
 * pickers, the settings dialog and the buttons. In add mode the action can only come from the
 * settings dialog, which records selectedSettingIndex; saveShortcut later checks the action still
 * matches that entry. The three checkboxes write preferences keyed by their prefix plus the
 * current action text, and saveShortcut reads the same keys back, so the action must be set before
 * the boxes are toggled.
 */
package net.pelvoza.manageshortcuts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.DeviceUtil;
import androidx.core.graphics.drawable.DrawableCompat;
import db.ShortcutItem;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;
import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;

import java.io.File;
import java.util.ArrayList;

public class AddShortcutsActivity extends AppCompatActivity
{
	/**
	 * Index into settingActions of the last setting chosen in the dialog; saveShortcut compares
	 * the action field against it in add mode. It is static, so it survives between instances and
	 * starts at 0 when nothing has been picked.
	 */
	public static int selectedSettingIndex;
	EditText iconField;
	AutoCompleteTextView actionField;
	MultiAutoCompleteTextView categoryField;
	EditText nameField;
	EditText packageField;
	EditText uriField;
	EditText classNameField;
	EditText extrasField;
	MultiAutoCompleteTextView flagsField;
	EditText passwordField;
	Button addSettingButton;
	Button addButton;
	Button testButton;
	Button saveButton;
	Button cancelButton;
	Button deleteButton;
	CheckBox restartOnRelaunchBox;
	CheckBox launchAtStartupBox;
	CheckBox hideIconBox;
	Context context;
	RadioGroup radioGroup;
	ActionBar actionBar;
	ThemeManager themeHelper;
	/**
	 * Parallel to settingActions: both hold 34 entries and the same index names the same setting,
	 * so a row click copies settingNames[i] and settingActions[i] together. Adding or removing a
	 * setting means editing both arrays at the same position.
	 */
	String settingNames[] = {"Accessibility Settings", "Add Account Settings", "Airplane Mode Settings", "APN Settings",
			"Application Details Settings", "Application Development Settings", "Application Settings", "Bluetooth Settings",
			"Data Roaming Settings", "Date Settings", "Device Info Settings", "Display Settings",
			"Keyboard Settings", "Advanced Keyboard Settings", "Internal Storage Settings", "Locale Settings",
			"Location Source Settings", "Manage All Applications", "Manage Application Settings", "Memory Card Settings",
			"Network Operator Settings", "NFC Sharing Settings", "NFC Settings", "Privacy Settings",
			"Quick Launch Settings", "Search Settings", "Security Settings", "Settings",
			"Sound Settings", "Sync Settings", "Dictionary Settings", "WiFi IP Settings",
			"WiFi Settings", "Wireless Settings"};
	/**
	 * Entry 25 ("Search Settings") comes from SearchManager rather than Settings; every other
	 * entry is a Settings action constant.
	 */
	String settingActions[] = {Settings.ACTION_ACCESSIBILITY_SETTINGS, Settings.ACTION_ADD_ACCOUNT,
			Settings.ACTION_AIRPLANE_MODE_SETTINGS, Settings.ACTION_APN_SETTINGS,
			Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS,
			Settings.ACTION_APPLICATION_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS,
			Settings.ACTION_DATA_ROAMING_SETTINGS, Settings.ACTION_DATE_SETTINGS,
			Settings.ACTION_DEVICE_INFO_SETTINGS, Settings.ACTION_DISPLAY_SETTINGS,
			Settings.ACTION_INPUT_METHOD_SETTINGS, Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS,
			Settings.ACTION_INTERNAL_STORAGE_SETTINGS, Settings.ACTION_LOCALE_SETTINGS,
			Settings.ACTION_LOCATION_SOURCE_SETTINGS, Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS,
			Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, Settings.ACTION_MEMORY_CARD_SETTINGS,
			Settings.ACTION_NETWORK_OPERATOR_SETTINGS, Settings.ACTION_NFCSHARING_SETTINGS,
			Settings.ACTION_NFC_SETTINGS, Settings.ACTION_PRIVACY_SETTINGS,
			Settings.ACTION_QUICK_LAUNCH_SETTINGS, SearchManager.INTENT_ACTION_SEARCH_SETTINGS,
			Settings.ACTION_SECURITY_SETTINGS, Settings.ACTION_SETTINGS,
			Settings.ACTION_SOUND_SETTINGS, Settings.ACTION_SYNC_SETTINGS,
			Settings.ACTION_USER_DICTIONARY_SETTINGS, Settings.ACTION_WIFI_IP_SETTINGS,
			Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_WIRELESS_SETTINGS
	};

	/**
	 * Lists settingNames in the dialog and decides, on each row click, whether that setting may
	 * fill the form; an accepted pick closes the dialog.
	 */
	public class SettingsListAdapter extends ArrayAdapter<String> {
		/**
		 * Not a row position: it is reloaded on every click from "manageshortcut_pos", which the
		 * save and delete code set to the stored list size, so 0 means no shortcuts are stored
		 * yet.
		 */
		int selectedPosition = 0;
		private final Activity activity;
		/**
		 * Kept so a row click can dismiss the dialog that owns this adapter.
		 */
		Dialog dialog;

		public SettingsListAdapter(Activity activity, Dialog dialog) {
			super(activity, R.layout.shortcut_list_item, settingNames);
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			final View rowView = inflater.inflate(R.layout.shortcut_list_item, parent, false);
			int rowColor;
			final TextView shortcutName;
			shortcutName=rowView.findViewById(R.id.tvlistitem);
			rowColor = (position % 2 == 0 ? Color.parseColor("#F7F7F7") : Color.parseColor("#FFFFFF"));
			shortcutName.setBackgroundColor(rowColor);
			shortcutName.setText(settingNames[position]);
			shortcutName.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Read at click time, so a count written by a save or delete in this session
					// is seen here.
					selectedPosition = DeviceUtil.getIntSetting(activity, "manageshortcut_pos", 0);
					java.util.ArrayList<ShortcutItem> names = DeviceUtil.loadItemList(activity, "manageArray");
					// With no stored shortcuts there is nothing to collide with, so the pick is
					// taken without the duplicate check.
					if (selectedPosition == 0) {
						dialog.dismiss();
						nameField.setText(settingNames[position]);
						actionField.setText(settingActions[position]);
						selectedSettingIndex = position;
					} else {
						if (names != null) {
							boolean alreadyUsed = false;
							try {
								// The match is on the exact, case-sensitive name, e.g. a stored
								// item named "WiFi Settings" blocks row 32. If the check throws,
								// alreadyUsed stays false and the pick goes through.
								alreadyUsed = names.stream().anyMatch(shortcut -> shortcut.getShortcutName().equals(settingNames[position]));
							} catch (Exception e) {
								// a failed check counts as not used
							}
							if (alreadyUsed) {
								// A duplicate leaves the dialog open so another row can be chosen.
								Toast.makeText(activity, "Already use this setting ", Toast.LENGTH_SHORT).show();
							} else {
								// Accepting a pick closes the dialog, fills name and action, and
								// records the index that saveShortcut checks against the action.
								dialog.dismiss();
								nameField.setText(settingNames[position]);
								actionField.setText(settingActions[position]);
								selectedSettingIndex = position;
							}
						} else {
							// A null stored list is treated like an empty one: the pick is
							// accepted.
							dialog.dismiss();
							nameField.setText(settingNames[position]);
							actionField.setText(settingActions[position]);
							selectedSettingIndex = position;
						}
					}
				}
			});
			return rowView;
		}
	}
	/**
	 * The dialog is shown first and then the list inside its content view gets the adapter; the
	 * adapter holds the dialog so a row click can dismiss it. The list view is kept in
	 * shortcutList.
	 */
	public void showSettingsDialog(Activity activity){
		Dialog dialog=new Dialog(activity,R.style.MyDialogStyle1);
		dialog.requestWindowFeature(1);
		dialog.setContentView(R.layout.shortcuts_android_setting_dialog);
		dialog.show();

		SettingsListAdapter adapterview = new SettingsListAdapter(activity, dialog);

		shortcutList = dialog.findViewById(R.id.listShortCuts);
		shortcutList.setAdapter(adapterview);
	}

	/**
	 * Last file path returned by the icon picker, also shown in iconField.
	 */
	String picturePath = "";
	/**
	 * Taken from the "TAG" extra; "ADD" (any case) selects the add flow, and any other value,
	 * including empty, selects the edit flow in saveShortcut.
	 */
	String mode = "";
	String requestedAction = "";
	/**
	 * Index of the stored item being edited, kept as text from the "position" extra; empty means
	 * none was given and nothing is prefilled.
	 */
	String position = "";
	String shortcutName = "";
	/**
	 * Working copy of the stored list used by the edit path of saveShortcut.
	 */
	ArrayList<ShortcutItem> shortcuts = new ArrayList<>();
	ListView shortcutList;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 112) && (resultCode == RESULT_OK) && (data != null)) {
			Uri pickedUri = data.getData();
			String[] projection = {"_data"};
			Cursor pictureCursor = getContentResolver().query(pickedUri, projection, null, null, null);
			pictureCursor.moveToFirst();
			int i = pictureCursor.getColumnIndex(projection[0]);
			this.picturePath = pictureCursor.getString(i);
			pictureCursor.close();
			// The icon field holds a plain file path, which saveShortcut stores as the item's
			// icon.
			this.iconField.setText(this.picturePath);
			Toast.makeText(this.context, "pic path : " + this.picturePath, 0).show();
		}

		// Same lookup as for the icon, but the path goes into the URI field, so the stored URI
		// value is a file path rather than a URI string.
		if ((requestCode == 113) && (resultCode == RESULT_OK) && (data != null)) {
			Uri pickedUri = data.getData();
			String[] projection = {MediaStore.Images.Media.DATA};

		Cursor imageCursor = getContentResolver().query(pickedUri, projection, null, null, null);
            boolean hasRow = imageCursor.moveToFirst();
            int columnIndex = imageCursor.getColumnIndex(projection[0]);
            String imagePath = (hasRow && columnIndex >= 0) ? imageCursor.getString(columnIndex) : null;
            imageCursor.close();
            if (imagePath == null) return;

        // Convert imagePath to Uri
        Uri imageUri = Uri.fromFile(new File(imagePath));

        this.uriField.setText(imagePath);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below, or every view reference would be
		// null.
		setTheme(DeviceUtil.themeResId);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_shortcuts);
		this.context = this;
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
		}
		themeHelper = new ThemeManager(this);
		ThemeManager.styleWindow(getWindow(), actionBar);
		setTitle(R.string.activity_title_manageshortcuts);
		addSettingButton = findViewById(R.id.bAddSettingShortcuts);
		addButton = findViewById(R.id.add_button);
		testButton = findViewById(R.id.bTestShortcut);
		saveButton = findViewById(R.id.btnSave);
		cancelButton = findViewById(R.id.btnCancel);
		deleteButton = findViewById(R.id.btnDelete);
		radioGroup = findViewById(R.id.radioGroup1);
		nameField = findViewById(R.id.etShortcutName);
		packageField = findViewById(R.id.etShortcutPackage);
		uriField = findViewById(R.id.etShortcutUri);
		iconField = findViewById(R.id.etSetIcon);
		extrasField = findViewById(R.id.etShortcutExtras);
		classNameField = findViewById(R.id.etShortcutClass);
		passwordField = findViewById(R.id.etShortcutPassword);
		restartOnRelaunchBox = findViewById(R.id.cbFreshLaunch);
		launchAtStartupBox = findViewById(R.id.cbRunAtStartUp);
		hideIconBox = findViewById(R.id.cbShortcutHideIcon);
		actionField = findViewById(R.id.actShortcutAction);
		categoryField = findViewById(R.id.mctShortcutCategory);
		flagsField = findViewById(R.id.mctShortcutFlags);


		// The text fields are disabled so their values come only from the stored item, the pickers
		// and the settings dialog; the password field and checkboxes stay editable. The icon and
		// URI fields are only made unfocusable, so a tap still opens their pickers.
		this.nameField.setEnabled(false);
		this.iconField.setFocusable(false);
		this.actionField.setEnabled(false);
		this.categoryField.setEnabled(false);
		this.packageField.setEnabled(false);
		this.uriField.setFocusable(false);
		this.classNameField.setEnabled(false);
		this.extrasField.setEnabled(false);
		this.flagsField.setEnabled(false);
		try {
			// Each extra is taken only when it is non-null and non-empty, so an empty extra leaves
			// the field at its "" default. Any exception while reading them is printed and the
			// defaults are kept.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if ((extras.getString("ShortcutName") != null) &&
						(extras.getString("ShortcutName").length() > 0)) {
					this.shortcutName = extras.getString("ShortcutName");
				}

				if ((extras.getString("position") != null) &&
						(extras.getString("position").length() > 0)) {
					this.position = extras.getString("position");
				}

				if ((extras.getString("getAction") != null) &&
						(extras.getString("getAction").length() > 0)) {
					this.requestedAction = extras.getString("getAction");
				}

				if ((extras.getString("TAG") != null) &&
						(extras.getString("TAG").length() > 0)) {
					this.mode = extras.getString("TAG");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The add button is always hidden here.
		this.addButton.setVisibility(View.GONE);

		// Prefill runs only when a stored list exists and a position was passed; position "2", for
		// example, fills every field from the third stored item. It runs before the checkbox
		// listeners are attached, so setting the boxes here writes no preferences.
		java.util.ArrayList<ShortcutItem> names = DeviceUtil.loadItemList(this, "manageArray");
		if ((names != null) && (!this.position.equalsIgnoreCase(""))) {
			this.nameField.setText(names.get(Integer.parseInt(this.position)).getShortcutName());
			this.iconField.setText(names.get(Integer.parseInt(this.position)).getIcon());
			this.actionField.setText(names.get(Integer.parseInt(this.position)).getAction());
			this.categoryField.setText(names.get(Integer.parseInt(this.position)).getCategory());

			this.packageField.setText(names.get(Integer.parseInt(this.position)).getPackageName());
			this.uriField.setText(names.get(Integer.parseInt(this.position)).getURI());
			this.classNameField.setText(names.get(Integer.parseInt(this.position)).getClassName());
			this.extrasField.setText(names.get(Integer.parseInt(this.position)).getExtras());
			this.flagsField.setText(names.get(Integer.parseInt(this.position)).getFlags());
			this.passwordField.setText(names.get(Integer.parseInt(this.position)).getPassword());
			this.hideIconBox.setChecked(names.get(Integer.parseInt(this.position)).isHideIcon());
			this.restartOnRelaunchBox.setChecked(names.get(Integer.parseInt(this.position)).isRestartOnRelaunch());
			this.launchAtStartupBox.setChecked(names.get(Integer.parseInt(this.position)).isLaunchAtStartup());
		}

		this.uriField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent("android.intent.action.PICK",
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("*/*");
				AddShortcutsActivity.this.startActivityForResult(intent, 113);
			}
		});

		// Choosing a system setting is only possible while adding; in edit mode the action of an
		// existing shortcut is kept and a toast explains why.
		addSettingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mode.equalsIgnoreCase("ADD")) {
					showSettingsDialog(AddShortcutsActivity.this);
				}else{
					Toast.makeText(context, "You can't update add setting shortcut",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Starts an activity built from the action text alone, in a new task; an empty action does
		// nothing. A failure to start it, such as no activity for that action, is caught and
		// reported with a toast.
		this.testButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!AddShortcutsActivity.this.actionField.getText().toString().equals("")) {
					try {
						Intent intent = new Intent(actionField.getText()
								.toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivityForResult(intent, 0);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(AddShortcutsActivity.this.context,
								"Cannot Save Shortcut.\n\nError Message: " + "Activity not found", 0)
								.show();
					}
				}
			}
		});

		// Stored under "hideIcon" followed by the current action text, the same key saveShortcut
		// reads; toggling before an action is set stores under the bare prefix.
		this.hideIconBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				DeviceUtil.putBooleanSetting(AddShortcutsActivity.this, "hideIcon"
						+ AddShortcutsActivity.this.actionField.getText().toString(), isChecked);
			}
		});

		// Same scheme with the "restartOnRelaunch" prefix plus the action text.
		this.restartOnRelaunchBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				DeviceUtil.putBooleanSetting(AddShortcutsActivity.this, "restartOnRelaunch"
						+ AddShortcutsActivity.this.actionField.getText().toString(),
						isChecked);
			}
		});

		// Same scheme with the "launchAtStartup" prefix plus the action text.
		this.launchAtStartupBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				DeviceUtil.putBooleanSetting(AddShortcutsActivity.this, "launchAtStartup"
						+ AddShortcutsActivity.this.actionField.getText().toString(), isChecked);
			}
		});

		this.radioGroup.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group,
										 int checkedId) {
			}
		});

		// Image-only picker under request code 112; its result lands in iconField.
		this.iconField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent("android.intent.action.PICK",
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				AddShortcutsActivity.this.startActivityForResult(intent, 112);
			}
		});

		this.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel discards the form: nothing is saved, the activity just goes back.
				AddShortcutsActivity.this.onBackPressed();
			}
		});

		// Deletes by action rather than by position: every item whose action equals the field
		// text, ignoring case, is removed from the main list and from the "manageArray_hideIcon"
		// list. Each list is saved and its size written to its own position key, which the
		// settings dialog reads as the shortcut count, then the screen closes.
		this.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				java.util.ArrayList<ShortcutItem> names = DeviceUtil.loadItemList(AddShortcutsActivity.this, "manageArray");
				if (names == null) names = new java.util.ArrayList<>();
				for (int i = 0; i < names.size(); i++) {
					if (names.get(i).getAction().equalsIgnoreCase(actionField.getText().toString())) {
						names.remove(i);
						i--;
					}
				}
				DeviceUtil.saveItemList(AddShortcutsActivity.this, "manageArray", names);
				DeviceUtil.putIntSetting(AddShortcutsActivity.this, "manageshortcut_pos", names.size());

				java.util.ArrayList<ShortcutItem> pendings = DeviceUtil.loadItemList(AddShortcutsActivity.this, "manageArray_hideIcon");
				// None is stored while every shortcut has been hidden.
				if (pendings == null) pendings = new java.util.ArrayList<>();
				for (int i = 0; i < pendings.size(); i++) {
					if (pendings.get(i).getAction().equalsIgnoreCase(actionField.getText().toString())) {
						pendings.remove(i);
						i--;
					}
				}
				DeviceUtil.saveItemList(AddShortcutsActivity.this, "manageArray_hideIcon", pendings);
				DeviceUtil.putIntSetting(AddShortcutsActivity.this, "manageshortcuthide_pos", pendings.size());
				AddShortcutsActivity.this.onBackPressed();
			}
		});

		this.saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty password is allowed; a non-empty one made only of spaces is rejected.
				// For example "   " gives the toast, while " a " is saved as typed, without
				// trimming.
				if ((!passwordField.getText().toString().equals(""))
						&& (passwordField.getText().toString().trim().equals(""))) {
					Toast.makeText(getApplicationContext(),
							"Enter valid password", Toast.LENGTH_SHORT).show();
				} else {
					saveShortcut();
				}
			}
		});


		// The save button background is tinted with the stored primary color, or with the fixed
		// color below when the stored value is 0, meaning none was set.
		int color = DeviceUtil.getIntSetting(context, "strPrimaryColor", 0);
		if (color != 0) {
			Drawable bg = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(),R.drawable.save_bg_8));
			DrawableCompat.setTint(bg, color);
			saveButton.setBackgroundDrawable(bg);
		} else {
			Drawable bg = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(),R.drawable.save_bg_8));
			DrawableCompat.setTint(bg, Color.parseColor("#990D00"));
			saveButton.setBackgroundDrawable(bg);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.delete_menu, menu);
		boolean isEdit = getIntent().getStringExtra("TAG").equals("EDIT");
		MenuItem deleteItem = menu.findItem(R.id.deleteMenu);
		if (isEdit) {
			deleteItem.setVisible(true);
		} else {
			deleteItem.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.deleteMenu) {
				java.util.ArrayList<ShortcutItem> names = DeviceUtil.loadItemList(AddShortcutsActivity.this, "manageArray");
				for (int i = 0; i < names.size(); i++) {
					if (names.get(i).getAction().equalsIgnoreCase(actionField.getText().toString())) {
						names.remove(i);
						i--;
					}
				}
				DeviceUtil.saveItemList(AddShortcutsActivity.this, "manageArray", names);
				DeviceUtil.putIntSetting(AddShortcutsActivity.this, "manageshortcut_pos", names.size());

				java.util.ArrayList<ShortcutItem> pendings = DeviceUtil.loadItemList(AddShortcutsActivity.this, "manageArray_hideIcon");
				// None is stored while every shortcut has been hidden.
				if (pendings == null) pendings = new java.util.ArrayList<>();
				for (int i = 0; i < pendings.size(); i++) {
					if (pendings.get(i).getAction().equalsIgnoreCase(actionField.getText().toString())) {
						pendings.remove(i);
						i--;
					}
				}
				DeviceUtil.saveItemList(AddShortcutsActivity.this, "manageArray_hideIcon", pendings);
				DeviceUtil.putIntSetting(AddShortcutsActivity.this, "manageshortcuthide_pos", pendings.size());
				onBackPressed();
		} else if (itemId == android.R.id.home) {
				onBackPressed();
		}
		return true;
	}

	@SuppressLint("NotifyDataSetChanged")
	private void saveShortcut() {
		java.util.ArrayList<ShortcutItem> names;
		java.util.ArrayList<ShortcutItem> pendings;
		// A name is required in both modes.
		if (this.nameField.getText().toString().equals("")) {
			Toast.makeText(this.context, "Shortcut Name cannot be empty!", 0).show();
			return;
		}
		if (mode.equalsIgnoreCase("ADD")) {
			// Makes sure the action came from the settings dialog: if nothing was picked, the
			// field is empty and cannot equal any entry, so the save is refused with a toast.
			if(actionField.getText().toString().equalsIgnoreCase(settingActions[selectedSettingIndex])){
				names = DeviceUtil.loadItemList(AddShortcutsActivity.this, "manageArray");
				if (names != null) {
					// Appends a new item to the stored list. Constructor order is name, package,
					// icon, action, category, URI, class, extras, flags, password, hideIcon,
					// launchAtStartup, restartOnRelaunch, so the last two switches come in a
					// different order than their setters.
					names.add(new ShortcutItem(this.nameField.getText().toString(), this.packageField.getText().toString(),
							this.iconField.getText().toString(), this.actionField.getText().toString(),
							this.categoryField.getText().toString(), this.uriField.getText().toString(),
							this.classNameField.getText().toString(), this.extrasField.getText().toString(),
							this.flagsField.getText().toString(), this.passwordField.getText().toString(),
							DeviceUtil.getBooleanSetting(this, "hideIcon" + this.actionField.getText().toString(), false),
							DeviceUtil.getBooleanSetting(this, "launchAtStartup" + this.actionField.getText().toString(), false),
							DeviceUtil.getBooleanSetting(this, "restartOnRelaunch" + this.actionField.getText().toString(), false)));
					DeviceUtil.saveItemList(AddShortcutsActivity.this, "manageArray", names);
				} else {
					// When nothing is stored yet, the item goes into DeviceUtil.cachedItems and
					// that list is saved as "manageArray", so it becomes the list whose size is
					// recorded next.
					DeviceUtil.cachedItems.add(new ShortcutItem(this.nameField.getText().toString(),
							this.packageField.getText().toString(), this.iconField.getText().toString(),
							this.actionField.getText().toString(),
							this.categoryField.getText().toString(), this.uriField.getText().toString(),
							this.classNameField.getText().toString(), this.extrasField.getText().toString(),
							this.flagsField.getText().toString(), this.passwordField.getText().toString(),
							DeviceUtil.getBooleanSetting(this, "hideIcon" + this.actionField.getText().toString(), false),
							DeviceUtil.getBooleanSetting(this, "launchAtStartup" + this.actionField.getText().toString(), false),
							DeviceUtil.getBooleanSetting(this, "restartOnRelaunch" + this.actionField.getText().toString(), false)));
					DeviceUtil.saveItemList(AddShortcutsActivity.this, "manageArray", DeviceUtil.cachedItems);
					names = DeviceUtil.cachedItems;
				}
				// The list size becomes "manageshortcut_pos", the count the settings dialog checks
				// before its duplicate test; e.g. after the first save it is 1.
				DeviceUtil.putIntSetting(AddShortcutsActivity.this, "manageshortcut_pos", names.size());
				// Only shortcuts whose hideIcon preference is false are also appended to the
				// "manageArray_hideIcon" list, with that list's size stored under its own key.
				if (!DeviceUtil.getBooleanSetting(this, "hideIcon" + this.actionField.getText().toString(), false)) {
					pendings = DeviceUtil.loadItemList(AddShortcutsActivity.this, "manageArray_hideIcon");
					if (pendings != null) {
						pendings.add(new ShortcutItem(this.nameField.getText().toString(),
								this.packageField.getText().toString(), this.iconField.getText().toString(),
								this.actionField.getText().toString(),
								this.categoryField.getText().toString(), this.uriField.getText().toString(),
								this.classNameField.getText().toString(), this.extrasField.getText().toString(),
								this.flagsField.getText().toString(), this.passwordField.getText().toString(),
								DeviceUtil.getBooleanSetting(this, "hideIcon" + this.actionField.getText().toString(), false),
								DeviceUtil.getBooleanSetting(this, "launchAtStartup" + this.actionField.getText().toString(), false),
								DeviceUtil.getBooleanSetting(this, "restartOnRelaunch" + this.actionField.getText().toString(), false)));
						DeviceUtil.saveItemList(AddShortcutsActivity.this, "manageArray_hideIcon", pendings);
						DeviceUtil.putIntSetting(AddShortcutsActivity.this, "manageshortcuthide_pos", pendings.size());
					} else {
						// As with the main list, DeviceUtil.pendingItems stands in when no second
						// list is stored yet, and is saved and counted in its place.
						DeviceUtil.pendingItems.add(new ShortcutItem(this.nameField.getText().toString(),
								this.packageField.getText().toString(), this.iconField.getText().toString(),
								this.actionField.getText().toString(),
								this.categoryField.getText().toString(), this.uriField.getText().toString(),
								this.classNameField.getText().toString(), this.extrasField.getText().toString(),
								this.flagsField.getText().toString(), this.passwordField.getText().toString(),
								DeviceUtil.getBooleanSetting(this, "hideIcon" + this.actionField.getText().toString(), false),
								DeviceUtil.getBooleanSetting(this, "launchAtStartup" + this.actionField.getText().toString(), false),
								DeviceUtil.getBooleanSetting(this, "restartOnRelaunch" + this.actionField.getText().toString(), false)));
						DeviceUtil.saveItemList(AddShortcutsActivity.this, "manageArray_hideIcon", DeviceUtil.pendingItems);
						DeviceUtil.putIntSetting(AddShortcutsActivity.this, "manageshortcuthide_pos", DeviceUtil.pendingItems.size());
					}
				}
				onBackPressed();
			}
			else{
				// the action no longer matches the selected setting
				Toast.makeText(context,
						"Cannot Save Shortcut.\n\nError Message: " + "Activity not found", Toast.LENGTH_SHORT).show();
			}

		} else {
			// Edit path: the stored list is reloaded and the action must still equal that of the
			// item at position, compared ignoring case; otherwise the same toast as in add mode is
			// shown.
			shortcuts = DeviceUtil.loadItemList(this, "manageArray");
			if (actionField.getText().toString().equalsIgnoreCase(shortcuts.get(Integer.parseInt(this.position)).getAction())) {
				// A new item is built from every field and replaces the one at position, so
				// nothing of the old item is kept apart from what the form showed.
				ShortcutItem modifiedItem = new ShortcutItem();
				modifiedItem.setShortcutName(nameField.getText().toString());
				modifiedItem.setPackageName(packageField.getText().toString());
				modifiedItem.setIcon(iconField.getText().toString());
				modifiedItem.setAction(actionField.getText().toString());
				modifiedItem.setCategory(categoryField.getText().toString());
				modifiedItem.setURI(uriField.getText().toString());
				modifiedItem.setClassName(classNameField.getText().toString());
				modifiedItem.setExtras(extrasField.getText().toString());
				modifiedItem.setFlags(flagsField.getText().toString());
				modifiedItem.setPassword(passwordField.getText().toString());
				modifiedItem.setHideIcon(DeviceUtil.getBooleanSetting(this,
						"hideIcon" + actionField.getText().toString(), false));
				modifiedItem.setRestartOnRelaunch(DeviceUtil.getBooleanSetting(this,
						"restartOnRelaunch" + actionField.getText().toString(), false));
				modifiedItem.setLaunchAtStartup(DeviceUtil.getBooleanSetting(this,
						"launchAtStartup" + actionField.getText().toString(), false));
				shortcuts.set(Integer.parseInt(this.position), modifiedItem);
				DeviceUtil.saveItemList(AddShortcutsActivity.this, "manageArray", shortcuts);
				// ManageShortcutsActivity.adapter is static, and this call tells it the stored
				// list changed so its list can redraw.
				ManageShortcutsActivity.adapter.notifyDataSetChanged();
				// The "manageArray_hideIcon" list, which the home shows, follows the hide tick: the
				// item with the same action, ignoring case, is removed when hidden and replaced with
				// the edited one when shown (added if absent); that list and its size under
				// "manageshortcuthide_pos" are saved.
				pendings = DeviceUtil.loadItemList(this, "manageArray_hideIcon");
				if (pendings == null) pendings = new java.util.ArrayList<>();
				int found = -1;
				for (int i = pendings.size() - 1; i >= 0; i--) {
					if (pendings.get(i).getAction().equalsIgnoreCase(actionField.getText().toString())) {
						found = i;
						pendings.remove(i);
					}
				}
				if (!modifiedItem.isHideIcon()) {
					pendings.add(found < 0 ? pendings.size() : found, modifiedItem);
				}
				DeviceUtil.saveItemList(AddShortcutsActivity.this, "manageArray_hideIcon", pendings);
				DeviceUtil.putIntSetting(AddShortcutsActivity.this, "manageshortcuthide_pos", pendings.size());
				onBackPressed();
			} else {
				Toast.makeText(context,
						"Cannot Save Shortcut.\n\nError Message: " + "Activity not found", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
