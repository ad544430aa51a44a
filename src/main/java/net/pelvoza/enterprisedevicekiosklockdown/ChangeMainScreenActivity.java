/*
 * Lets the user choose how the home screen background is shown (a picked image, the system
 * wallpaper, or none) and whether the image fills or is centred, saving the choice to DeviceUtil
 * settings only when OK is pressed. onCreate reads the saved "select_setting", "image_path" and
 * "fill_type" values back into the radios, preview and position text. The select button checks
 * storage permission and either requests it (code 10, answered in onRequestPermissionsResult) or
 * opens the gallery picker. onActivityResult decodes the picked image into the preview and
 * resolves its file path into imagePath, which OK then writes.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.gms.analytics.HitBuilders;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;

import app.settings.DeviceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ChangeMainScreenActivity extends AppCompatActivity {


    ActionBar actionBar;
    ThemeManager themeHelper;
    RadioGroup wallpaperChoiceGroup;
    RadioButton customWallpaperRadio, systemWallpaperRadio, noWallpaperRadio;
    TextView fillTypeText, imagePathText;
    /**
     * Kept as a field so the single-choice callback can dismiss the same dialog that opened it.
     */
    AlertDialog fillTypeDialog;
    ImageView wallpaperPreview;
    LinearLayout fillTypeLayout, customWallpaperLayout;
    Button selectImageButton, okButton, cancelButton;
    /**
     * pickRequestCode is the request code passed to the gallery picker in both places that launch
     * it.
     */
    int pickRequestCode = 1, unusedCounter = 0;
    /**
     * Position index, 0 for Fill and 1 for Center, matching the item order in the position dialog
     * so it can preselect the current choice.
     */
    int fillTypeIndex = 0;
    /**
     * Starts as the saved "image_path" value and is replaced only when a picked Uri resolves to a
     * path; OK stores it only when the custom radio is checked.
     */
    String imagePath = "";
    /**
     * Holds the decoded picked image for the preview only; it is never written to settings.
     */
    Bitmap wallpaperBitmap;
    String logTag = "CHANGE_WALLPAPER";

    /**
     * Resolves a content Uri to a filesystem path through the MediaStore DATA column. The cursor
     * is read at its first row and closed before returning. Null is returned if there is no row.
     */
    public String getPathFromUri(Uri contentUri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor callCursor = getApplicationContext().getContentResolver().query(contentUri, projection, null, null, null);
        if (callCursor == null) {
            return null;
        }
        try {
            // If the provider has no DATA column this throws, and the finally block still closes
            // the cursor.
            int column_index = callCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // An empty result gives null, so the caller keeps whatever path it already had.
            if (!callCursor.moveToFirst()) {
                return null;
            }
            callCursor.getString(column_index);


            return callCursor.getString(column_index);
        } finally {
            callCursor.close();
        }
    }

    /**
     * Shows a title-less custom dialog after storage permission is refused; both settings buttons
     * open this app's details page in system settings, and the close button only dismisses.
     */
    public void showStoragePermissionDialog() {
        final Dialog dialog = new Dialog(ChangeMainScreenActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_for_storage_permission);
        dialog.show();
        Button buttonSetting1 = dialog.findViewById(R.id.btnOpenSettings1);
        Button buttonSetting2 = dialog.findViewById(R.id.btnOpenSettings2);
        Button buttonClose = dialog.findViewById(R.id.btnClose);

        // A stored color of 0 counts as unset and falls back to the fixed default color.
        int btnColor = DeviceUtil.getIntSetting(this, "strPrimaryColor", 0);


        if (btnColor != 0) {
            buttonSetting1.setBackgroundColor(btnColor);
        } else {


            buttonSetting1.setBackgroundColor(Color.parseColor("#990D00"));
            // Reassigned so the second settings button below gets the same color as the first in
            // both cases.
            btnColor = Color.parseColor("#990D00");

        }

        buttonSetting2.setBackgroundColor(btnColor);

        buttonSetting1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + "net.pelvoza.enterprisedevicekiosklockdown"));
                // Request code 5555 reaches onActivityResult like any other result, where a
                // returned null intent makes it do nothing.
                startActivityForResult(intent, 5555);

                dialog.dismiss();


            }
        });
        buttonSetting2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + "net.pelvoza.enterprisedevicekiosklockdown"));
                startActivityForResult(intent, 5555);

                dialog.dismiss();


            }
        });
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    public void pickImageFromGallery(int requestCode) {

        // Stores 1 under "user_mode" before the picker is opened.
        DeviceUtil.putIntSetting(getApplicationContext(), "user_mode", 1);
        Intent pickImageIntent;


        Log.i("request", requestCode + "code");
        try {
            // Picks from the external images collection, where the user's own photos are.
            pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);


            startActivityForResult(pickImageIntent, requestCode);
        } catch (Exception imageException) {
            imageException.printStackTrace();


        }


    }


    /**
     * Handles every request code the same way; the result only matters when the returned intent
     * carries an image Uri.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageIntent) {
        super.onActivityResult(requestCode, resultCode, imageIntent);
        Log.i("request", requestCode + "code");
        Log.i("request", resultCode + "code");
        // A null intent, as when picking is cancelled, leaves the preview and imagePath unchanged.
        if (imageIntent == null) {
            return;
        }
        try
        {
            imageIntent.getData();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        Uri selectedImage;
        if (resultCode == RESULT_OK) {
            selectedImage = imageIntent.getData();

            Log.i("String Path", selectedImage + "Image");

            try {
                wallpaperBitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), selectedImage);
                wallpaperPreview.setImageBitmap(wallpaperBitmap);

            } catch (FileNotFoundException imageException) {
                imageException.printStackTrace();


            } catch (IOException imageException) {
                imageException.printStackTrace();
            } catch (OutOfMemoryError imageException1) {
                imageException1.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.toast_for_big_size_image), Toast.LENGTH_LONG).show();

            } catch (Exception imageException) {
                imageException.printStackTrace();


            }


        } else {


            if (imageIntent.getData() == null) {
                return;
            }

            selectedImage = imageIntent.getData();

            Log.i("String Path", selectedImage + "Image");

            try {
                wallpaperBitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), selectedImage);
                wallpaperPreview.setImageBitmap(wallpaperBitmap);

            } catch (FileNotFoundException imageException) {
                imageException.printStackTrace();


            } catch (IOException imageException) {
                imageException.printStackTrace();
            } catch (OutOfMemoryError imageException1) {
                imageException1.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.toast_for_big_size_image), Toast.LENGTH_LONG).show();

            } catch (Exception imageException) {
                imageException.printStackTrace();


            }

        }

        // Path resolution runs even if decoding failed, and imagePath changes only when the
        // MediaStore lookup yields a non-null path.
        if (selectedImage != null) {
            String path = getPathFromUri(selectedImage);
            if (path != null) {
                imagePath = path;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the inflated layout uses it.
        setTheme(DeviceUtil.themeResId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_main_screen);
        actionBar = getSupportActionBar();


        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true); // Show the Up button
        }

        // The theme is applied before setContentView, and again in onResume.
        themeHelper = new ThemeManager(this);
        ThemeManager.styleWindow(this.getWindow(), actionBar);
        // With the default false, the screen is kept on while this screen is showing; only a true
        // "screen_timeout" lets it time out.
        boolean timeout_disable = DeviceUtil.getBooleanSetting(this.getApplicationContext(), "screen_timeout", false);
        if (!timeout_disable) {
            Log.i(logTag, "Screen Timeout");
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        imagePath = DeviceUtil.getSettingString(this, "image_path", "");
        String upgraded = DeviceUtil.getSettingString(this.getApplicationContext(), "upgrade_status", "0");


        //check whether app purchase or not ?
        if (!upgraded.equalsIgnoreCase("0")) {
            GoKioskApp.getTracker().send(new HitBuilders.EventBuilder("Activiy-Pro", "View").setLabel("HomeScreen Wallpaper").build());
        } else {
            GoKioskApp.getTracker().send(new HitBuilders.EventBuilder("Activiy", "View").setLabel("HomeScreen Wallpaper").build());

        }


        setTitle(R.string.activity_title_changewallpaper);


        imagePathText = findViewById(R.id.editpath);
        wallpaperPreview = findViewById(R.id.wallimage);


        // An empty saved path leaves the text field as the layout defines it.
        if (!DeviceUtil.getSettingString(getApplicationContext(), "image_path", "").equalsIgnoreCase("")) {

            imagePathText.setText(DeviceUtil.getSettingString(getApplicationContext(), "image_path", ""));
        }

        if (!DeviceUtil.getSettingString(getApplicationContext(), "image_path", "").equalsIgnoreCase("")) {
            String path = DeviceUtil.getSettingString(getApplicationContext(), "image_path", "");
            File imgFile = new File(path);
            // The preview is loaded from the saved file only if that file still exists on disk.
            if (imgFile.exists()) {

                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                Drawable d = new BitmapDrawable(getResources(), myBitmap);
                wallpaperPreview.setImageDrawable(d);

            }
        }


        okButton = findViewById(R.id.btnok);
        cancelButton = findViewById(R.id.btncancel);
        customWallpaperLayout = findViewById(R.id.linearsetWall);

        wallpaperChoiceGroup = findViewById(R.id.radioGroupChange);
        systemWallpaperRadio = findViewById(R.id.radiosystem);
        customWallpaperRadio = findViewById(R.id.radiocustom);
        noWallpaperRadio = findViewById(R.id.radionone);


        // The checked radio decides the saved mode; the system and none modes clear "image_path",
        // while custom writes imagePath even if it is still empty. If no radio is checked, the
        // mode and path settings are left as they were.
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                if (systemWallpaperRadio.isChecked()) {

                    DeviceUtil.putStringSetting(getApplicationContext(), "select_setting", "system_wallpaper");
                    DeviceUtil.putStringSetting(getApplicationContext(), "image_path", "");

                    imagePathText.setText("");
                } else if (customWallpaperRadio.isChecked()) {

                    DeviceUtil.putStringSetting(getApplicationContext(), "select_setting", "set_wallpaper");

                    DeviceUtil.putStringSetting(getApplicationContext(), "image_path", imagePath);
                    imagePathText.setText(imagePath);
                } else if (noWallpaperRadio.isChecked()) {

                    DeviceUtil.putStringSetting(getApplicationContext(), "select_setting", "no_wallpaper");
                    DeviceUtil.putStringSetting(getApplicationContext(), "image_path", "");
                    imagePathText.setText("");
                }

                // The position is saved only when the text is exactly "Fill" or "Center", which
                // are the only two values this screen sets.
                if (!fillTypeText.getText().equals("Center")) {
                    if (fillTypeText.getText().equals("Fill")) {

                        DeviceUtil.putStringSetting(getApplicationContext(), "fill_type", "Fill");
                    }
                } else {
                    DeviceUtil.putStringSetting(getApplicationContext(), "fill_type", "Center");
                }


                finish();


            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        }

        );


        // The custom-image section is shown only while the custom radio is checked; the other two
        // hide it.
        wallpaperChoiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                            @Override
                                                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                                Log.i("Checked Id", checkedId + "Checked ID");
                                                                switch (checkedId) {
                                                                    case R.id.radiocustom:
                                                                        customWallpaperLayout.setVisibility(LinearLayout.VISIBLE);
                                                                        customWallpaperRadio.setChecked(true);
                                                                        break;
                                                                    case R.id.radiosystem:
                                                                        customWallpaperLayout.setVisibility(LinearLayout.GONE);
                                                                        systemWallpaperRadio.setChecked(true);
                                                                        break;
                                                                    case R.id.radionone:


                                                                        customWallpaperLayout.setVisibility(LinearLayout.GONE);
                                                                        noWallpaperRadio.setChecked(true);


                                                                        break;
                                                                    default:
                                                                        break;
                                                                }


                                                            }


                                                        }
        );


        // Because the listener above is already registered, checking a radio here also triggers it
        // and sets the section visibility. An unknown or empty saved mode checks nothing.
        if (!DeviceUtil.getSettingString(getApplicationContext(), "select_setting", "").toString().equalsIgnoreCase("")) {


            String selected_mode = DeviceUtil.getSettingString(getApplicationContext(), "select_setting", "");

            if (selected_mode.equals("set_wallpaper")) {
                customWallpaperLayout.setVisibility(LinearLayout.VISIBLE);
                customWallpaperRadio.setChecked(true);

            } else if (selected_mode.equals("system_wallpaper")) {

                customWallpaperLayout.setVisibility(LinearLayout.GONE);
                systemWallpaperRadio.setChecked(true);
            } else if (selected_mode.equals("no_wallpaper")) {
                customWallpaperLayout.setVisibility(LinearLayout.GONE);
                noWallpaperRadio.setChecked(true);
            }


        }


        fillTypeText = findViewById(R.id.textfill);

        // Any saved value other than "Center" (ignoring case), including an empty one, becomes
        // Fill with index 0.
        if (!DeviceUtil.getSettingString(getApplicationContext(), "fill_type", "").toString().equalsIgnoreCase("Center")) {

            fillTypeText.setText("Fill");
            fillTypeIndex = 0;
        } else {
            fillTypeText.setText("Center");
            fillTypeIndex = 1;
        }
        fillTypeLayout = findViewById(R.id.linearfilltype);
        fillTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                final CharSequence[] fillItems = {"Fill", "Center"};


                AlertDialog.Builder builder = new AlertDialog.Builder(ChangeMainScreenActivity.this);
                builder.setTitle("Wallpaper Position");
                // Preselects the current index; tapping an item updates the text and index at
                // once, since the dialog has no confirm button.
                builder.setSingleChoiceItems(fillItems, fillTypeIndex, new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {

                            case 0:
                                fillTypeText.setText(fillItems[0].toString());
                                fillTypeIndex = 0;
                                break;
                            case 1:
                                fillTypeText.setText(fillItems[1].toString());
                                fillTypeIndex = 1;
                                break;
                            default:

                                break;
                        }


                        fillTypeDialog.dismiss();

                    }
                });


                fillTypeDialog = builder.create();
                fillTypeDialog.show();
            }
        });

        selectImageButton = findViewById(R.id.btnselect);
        selectImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The request for WRITE_EXTERNAL_STORAGE is made only when both read and write are
                // not granted; otherwise the picker opens directly. Code 10 is the one
                // onRequestPermissionsResult handles.
                if (ContextCompat.checkSelfPermission(ChangeMainScreenActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&  ContextCompat.checkSelfPermission(ChangeMainScreenActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ChangeMainScreenActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);

                } else {

                    pickImageFromGallery(pickRequestCode);

                }

            }
        });


        // Same rule as the permission dialog: 0 means unset and both buttons get the fallback
        // color.
        int btnColor = DeviceUtil.getIntSetting(this, "strPrimaryColor", 0);

        if (btnColor != 0) {


            okButton.setBackgroundColor(btnColor);
            cancelButton.setBackgroundColor(btnColor);

        } else {


            okButton.setBackgroundColor(Color.parseColor("#990D00"));

            cancelButton.setBackgroundColor(Color.parseColor("#990D00"));

        }


        // Checked and unchecked states are given the same color, so the radio buttons keep one
        // tint whether or not they are selected.
        if (btnColor != 0) {
            int[] colors = {btnColor, btnColor};
            int[][] states = {{-android.R.attr.state_checked}, {android.R.attr.state_checked}};


            ColorStateList colorStateList = new ColorStateList(states, colors);

            CompoundButtonCompat.setButtonTintList(noWallpaperRadio, colorStateList);
            CompoundButtonCompat.setButtonTintList(customWallpaperRadio, colorStateList);
            CompoundButtonCompat.setButtonTintList(systemWallpaperRadio, colorStateList);

        } else {

            int red = Color.parseColor("#990D00");
            int[] colors = {red, red};
            int[][] states = {{-android.R.attr.state_checked}, {android.R.attr.state_checked}};
            ColorStateList colorStateList = new ColorStateList(states, colors);

            CompoundButtonCompat.setButtonTintList(noWallpaperRadio, colorStateList);
            CompoundButtonCompat.setButtonTintList(customWallpaperRadio, colorStateList);
            CompoundButtonCompat.setButtonTintList(systemWallpaperRadio, colorStateList);

        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts as Back; every other item is also reported as handled by returning true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return true;
    }

    /**
     * Only request code 10 is acted on; a grant opens the picker, while a denial or an empty
     * result array shows the settings dialog and a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    pickImageFromGallery(pickRequestCode);

                } else {
                    showStoragePermissionDialog();


                    Toast.makeText(getApplicationContext(), getString(R.string.required_permission_denied), Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    /**
     * Reapplies the theme id and window styling each time the activity comes back to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        setTheme(DeviceUtil.themeResId);
        themeHelper = new ThemeManager(this);
        ThemeManager.styleWindow(this.getWindow(), actionBar);
    }
}
