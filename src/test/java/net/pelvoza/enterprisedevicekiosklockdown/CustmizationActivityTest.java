/*
 * Exercises the customization screen together with the home screen and the look-and-feel settings,
 * which share values through DeviceUtil on the application context. The first test sets a title,
 * text colour, icon size and a wallpaper picked through a fake gallery ContentProvider. It then
 * reads each saved value back and opens HomeActivity to see the title. The second test checks that
 * an over-long title and an empty spacing value leave the earlier settings unchanged. The third
 * picks an icon preset in CustomizeLookFeelActivity and checks that CustmizationActivity shows it.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.settings.DeviceUtil;

@RunWith(RobolectricTestRunner.class)
public class CustmizationActivityTest {

    /** Plays the gallery: a picked image resolves to a file path through the "_data" column. */
    public static class GalleryProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Every query returns one row whose _data column holds the fixed path, whatever the URI or
         * projection; the activity must end up storing that path as image_path.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{"/sdcard/Pictures/shop.png"});
            return c;
        }
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The application context through which the tests write and read the DeviceUtil settings that
     * the activities see.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void titleColourIconSizeAndPickedWallpaperAreSavedAndShownAtHome() {
        // READ_EXTERNAL_STORAGE is granted up front, so resolving the picked image's path runs
        // with the permission already held.
        shadowOf((android.app.Application) ctx).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers the provider under the gallery.test authority, which the picked URI below
        // points to.
        Robolectric.buildContentProvider(GalleryProvider.class).create("gallery.test");
        CustmizationActivity a = Robolectric.buildActivity(CustmizationActivity.class).setup().get();

        ((EditText) a.findViewById(R.id.edtHomeTitle)).setText("Front Desk");
        click(a, R.id.btnHomeOk);
        click(a, R.id.btnRed);
        click(a, R.id.btnLargeIcon);
        click(a, R.id.ivPhotos);
        // The photo button must start an ACTION_PICK for a result; the test then delivers the
        // answer by hand with a content URI on the provider's authority.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/images/7")));
        // Set Wallpaper saves the choice and closes the screen, as the isFinishing check below
        // confirms.
        click(a, R.id.btnSetWallpaper);

        assertEquals("Front Desk", DeviceUtil.getSettingString(ctx, "gokiosk_admin", ""));
        assertEquals("Red", DeviceUtil.getSettingString(ctx, "text_color", ""));
        assertEquals("Large", DeviceUtil.getSettingString(ctx, "icon_size", ""));
        // Choosing Large stores both the name and the number 200; HomeActivityTest shows the 200
        // becoming a 110 dp icon on the home grid.
        assertEquals("200", DeviceUtil.getSettingString(ctx, "icon_size_dp", ""));
        assertEquals("set_wallpaper", DeviceUtil.getSettingString(ctx, "select_setting", ""));
        assertEquals("/sdcard/Pictures/shop.png", DeviceUtil.getSettingString(ctx, "image_path", ""));
        assertTrue(a.isFinishing());

        // A new HomeActivity reads the saved title, which proves the value reaches the home screen
        // and not only the settings store.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Front Desk", ((TextView) home.findViewById(R.id.tvHomeTitle)).getText().toString());
    }

    @Test
    public void titleOver50CharactersAndEmptySpacingAreRefused() {
        // Earlier values are stored first, so a refused input can be told apart from a setting
        // that was never written.
        DeviceUtil.putStringSetting(ctx, "gokiosk_admin", "Lobby");
        DeviceUtil.putStringSetting(ctx, "spacing_between_icon", "5");
        CustmizationActivity a = Robolectric.buildActivity(CustmizationActivity.class).setup().get();

        ((EditText) a.findViewById(R.id.edtHomeTitle)).setText(new String(new char[51]).replace('\0', 'x'));
        // 51 characters is one over the 50-character limit, so the title stays "Lobby" and the
        // wrong-limit toast appears.
        click(a, R.id.btnHomeOk);
        assertEquals("Lobby", DeviceUtil.getSettingString(ctx, "gokiosk_admin", ""));
        assertEquals(a.getString(R.string.toast_wronglimit), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.edtSpace)).setText("");
        // An empty spacing field is refused with the 1-to-50 message, and the spacing stays at 5.
        click(a, R.id.btnSetSpace);
        assertEquals("5", DeviceUtil.getSettingString(ctx, "spacing_between_icon", ""));
        assertEquals("Enter value between 1 to 50", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void iconPresetChosenInLookAndFeelIsTheOneShownHere() {
        // Setting upgrade_status to "1" marks the device as upgraded;
        // CustomizeLookFeelActivityTest shows this same flag enabling the pro rows.
        DeviceUtil.putStringSetting(ctx, "upgrade_status", "1");
        ActivityController<CustomizeLookFeelActivity> c = Robolectric.buildActivity(CustomizeLookFeelActivity.class).setup();
        CustomizeLookFeelActivity.LookFeelFragment f = (CustomizeLookFeelActivity.LookFeelFragment)
                c.get().getFragmentManager().findFragmentById(android.R.id.content);
        // The row sits in the hidden category (removed from the list); its dialog is the one the code opens.
        f.onPreferenceClick(f.iconSizePref);
        // Item 3 is picked through the static dialog the fragment opened; the label check below
        // shows that this item is Extra large.
        CustomizeLookFeelActivity.iconSizeDialog.getListView().performItemClick(null, 3, 3);

        // A fresh CustmizationActivity has to read the preset back from the stored settings.
        CustmizationActivity a = Robolectric.buildActivity(CustmizationActivity.class).setup().get();
        // A preset, not the custom size: the custom field stays empty and its Set button hidden.
        assertEquals("", ((EditText) a.findViewById(R.id.edtCustomSize)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.btnSetCustomSize).getVisibility());
        assertEquals("Application's icon size: Extra large", ((TextView) a.findViewById(R.id.tvIconName)).getText().toString());
    }
}
