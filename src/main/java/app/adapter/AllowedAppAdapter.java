package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.pelvoza.enterprisedevicekiosklockdown.AllowedApplicationListActivity;
import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.AppDetails;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.pelvoza.enterprisedevicekiosklockdown.receiver.UpdateAppAfterAllowedRemoved;

public class AllowedAppAdapter extends ArrayAdapter<AppDetails> {
	protected static KioskDatabase database;
	/**
	 * Static, so one dialog is shared by every row and adapter. The close, cancel and delete
	 * listeners dismiss this field rather than the local dialog they were built with, so it must
	 * point at the built dialog before that dialog is shown, as the row's delete button does.
	 */
	private static AlertDialog deleteDialog;
	/**
	 * Set once here and not read anywhere in this class.
	 */
	boolean enabled = true;
	/**
	 * Used for inflation, resources, settings lookups and broadcasts.
	 */
	private Activity activity;
	/**
	 * The same list object passed to super, so removing from it here changes what getCount and
	 * getItem report. Both of those methods guard against null.
	 */
	private List<AppDetails> apps = null;
	private PackageManager packageManager;
	/**
	 * Taken once in the constructor. Used for icons resolved from the item's own component; the
	 * packageManager field serves icons resolved from the database record.
	 */
	private PackageManager pkgManager;
	/**
	 * A separate snapshot of the items as they were at construction; later deletions from apps do
	 * not affect it.
	 */
	List<AppDetails> appsCopy;
	/**
	 * One checked flag per position, filled with false for each initial item and updated by
	 * checkedListener.
	 */
	private ArrayList<Boolean> checkedStates = new ArrayList<>();

	/**
	 * Keeps the caller's list, sizes checkedStates to it (3 items give [false, false, false]),
	 * snapshots it into appsCopy, then replaces and opens the shared static database.
	 */
	public AllowedAppAdapter(Activity activity, int textViewResourceId, List<AppDetails> objects) {
		super(activity, textViewResourceId, objects);
		this.activity = activity;
		this.apps = objects;
		pkgManager = activity.getPackageManager();
		for (int i = 0; i < objects.size(); i++) {
			checkedStates.add(false);
		}

		appsCopy = new ArrayList<>();
		appsCopy.addAll(objects);
		database = new KioskDatabase(activity);
		database.open();
	}

	/**
	 * Reads the backing list directly instead of going through ArrayAdapter; returns null only
	 * when no list was given.
	 */
	@Override
	public AppDetails getItem(int i) {

		if (apps != null) {
			return apps.get(i);
		} else {
			return null;
		}

	}

	@Override
	public int getCount() {

		if (apps != null) {
			return apps.size();
		} else {
			return 0;
		}
	}

	/**
	 * The id is just the position, so after a deletion every later row's id shifts down by one.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Loads the application-level icon rather than an activity icon. Any failure, such as an
	 * uninstalled package, is printed and leaves the image view unchanged.
	 */
	private void setIconFromPackage(String packageName, PackageManager pkgmng, ImageView iconView) {
		try {
			android.graphics.drawable.Drawable d = pkgmng.getApplicationInfo(packageName, 0).loadIcon(pkgmng);
			iconView.setImageDrawable(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds, but does not show, the delete confirmation for one row. The position is captured
	 * when the dialog is built, so the delete acts on whatever item sits at that index when
	 * pressed.
	 */
	private AlertDialog buildDeleteDialog(Activity activity, final int position) {

		final View layout = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.delete_dialog_layout, null);
		AlertDialog.Builder adb = new AlertDialog.Builder(activity, R.style.MyDialogStyle1);
		adb.setView(layout);
		final AlertDialog dialog = adb.create();

		// Asks for the soft keyboard to stay visible while this dialog's window is focused.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		ImageView imgCloseDialog = layout.findViewById(R.id.imgCloseDialog);
		AppCompatButton btnCancel = layout.findViewById(R.id.cancel_action);
		AppCompatButton btnDelete = layout.findViewById(R.id.btnDelete);

		imgCloseDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteDialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteDialog.dismiss();
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Delete path: remove the database row by package and component, drop the item
				// from the list, refresh the rows, toggle the activity's empty view, and then
				// optionally broadcast the removal. Any exception, including an index that is no
				// longer valid, is caught below; the dialog is still dismissed.
				try {
					// Both names are read before the removal, because afterwards the position
					// refers to the next item.
					String packagename = apps.get(position).getPackageName();
					String className = apps.get(position).getComponentName();
					database.deleteApp(packagename, className);
					apps.remove(position);
					notifyDataSetChanged();
					deleteDialog.dismiss();
					// Example: deleting the only remaining item leaves size 0, so the activity's
					// static empty view is shown.
					if (apps.size() == 0) {
						AllowedApplicationListActivity.noDataView.setVisibility(View.VISIBLE);
					} else {
						AllowedApplicationListActivity.noDataView.setVisibility(View.GONE);
					}
					if (packagename != null) {
						// A missing setting reads as 0, so the broadcast goes out only when the
						// value is exactly 1.
						int is_subscribe = DeviceUtil.getIntSetting(activity, "is_subscribe", 0);
						if (is_subscribe == 1) {
							Intent intentDeleteApp = new Intent("net.pelvoza.enterprisedevicekiosklockdown.UPDATE_APP_ALLOWED_REMOVE");
							// Setting the class makes the broadcast explicit, delivered only to
							// UpdateAppAfterAllowedRemoved, with the package and component as
							// extras.
							intentDeleteApp.setClass(activity, UpdateAppAfterAllowedRemoved.class);
							intentDeleteApp.putExtra("PACKAGE", packagename);
							intentDeleteApp.putExtra("COMPONENT", className);
							activity.sendBroadcast(intentDeleteApp);
						}
					}
				} catch (Exception e) {
					deleteDialog.dismiss();
					e.printStackTrace();
				}
			}
		});
		return dialog;
	}

	/**
	 * Takes the position from the button's Integer tag and records the new checked state at that
	 * index of checkedStates.
	 */
	CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			int getPosition = (Integer) arg0.getTag();
			checkedStates.set(getPosition, arg1);
		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every view state set below must be set on each call, or a reused
		// row keeps the previous item's values.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.new_app_list, null);

		}

		final AppDetails o = apps.get(position);
		if (o != null) {
			TextView app_name = v.findViewById(R.id.app_name);
			final TextView app_package = v.findViewById(R.id.app_paackage);
			final ImageView app_icon = v.findViewById(R.id.app_icon);
			final ImageView edit_website = v.findViewById(R.id.edit_website);
			final ImageView iv_up = v.findViewById(R.id.iv_up);
			final ImageView iv_down = v.findViewById(R.id.iv_down);
			final AppCompatButton delete_website = v.findViewById(R.id.delete_website);
			final AppCompatButton buttonSaveApp = v.findViewById(R.id.buttonSaveApp);
			final LinearLayout edit_layout = v.findViewById(R.id.edit_layout);
			// The item's flag records whether its edit panel is expanded, so scrolling a row out
			// and back restores the same panel and arrow state.
			if (o.isFlag()) {
				edit_layout.setVisibility(View.VISIBLE);
				iv_up.setVisibility(View.VISIBLE);
				iv_down.setVisibility(View.GONE);
			} else {
				edit_layout.setVisibility(View.GONE);
				iv_up.setVisibility(View.GONE);
				iv_down.setVisibility(View.VISIBLE);
			}
			final CheckBox checkBoxLaunchAtStartup = v.findViewById(R.id.checkBoxLaunchAtStartup);
			final CheckBox chkSystemApp = v.findViewById(R.id.chkHideAtHomeScreen);
			final EditText editTextChangeAppLabel = v.findViewById(R.id.editTextChangeAppLabel);
			final ImageView appIcon = v.findViewById(R.id.app_icon);
			final LinearLayout layout_drop_down = v.findViewById(R.id.layout_drop_down);
			int systemApp;

			String className = o.getComponentName();
			final String packagename = o.getPackageName();

			// Refreshed on every bind; used later when loading the icon from the stored database
			// record.
			packageManager = activity.getPackageManager();

			// A value of 0 means no setting, and the button gets the default background. Each
			// recognised stored value sets both the global DeviceUtil.themeResId and the matching
			// save-button background. Any other value resets the theme to AppTheme, stores
			// strPrimaryDarkColor, and leaves the button background as it was. Every row bind
			// rewrites the global theme id.
			if (DeviceUtil.getIntSetting(activity, "strPrimaryColor", 0) != 0) {
				switch (DeviceUtil.getIntSetting(activity, "strPrimaryColor", 0)) {
					case -16777216:
						DeviceUtil.themeResId = R.style.AppTheme_Black;
						buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_black_bg_19));
						break;
					case -16738680:
						DeviceUtil.themeResId = R.style.AppTheme_Teal;
						buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app__theme_teal_bg_9));
						break;
					case -16728876:
						DeviceUtil.themeResId = R.style.AppTheme_Cyan;
						buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_cyan_bg_8));
						break;
					case -16537100:
						DeviceUtil.themeResId = R.style.AppTheme_SkyBlue;
						buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_skyblue_bg_7));
						break;
					case -14312668:
						DeviceUtil.themeResId = R.style.AppTheme_Green;
						buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_green_bg_10));
						break;
					case -11110404:
						DeviceUtil.themeResId = R.style.AppTheme_Blue;
						buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_blue_bg_6));
						break;
					case -10453621:
						DeviceUtil.themeResId = R.style.AppTheme_BlueGrey;
						buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_blue_gray_bg_17));
						break;
					case -10011977:
						DeviceUtil.themeResId = R.style.AppTheme_Indigo;
						buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_indigo_bg_5));
						break;
					case -8825528:
						DeviceUtil.themeResId = R.style.AppTheme_Brown;
						buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_brown_bg_15));
						break;
					case -7617718:
						DeviceUtil.themeResId = R.style.AppTheme_LightGreen;
						buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_light_green_bg_11));
						break;
					case -6746880:
						DeviceUtil.themeResId = R.style.AppTheme;
						buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_bg_1));
						break;
					case -6543440:
						DeviceUtil.themeResId = R.style.AppTheme_Violet;
						buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_violet_bg_4));
						break;
					case -6381922:
						DeviceUtil.themeResId = R.style.AppTheme_Gray;
						buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_gray_bg_16));
						break;
					case -3285959:
						DeviceUtil.themeResId = R.style.AppTheme_Lime;
						buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_lime_bg_20));
						break;
					case -1762269:
						DeviceUtil.themeResId = R.style.AppTheme_Red;
						buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_red_bg_2));
						break;
					case -1499549:
						DeviceUtil.themeResId = R.style.AppTheme_DarkPink;
						buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_darkpink_bg_3));
						break;
					case -144437:
						DeviceUtil.themeResId = R.style.AppTheme_LightPink;
						buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_light_pink_bg_18));
						break;
					case -43230:
						DeviceUtil.themeResId = R.style.AppTheme_Orange;
						buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_orange_bg_14));
						break;
					case -26624:
						DeviceUtil.themeResId = R.style.AppTheme_LightOrange;
						buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_light_orange_13));
						break;
					case -5317:
						DeviceUtil.themeResId = R.style.AppTheme_Yellow;
						buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_yellow_bg_12));
						break;
					default:
						DeviceUtil.themeResId = R.style.AppTheme;
						DeviceUtil.putIntSettingApply(activity, "strPrimaryDarkColor", -3840487);
				}
			} else {
				buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_bg_1));
			}
			// Tapping anywhere on the header forwards to whichever arrow is currently visible, so
			// expand and collapse share one code path.
			layout_drop_down.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (iv_down.getVisibility() == View.VISIBLE) {
						iv_down.performClick();
					} else if (iv_up.getVisibility() == View.VISIBLE) {
						iv_up.performClick();
					}
				}
			});
			// Expanding sets the item's flag first, so the state survives view recycling.
			iv_down.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					o.setFlag(true);
					iv_up.setVisibility(View.VISIBLE);
					iv_down.setVisibility(View.GONE);
					edit_layout.setVisibility(View.VISIBLE);
				}
			});
			iv_up.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					o.setFlag(false);
					iv_up.setVisibility(View.GONE);
					edit_layout.setVisibility(View.GONE);
					iv_down.setVisibility(View.VISIBLE);
				}
			});

			String className1 = o.getComponentName();
			final String packagename1 = o.getPackageName();

			// Starts from the item's value and is overwritten by the database value when a
			// matching record is found below. The save listener then captures it.
			systemApp = o.isSystemApp();

			// Null, blank, or the literal text "null" all mean no stored component, so the
			// application icon is used.
			if (className1 == null || className1.trim().isEmpty() || className1.equalsIgnoreCase("null")) {

				setIconFromPackage(packagename1, pkgManager, app_icon);

			} else {
				// When the stored component resolves, the icon comes from that activity, which can
				// differ from the application icon.
				Intent intent = new android.content.Intent();
				intent.setComponent(new android.content.ComponentName(packagename1, className1));

				android.content.pm.ResolveInfo infos = pkgManager.resolveActivity(intent, 0);
				if (infos == null) {
					// Stored component no longer resolves: fall back to the launcher activity, then the app icon
					String appClassname = null;

					try {
						Intent launchIntent = activity.getPackageManager()
								.getLaunchIntentForPackage(packagename1);
						if (launchIntent != null) {
							// requireNonNull throws when the launch intent carries no component.
							// The catch below then leaves appClassname null, which leads to the
							// application icon.
							appClassname = Objects.requireNonNull(launchIntent.getComponent()).getClassName();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Example: a package whose stored activity is no longer there but which still
					// has a launcher activity gets that launcher activity's icon.
					if (appClassname == null) {
						setIconFromPackage(packagename1, pkgManager, app_icon);
					} else {
						className1 = appClassname;
						intent = new android.content.Intent();
						intent.setComponent(new android.content.ComponentName(packagename1, className1));

						infos = pkgManager.resolveActivity(intent, 0);
						if (infos == null) {

							setIconFromPackage(packagename1, pkgManager, app_icon);
						} else {
							android.graphics.drawable.Drawable d = infos.activityInfo.loadIcon(activity.getPackageManager());
							app_icon.setImageDrawable(d);
						}

					}
				} else {
					android.graphics.drawable.Drawable d = infos.activityInfo.loadIcon(activity.getPackageManager());
					app_icon.setImageDrawable(d);
				}
			}

			app_name.setText(o.getAppLable());
			app_package.setText(o.getPackageName());

			delete_website.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					edit_layout.setVisibility(View.GONE);
					iv_down.setVisibility(View.VISIBLE);
					iv_up.setVisibility(View.GONE);

					deleteDialog = buildDeleteDialog(activity, position);
					deleteDialog.setCanceledOnTouchOutside(false);
					deleteDialog.show();
				}
			});
			// The database is a shared static instance, so it is reopened here if closed before
			// querying for this row's record.
			if (!database.isOpen()) {
				database.open();
			}

			// The lookup key is the component name when it is non-blank (second argument true),
			// otherwise the package name (false). Unlike the icon code above, the literal text
			// "null" counts as a component here.
			Cursor mCursor;
			if (className != null && !className.trim().isEmpty()) {
				mCursor = database.getAppCursor(className, true);

			} else {
				mCursor = database.getAppCursor(packagename, false);
			}

			// The edit fields are filled only when a matching record exists; only its first row is
			// read, so duplicate records are ignored.
			if ((mCursor != null) && (mCursor.getCount() > 0)) {

				// Every bind that finds a record writes this global setting to false.
				DeviceUtil.putBooleanSetting(activity, "single_app_mode_checkbox", false);

				mCursor.moveToFirst();
				KioskAppDetail AppDetail = new KioskAppDetail();
				AppDetail.setPackageName(mCursor.getString(mCursor
						.getColumnIndex("package_name")));
				AppDetail.setAppLable(mCursor.getString(mCursor
						.getColumnIndex("label")));
				AppDetail.setId(mCursor.getInt(mCursor
						.getColumnIndex("_id")));
				AppDetail.setLaunchatStartup(mCursor.getInt(mCursor
						.getColumnIndex("launch_at_startup")));
				AppDetail.setComponentName(mCursor.getString(mCursor
						.getColumnIndex("component_name")));
				AppDetail.setHideIconinHomescreen(mCursor.getInt(mCursor
						.getColumnIndex("hide_iconin_homescreen")));
				systemApp = mCursor.getInt(mCursor
						.getColumnIndex("is_system_app"));
				AppDetail.setSystemApp(systemApp);
				editTextChangeAppLabel.setText(AppDetail.getAppLable());
				// A stored 1 means checked; any other value leaves the box unchecked.
				boolean isChecklaunchatStatus = AppDetail
						.getLaunchatStartup() == 1;
				checkBoxLaunchAtStartup.setChecked(isChecklaunchatStatus);
				boolean isCheckHideIconinHomescreen = AppDetail
						.getHideIconinHomescreen() == 1;
				chkSystemApp.setChecked(isCheckHideIconinHomescreen);
				// System apps get a read-only label and both checkboxes disabled. Others are
				// editable, with the cursor placed after the label text, so "Maps" puts it at
				// index 4.
				if (AppDetail.isSystemApp() == 1) {
					editTextChangeAppLabel.setEnabled(false);
					checkBoxLaunchAtStartup.setEnabled(false);
					chkSystemApp.setEnabled(false);

				} else {
					editTextChangeAppLabel.setEnabled(true);
					checkBoxLaunchAtStartup.setEnabled(true);
					chkSystemApp.setEnabled(true);
					editTextChangeAppLabel.setSelection(editTextChangeAppLabel.getText().length());
				}
				// Resolves the icon again, this time from the stored record's package and
				// component, into the same app_icon view, so it replaces the icon set earlier. The
				// fallback order is the same: stored activity, then the launcher activity, then
				// the application icon. Lookup failures are printed and leave the earlier icon.
				try {

					final String packagename2 = AppDetail.getPackageName();

					Drawable d;

					final String className2 = AppDetail.getComponentName();

					if (className2 == null || className2.trim().isEmpty()) {

						d = packageManager.getApplicationInfo(AppDetail.getPackageName(), 0).loadIcon(packageManager);
					} else {
						Intent intent = new android.content.Intent();
						intent.setComponent(new android.content.ComponentName(packagename2, className2));
						ResolveInfo infos = (activity.getPackageManager())
								.resolveActivity(intent, 0);
						if (infos == null) {
							String appClassname;
							try {
								appClassname = (activity.getPackageManager()
										.getLaunchIntentForPackage(packagename2)).getComponent().getClassName();
							} catch (Exception ex) {
								ex.printStackTrace();
								appClassname = null;
							}
							if (appClassname == null) {

								d = packageManager.getApplicationInfo(AppDetail.getPackageName(), 0).loadIcon(packageManager);
							} else {
								Intent intent2 = new android.content.Intent();
								intent2.setComponent(new android.content.ComponentName(packagename2, appClassname));
								infos = (packageManager).resolveActivity(intent2, 0);
								if (infos == null) {

									d = packageManager.getApplicationInfo(AppDetail.getPackageName(), 0).loadIcon(packageManager);

								} else {
									d = infos.activityInfo.loadIcon(activity.getPackageManager());

								}

							}
						} else {
							d = infos.activityInfo.loadIcon(packageManager);

						}

					}

					appIcon.setImageDrawable(d);

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Closed whether or not any rows matched, so each bind releases its cursor.
			if (mCursor != null) {
				mCursor.close();
			}

			// Copied into a final local so the save listener can capture it. It holds the database
			// value when a record was found, otherwise the item's value.
			final int finalSystemApp = systemApp;
			// Save builds a fresh KioskAppDetail from the current widget states, using the item's
			// package and component names, and passes it to database.updateApp. The label is set
			// only when the text is non-empty. The launch-at-startup choice is also written to the
			// global admin_of_app setting, so checking it stores 1 and true. Afterwards the panel
			// collapses and the item's flag is cleared.
			buttonSaveApp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KioskAppDetail appDetail = new KioskAppDetail();
					if (!TextUtils.isEmpty(editTextChangeAppLabel.getText().toString())) {
						appDetail.setAppLable(editTextChangeAppLabel.getText().toString());
					}
					appDetail.setPackageName(packagename);
					if (checkBoxLaunchAtStartup.isChecked()) {
						appDetail.setLaunchatStartup(1);
						DeviceUtil.putBooleanSetting(activity, "admin_of_app", true);
					} else {
						appDetail.setLaunchatStartup(0);
						DeviceUtil.putBooleanSetting(activity, "admin_of_app", false);
					}

					appDetail.setComponentName(className);

					if (chkSystemApp.isChecked()) {
						appDetail.setHideIconinHomescreen(1);
					} else {
						appDetail.setHideIconinHomescreen(0);
					}
					appDetail.setSystemApp(finalSystemApp);
					database.updateApp(appDetail);
					edit_layout.setVisibility(View.GONE);
					// The row title and its item show the edited text as typed, even when it is
					// empty and was not saved as the label.
					app_name.setText(editTextChangeAppLabel.getText().toString());
					o.setAppLable(editTextChangeAppLabel.getText().toString());
					iv_down.setVisibility(View.VISIBLE);
					iv_up.setVisibility(View.GONE);
					o.setFlag(false);

				}
			});


		}
		return v;
	}
}
