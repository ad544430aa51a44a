/*
 * Lets the user add a kiosk website entry or edit an existing one. The form collects a URL, a
 * display name, a protocol, subdomain and startup flags and an icon, then passes the built
 * WebsiteNames to LinkSettingActivity. onCreate binds the views and opens the KioskDatabase. When
 * the launching intent has extras, setupTitle reads the stored row and fills the form, setting
 * websiteId to a nonzero value that later switches saving into update mode. The protocol buttons
 * write the protocolPrefix field, which buildWebsite and onClick compare with the button texts.
 * Icons come from a gallery pick or from FaviconTask, and both write iconPath.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.database.KioskDatabase;

import androidx.core.graphics.drawable.DrawableCompat;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.WebsiteNames;

import androidx.appcompat.content.res.AppCompatResources;

import app.settings.DeviceUtil;

/**
 * Registered in onCreate as the click listener for the save, cancel, startup, subdomain and three
 * protocol buttons; onClick tells them apart by view id.
 */
public class AddWebsiteActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Zero means a new entry. loadWebsiteFromCursor sets it to the stored _id, which makes onClick
	 * take the update path and add the "update" extra with value 1.
	 */
	int websiteId = 0;
	WebsiteNames website;
	AppCompatEditText urlEdit;

	AppCompatEditText nameEdit;
	Button browseButton;
	public static String logTag = "Add Website";
	Button cancelButton;
    LinearLayout subdomainLayout;
	LinearLayout startupLayout;
	LinearLayout selectLayout;
	AppCompatCheckBox subdomainCheck;
	AppCompatCheckBox startupCheck;
	ImageView iconImage;
	Bitmap iconBitmap;
	ThemeManager customView;
	String websiteUrl;
	ActionBar actionBar;
	Context context;
	/**
	 * Guards the save paths that start LinkSettingActivity directly, so a second tap cannot launch
	 * it again; onResume sets it back to true.
	 */
	boolean canOpen = true;
	/**
	 * Set in onCreate and cleared in onDestroy; used as the context for the duplicate-URL toasts.
	 */
	public static AddWebsiteActivity instance;
	public static LayoutInflater inflater;
	/**
	 * Holds the icon dialog that selectLayout creates; the dialog's own close and OK handlers
	 * dismiss it through this field.
	 */
	public static AlertDialog dialog;
	/**
	 * Empty means the bundled default icon; otherwise it is a local image file path or a favicon
	 * service URL, and it is stored as is by buildWebsite.
	 */
	String iconPath = "";
	String protocolPrefix = "https://";
	protected KioskDatabase websiteDb;
	/**
	 * Mirrors the radio choice in the icon dialog: true makes its OK button open the gallery,
	 * false starts a favicon download.
	 */
	boolean useCustomIcon = false;
	AppCompatButton addButton, importUrlButton;
	AppCompatButton httpButton, httpsButton, noneButton;
	private TextInputLayout urlInputLayout, nameInputLayout;
	ImageView infoIcon;
	/**
	 * Shows the info layout as a drop-down below the anchor. Because the popup is
	 * outside-touchable and focusable, a tap outside it or the back key closes it; the background
	 * drawable is what lets those outside touches dismiss it on older platform versions.
	 */
	private void showInfoPopup(View anchorView) {
		// Inflate the popup layout
		PopupWindow popupWindow = new PopupWindow(this);
		View popupView = getLayoutInflater().inflate(R.layout.popup_content, null);
		popupWindow.setContentView(popupView);

		// Set the popup window dimensions
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

		// Set the popup window background and focusable properties
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// Show the popup window at the anchor view
		popupWindow.showAsDropDown(anchorView);
	}
	/**
	 * Reads the row whose link equals websiteUrl and loads it into the form. A row must exist,
	 * because the first row is read without checking the result of moveToFirst.
	 */
	private void loadWebsiteFromCursor() {
		Cursor cursor = websiteDb.getWebsiteByLink(websiteUrl);
		Log.i("limit of cursor", cursor.getCount()+"--cursor");
		WebsiteNames web = new WebsiteNames();

		cursor.moveToFirst();

		// Keeping the stored _id here is what turns the next save into an update of this row
		// instead of a new insert.
		websiteId = cursor.getInt(cursor.getColumnIndex("_id"));

		web.setWebsiteName(cursor.getString(cursor.getColumnIndex("websitelink")));
		web.setWebsiteDisplay(cursor.getString(cursor
				.getColumnIndex("websitename")));

		web.setId(cursor.getInt(cursor.getColumnIndex("_id")));

		web.setStartup(cursor.getInt(cursor
				.getColumnIndex("startup")));
		web.setSubdomain(cursor.getInt(cursor
				.getColumnIndex("subdomain")));
		web.setWebsiteProtocol(cursor.getInt(cursor
				.getColumnIndex("protocol")));


		String iconImage = cursor.getString(cursor.getColumnIndex("iconimage"));
		if(iconImage!="") {
			// An existing local file counts as a custom icon. A favicon service URL counts as a
			// downloaded default icon. Any other value is dropped to an empty path, so fillFields
			// shows the bundled icon.
			if (new File(iconImage).exists()) {
				web.setIconImagePath(cursor.getString(cursor.getColumnIndex("iconimage")));
				iconPath = cursor.getString(cursor.getColumnIndex("iconimage"));
				useCustomIcon = true;
			} else if(iconImage.contains("https://www.google.com/s2/favicons?sz=64&domain_url=w")) {
				web.setIconImagePath(iconImage);
				iconPath = iconImage;
				useCustomIcon = false;
			} else {
				web.setIconImagePath("");
			}
		} else {
			web.setIconImagePath("");
		}
		// The cursor is closed before fillFields runs; fillFields only uses the copied
		// WebsiteNames.
		cursor.close();
		fillFields(web);
	}

	public WebsiteNames buildWebsite() {
		String protocolPrefix = "";

		if(httpButton.getText().toString().trim().equals(this.protocolPrefix)) {
			protocolPrefix = httpButton.getText().toString();
			Log.i(logTag, protocolPrefix+"--Website Name");
		} else if(httpsButton.getText().toString().trim().equals(this.protocolPrefix)) {
			protocolPrefix = httpsButton.getText().toString();
			Log.i(logTag, protocolPrefix+"--Website Name");
		} else if(noneButton.getText().toString().trim().equals(this.protocolPrefix)) {
			// The None button adds no scheme, so a local file path from the browse button is
			// stored exactly as shown in the URL field.
			protocolPrefix = "";
		} else
			protocolPrefix = "http://";

		website = new WebsiteNames();
		website.setId(websiteId);
		website.setWebsiteName(protocolPrefix + urlEdit.getText().toString());

		if (!nameEdit.getText().toString().isEmpty()) {
			Log.i(logTag, nameEdit.getText().toString() + "Web site Names");
			website.setWebsiteDisplay(nameEdit.getText().toString());
		} else {
			final Pattern pattern = Pattern
					.compile("^(?:https?:\\/\\/)?(?:[^@\\n]+@)?(?:www\\.)?([^:\\/\\n]+)");
			final Matcher matcher = pattern.matcher(urlEdit.getText().toString());
			matcher.find();
			try {
				String s = matcher.group(1);

				Log.e(logTag, s + "--");
				String name = s.substring(0, s.lastIndexOf("."));
				Log.e(logTag, name + "--");
				String displayName = Character.toUpperCase(name.charAt(0))
						+ name.substring(1);

				website.setWebsiteDisplay(displayName);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// The checkbox state is stored as 1 or 0, the form that fillFields reads back.
		if (subdomainCheck.isChecked()) {
			website.setSubdomain(1);
			Log.i(logTag, website.getSubdomain() + "Subdomain");
		} else {
			website.setSubdomain(0);
			Log.i(logTag, website.getSubdomain() + "Subdomain");
		}


		if (startupCheck.isChecked()) {
			website.setStartup(1);
		} else {
			website.setStartup(0);
		}

		// Protocol codes follow the same button comparison: 0 for http, 1 for https and 2 for
		// every other case, which fillFields uses to pick a highlight and decide whether to strip
		// a scheme.
		if (httpButton.getText().toString().trim().equals(this.protocolPrefix)) {
			website.setWebsiteProtocol(0);
		} else if (httpsButton.getText().toString().trim().equals(this.protocolPrefix)) {
			website.setWebsiteProtocol(1);
		} else {
			website.setWebsiteProtocol(2);
		}

		if(iconPath.equals(""))
			iconPath="";

		// An empty path here makes fillFields show the bundled icon when the entry is edited
		// again.
		website.setIconImagePath(iconPath);
		return website;
	}

	/**
	 * Fills the form from a stored entry and sets protocolPrefix so that a later save keeps the
	 * same protocol.
	 */
	public void fillFields(WebsiteNames resultName) {
		Log.e(logTag, resultName.getSubdomain() + "---");
		String url = "";
		if (resultName.getWebsiteProtocol() == 2) {
			url = resultName.getWebsiteName();
		} else {
			url = resultName.getWebsiteName().substring(
					resultName.getWebsiteName().indexOf("://") + 3);
		}
		urlEdit.setText(url);
		nameEdit.setText(resultName.getWebsiteDisplay());
		if (resultName.getSubdomain() == 1) {
			subdomainCheck.setChecked(true);
		} else {
			subdomainCheck.setChecked(false);
		}
		if (resultName.getStartup() == 1) {
			startupCheck.setChecked(true);
		} else {
			startupCheck.setChecked(false);
		}


		// An empty path shows the bundled website icon. A favicon service URL is fetched by Glide,
		// and any other path is decoded as a local image file.
		if(resultName.getIconImagePath() == "") {
			iconImage.setImageResource(R.drawable.ic_web_site);
		} else {
			if(resultName.getIconImagePath().contains("https://www.google.com/s2/favicons?sz=64&domain_url=w")) {
				Glide.with(getApplicationContext()).load(resultName.getIconImagePath()).into(iconImage);
			}
			else {
				iconBitmap = BitmapFactory.decodeFile(resultName.getIconImagePath());
				iconImage.setImageBitmap(iconBitmap);
			}
		}

		// Highlights the button for the stored protocol and selects it, so saving keeps it. An
		// unknown code returns before the http text colour is set.
		if (resultName.getWebsiteProtocol() == 0) {
			protocolPrefix = "http://";

			noneButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.scheduled_bg));
			httpsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.scheduled_bg));
			httpButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.scheduled_select_bg1));

			noneButton.setTextColor(Color.parseColor("#363636"));
			httpsButton.setTextColor(Color.parseColor("#363636"));
		} else if (resultName.getWebsiteProtocol() == 1) {
			protocolPrefix = "https://";

			noneButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.scheduled_bg));
			httpsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.scheduled_select_bg1));
			httpButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.scheduled_bg));

			noneButton.setTextColor(Color.parseColor("#363636"));
			httpsButton.setTextColor(Color.parseColor("#FFFFFF"));

		} else if (resultName.getWebsiteProtocol() == 2) {
			protocolPrefix = "None";
			noneButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.scheduled_select_bg1));
			httpsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.scheduled_bg));
			httpButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.scheduled_bg));

			noneButton.setTextColor(Color.parseColor("#FFFFFF"));
			httpsButton.setTextColor(Color.parseColor("#363636"));

		} else {
			return;
		}

		// Reached only for codes 0 to 2; the http text gets the selected colour when code 0 is
		// chosen and the plain colour otherwise.
		httpButton.setTextColor(Color.parseColor(resultName.getWebsiteProtocol() == 0 ? "#FFFFFF" : "#363636"));


	}
	/**
	 * Builds the icon-source dialog without showing it. The radio buttons change useCustomIcon at
	 * once. OK then either opens the gallery with request code 111, which onActivityResult
	 * handles, or starts FaviconTask for the current URL text, and it dismisses the dialog in both
	 * cases.
	 */
	public AlertDialog createIconDialog() {

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_web_icon_layout,
				(ViewGroup) findViewById(R.id.root_home_title));
		RadioGroup radioGroup = layout.findViewById(R.id.radioGroupChange_orientation);
		RadioButton radioButtonCustom = layout.findViewById(R.id.radio_custom_webisite_icon);
		RadioButton radioButtonDefault = layout.findViewById(R.id.radio_default_webisite_icon);

		AppCompatButton button = layout.findViewById(R.id.ok_dialog);
		ImageView cancel = layout.findViewById(R.id.iv_cancle);

		DeviceUtil.getSettingString(this, "gokiosk_admin", "GoKiosk");

		// A stored primary colour of zero is treated as unset, and the OK button is tinted with a
		// fixed fallback colour instead.
		int primaryColor = DeviceUtil.getIntSetting(this, "strPrimaryColor", 0);

		if (primaryColor != 0) {

			Drawable background = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.button_bg));
			DrawableCompat.setTint(background, primaryColor);
			button.setBackgroundDrawable(background);
		} else {

			Drawable background = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.button_bg));
			DrawableCompat.setTint(background, Color.parseColor("#990D00"));
			button.setBackgroundDrawable(background);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		// Preselects the radio button that matches the current icon source, so reopening the
		// dialog shows the last choice.
		if(useCustomIcon == true)
			radioButtonCustom.setChecked(true);
		else
			radioButtonDefault.setChecked(true);

		// Updates useCustomIcon as soon as the selection changes, so closing with the cancel icon
		// still keeps the new choice for the next OK.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.radio_default_webisite_icon:
						useCustomIcon = false;
						break;
					case R.id.radio_custom_webisite_icon:
						useCustomIcon = true;
						break;
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();	
			}
		});

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(useCustomIcon == true) {
					Intent gallery = new Intent(
							Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(gallery, 111);
				} else {
					// Receives the URL field text without the chosen scheme, which FaviconTask
					// appends to the favicon service query.
					FaviconTask faviconTask = new FaviconTask(iconImage);
					faviconTask.execute(urlEdit.getText().toString());
				}
				dialog.dismiss();
			}
		});
		AlertDialog iconDialog = builder.create();
		// Asks for the soft keyboard to stay visible while the dialog window is shown.
		iconDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		return iconDialog;
	}

	/**
	 * Any extras put the screen into edit mode: the link is read under the given key and the
	 * stored row is loaded. Otherwise the screen stays in add mode. It must run after the views
	 * are bound, because fillFields writes into them.
	 */
	public void setupTitle() {
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			websiteUrl = extra.getString("www.intricare.net");
			loadWebsiteFromCursor();

			setTitle(R.string.update_website_activity);
		} else {

			setTitle(R.string.add_website_activity);
		}
	}

	/**
	 * Handles the two pickers started from this screen; any other request code or a cancelled pick
	 * changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Gallery result: the media store DATA column gives the picked image's file path, which
		// becomes iconPath and the preview. Any exception, such as a null cursor, is printed and
		// the previous icon stays.
		if (requestCode == 111 && resultCode == RESULT_OK && imageReturnedIntent != null) {
			try {
				Uri selectedImage = imageReturnedIntent.getData();
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				String picturePath;
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
				cursor.close();
				iconPath = picturePath;
				iconBitmap = BitmapFactory.decodeFile(picturePath);
				iconImage.setImageBitmap(iconBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (requestCode == 101 && resultCode == RESULT_OK && imageReturnedIntent != null) {
			try {
				// Name of the picked file
				String fileName = DeviceUtil.getFileNameFromUri(getApplicationContext(),imageReturnedIntent.getData());
				// Local path of the copied file
				String filePathName = DeviceUtil.copyUriToFile(imageReturnedIntent.getData(), this,fileName);
				if(!filePathName.isEmpty()) {
					// Use the local file path as the url
					urlEdit.setText(filePathName);
					// Local files have no protocol
					protocolPrefix = "None";
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Dispatches every click registered in onCreate by view id; the branches below cover saving,
	 * the two option rows, the three protocol buttons and cancel.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.addWebsite:
			{
				try {
					String url = urlEdit.getText().toString().trim();
					String name = nameEdit.getText().toString().trim();

					// The local-file branch is taken when protocolPrefix matches the None button's
					// text; every other prefix is handled as a web URL further down.
					if(noneButton.getText().toString().equals(protocolPrefix)) {
						// Local file chosen via browse
						if (url.isEmpty()) {
							Toast.makeText(getApplicationContext(),
									"Please browse website file",
									Toast.LENGTH_LONG).show();
						} else if (name.isEmpty()) {
							Toast.makeText(getApplicationContext(),
									"Please enter website name",
									Toast.LENGTH_LONG).show();
						} else {
							// Update of an existing entry: the result goes to LinkSettingActivity
							// with "update" set to 1. With startup checked, a non-cancelable
							// notice is shown first and the activity starts only from its OK
							// button; that path does not check canOpen.
							if (websiteId != 0) {
								final WebsiteNames result = buildWebsite();
								if (startupCheck.isChecked()) {
									AlertDialog.Builder builder1 = new AlertDialog.Builder(
											this)
											.setTitle("GoBrowser")
											.setCancelable(false)
											.setIcon(R.drawable.ic_launcher)
											.setMessage("This website will launch on next startup.")
											.setPositiveButton("Ok",
													(dialog, which) -> {
														dialog.dismiss();
														Intent intent = new Intent(
																AddWebsiteActivity.this,
																LinkSettingActivity.class);

														intent.putExtra("result",
																result);
														intent.putExtra("update", 1);
														AddWebsiteActivity.this.startActivity(intent);
													});


									builder1.show();

								} else {
									// canOpen is cleared before the launch so a repeated tap
									// returns early until onResume runs again.
									if (!canOpen) {
										return;

									} else {
										canOpen = false;

										Intent intent = new Intent(this, LinkSettingActivity.class);

										intent.putExtra("result", result);
										intent.putExtra("update", 1);
										startActivity(intent);
									}

								}
							} else {
								// A new local file is a duplicate only when a stored link equals
								// the URL field text exactly, since local paths carry no scheme.
								final WebsiteNames result = buildWebsite();
								String checkUrl = urlEdit.getText().toString();
								Cursor cursor = websiteDb.getWebsiteByLink(checkUrl);
								boolean isNewFile = cursor.getCount() <= 0;
								cursor.close();
								if (isNewFile) {
									if (startupCheck.isChecked()) {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(
												this)
												.setTitle("GoBrowser")
												.setCancelable(false)
												.setIcon(R.drawable.ic_launcher)
												.setMessage("This website will launch on next startup.")
												.setPositiveButton("Ok",
														(dialog, which) -> {
															dialog.dismiss();
															Intent intent = new Intent(
																	AddWebsiteActivity.this,
																	LinkSettingActivity.class);
															intent.putExtra("result",
																	result);
															AddWebsiteActivity.this.startActivity(intent);
														});


										builder1.show();

									} else {
										if (!canOpen) {
											return;

										} else {
											canOpen = false;

											Intent intent = new Intent(this, LinkSettingActivity.class);

											intent.putExtra("result", result);

											startActivity(intent);
										}

									}
								} else {
									// Nothing is saved or launched for a duplicate; the user stays
									// on the form.
									Toast.makeText(instance,
											"File url already exists!!",
											Toast.LENGTH_SHORT).show();
								}

							}

						}

					} else {
						// Web url: validate input and check for duplicates

						if(httpButton.getText().toString().equals(protocolPrefix)) {
							String prefix = httpButton.getText().toString();
							Log.i(logTag, prefix+"--Website Name");
						} else if(httpsButton.getText().toString().equals(protocolPrefix)) {
							String prefix = httpsButton.getText().toString();
							Log.i(logTag, prefix+"--Website Name");
						}

						if (url.isEmpty()) {
							Toast.makeText(getApplicationContext(),
									"Please enter website url",
									Toast.LENGTH_LONG).show();
						} else if (name.isEmpty()) {
							Toast.makeText(getApplicationContext(),
									"Please enter website name",
									Toast.LENGTH_LONG).show();
						} else {
							// Same update flow as for local files: "update" set to 1, and a
							// confirmation first when the entry is marked to launch at startup.
							if (websiteId != 0) {
								final WebsiteNames result = buildWebsite();
								if (startupCheck.isChecked()) {
									AlertDialog.Builder builder1 = new AlertDialog.Builder(
											this)
											.setTitle("GoBrowser")
											.setCancelable(false)
											.setIcon(R.drawable.ic_launcher)
											.setMessage("This website will launch on next startup.")
											.setPositiveButton("Ok",
													(dialog, which) -> {
														dialog.dismiss();
														Intent intent = new Intent(
																AddWebsiteActivity.this,
																LinkSettingActivity.class);

														intent.putExtra("result",
																result);
														intent.putExtra("update", 1);
														AddWebsiteActivity.this.startActivity(intent);
													});


									builder1.show();

								} else {
									if (!canOpen) {
										return;

									} else {
										canOpen = false;

										Intent intent = new Intent(this, LinkSettingActivity.class);

										intent.putExtra("result", result);
										intent.putExtra("update", 1);
										startActivity(intent);
									}

								}
							} else {
								final WebsiteNames result = buildWebsite();
								String checkUrl = "http://" + urlEdit.getText().toString();
								String checkUrl2 = "https://" + urlEdit.getText().toString();
								Cursor cursor = websiteDb.getWebsiteByLink(checkUrl);
								Cursor cursor2 = websiteDb.getWebsiteByLink(checkUrl2);
								Cursor cursor1,cursor3;
								if(urlEdit.getText().toString().startsWith("www.")) {
									String checkUrl3 = urlEdit.getText().toString().replaceFirst("www.", "");
									checkUrl3 = "http://"+ checkUrl3;
									String checkUrl4 = urlEdit.getText().toString().replaceFirst("www.", "");
									checkUrl4 = "https://"+checkUrl4;

									cursor1 = websiteDb.getWebsiteByLink(checkUrl3);
									cursor3 = websiteDb.getWebsiteByLink(checkUrl4);
								} else {
									String checkUrl3 = "http://www."+urlEdit.getText().toString();

									String checkUrl4 = "https://www."+urlEdit.getText().toString();

									cursor1 = websiteDb.getWebsiteByLink(checkUrl3);
									cursor3 = websiteDb.getWebsiteByLink(checkUrl4);
								}

								// The URL counts as new only when none of the four lookups returns
								// a row; all four cursors are closed before the result is used.
								boolean isNewUrl = cursor.getCount() <= 0 && cursor2.getCount() <= 0 && cursor1.getCount() <= 0 && cursor3.getCount() <= 0;
								cursor.close();
								cursor2.close();
								cursor1.close();
								cursor3.close();
								if (isNewUrl){
									if (startupCheck.isChecked()) {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(
												this)
												.setTitle("GoBrowser")
												.setCancelable(false)
												.setIcon(R.drawable.ic_launcher)
												.setMessage("This website will launch on next startup.")
												.setPositiveButton("Ok",
														(dialog, which) -> {
															dialog.dismiss();
															Intent intent = new Intent(
																	AddWebsiteActivity.this,
																	LinkSettingActivity.class);
															intent.putExtra("result",
																	result);
															AddWebsiteActivity.this.startActivity(intent);
														});


										builder1.show();

									} else {
										if (!canOpen) {
											return;

										} else {
											canOpen = false;

											Intent intent = new Intent(this, LinkSettingActivity.class);

											intent.putExtra("result", result);

											startActivity(intent);
										}

									}
								} else {
									Toast.makeText(instance,
											"Url already exists!!",
											Toast.LENGTH_SHORT).show();
								}

							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"Unable to save website",
							Toast.LENGTH_LONG).show();
				}
			}
			break;
			// Tapping the startup row flips its checkbox by hand. buildWebsite reads the checkbox
			// state, not the value written to settings here.
			case R.id.checkLaunchStartup:
			{
				website = new WebsiteNames();
				if (startupCheck.isChecked()) {

					startupCheck.setChecked(false);
					DeviceUtil.putIntSetting(getApplicationContext(), "", 1);
				} else {
					startupCheck.setChecked(true);
					DeviceUtil.putIntSetting(getApplicationContext(), "", 0);
				}
			}
			break;
			// Works like the startup row: the subdomain checkbox is flipped by hand, and its state
			// is what buildWebsite saves.
			case R.id.checkAllowSubdomail:
			{
				if (subdomainCheck.isChecked()) {
					subdomainCheck.setChecked(false);
					DeviceUtil.putIntSetting(getApplicationContext(), "", 1);
				} else {
					subdomainCheck.setChecked(true);
					DeviceUtil.putIntSetting(getApplicationContext(), "", 0);
				}

			}
			break;
			// Selects plain http: it stores the matching prefix, highlights this button, hides the
			// browse button used for local files and records code 0 under "protocols".
			case R.id.radiohttp:
			{
				protocolPrefix = "http://";

				noneButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.scheduled_bg));
				httpButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.scheduled_select_bg));
				httpsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.scheduled_bg));

				noneButton.setTextColor(Color.parseColor("#363636"));
				httpsButton.setTextColor(Color.parseColor("#363636"));
				httpButton.setTextColor(Color.parseColor("#FFFFFF"));

				browseButton.setVisibility(View.GONE);
				DeviceUtil.putIntSetting(getApplicationContext(), "protocols", 0);
			}
			break;
			// Selects https the same way and records code 1 under "protocols".
			case R.id.radiohttps:
			{
				protocolPrefix = "https://";

				noneButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.scheduled_bg));
				httpsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.scheduled_select_bg1));
				httpButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.scheduled_bg));

				noneButton.setTextColor(Color.parseColor("#363636"));
				httpsButton.setTextColor(Color.parseColor("#FFFFFF"));

				httpButton.setTextColor(Color.parseColor("#363636"));
				browseButton.setVisibility(View.GONE);
				DeviceUtil.putIntSetting(getApplicationContext(), "protocols", 1);

			}
			break;
			// Selects the no-protocol mode used for local files: it records code 2 and shows the
			// browse button so a file can be picked.
			case R.id.radionone:
			{
				protocolPrefix = "None";

				noneButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.scheduled_select_bg1));
				httpButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.scheduled_bg));
				httpsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.scheduled_bg));

				noneButton.setTextColor(Color.parseColor("#FFFFFF"));
				httpsButton.setTextColor(Color.parseColor("#363636"));

				httpButton.setTextColor(Color.parseColor("#363636"));
				DeviceUtil.putIntSetting(getApplicationContext(), "protocols", 2);
				browseButton.setVisibility(View.VISIBLE);
			}
			break;
			// Leaves the screen without saving.
			case R.id.btncancel:
			{
				finish();

			}
			break;

		}
	}

	/**
	 * Binds the views, wires the click handlers and, through setupTitle, loads an existing entry
	 * when one was passed in.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored theme is applied before setContentView so that the inflated layout uses it.
		setTheme(DeviceUtil.themeResId);
		setContentView(R.layout.activity_add_website);

		instance = AddWebsiteActivity.this;

		// The database is opened here because setupTitle and the save branches query it for the
		// rest of the activity's life.
		websiteDb = new KioskDatabase(AddWebsiteActivity.this);
		websiteDb.open();
		context = this;

		final boolean filterOn = DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout",
				false);
		// The screen is kept on unless the "screen_timeout" setting is true.
		if(!filterOn) { this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }

		actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
		}

		customView = new ThemeManager(this);
		ThemeManager.styleWindow(getWindow(), actionBar);
		setTitle("Add Website");

		urlInputLayout = findViewById(R.id.input_layout_editWebSite);
		nameInputLayout = findViewById(R.id.input_layout_editDisplayName);

		browseButton = findViewById(R.id.btn_browse);
		urlEdit = findViewById(R.id.editWebSite);
		nameEdit = findViewById(R.id.editDisplayName);

		int pos = urlEdit.getText().length();
		// Puts the cursor at the end of the URL text.
		Selection.setSelection(urlEdit.getText(), pos);


		subdomainLayout = findViewById(R.id.checkAllowSubdomail);
		subdomainCheck = findViewById(R.id.checkBoxAllowSubDomail);
		startupLayout = findViewById(R.id.checkLaunchStartup);
		startupCheck = findViewById(R.id.checkBoxLaunchStartup);
		startupCheck.setChecked(false);
		addButton = findViewById(R.id.addWebsite);
		cancelButton = findViewById(R.id.btncancel);
		httpButton = findViewById(R.id.radiohttp);
		httpsButton = findViewById(R.id.radiohttps);
		noneButton = findViewById(R.id.radionone);
		iconImage = findViewById(R.id.iconimage);
		selectLayout = findViewById(R.id.btnselect);

		addButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		subdomainLayout.setOnClickListener(this);
		startupLayout.setOnClickListener(this);

		httpButton.setOnClickListener(this);
		httpsButton.setOnClickListener(this);
		noneButton.setOnClickListener(this);

		browseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

				intent.setType("*/*");
				startActivityForResult(intent, 101);
			}
		});

		// Opens the icon dialog while canOpen is set and keeps it in the static dialog field,
		// which the dialog's buttons dismiss; exceptions are printed and the dialog is not shown.
		selectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (canOpen) {
						canOpen = true;
						dialog = createIconDialog();
						if (dialog != null) {
							dialog.show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		// Runs after all views are bound and before tinting, so an edited entry fills the form
		// first.
		setupTitle();

		// A primary colour of zero means none is set. Only a nonzero colour tints the save button
		// and the focused text fields; otherwise they keep their layout styling.
		int primaryColor = DeviceUtil.getIntSetting(this, "strPrimaryColor", 0);

		//Set the colour
		Drawable background = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg));
		DrawableCompat.setTint(background, primaryColor);

		if(primaryColor != 0) {
			addButton.setBackgroundDrawable(background);
			nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@SuppressLint("RestrictedApi")
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) {
						AppCompatEditText editText = (AppCompatEditText) view;
						editText.setSupportBackgroundTintList(ColorStateList.valueOf(primaryColor));
					}
				}
			});
			urlEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@SuppressLint("RestrictedApi")
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) {
						AppCompatEditText editText = (AppCompatEditText) view;
						editText.setSupportBackgroundTintList(ColorStateList.valueOf(primaryColor));
					}
				}
			});
		}
		importUrlButton = findViewById(R.id.btn_import_url);
		importUrlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Importing a URL reuses the browse button's file picker, so its result also comes
				// back under request code 101.
				browseButton.performClick();
			}
		});

		infoIcon = findViewById(R.id.iv_info);
		infoIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showInfoPopup(infoIcon);
			}
		});
	}

	/**
	 * The home button acts like back. Every menu item reports as handled because true is returned
	 * after the switch.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets the save button start LinkSettingActivity again after the user comes back from it.
		canOpen = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared reference only if it still points to this activity, so a newer
		// instance that has already set it is not cleared.
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Downloads a favicon for a domain on a worker thread and shows it in the given view. The
	 * connection is wrapped by Firebase Performance monitoring. faviconUrl is written in
	 * doInBackground and read in onPostExecute on the UI thread.
	 */
	public class FaviconTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView imageView;
		private String faviconUrl;

		public FaviconTask(ImageView imageView) {
			this.imageView = imageView;
		}
		@Override
		protected Bitmap doInBackground(String... urls) {
			try {
				// Asks the public favicon service for a 64-pixel icon, with the URL field text as
				// the domain_url parameter.
				URL url = new URL("https://www.google.com/s2/favicons?sz=64&domain_url=" + urls[0]);
				HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				// The service URL is passed to onPostExecute, which sets iconPath on the UI thread.
				// It is set even if decoding returns null, in which case the view keeps its old image.
				try {
					faviconUrl = url.toString();
					return BitmapFactory.decodeStream(input);
				} finally {
					input.close();
					connection.disconnect();
				}
			} catch (Exception e) {
				// A failure before faviconUrl is set leaves it null, so onPostExecute changes
				// neither iconPath nor the image.
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// iconPath only changes here on the UI thread, so buildWebsite saves the service URL
			// that fillFields later recognises.
			if (faviconUrl != null) {
				iconPath = faviconUrl;
			}
			if (result != null) {
				imageView.setImageBitmap(result);
			}
		}
	}
}
