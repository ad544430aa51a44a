/*
 * Styles the action bar and status bar from a stored primary color and picks the app theme
 * resource that matches it. A ThemeManager must be built first, because both static methods read
 * the shared static context that the constructor sets. styleWindow tints the action bar
 * background, derives a darker status bar color, and then calls applyThemeStyle. applyThemeStyle
 * writes the chosen style into DeviceUtil.themeResId for later use.
 */
package net.pelvoza.enterprisedevicekiosklockdown.customview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import app.settings.DeviceUtil;

import net.pelvoza.enterprisedevicekiosklockdown.R;

public class ThemeManager {
    /**
     * Every static method shares this field, and each new instance replaces it; it stays null
     * until the first instance is created.
     */
    static Context context;
    public ThemeManager(Context context1) {
        context = context1;
    }

    @SuppressLint("RestrictedApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void styleWindow(Window window, ActionBar toolbar) {
        // The setting defaults to 0, meaning no color is stored, and that sends control to the
        // fallback branch below.
        int primaryColor = DeviceUtil.getIntSetting(context, "strPrimaryColor", 0);
        Log.i("color","=="+primaryColor);
        if (primaryColor != 0) {

            // Wrapping lets DrawableCompat apply a tint across API levels.
            Drawable d = DrawableCompat.wrap(AppCompatResources.getDrawable(context, R.drawable.actionbar_bg));
            // The status bar gets a darker shade of the same color that tints the action bar.
            int primaryDarkColor = DeviceUtil.darkenColor(primaryColor);
            DrawableCompat.setTint(d, primaryColor);
            toolbar.setBackgroundDrawable(d);
            // Both branches enable the same back arrow and icon and differ only in the color they
            // use.
            toolbar.setDisplayHomeAsUpEnabled(true);
            toolbar.setHomeAsUpIndicator(R.drawable.ic_back_icon);
            window.setStatusBarColor(primaryDarkColor);
        } else {

            Drawable d = DrawableCompat.wrap(AppCompatResources.getDrawable(context, R.drawable.actionbar_bg));
            // With no stored color, one fixed fallback color is used both for the tint and for the
            // darker status bar shade.
            int primaryDarkColor = DeviceUtil.darkenColor(Color.parseColor("#990D00"));
            DrawableCompat.setTint(d, Color.parseColor("#990D00"));
            toolbar.setBackgroundDrawable(d);
            toolbar.setDisplayHomeAsUpEnabled(true);
            toolbar.setHomeAsUpIndicator(R.drawable.ic_back_icon);
            window.setStatusBarColor(primaryDarkColor);
        }

        // This runs after the bars are styled and reads the setting again itself, rather than
        // taking the value from this method.
        applyThemeStyle();


    }


    /**
     * Maps the stored color to a style by exact ARGB match, so a color that differs in any bit,
     * including alpha, is not matched. The result only lands in the shared themeResId field, and
     * nothing here applies it to an activity.
     */
    public static void applyThemeStyle() {
        Log.i("setColorTheme: ", DeviceUtil.getIntSetting(context, "strPrimaryColor", 0) + "");
        switch (DeviceUtil.getIntSetting(context, "strPrimaryColor", 0)) {
            case 0xFFE51C23:
                DeviceUtil.themeResId = R.style.AppTheme_Red;
                break;
            case 0xFFFDCBCB:
                DeviceUtil.themeResId = R.style.AppTheme_LightPink;
                break;
            case 0xFFE91E63:
                DeviceUtil.themeResId = R.style.AppTheme_DarkPink;
                break;
            case 0xFF9C27B0:
                DeviceUtil.themeResId = R.style.AppTheme_Violet;
                break;
            case 0xFF673AB7:
                DeviceUtil.themeResId = R.style.AppTheme_Indigo;
                break;
            case 0xFF5677FC:
                DeviceUtil.themeResId = R.style.AppTheme_Blue;
                break;
            case 0xFF03A9F4:
                DeviceUtil.themeResId = R.style.AppTheme_SkyBlue;
                break;
            case 0xFF00BCD4:
                DeviceUtil.themeResId = R.style.AppTheme_Cyan;
                break;
            case 0xFF009688:
                DeviceUtil.themeResId = R.style.AppTheme_Teal;
                break;
            case 0xFF259B24:
                DeviceUtil.themeResId = R.style.AppTheme_Green;
                break;
            case 0xFF8BC34A:
                DeviceUtil.themeResId = R.style.AppTheme_LightGreen;
                break;
            case 0xFFCDDC39:
                DeviceUtil.themeResId = R.style.AppTheme_Lime;
                break;
            case 0xFFFFEB3B:
                DeviceUtil.themeResId = R.style.AppTheme_Yellow;
                break;
            case 0xFFFF5722:
                DeviceUtil.themeResId = R.style.AppTheme_Orange;
                break;
            case 0xFFFF9800:
                DeviceUtil.themeResId = R.style.AppTheme_LightOrange;
                break;
            case 0xFF795548:
                DeviceUtil.themeResId = R.style.AppTheme_Brown;
                break;
            case 0xFF9E9E9E:
                DeviceUtil.themeResId = R.style.AppTheme_Gray;
                break;
            case 0xFF607D8B:
                DeviceUtil.themeResId = R.style.AppTheme_BlueGrey;
                break;
            case 0xFF000000:
                DeviceUtil.themeResId = R.style.AppTheme_Black;
                break;
            case 0xFF990D00:
                // default primary color keeps the base theme
                DeviceUtil.themeResId = R.style.AppTheme;
                break;
            default:
                // Any value that is not listed, including the unset 0, falls back to the base
                // theme and also stores a fixed dark color under strPrimaryDarkColor. The listed
                // cases leave that setting as it was.
                DeviceUtil.themeResId = R.style.AppTheme;
                DeviceUtil.putIntSettingApply(context, "strPrimaryDarkColor", 0xFFC56619);

        }
    }
}
