/*
 * Lets the user restyle a home screen and saves every choice through DeviceUtil settings: the
 * title text, title color, icon size, font size, icon spacing, primary color and wallpaper.
 * onCreate sets the theme, inflates the layout and binds the controls to one click listener. It
 * then reads the stored keys back to highlight the chosen options and to size and color the
 * preview icons and titles. onClick handles each tap in one switch: header rows toggle their
 * panels, and option buttons write keys such as icon_size, icon_size_dp, text_size, text_size_sp
 * and text_color and repaint the preview at once. The wallpaper choice waits in a field until the
 * Set button commits it and closes the screen, and picking a photo passes through a permission
 * request, the system picker and onActivityResult.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.analytics.HitBuilders;

import app.settings.DeviceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This single activity is the View.OnClickListener for all of its controls. A control's taps reach
 * onClick only if bindViews registers it, and onClick must have a case for its id. Most state
 * lives in DeviceUtil settings rather than in fields, so every restore method reads the same keys
 * that the click cases write. That shared set of keys is the contract to keep when changing either
 * side.
 */
public class CustmizationActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static reference to the running activity, set in onCreate before bindViews. It serves as the
     * Context for many setting reads and for the color picker dialog. onDestroy clears it only
     * while it still points at the instance being destroyed, so an older instance torn down late
     * cannot null the reference held by a newer one.
     */
    static Context appContext;
    /**
     * Action bar fetched in onCreate. Because it is static and handed to ThemeManager.styleWindow,
     * both in applyTheme and after a primary color is picked, it must be assigned before either of
     * those runs.
     */
    static ActionBar toolbarController;
    net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager statusBarTinter;
    AppCompatButton sameIconSizeButton, fillButton, smallIconButton, smallFontButton,
            mediumIconButton, mediumFontButton, blueButton, cyanButton, darkGrayButton,
            greenButton, grayButton, lightGrayButton, magentaButton, redButton, whiteButton,
            yellowButton, orangeButton, largeIconButton, largeFontButton, homeOkButton,
            centerButton, exLargeIconButton, setCustomSizeButton, blackButton, setWallpaperButton,
            setFontSizeButton, setSpaceButton;
    EditText spaceEdit, homeTitleEdit, customSizeEdit, fontSizeEdit;
    LinearLayout wallpaperLayout, backgroundColorLayout, customSizeLayout, backPreviewLayout,
            homeScreenTitleLayout, viewWallpaperLayout, fontColorLayout, colorsLayout,
            viewFontSizeLayout, viewIconSizeLayout, iconSizeLayout, fontSizeLayout,
            homeTitleViewLayout, customFontSizeLayout, spacingLayout, spacingViewLayout;
    FrameLayout rootLayout, actionBarLayout;
    View colorPreviewView;
    ImageView systemWallpaperIcon, photosWallpaperIcon, noneWallpaperIcon, backImage, iconImageOne, iconImageTwo;
    TextView titleTextView, titleTextOne, titleTextTwo, spacingPixelText,
            iconNameText, selectedColorText, fontTitleText, changedTitleText,
            textLabel, fontLabelText;
    /**
     * Set only in onCreate from the stored image_path, so the file's existence can be checked
     * before it is decoded for the preview.
     */
    File wallpaperFile;
    /**
     * Bitmap decoded from the latest picker result. onActivityResult nulls it before decoding, so
     * a non-null value afterwards means that very result decoded, and only then is wallpaperPath
     * refreshed from the uri.
     */
    Bitmap wallpaperBitmap;
    /**
     * File path that the Set button writes to image_path while the Photos choice is active.
     * onCreate seeds it from image_path, and onActivityResult replaces it only after a successful
     * decode with a readable path, so a failed pick keeps the earlier path.
     */
    String wallpaperPath = "";

    ImageView footerImage;

    /**
     * Wallpaper choice made in this session, one of "System", "Photos" or "Ivnone", set by the
     * three wallpaper icons. While it is still empty, the Set button saves nothing and leaves the
     * screen open.
     */
    String wallpaperChoice = "";

    /**
     * Applies the stored theme and lets ThemeManager style the window together with the action
     * bar. onCreate calls this after toolbarController is assigned, because styleWindow receives
     * that field.
     */
    private void applyTheme() {
        setTheme(DeviceUtil.themeResId);

        statusBarTinter = new net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager(this);
        net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager.styleWindow(getWindow(), toolbarController);

    }

    /**
     * Restores the icon-size panel from the stored icon_size value: the matching preset button or
     * the custom row gets fill_button_bg, the others get cancel_bg, and the label repeats the
     * value. Matching is by exact string, and the preset buttons save their own label text, so a
     * button label other than "Small", "Medium", "Large" or "Extra large" falls to the custom
     * branch. Preview icon sizes are not changed here, since onCreate sizes them from
     * icon_size_dp.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateIconSizeButtons() {

        // An empty value means no size was ever chosen. Every option is drawn unselected, the
        // custom box and its label use the muted colors, and the custom Set button stays hidden.
        if (DeviceUtil.getSettingString(getApplicationContext(), "icon_size", "").equals("")) {

            smallIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            mediumIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            largeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            exLargeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            customSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

            customSizeEdit.setTextColor(Color.WHITE);
            customSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
            setCustomSizeButton.setVisibility(View.GONE);

            textLabel.setTextColor(Color.parseColor("#7780A0"));

            iconNameText.setText("Application's icon size: " + DeviceUtil.getSettingString(getApplicationContext(), "icon_size", ""));
        } else if (DeviceUtil.getSettingString(getApplicationContext(), "icon_size", "").equals("Small")) {

            // Small preset: only the small button is filled. The custom box is returned to its
            // muted hint style and its Set button is hidden, because a preset is active.
            smallIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            mediumIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            largeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            exLargeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            customSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

            iconNameText.setText("Application's icon size: " + DeviceUtil.getSettingString(getApplicationContext(), "icon_size", ""));
            customSizeEdit.setTextColor(Color.WHITE);
            setCustomSizeButton.setVisibility(View.GONE);
            customSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
            textLabel.setTextColor(Color.parseColor("#7780A0"));
        } else if (DeviceUtil.getSettingString(getApplicationContext(), "icon_size", "").equals("Medium")) {

            // Medium preset, same layout as the other presets, with only the medium button filled.
            smallIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            mediumIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            largeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            exLargeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            customSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

            iconNameText.setText("Application's icon size: " + DeviceUtil.getSettingString(getApplicationContext(), "icon_size", ""));
            customSizeEdit.setTextColor(Color.WHITE);
            setCustomSizeButton.setVisibility(View.GONE);
            customSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
            textLabel.setTextColor(Color.parseColor("#7780A0"));
        } else if (DeviceUtil.getSettingString(getApplicationContext(), "icon_size", "").equals("Large")) {
            // Large preset: only the large button is filled and the custom controls are muted.
            smallIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            mediumIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            largeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            exLargeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            customSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

            iconNameText.setText("Application's icon size: " + DeviceUtil.getSettingString(getApplicationContext(), "icon_size", ""));
            customSizeEdit.setTextColor(Color.WHITE);
            setCustomSizeButton.setVisibility(View.GONE);
            customSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
            textLabel.setTextColor(Color.parseColor("#7780A0"));
        } else if (DeviceUtil.getSettingString(getApplicationContext(), "icon_size", "").equals("Extra large")) {
            // Extra large preset. Unlike the other presets, this branch draws the custom box's own
            // text in the muted color rather than white.
            smallIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            mediumIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            largeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            exLargeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            customSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

            iconNameText.setText("Application's icon size: " + DeviceUtil.getSettingString(getApplicationContext(), "icon_size", ""));
            customSizeEdit.setTextColor(Color.parseColor("#7780A0"));
            setCustomSizeButton.setVisibility(View.GONE);
            customSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
            textLabel.setTextColor(Color.parseColor("#7780A0"));
        } else if (DeviceUtil.getSettingString(getApplicationContext(), "icon_size", "").equals("Custom")) {

            // A saved custom size stores the literal "Custom" in icon_size and its number in
            // icon_size_dp. The box is therefore filled from icon_size_dp, e.g. "120", and the Set
            // button stays visible so the number can be edited. Filling the box fires its watcher,
            // which clicks the custom row again.
            smallIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            mediumIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            largeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            exLargeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            customSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));

            iconNameText.setText("Application's icon size: " + DeviceUtil.getSettingString(getApplicationContext(), "icon_size", "Custom"));
            customSizeEdit.setText(DeviceUtil.getSettingString(getApplicationContext(), "icon_size_dp", ""));
            customSizeEdit.setTextColor(Color.WHITE);
            setCustomSizeButton.setVisibility(View.VISIBLE);
            customSizeEdit.setHintTextColor(Color.parseColor("#FFFFFF"));
            textLabel.setTextColor(Color.WHITE);
        } else {
            if (DeviceUtil.getSettingString(getApplicationContext(), "icon_size", "").equals("")) {
                return;
            }
            // Any other non-empty value is treated as a custom size too. Here the box shows the
            // icon_size text itself rather than icon_size_dp, and the label uses it as well.
            smallIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            mediumIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            largeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            exLargeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            customSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));

            iconNameText.setText("Application's icon size: " + DeviceUtil.getSettingString(getApplicationContext(), "icon_size", "Custom"));
            customSizeEdit.setText(DeviceUtil.getSettingString(getApplicationContext(), "icon_size", ""));
            customSizeEdit.setTextColor(Color.WHITE);
            setCustomSizeButton.setVisibility(View.VISIBLE);
            customSizeEdit.setHintTextColor(Color.parseColor("#FFFFFF"));
            textLabel.setTextColor(Color.WHITE);
        }

    }

    /**
     * Looks up the views, registers this activity as their click listener, then fills the
     * font-size and spacing sections from settings and attaches the two text watchers. It reads
     * settings through appContext, so onCreate must set that field first. Text color and icon size
     * are restored later in onCreate, after this method returns.
     */
    private void bindViews() {
        titleTextView = findViewById(R.id.tvSTitle);
        actionBarLayout = findViewById(R.id.llActionBar);

        iconImageOne = findViewById(R.id.ivImage1);
        iconImageTwo = findViewById(R.id.ivImage2);

        titleTextOne = findViewById(R.id.tvText1);
        titleTextTwo = findViewById(R.id.tvText2);
        backImage = findViewById(R.id.imageBack);
        spacingPixelText = findViewById(R.id.tvSpacePixel);
        setSpaceButton = findViewById(R.id.btnSetSpace);
        spaceEdit = findViewById(R.id.edtSpace);

        spacingLayout = findViewById(R.id.llSpacing);
        spacingViewLayout = findViewById(R.id.llSpacingView);

        sameIconSizeButton = findViewById(R.id.btnSameIconSize);
        smallFontButton = findViewById(R.id.btnSFontSize);
        mediumFontButton = findViewById(R.id.btnMFontSize);
        largeFontButton = findViewById(R.id.btnLFontSize);
        fontTitleText = findViewById(R.id.tvFontTitle);
        viewFontSizeLayout = findViewById(R.id.llViewFontSize);
        fontSizeLayout = findViewById(R.id.llFontSize);
        customFontSizeLayout = findViewById(R.id.llCustomFSize);
        fontSizeEdit = findViewById(R.id.edtFontSize);
        setFontSizeButton = findViewById(R.id.btnSetFontSize);
        fontLabelText = findViewById(R.id.font_label);

        setCustomSizeButton = findViewById(R.id.btnSetCustomSize);
        customSizeLayout = findViewById(R.id.llCustomSize);
        viewIconSizeLayout = findViewById(R.id.llViewIconSize);
        customSizeEdit = findViewById(R.id.edtCustomSize);
        iconNameText = findViewById(R.id.tvIconName);

        iconSizeLayout = findViewById(R.id.llIconSize);
        smallIconButton = findViewById(R.id.btnSmallIcon);
        mediumIconButton = findViewById(R.id.btnMediumIcon);
        largeIconButton = findViewById(R.id.btnLargeIcon);
        exLargeIconButton = findViewById(R.id.btnExLargeIcon);
        setWallpaperButton = findViewById(R.id.btnSetWallpaper);

        fillButton = findViewById(R.id.btnFill);
        centerButton = findViewById(R.id.btnCenter);

        wallpaperLayout = findViewById(R.id.llWallpaper);
        viewWallpaperLayout = findViewById(R.id.llViewWallPaper);

        backgroundColorLayout = findViewById(R.id.llBackgroungColor);
        colorPreviewView = findViewById(R.id.viewColor);

        homeScreenTitleLayout = findViewById(R.id.llHomeScreenTitle);
        homeTitleViewLayout = findViewById(R.id.llHomeTitleView);
        homeOkButton = findViewById(R.id.btnHomeOk);
        homeTitleEdit = findViewById(R.id.edtHomeTitle);
        changedTitleText = findViewById(R.id.tvChangedTitle);

        selectedColorText = findViewById(R.id.tvSelectedColor);

        fontColorLayout = findViewById(R.id.llFontColor);
        colorsLayout = findViewById(R.id.llColors);
        blackButton = findViewById(R.id.btnBlack);
        blueButton = findViewById(R.id.btnBlue);
        cyanButton = findViewById(R.id.btnCyan);
        darkGrayButton = findViewById(R.id.btnDGray);
        grayButton = findViewById(R.id.btnGray);
        lightGrayButton = findViewById(R.id.btnLGray);
        greenButton = findViewById(R.id.btnGreen);
        magentaButton = findViewById(R.id.btnMagenta);
        redButton = findViewById(R.id.btnRed);
        whiteButton = findViewById(R.id.btnWhite);
        yellowButton = findViewById(R.id.btnYellow);
        orangeButton = findViewById(R.id.btnOrange);

        systemWallpaperIcon = findViewById(R.id.ivSystem);
        photosWallpaperIcon = findViewById(R.id.ivPhotos);
        noneWallpaperIcon = findViewById(R.id.ivnone);

        backPreviewLayout = findViewById(R.id.llBackPreview);
        footerImage = findViewById(R.id.llFooter);
        rootLayout = findViewById(R.id.llView);
        textLabel = findViewById(R.id.text_label);
        // Every control registered below shares onClick. A view registered here without a case in
        // the switch reaches its default branch and does nothing.
        spacingLayout.setOnClickListener(this);
        setSpaceButton.setOnClickListener(this);

        sameIconSizeButton.setOnClickListener(this);
        smallFontButton.setOnClickListener(this);
        mediumFontButton.setOnClickListener(this);
        largeFontButton.setOnClickListener(this);
        fontSizeLayout.setOnClickListener(this);
        setFontSizeButton.setOnClickListener(this);

        customSizeLayout.setOnClickListener(this);
        iconSizeLayout.setOnClickListener(this);
        setCustomSizeButton.setOnClickListener(this);
        smallIconButton.setOnClickListener(this);
        mediumIconButton.setOnClickListener(this);
        largeIconButton.setOnClickListener(this);
        exLargeIconButton.setOnClickListener(this);
        noneWallpaperIcon.setOnClickListener(this);
        photosWallpaperIcon.setOnClickListener(this);
        systemWallpaperIcon.setOnClickListener(this);
        wallpaperLayout.setOnClickListener(this);
        fillButton.setOnClickListener(this);
        centerButton.setOnClickListener(this);
        fontColorLayout.setOnClickListener(this);
        backgroundColorLayout.setOnClickListener(this);
        homeOkButton.setOnClickListener(this);
        homeScreenTitleLayout.setOnClickListener(this);
        blackButton.setOnClickListener(this);
        blueButton.setOnClickListener(this);
        cyanButton.setOnClickListener(this);
        darkGrayButton.setOnClickListener(this);
        grayButton.setOnClickListener(this);
        lightGrayButton.setOnClickListener(this);
        greenButton.setOnClickListener(this);
        magentaButton.setOnClickListener(this);
        redButton.setOnClickListener(this);
        whiteButton.setOnClickListener(this);
        yellowButton.setOnClickListener(this);
        orangeButton.setOnClickListener(this);
        setWallpaperButton.setOnClickListener(this);
        // The footer image is registered like the others, but onClick has no case for its id, so
        // its taps end in the default branch.
        footerImage.setOnClickListener(this);
        customFontSizeLayout.setOnClickListener(this);

        // Runs before the watchers below are attached. Filling fontSizeEdit in the custom branch
        // therefore does not click the custom font row a second time.
        updateFontSizeButtons();

        // The default "5" is used when the key is missing, so the else branch runs only when an
        // empty string was stored. For example, a stored "12" shows "12 pixel" and pre-fills the
        // edit box with "12".
        if (!DeviceUtil.getSettingString(appContext, "spacing_between_icon", "5").equals("")) {
            spacingPixelText.setText(DeviceUtil.getSettingString(appContext, "spacing_between_icon", "5") + " pixel");
            spaceEdit.setText(DeviceUtil.getSettingString(appContext, "spacing_between_icon", "5"));
        } else {
            spacingPixelText.setText("0 pixel");
            spaceEdit.setText("");
        }

        // Typing in the custom icon size box selects the custom row by simulating a tap on it,
        // which highlights the row and shows its Set button without saving anything. Clearing the
        // box to empty does not undo that selection.
        customSizeEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Program-driven setText calls also reach this check. The icon presets clear the
                // box, which produces length 0 and so no click. updateIconSizeButtons fills the
                // box in its custom branches, which does click the row.
                if (customSizeEdit.getText().length() != 0) {
                    customSizeLayout.performClick();
                }
            }
        });

        // Works the same way for the custom font box: any non-empty text selects the custom font
        // row through a simulated tap and shows its Set button. The value is saved only when
        // btnSetFontSize accepts it.
        fontSizeEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Program-driven text changes count here as well, but updateFontSizeButtons runs
                // before this watcher exists, so restoring a custom font size at start-up triggers
                // no click.
                if (fontSizeEdit.getText().length() != 0) {
                    customFontSizeLayout.performClick();
                }
            }
        });

    }

    /**
     * Restores the title-color palette from the stored text_color. The button whose name matches
     * gets fill_button_bg and the rest get cancel_bg, and both preview titles take the color
     * parsed from the matching string resource. Color buttons save their own label text, so
     * restoration depends on those labels equalling these literals, e.g. "Dark Grey". A non-empty
     * value that matches none of them leaves the palette and titles as the layout drew them.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateTextColorButtons() {
        // Nothing is stored yet: every swatch is unselected, the label shows the prefix with no
        // name, and both titles use the black resource.
        if (DeviceUtil.getSettingString(getApplicationContext(), "text_color", "").equals("")) {

            blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));


            selectedColorText.setText("Application's title color: " );
            titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.black)));
            titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.black)));
        } else if (DeviceUtil.getSettingString(getApplicationContext(), "text_color", "").equals("Black")) {

            // Each named branch below has the same three parts: fill only its own swatch, repeat
            // the stored name in the label, and parse the matching color resource for both titles.
            blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));


            selectedColorText.setText("Application's title color: " + DeviceUtil.getSettingString(getApplicationContext(), "text_color", ""));
            titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.black)));
            titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.black)));
        } else if (DeviceUtil.getSettingString(getApplicationContext(), "text_color", "").equals("Blue")) {

            blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

            selectedColorText.setText("Application's title color: " + DeviceUtil.getSettingString(getApplicationContext(), "text_color", ""));
            // Color.parseColor reads the resource text, so each color resource must hold a string
            // that parseColor accepts, or this line throws.
            titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.blue)));
            titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.blue)));
        } else if (DeviceUtil.getSettingString(getApplicationContext(), "text_color", "").equals("Cyan")) {

            blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

            selectedColorText.setText("Application's title color: " + DeviceUtil.getSettingString(getApplicationContext(), "text_color", ""));
            titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.cyan)));
            titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.cyan)));
        } else if (DeviceUtil.getSettingString(getApplicationContext(), "text_color", "").equals("Dark Grey")) {

            blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

            selectedColorText.setText("Application's title color: " + DeviceUtil.getSettingString(getApplicationContext(), "text_color", ""));
            titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.dark_grey)));
            titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.dark_grey)));
        } else if (DeviceUtil.getSettingString(getApplicationContext(), "text_color", "").equals("Grey")) {

            blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

            selectedColorText.setText("Application's title color: " + DeviceUtil.getSettingString(getApplicationContext(), "text_color", ""));
            titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.grey)));
            titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.grey)));
        } else if (DeviceUtil.getSettingString(getApplicationContext(), "text_color", "").equals("Light Grey")) {

            blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

            selectedColorText.setText("Application's title color: " + DeviceUtil.getSettingString(getApplicationContext(), "text_color", ""));
            titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.light_grey_text)));
            titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.light_grey_text)));
        } else if (DeviceUtil.getSettingString(getApplicationContext(), "text_color", "").equals("Green")) {

            blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

            selectedColorText.setText("Application's title color: " + DeviceUtil.getSettingString(getApplicationContext(), "text_color", ""));
            titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.green)));
            titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.green)));
        } else if (DeviceUtil.getSettingString(getApplicationContext(), "text_color", "").equals("Magenta")) {

            blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

            selectedColorText.setText("Application's title color: " + DeviceUtil.getSettingString(getApplicationContext(), "text_color", ""));
            titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.magenta)));
            titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.magenta)));
        } else if (DeviceUtil.getSettingString(getApplicationContext(), "text_color", "").equals("Red")) {

            blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

            selectedColorText.setText("Application's title color: " + DeviceUtil.getSettingString(getApplicationContext(), "text_color", ""));
            titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.red)));
            titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.red)));
        } else if (DeviceUtil.getSettingString(getApplicationContext(), "text_color", "").equals("White")) {

            blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

            selectedColorText.setText("Application's title color: " + DeviceUtil.getSettingString(getApplicationContext(), "text_color", ""));
            titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.white)));
            titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.white)));
        } else if (DeviceUtil.getSettingString(getApplicationContext(), "text_color", "").equals("Yellow")) {

            blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

            selectedColorText.setText("Application's title color: " + DeviceUtil.getSettingString(getApplicationContext(), "text_color", ""));
            titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.yellow)));
            titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.yellow)));
        } else if (DeviceUtil.getSettingString(getApplicationContext(), "text_color", "").equals("Orange")) {

            blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));

            selectedColorText.setText("Application's title color: " + DeviceUtil.getSettingString(getApplicationContext(), "text_color", ""));
            // the preview titles use the yellow color for orange
            titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.yellow)));
            titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.yellow)));
        }
    }

    /**
     * Converts dp to pixels with the screen density from the system resources and truncates toward
     * zero: 55 dp at density 2.75 gives 151.25, kept as 151. Every preview icon size passes
     * through here after the 55 percent scaling.
     */
    public int dpToPx(int i) {
        return (int) (i * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Resolves a content uri to a file path by reading the "_data" column of its first row through
     * the content resolver. The cursor is closed in finally whether or not the read succeeds.
     * onActivityResult calls this inside a try/catch, so a uri lacking that column or any row
     * leaves wallpaperPath unchanged.
     */
    public String getPathFromUri(Uri uri) {
        String[] strArr = new String[]{"_data"};
        Cursor query = getApplicationContext().getContentResolver().query(uri, strArr, null, null, null);
        try {
            int columnIndexOrThrow = query.getColumnIndexOrThrow("_data");
            // moveToFirst positions the cursor on the first row. getString reads from the current
            // row, so it must follow this call.
            query.moveToFirst();
            query.getString(columnIndexOrThrow);
            return query.getString(columnIndexOrThrow);
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Restores the font-size panel from text_size and sizes both preview titles from text_size_sp.
     * Presets are recognised by exact label, "Small (50%)", "Medium (75%)", "Large (100%)" and
     * "Same as Icon Size", which is the button text the font buttons save. Any other non-empty
     * value, such as the raw number btnSetFontSize stores, lands in the last branch and shows as
     * custom. An empty text_size leaves the panel and the titles unchanged.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void updateFontSizeButtons() {
        if (DeviceUtil.getSettingString(getApplicationContext(), "text_size", "").equals("Small (50%)")) {

            sameIconSizeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            smallFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            mediumFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            largeFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            customFontSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

            fontTitleText.setText("Application's Font Size: " + smallFontButton.getText().toString());

            fontSizeEdit.setTextColor(Color.BLACK);
            fontSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
            setFontSizeButton.setVisibility(View.GONE);

            // The title size is text_size_sp percent of 14 sp, with integer division: 50 gives 700
            // / 100 = 7 sp. Icon-size buttons also write text_size_sp, so this number can differ
            // from the preset shown. An empty value throws NumberFormatException, which is caught
            // here and leaves the titles at their current size.
            String textSize = DeviceUtil.getSettingString(appContext, "text_size_sp", "");
            try {
                int textSizeInt = Integer.parseInt(textSize);
                int fontSize = (textSizeInt * 14) / 100;

                titleTextOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                titleTextTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        } else if (DeviceUtil.getSettingString(getApplicationContext(), "text_size", "").equals("Medium (75%)")) {

            sameIconSizeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            smallFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            mediumFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            largeFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            customFontSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

            fontTitleText.setText("Application's Font Size: " + mediumFontButton.getText().toString());

            fontSizeEdit.setTextColor(Color.BLACK);
            fontSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
            setFontSizeButton.setVisibility(View.GONE);

            // With the medium preset's 75, this gives 1050 / 100 = 10 sp; the half point is
            // dropped by integer division.
            String textSize = DeviceUtil.getSettingString(appContext, "text_size_sp", "");
            try {
                int textSizeInt = Integer.parseInt(textSize);
                int fontSize = (textSizeInt * 14) / 100;

                titleTextOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                titleTextTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        } else if (DeviceUtil.getSettingString(getApplicationContext(), "text_size", "").equals("Large (100%)")) {

            sameIconSizeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            smallFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            mediumFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            largeFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            customFontSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

            fontTitleText.setText("Application's Font Size: " + largeFontButton.getText().toString());

            fontSizeEdit.setTextColor(Color.BLACK);
            fontSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
            setFontSizeButton.setVisibility(View.GONE);


            // 100 gives exactly 14 sp, the unscaled base size.
            String textSize = DeviceUtil.getSettingString(appContext, "text_size_sp", "");
            try {
                int textSizeInt = Integer.parseInt(textSize);
                int fontSize = (textSizeInt * 14) / 100;

                titleTextOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                titleTextTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        } else if (DeviceUtil.getSettingString(getApplicationContext(), "text_size", "").equals("Same as Icon Size")) {
            sameIconSizeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
            smallFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            mediumFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            largeFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            customFontSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

            fontTitleText.setText("Application's Font Size: " + sameIconSizeButton.getText().toString());

            fontSizeEdit.setTextColor(Color.BLACK);
            fontSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
            setFontSizeButton.setVisibility(View.GONE);
            // Here text_size_sp is the copy of icon_size_dp taken when the button was tapped, e.g.
            // 200 gives 28 sp. Later icon presets overwrite it with their own number, and a custom
            // icon size clears it.
            String textSize = DeviceUtil.getSettingString(appContext, "text_size_sp", "");
            try {
                int textSizeInt = Integer.parseInt(textSize);
                int fontSize = (textSizeInt * 14) / 100;
                titleTextOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                titleTextTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (DeviceUtil.getSettingString(getApplicationContext(), "text_size", "").equals("Custom")) {
            sameIconSizeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            smallFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            mediumFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            largeFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            customFontSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));

            // Reached only when the literal "Custom" is stored; the label and the edit box then
            // show that word.
            fontTitleText.setText("Application's Font Size: " + DeviceUtil.getSettingString(getApplicationContext(), "text_size", ""));

            fontSizeEdit.setText(DeviceUtil.getSettingString(getApplicationContext(), "text_size", ""));
            fontSizeEdit.setTextColor(Color.WHITE);
            fontSizeEdit.setHintTextColor(Color.parseColor("#FFFFFF"));
            setFontSizeButton.setVisibility(View.VISIBLE);

            String textSize = DeviceUtil.getSettingString(appContext, "text_size_sp", "");
            try {
                int textSizeInt = Integer.parseInt(textSize);
                int fontSize = (textSizeInt * 14) / 100;

                titleTextOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                titleTextTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        } else if (!DeviceUtil.getSettingString(getApplicationContext(), "text_size", "").equals("")) {
            // Covers the raw number saved by btnSetFontSize, e.g. "80": the custom row is
            // selected, the box shows "80", the Set button is whitened, and the titles use
            // text_size_sp 80, giving 1120 / 100 = 11 sp.
            sameIconSizeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            smallFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            mediumFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            largeFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
            customFontSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));

            fontTitleText.setText("Application's Font Size: " + DeviceUtil.getSettingString(getApplicationContext(), "text_size", ""));

            fontSizeEdit.setText(DeviceUtil.getSettingString(getApplicationContext(), "text_size", ""));
            fontSizeEdit.setTextColor(Color.WHITE);
            fontSizeEdit.setHintTextColor(Color.parseColor("#FFFFFF"));
            setFontSizeButton.setVisibility(View.VISIBLE);
            setFontSizeButton.setTextColor(Color.WHITE);

            String textSize = DeviceUtil.getSettingString(appContext, "text_size_sp", "");
            try {
                int textSizeInt = Integer.parseInt(textSize);
                int fontSize = (textSizeInt * 14) / 100;

                titleTextOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                titleTextTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Opens when no storage permission was granted. It is a title-less dialog whose two
     * open-settings buttons both launch this package's app details screen with request code 5555
     * and then dismiss. The close button only dismisses. The result of the settings screen comes
     * back through onActivityResult like any other result.
     */
    public void showStoragePermissionDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_for_storage_permission);
        dialog.show();

        Button btnOpenSettings1 = dialog.findViewById(R.id.btnOpenSettings1);
        Button btnOpenSettings2 = dialog.findViewById(R.id.btnOpenSettings2);
        Button btnClose = dialog.findViewById(R.id.btnClose);

        // The buttons follow the stored primary color. A value of 0 counts as unset, so a fixed
        // fallback is painted on the first button and also kept in primaryColor for the second.
        int primaryColor = DeviceUtil.getIntSetting(this, "strPrimaryColor", 0);
        if (primaryColor != 0) {
            btnOpenSettings1.setBackgroundColor(primaryColor);
        } else {
            btnOpenSettings1.setBackgroundColor(Color.parseColor("#990D00"));
            primaryColor=Color.parseColor("#990D00");
        }
        btnOpenSettings2.setBackgroundColor(primaryColor);
        btnOpenSettings1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                        .parse("package:net.pelvoza.enterprisedevicekiosklockdown"));
                startActivityForResult(i, 5555);
                dialog.dismiss();
            }
        });

        btnOpenSettings2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                        .parse("package:net.pelvoza.enterprisedevicekiosklockdown"));
                startActivityForResult(i, 5555);
                dialog.dismiss();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Stores user_mode = 1 and then starts the picker on external image storage. If no app handles
     * the intent, the exception is logged and nothing opens.
     */
    public void openImagePicker(int i) {
        DeviceUtil.putIntSetting(getApplicationContext(), "user_mode", 1);
        Log.i("request", i + "code");
        try {
            startActivityForResult(new Intent("android.intent.action.PICK",
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), i);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Handles an activity result for any request code. Both branches decode intent.getData() into
     * wallpaperBitmap and show it on the Photos icon and on the preview background. A null intent
     * ends the method here with nothing changed.
     */
    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        Uri uri;

        Log.i("request", i + "code");
        Log.i("request", i2 + "code");
        if (intent == null) {
            return;
        }

        try {
            // The returned uri is discarded here. Any exception from this call is only logged, and
            // the branches below read the data again.
            intent.getData();
        } catch (Exception e) {
            e.printStackTrace();

        }

        wallpaperBitmap = null;
        // RESULT_OK takes this branch without checking getData. Any other code returns early when
        // the data is null.
        if (i2 == RESULT_OK) {
            uri = intent.getData();
            Log.i("String Path", uri + "Image");
            try {
                // getBitmap decodes the full image. An OutOfMemoryError from a very large picture
                // is caught so the toast appears instead of the process ending. The assignment
                // never completes in that case, so wallpaperBitmap stays null and the path is not
                // updated.
                wallpaperBitmap = MediaStore.Images.Media.getBitmap(
                        getApplicationContext().getContentResolver(), uri);
                photosWallpaperIcon.setImageBitmap(wallpaperBitmap);
                backImage.setImageBitmap(wallpaperBitmap);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.toast_for_big_size_image), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            // A result code other than RESULT_OK still uses the returned data when it has any;
            // only a missing uri stops the method here.
            if (intent.getData() == null) {
                return;
            }

            uri = intent.getData();
            Log.i("String Path", uri + "Image");
            try {
                wallpaperBitmap = MediaStore.Images.Media.getBitmap(
                        getApplicationContext().getContentResolver(), uri);
                photosWallpaperIcon.setImageBitmap(wallpaperBitmap);
                backImage.setImageBitmap(wallpaperBitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.toast_for_big_size_image), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        // Runs only when the picked image was decoded, and keeps the previous path when the uri
        // has no readable data column.
        if (wallpaperBitmap != null) {
            try {
                String path = getPathFromUri(uri);
                if (path != null) {
                    wallpaperPath = path;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Dispatches each registered control by view id. Header rows toggle their panel between
     * VISIBLE and GONE. Option buttons write their settings at once and repaint the preview. The
     * custom rows only highlight and wait for their Set buttons. Cases that return instead of
     * break behave the same, since nothing follows the switch.
     */
    @SuppressLint({"NonConstantResourceId", "SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Header tap: collapses the title editor if it is open, otherwise opens it. The color,
            // icon size, font size, spacing and wallpaper rows below use the same toggle.
            case R.id.llHomeScreenTitle:
                if (homeTitleViewLayout.getVisibility() == View.VISIBLE) {
                    homeTitleViewLayout.setVisibility(View.GONE);

                } else {
                    homeTitleViewLayout.setVisibility(View.VISIBLE);


                }
                break;

            case R.id.btnHomeOk:
                // The trimmed text must be non-empty, then the untrimmed length must be 1 to 50. "
                // " is refused with toast_wronglimitvalue and a 51-character title with
                // toast_wronglimit. A title with leading spaces is saved with them.
                if (homeTitleEdit.getText().toString().trim().length() != 0) {
                    if (homeTitleEdit.getText().toString().length() >= 1 && homeTitleEdit.getText().toString().length() <= 50) {
                        // Saved under the same key that onCreate reads back. The summary row and
                        // the preview bar change at once; the summary here has no "Title: "
                        // prefix, unlike the text onCreate sets.
                        DeviceUtil.putStringSetting(appContext, "gokiosk_admin", homeTitleEdit.getText().toString());
                        homeTitleViewLayout.setVisibility(View.GONE);
                        changedTitleText.setText(homeTitleEdit.getText().toString());
                        titleTextView.setText(homeTitleEdit.getText().toString());

                        Toast.makeText(getApplicationContext(), "App Name Updated", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.toast_wronglimit, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_wronglimitvalue, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.llFontColor:
                if (colorsLayout.getVisibility() == View.VISIBLE) {
                    colorsLayout.setVisibility(View.GONE);

                } else {
                    colorsLayout.setVisibility(View.VISIBLE);


                }
                break;
            case R.id.llBackgroungColor:
                // Reachable only while onCreate left this row enabled, which requires
                // upgrade_status to be exactly "1". A new dialog is built on each tap, with
                // appContext as its Context.
                final net.pelvoza.enterprisedevicekiosklockdown.customview.ColorPickerDialog colorPickerDialog = new net.pelvoza.enterprisedevicekiosklockdown.customview.ColorPickerDialog(appContext);
                colorPickerDialog.setTitle(getString(R.string.color_default_title));
                colorPickerDialog.setOnColorSelectedListener(new net.pelvoza.enterprisedevicekiosklockdown.customview.ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(View view, int i) {
                        // The chosen color is saved with putIntSettingApply and the window is
                        // restyled through ThemeManager with the stored action bar. The preview
                        // swatch and the bar behind the preview then repaint in the same color.
                        DeviceUtil.putIntSettingApply(appContext, "strPrimaryColor", i);
                        net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager.styleWindow(getWindow(), toolbarController);

                        colorPreviewView.setBackgroundColor(i);
                        // preview_bg is wrapped before tinting and the wrapper is what gets
                        // installed; onCreate builds the same tinted background when a color was
                        // saved earlier.
                        Drawable wrap = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.preview_bg));
                        DrawableCompat.setTint(wrap, i);
                        actionBarLayout.setBackgroundDrawable(wrap);
                    }
                });
                colorPickerDialog.show();
                break;
            case R.id.llIconSize:
                if (viewIconSizeLayout.getVisibility() == View.VISIBLE) {
                    viewIconSizeLayout.setVisibility(View.GONE);

                } else {
                    viewIconSizeLayout.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.llFontSize:
                if (viewFontSizeLayout.getVisibility() == View.VISIBLE) {
                    viewFontSizeLayout.setVisibility(View.GONE);

                } else {
                    viewFontSizeLayout.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.llSpacing:
                if (spacingViewLayout.getVisibility() == View.VISIBLE) {
                    spacingViewLayout.setVisibility(View.GONE);

                } else {
                    spacingViewLayout.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.btnSetSpace:

                // Accepts spacing from 1 to 50 and saves it as the raw edit text; empty is refused.
                if (!spaceEdit.getText().toString().trim().isEmpty() && Integer.parseInt(spaceEdit.getText().toString().trim()) >= 1 && Integer.parseInt(spaceEdit.getText().toString().trim()) <= 50) {
                    // The raw edit text is stored, not the parsed number, so the restore in
                    // bindViews shows exactly what was typed.
                    DeviceUtil.putStringSetting(getApplicationContext(), "spacing_between_icon", spaceEdit.getText().toString());
                    spacingPixelText.setText(spaceEdit.getText().toString() + " pixel");
                    spacingViewLayout.setVisibility(View.GONE);

                } else {
                    Toast.makeText(getApplicationContext(), "Enter value between 1 to 50", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.llWallpaper:
                if (viewWallpaperLayout.getVisibility() == View.VISIBLE) {
                    viewWallpaperLayout.setVisibility(View.GONE);

                } else {
                    viewWallpaperLayout.setVisibility(View.VISIBLE);


                    // Opening the panel reloads the file named by image_path into the Photos icon
                    // and the preview each time. If the file is missing, both keep what they
                    // showed. Collapsing the panel clears nothing.
                    if (!DeviceUtil.getSettingString(getApplicationContext(), "image_path", "").equalsIgnoreCase("")) {

                        String filepath = DeviceUtil.getSettingString(getApplicationContext(), "image_path", "");
                        File imgFile = new File(filepath);
                        if (imgFile.exists()) {
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            BitmapDrawable d = new BitmapDrawable(getResources(), myBitmap);
                            photosWallpaperIcon.setImageDrawable(d);
                            backImage.setImageDrawable(d);
                        }
                    }
                }
                break;
            case R.id.btnSetFontSize:
                // Accepts 10 to 600. "text_size" keeps the raw text, while "text_size_sp" keeps
                // the parsed number, so " 80" is stored as " 80" and "80" respectively. Empty is
                // refused.
                if (!fontSizeEdit.getText().toString().trim().isEmpty() && Integer.parseInt(fontSizeEdit.getText().toString().trim()) >= 10 && Integer.parseInt(fontSizeEdit.getText().toString().trim()) <= 600) {
                    DeviceUtil.putStringSetting(getApplicationContext(), "text_size", fontSizeEdit.getText().toString());
                    DeviceUtil.putStringSetting(getApplicationContext(), "text_size_sp", String.valueOf(Integer.parseInt(fontSizeEdit.getText().toString().trim())));
                    fontTitleText.setText("Application's Font Size: " + String.valueOf(Integer.parseInt(fontSizeEdit.getText().toString().trim())));
                    // The same percent-of-14 rule applies: 80 gives 1120 / 100 = 11 sp. text_size
                    // keeps the raw text, so on the next start updateFontSizeButtons shows it
                    // through its final non-empty branch.
                    String textSize = DeviceUtil.getSettingString(appContext, "text_size_sp", "");
                    try {
                        int textSizeInt = Integer.parseInt(textSize);
                        int fontSize = (textSizeInt * 14) / 100;

                        titleTextOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                        titleTextTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();

                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Enter a value between 10 and 600", Toast.LENGTH_LONG).show();
                }
                break;
            // Medium icon preset: the button label is saved as icon_size, and 100 as both
            // icon_size_dp and text_size_sp. This overwrites the font preview number without
            // repainting the font buttons or the preview titles.
            case R.id.btnMediumIcon:
                smallIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                mediumIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                largeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                exLargeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                customSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                DeviceUtil.putStringSetting(getApplicationContext(), "icon_size", mediumIconButton.getText().toString());
                DeviceUtil.putStringSetting(getApplicationContext(), "icon_size_dp", "100");
                DeviceUtil.putStringSetting(getApplicationContext(), "text_size_sp", "100");

                customSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
                // Clearing the custom box fires its watcher with empty text, which does not click
                // the custom row, so the medium highlight set above stays.
                customSizeEdit.setText("");
                customSizeEdit.setTextColor(Color.WHITE);
                textLabel.setTextColor(Color.parseColor("#7780A0"));
                setCustomSizeButton.setVisibility(View.GONE);

                iconNameText.setText("Application's icon size: " + mediumIconButton.getText().toString());

                // Preview icons are 55 percent of icon_size_dp, then converted: 100 * 55 / 100 =
                // 55 dp, or 110 px at density 2. Changing LayoutParams in place takes effect only
                // after requestLayout, which is called for each icon.
                iconImageOne.getLayoutParams().height = dpToPx(Integer.parseInt(DeviceUtil.getSettingString(appContext, "icon_size_dp", "")) * 55 / 100);
                iconImageOne.getLayoutParams().width = dpToPx(Integer.parseInt(DeviceUtil.getSettingString(appContext, "icon_size_dp", "")) * 55 / 100);
                iconImageOne.requestLayout();
                iconImageTwo.getLayoutParams().height = dpToPx(Integer.parseInt(DeviceUtil.getSettingString(appContext, "icon_size_dp", "")) * 55 / 100);
                iconImageTwo.getLayoutParams().width = dpToPx(Integer.parseInt(DeviceUtil.getSettingString(appContext, "icon_size_dp", "")) * 55 / 100);
                iconImageTwo.requestLayout();
                break;

            // Medium font preset: its label is saved as text_size and 75 as text_size_sp, and both
            // titles become 75 * 14 / 100 = 10 sp. Icon settings are not touched.
            case R.id.btnMFontSize:
                sameIconSizeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                smallFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                mediumFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                largeFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                customFontSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

                fontSizeEdit.setTextColor(Color.BLACK);
                fontSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
                setFontSizeButton.setVisibility(View.GONE);

                DeviceUtil.putStringSetting(getApplicationContext(), "text_size", mediumFontButton.getText().toString());
                DeviceUtil.putStringSetting(getApplicationContext(), "text_size_sp", "75");

                fontTitleText.setText("Application's Font Size: " + mediumFontButton.getText().toString());

                String textSize = DeviceUtil.getSettingString(appContext, "text_size_sp", "");
                try {
                    int textSizeInt = Integer.parseInt(textSize);
                    int fontSize = (textSizeInt * 14) / 100;

                    titleTextOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    titleTextTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                break;
            // Small icon preset: 50 for both icon_size_dp and text_size_sp. The preview icons
            // become 50 * 55 = 2750, divided by 100 = 27 dp after integer division, or 54 px at
            // density 2.
            case R.id.btnSmallIcon:
                smallIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                mediumIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                largeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                exLargeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                customSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                DeviceUtil.putStringSetting(getApplicationContext(), "icon_size", smallIconButton.getText().toString());
                DeviceUtil.putStringSetting(getApplicationContext(), "icon_size_dp", "50");
                DeviceUtil.putStringSetting(getApplicationContext(), "text_size_sp", "50");

                customSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
                textLabel.setTextColor(Color.parseColor("#7780A0"));
                customSizeEdit.setTextColor(Color.WHITE);
                customSizeEdit.setText("");

                setCustomSizeButton.setVisibility(View.GONE);

                iconNameText.setText("Application's icon size: " + smallIconButton.getText().toString());

                iconImageOne.getLayoutParams().height = dpToPx(Integer.parseInt(DeviceUtil.getSettingString(appContext, "icon_size_dp", "")) * 55 / 100);
                iconImageOne.getLayoutParams().width = dpToPx(Integer.parseInt(DeviceUtil.getSettingString(appContext, "icon_size_dp", "")) * 55 / 100);
                iconImageOne.requestLayout();
                iconImageTwo.getLayoutParams().height = dpToPx(Integer.parseInt(DeviceUtil.getSettingString(appContext, "icon_size_dp", "")) * 55 / 100);
                iconImageTwo.getLayoutParams().width = dpToPx(Integer.parseInt(DeviceUtil.getSettingString(appContext, "icon_size_dp", "")) * 55 / 100);
                iconImageTwo.requestLayout();
                break;
            case R.id.btnSetCustomSize:
                // Accepts 10 to 600; an empty field counts as out of range. "icon_size" gets
                // "Custom" (the value CustomizeLookFeelActivity uses), "icon_size_dp" the number,
                // and "text_size_sp" is cleared, so the font preview keeps its size until a font
                // option is chosen.
                int customSize = customSizeEdit.getText().toString().trim().isEmpty() ? 0 : Integer.parseInt(customSizeEdit.getText().toString().trim());
                if (customSize < 10 || customSize > 600) {
                    Toast.makeText(getApplicationContext(), "Enter a value between 10 and 600", Toast.LENGTH_LONG).show();
                } else {
                    // Button highlights are not repainted here, because typing in the box already
                    // selected the custom row through its watcher. Saving icon_size as "Custom" is
                    // what makes updateIconSizeButtons fill the box from icon_size_dp on the next
                    // start.
                    DeviceUtil.putStringSetting(getApplicationContext(), "icon_size", "Custom");
                    DeviceUtil.putStringSetting(getApplicationContext(), "icon_size_dp", String.valueOf(customSize));
                    DeviceUtil.putStringSetting(getApplicationContext(), "text_size_sp", "");

                    // The label shows the text as typed, while the stored number is parsed from
                    // the trimmed text, so " 120" is shown with its space but saved as 120.
                    iconNameText.setText("Application's icon size: " + customSizeEdit.getText().toString());

                    // 120 gives 120 * 55 / 100 = 66 dp per side, and the minimum of 10 gives 550 /
                    // 100 = 5 dp.
                    iconImageOne.getLayoutParams().height = dpToPx(Integer.parseInt(DeviceUtil.getSettingString(appContext, "icon_size_dp", "")) * 55 / 100);
                    iconImageOne.getLayoutParams().width = dpToPx(Integer.parseInt(DeviceUtil.getSettingString(appContext, "icon_size_dp", "")) * 55 / 100);
                    iconImageOne.requestLayout();
                    iconImageTwo.getLayoutParams().height = dpToPx(Integer.parseInt(DeviceUtil.getSettingString(appContext, "icon_size_dp", "")) * 55 / 100);
                    iconImageTwo.getLayoutParams().width = dpToPx(Integer.parseInt(DeviceUtil.getSettingString(appContext, "icon_size_dp", "")) * 55 / 100);
                    iconImageTwo.requestLayout();
                }

                break;
            // Extra large preset: 400 for both values. The preview icons become 400 * 55 / 100 =
            // 220 dp, or 440 px at density 2. The font number 400 gives 56 sp wherever titles are
            // sized from text_size_sp.
            case R.id.btnExLargeIcon:
                smallIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                mediumIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                largeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                exLargeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                customSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                DeviceUtil.putStringSetting(getApplicationContext(), "icon_size", exLargeIconButton.getText().toString());
                DeviceUtil.putStringSetting(getApplicationContext(), "icon_size_dp", "400");
                DeviceUtil.putStringSetting(getApplicationContext(), "text_size_sp", "400");
                customSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
                textLabel.setTextColor(Color.parseColor("#7780A0"));
                customSizeEdit.setText("");
                customSizeEdit.setTextColor(Color.WHITE);
                setCustomSizeButton.setVisibility(View.GONE);

                iconNameText.setText("Application's icon size: " + exLargeIconButton.getText().toString());

                iconImageOne.getLayoutParams().height = dpToPx(Integer.parseInt(DeviceUtil.getSettingString(appContext, "icon_size_dp", "")) * 55 / 100);
                iconImageOne.getLayoutParams().width = dpToPx(Integer.parseInt(DeviceUtil.getSettingString(appContext, "icon_size_dp", "")) * 55 / 100);
                iconImageOne.requestLayout();
                iconImageTwo.getLayoutParams().height = dpToPx(Integer.parseInt(DeviceUtil.getSettingString(appContext, "icon_size_dp", "")) * 55 / 100);
                iconImageTwo.getLayoutParams().width = dpToPx(Integer.parseInt(DeviceUtil.getSettingString(appContext, "icon_size_dp", "")) * 55 / 100);
                iconImageTwo.requestLayout();
                break;
            // Large preset: 200 for both values, so the icons become 110 dp and the font number
            // gives 28 sp once titles are resized from it.
            case R.id.btnLargeIcon:
                smallIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                mediumIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                largeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                exLargeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                customSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                DeviceUtil.putStringSetting(getApplicationContext(), "icon_size", largeIconButton.getText().toString());
                DeviceUtil.putStringSetting(getApplicationContext(), "icon_size_dp", "200");
                DeviceUtil.putStringSetting(getApplicationContext(), "text_size_sp", "200");
                customSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
                textLabel.setTextColor(Color.parseColor("#7780A0"));
                customSizeEdit.setText("");
                customSizeEdit.setTextColor(Color.WHITE);
                setCustomSizeButton.setVisibility(View.GONE);


                iconNameText.setText("Application's icon size: " + largeIconButton.getText().toString());

                iconImageOne.getLayoutParams().height = dpToPx(Integer.parseInt(DeviceUtil.getSettingString(appContext, "icon_size_dp", "")) * 55 / 100);
                iconImageOne.getLayoutParams().width = dpToPx(Integer.parseInt(DeviceUtil.getSettingString(appContext, "icon_size_dp", "")) * 55 / 100);
                iconImageOne.requestLayout();
                iconImageTwo.getLayoutParams().height = dpToPx(Integer.parseInt(DeviceUtil.getSettingString(appContext, "icon_size_dp", "")) * 55 / 100);
                iconImageTwo.getLayoutParams().width = dpToPx(Integer.parseInt(DeviceUtil.getSettingString(appContext, "icon_size_dp", "")) * 55 / 100);
                iconImageTwo.requestLayout();
                break;

            // Small font preset: text_size_sp 50, so both titles become 700 / 100 = 7 sp.
            case R.id.btnSFontSize:
                sameIconSizeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                smallFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                mediumFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                largeFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                customFontSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

                fontSizeEdit.setTextColor(Color.BLACK);
                fontSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
                setFontSizeButton.setVisibility(View.GONE);

                DeviceUtil.putStringSetting(getApplicationContext(), "text_size", smallFontButton.getText().toString());
                DeviceUtil.putStringSetting(getApplicationContext(), "text_size_sp", "50");
                fontTitleText.setText("Application's Font Size: " + smallFontButton.getText().toString());

                String textSize1 = DeviceUtil.getSettingString(appContext, "text_size_sp", "");
                try {
                    int textSizeInt = Integer.parseInt(textSize1);
                    int fontSize = (textSizeInt * 14) / 100;

                    titleTextOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    titleTextTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                } catch (NumberFormatException e) {
                    e.printStackTrace();

                }
                break;
            // Large font preset: text_size_sp 100, so both titles get the base 14 sp.
            case R.id.btnLFontSize:
                sameIconSizeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                smallFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                mediumFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                largeFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                customFontSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

                fontSizeEdit.setTextColor(Color.BLACK);
                fontSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
                setFontSizeButton.setVisibility(View.GONE);

                DeviceUtil.putStringSetting(getApplicationContext(), "text_size", largeFontButton.getText().toString());
                DeviceUtil.putStringSetting(getApplicationContext(), "text_size_sp", "100");

                fontTitleText.setText("Application's Font Size: " + largeFontButton.getText().toString());
                String textSize3 = DeviceUtil.getSettingString(appContext, "text_size_sp", "");
                try {
                    int textSizeInt = Integer.parseInt(textSize3);
                    int fontSize = (textSizeInt * 14) / 100;

                    titleTextOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    titleTextTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                } catch (NumberFormatException e) {
                    e.printStackTrace();

                }
                break;

            // Copies the current icon_size_dp into text_size_sp, so the titles scale with the
            // icons: icon_size_dp 200 gives 28 sp, and a custom 120 gives 1680 / 100 = 16 sp. If
            // icon_size_dp is empty, the parse fails, is caught, and the titles keep their size.
            // The custom font label is greyed afterwards.
            case R.id.btnSameIconSize:
                sameIconSizeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                smallFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                mediumFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                largeFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                customFontSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));

                DeviceUtil.putStringSetting(getApplicationContext(), "text_size", sameIconSizeButton.getText().toString());
                String textSize2 = DeviceUtil.getSettingString(appContext, "icon_size_dp", "");
                DeviceUtil.putStringSetting(getApplicationContext(), "text_size_sp", textSize2);

                fontSizeEdit.setTextColor(Color.BLACK);
                fontSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
                setFontSizeButton.setVisibility(View.GONE);
                fontTitleText.setText("Application's Font Size: " + sameIconSizeButton.getText().toString());
                String textSize4 = DeviceUtil.getSettingString(appContext, "text_size_sp", "");
                try {
                    int textSizeInt = Integer.parseInt(textSize4);
                    int fontSize = (textSizeInt * 14) / 100;

                    titleTextOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    titleTextTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                fontLabelText.setTextColor(Color.parseColor("#7780A0"));
                break;

            // Custom font row: shows only this row as selected, whitens its label and box, and
            // shows its Set button. Nothing is saved until btnSetFontSize accepts a value, and the
            // watcher on fontSizeEdit triggers this case on each non-empty change.
            case R.id.llCustomFSize:
                sameIconSizeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                smallFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                mediumFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                largeFontButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                customFontSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                customFontSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                fontLabelText.setTextColor(Color.WHITE);
                fontSizeEdit.setTextColor(Color.WHITE);
                fontSizeEdit.setHintTextColor(Color.parseColor("#7780A0"));
                setFontSizeButton.setVisibility(View.VISIBLE);
                setFontSizeButton.setTextColor(Color.WHITE);
                return;

            // Custom icon row: selects the row on screen and copies the box text into the label.
            // icon_size and the preview icons change only when btnSetCustomSize accepts the value.
            // The watcher on customSizeEdit triggers this case for each non-empty change.
            case R.id.llCustomSize:
                customSizeEdit.setTextColor(Color.WHITE);
                setCustomSizeButton.setVisibility(View.VISIBLE);
                textLabel.setTextColor(Color.WHITE);
                smallIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                mediumIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                largeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                exLargeIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                customSizeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                iconNameText.setText("Application's icon size: " + customSizeEdit.getText().toString());
                return;

            // Each color button saves its own label as text_color, which updateTextColorButtons
            // later matches against fixed names. It then colors both titles from the matching
            // string resource, fills only its own swatch and closes the palette. The cases below
            // follow the same pattern.
            case R.id.btnBlue:
                DeviceUtil.putStringSetting(getApplicationContext(), "text_color", blueButton.getText().toString());

                selectedColorText.setText("Application's title color: " + blueButton.getText().toString());
                titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.blue)));
                titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.blue)));
                blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                colorsLayout.setVisibility(View.GONE);
                break;
            case R.id.btnCyan:
                DeviceUtil.putStringSetting(getApplicationContext(), "text_color", cyanButton.getText().toString());

                titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.cyan)));
                titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.cyan)));

                selectedColorText.setText("Application's title color: " + cyanButton.getText().toString());
                blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                colorsLayout.setVisibility(View.GONE);
                break;
            case R.id.btnDGray:
                DeviceUtil.putStringSetting(getApplicationContext(), "text_color", darkGrayButton.getText().toString());

                selectedColorText.setText("Application's title color: " + darkGrayButton.getText().toString());
                titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.dark_grey)));
                titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.dark_grey)));
                blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                colorsLayout.setVisibility(View.GONE);
                break;
            case R.id.btnGray:
                DeviceUtil.putStringSetting(getApplicationContext(), "text_color", grayButton.getText().toString());

                selectedColorText.setText("Application's title color: " + grayButton.getText().toString());
                titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.grey)));
                titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.grey)));
                blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                colorsLayout.setVisibility(View.GONE);
                break;
            case R.id.btnLGray:
                DeviceUtil.putStringSetting(getApplicationContext(), "text_color", lightGrayButton.getText().toString());

                selectedColorText.setText("Application's title color: " + lightGrayButton.getText().toString());
                titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.light_grey_text)));
                titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.light_grey_text)));
                blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                colorsLayout.setVisibility(View.GONE);
                break;
            case R.id.btnGreen:
                DeviceUtil.putStringSetting(getApplicationContext(), "text_color", greenButton.getText().toString());

                selectedColorText.setText("Application's title color: " + greenButton.getText().toString());
                titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.green)));
                titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.green)));
                blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                colorsLayout.setVisibility(View.GONE);
                break;
            case R.id.btnMagenta:
                DeviceUtil.putStringSetting(getApplicationContext(), "text_color", magentaButton.getText().toString());

                selectedColorText.setText("Application's title color: " + magentaButton.getText().toString());
                titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.magenta)));
                titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.magenta)));
                blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                colorsLayout.setVisibility(View.GONE);
                break;
            case R.id.btnRed:
                DeviceUtil.putStringSetting(getApplicationContext(), "text_color", redButton.getText().toString());

                selectedColorText.setText("Application's title color: " + redButton.getText().toString());
                titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.red)));
                titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.red)));
                blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                colorsLayout.setVisibility(View.GONE);
                break;
            case R.id.btnWhite:
                DeviceUtil.putStringSetting(getApplicationContext(), "text_color", whiteButton.getText().toString());

                selectedColorText.setText("Application's title color: " + whiteButton.getText().toString());
                titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.white)));
                titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.white)));
                blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                colorsLayout.setVisibility(View.GONE);
                break;
            case R.id.btnYellow:
                DeviceUtil.putStringSetting(getApplicationContext(), "text_color", yellowButton.getText().toString());

                selectedColorText.setText("Application's title color: " + yellowButton.getText().toString());
                titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.yellow)));
                titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.yellow)));
                blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                colorsLayout.setVisibility(View.GONE);
                break;
            case R.id.btnBlack:
                DeviceUtil.putStringSetting(getApplicationContext(), "text_color", blackButton.getText().toString());

                selectedColorText.setText("Application's title color: " + blackButton.getText().toString());
                titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.black)));
                titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.black)));
                blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                colorsLayout.setVisibility(View.GONE);
                break;
            // Orange follows the same save, highlight and close steps. The title color chosen for
            // the preview is set by the two lines below.
            case R.id.btnOrange:
                DeviceUtil.putStringSetting(getApplicationContext(), "text_color", orangeButton.getText().toString());

                selectedColorText.setText("Application's title color: " + orangeButton.getText().toString());
                titleTextOne.setTextColor(Color.parseColor(getResources().getString(R.string.black)));
                titleTextTwo.setTextColor(Color.parseColor(getResources().getString(R.string.black)));
                blackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                blueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                cyanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                darkGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                grayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                lightGrayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                greenButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                magentaButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                redButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                whiteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                yellowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                orangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fill_button_bg));
                colorsLayout.setVisibility(View.GONE);
                break;
            // Fill and Center only store fill_type and set their own label text. Neither touches
            // wallpaperChoice, so the value is saved at once and does not wait for the Set button.
            case R.id.btnFill:
                fillButton.setText("Fill");
                DeviceUtil.putStringSetting(getApplicationContext(), "fill_type", "Fill");
                return;
            case R.id.btnCenter:
                centerButton.setText("Center");
                DeviceUtil.putStringSetting(getApplicationContext(), "fill_type", "Center");
                return;
            // Commits wallpaperChoice: System and None clear image_path, Photos stores
            // wallpaperPath, and in each of these cases the activity then finishes. With no choice
            // made in this session nothing is saved and the screen stays open. The icon taps have
            // already written select_setting; for Photos it changes from no_wallpaper to
            // set_wallpaper only here.
            case R.id.btnSetWallpaper:
                if (!wallpaperChoice.equals("")) {
                    if (wallpaperChoice.equals("System")) {
                        DeviceUtil.putStringSetting(getApplicationContext(), "select_setting", "system_wallpaper");
                        DeviceUtil.putStringSetting(getApplicationContext(), "image_path", "");

                    } else if (wallpaperChoice.equals("Photos")) {
                        DeviceUtil.putStringSetting(getApplicationContext(), "select_setting", "set_wallpaper");
                        DeviceUtil.putStringSetting(getApplicationContext(), "image_path", wallpaperPath);

                    } else if (wallpaperChoice.equals("Ivnone")) {
                        DeviceUtil.putStringSetting(getApplicationContext(), "select_setting", "no_wallpaper");
                        DeviceUtil.putStringSetting(getApplicationContext(), "image_path", "");

                    } else {
                        return;
                    }
                    finish();
                    return;
                }
                return;
            // Selects the system wallpaper and saves it at once, clearing image_path. The current
            // wallpaper drawable is read from WallpaperManager, HomeActivity.logoView is made
            // visible, and the preview update is posted through that view rather than applied
            // directly.
            case R.id.ivSystem:
                wallpaperChoice = "System";
                DeviceUtil.putStringSetting(getApplicationContext(), "select_setting", "system_wallpaper");
                DeviceUtil.putStringSetting(getApplicationContext(), "image_path", "");
                Drawable wallpaperDrawable = WallpaperManager.getInstance(getApplicationContext()).getDrawable();
                HomeActivity.logoView.setVisibility(View.VISIBLE);
                HomeActivity.logoView.post(new Runnable() {
                    @Override
                    public void run() {
                        systemWallpaperIcon.setImageDrawable(wallpaperDrawable);
                        // The wallpaper drawable is cast to BitmapDrawable so its bitmap can be
                        // reused as the preview background, while the System icon shows the
                        // drawable itself.
                        Bitmap wallpaperBitmap = ((BitmapDrawable) wallpaperDrawable).getBitmap();
                        backImage.setImageBitmap(wallpaperBitmap);
                    }
                });
                return;
            case R.id.ivPhotos:
                // The request branch runs only when all four permissions are denied, so a single
                // granted one sends the tap straight to the picker with request code 1. Both
                // branches save no_wallpaper and clear image_path right away; the Set button
                // writes set_wallpaper with wallpaperPath later.
                wallpaperChoice = "Photos";

                if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                                != PackageManager.PERMISSION_GRANTED)&&
                        (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO)
                                != PackageManager.PERMISSION_GRANTED)){
                    // The request list leaves out READ_EXTERNAL_STORAGE.
                    // onRequestPermissionsResult opens the picker when any entry is granted.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO}, 10);
                    DeviceUtil.putStringSetting(getApplicationContext(), "select_setting", "no_wallpaper");
                    DeviceUtil.putStringSetting(getApplicationContext(), "image_path", "");
                } else {
                    openImagePicker(1);
                    DeviceUtil.putStringSetting(getApplicationContext(), "select_setting", "no_wallpaper");
                    DeviceUtil.putStringSetting(getApplicationContext(), "image_path", "");
                }
                return;
            // Resets all three wallpaper icons to cancel_bg and saves no_wallpaper at once.
            // Setting wallpaperChoice to "Ivnone" lets the Set button commit the same value and
            // close the screen.
            case R.id.ivnone:
                wallpaperChoice = "Ivnone";
                noneWallpaperIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                photosWallpaperIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                systemWallpaperIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_bg));
                DeviceUtil.putStringSetting(getApplicationContext(), "select_setting", "no_wallpaper");
                DeviceUtil.putStringSetting(getApplicationContext(), "image_path", "");
                return;
            // Ids without a case, such as the footer image, end here.
            default:
                return;
        }
    }


    /**
     * setTheme comes before super.onCreate and setContentView so that the inflated views use
     * DeviceUtil.themeResId. The rest runs in this order: action bar and title, appContext,
     * applyTheme, bindViews, title and primary color restore, screen-on flag, wallpaper path and
     * preview, analytics, icon preview size, and finally the color and icon-size highlights.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(DeviceUtil.themeResId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custmization);
        toolbarController = getSupportActionBar();
        if (toolbarController != null) {

            // The up arrow shown here is handled in onOptionsItemSelected, which finishes the
            // activity.
            toolbarController.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Customization");
        // Must be set before bindViews, which reads settings through appContext.
        appContext = this;
        applyTheme();
        bindViews();

        // Only an upgrade_status of exactly "1" enables the primary color row; any other value,
        // including the default "0", disables it. Both branches load the stored title, falling
        // back to a fixed name, into the summary row and the edit box. The preview bar shows the
        // stored title in this branch and the fixed name in the other.
        if (!DeviceUtil.getSettingString(getApplicationContext(), "upgrade_status", "0").equalsIgnoreCase("1")) {

            backgroundColorLayout.setEnabled(false);

            String appName = String.valueOf(DeviceUtil.getSettingString(appContext, "gokiosk_admin", "GoKiosk"));
            changedTitleText.setText("Title: " + appName);
            homeTitleEdit.setText(appName);
            titleTextView.setText(appName);
        } else {

            backgroundColorLayout.setEnabled(true);
            String appName = String.valueOf(DeviceUtil.getSettingString(appContext, "gokiosk_admin", "GoKiosk"));
            changedTitleText.setText("Title: " + appName);
            homeTitleEdit.setText(appName);
            titleTextView.setText("GoKiosk");
        }

        // 0 means no color was ever picked, so a saved value of exactly 0 cannot be told apart
        // from unset, and the layout's own backgrounds stay in that case.
        int primaryColor = DeviceUtil.getIntSetting(appContext, "strPrimaryColor", 0);
        if (primaryColor != 0) {
            colorPreviewView.setBackgroundColor(DeviceUtil.getIntSetting(appContext, "strPrimaryColor", 0));
            Drawable d = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.preview_bg));
            DrawableCompat.setTint(d, primaryColor);
            actionBarLayout.setBackgroundDrawable(d);
        }

        // Unless screen_timeout is true, the window keeps the screen on while this activity is
        // visible.
        if (!DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Seeded so that pressing Set with Photos chosen but no new pick saves the previous image
        // path rather than an empty one, even though the Photos tap already cleared image_path.
        wallpaperPath = DeviceUtil.getSettingString(this, "image_path", "");


        // The analytics category depends on upgrade_status: any value other than "0" is logged as
        // pro. The color row above needs exactly "1", so a value such as "2" is logged as pro but
        // keeps that row disabled.
        if (!DeviceUtil.getSettingString(getApplicationContext(), "upgrade_status", "0").equalsIgnoreCase("0")) {
            GoKioskApp.getTracker().send(new HitBuilders.EventBuilder("Activiy-Pro", "View")
                    .setLabel("HomeScreen Wallpaper")
                    .build());
        } else {
            GoKioskApp.getTracker().send(new HitBuilders.EventBuilder("Activiy", "View")
                    .setLabel("HomeScreen Wallpaper")
                    .build());
        }

        // Restores the saved photo into the Photos icon and as backImage's background drawable.
        // The picker result and the wallpaper row instead set it as backImage's image content.
        if (!DeviceUtil.getSettingString(getApplicationContext(), "image_path", "").equalsIgnoreCase("")) {
            String filepath = DeviceUtil.getSettingString(getApplicationContext(), "image_path", "");
            wallpaperFile = new File(filepath);
            if (wallpaperFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(wallpaperFile.getAbsolutePath());
                BitmapDrawable d = new BitmapDrawable(getResources(), myBitmap);
                photosWallpaperIcon.setImageDrawable(d);
                backImage.setBackgroundDrawable(d);
            }
        }

        String iconDp = DeviceUtil.getSettingString(appContext, "icon_size_dp", "");
        if (iconDp != null && !iconDp.trim().isEmpty()) {
            // The stored number is trimmed before parsing. "400" gives 400 * 55 / 100 = 220 dp per
            // side, and an empty value skips this block so the layout sizes stay.
            int iconWidthInDp = Integer.parseInt(iconDp.trim());

            int iconHeightInDp = (iconWidthInDp * 55) / 100;

            iconImageOne.getLayoutParams().height = dpToPx(iconHeightInDp);
            iconImageOne.getLayoutParams().width = dpToPx(iconHeightInDp);
            iconImageOne.requestLayout();

            iconImageTwo.getLayoutParams().height = dpToPx(iconHeightInDp);
            iconImageTwo.getLayoutParams().width = dpToPx(iconHeightInDp);
            iconImageTwo.requestLayout();
        }

        // These two run last, after the watchers exist. Filling customSizeEdit in a custom branch
        // of updateIconSizeButtons therefore fires its watcher and selects the custom row once
        // more.
        updateTextColorButtons();
        updateIconSizeButtons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without the Set button's commit, so a pending Photos
        // choice is not saved. Every item, matched or not, is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only when it still points at this instance, so a newer
        // activity that has already replaced it keeps its own value.
        if (appContext == this) {
            appContext = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 10 comes from the Photos tap. One granted entry is enough to open the
        // picker. If none is granted, including an empty result from an interrupted request, the
        // settings dialog and a toast appear. Other request codes are ignored here.
        if (requestCode == 10) {
            boolean anyGranted = false;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    anyGranted = true;
                }
            }
            if (anyGranted) {
                openImagePicker(1);
            } else {
                showStoragePermissionDialog();
                Toast.makeText(getApplicationContext(), getString(R.string.required_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
