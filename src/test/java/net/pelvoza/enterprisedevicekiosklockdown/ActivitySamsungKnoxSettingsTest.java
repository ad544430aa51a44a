/*
 * Robolectric tests of the Samsung Knox settings screen, running against the Knox SDK classes and
 * the Firebase Realtime Database seen by the tests. Every test starts from an empty database and
 * sets activation code "CODE" and device token "TOKEN", so the screen's node is
 * CODE/TOKEN/samsung_knox, which knoxNode also points at. The tests cover four cases. Enabling
 * Knox asks for device admin and then waits for a licence-status broadcast before unlocking the
 * restrictions. Toggling a restriction sets it on the device and writes it to the node. A remote
 * change to the node is applied. A device that is not Samsung gets a toast.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import app.settings.DeviceUtil;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import net.pelvoza.enterprisedevicekiosklockdown.ActivitySamsungKnoxSettings.SamsungKnoxSettingsFragment;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.SamsungKNOX;
import net.pelvoza.enterprisedevicekiosklockdown.receiver.AdminReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivitySamsungKnoxSettingsTest {
    Application app;
    DatabaseReference knoxNode;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Wipes the whole tree so that values written by an earlier test cannot reach this one.
        FirebaseDatabase.getInstance().getReference().removeValue();
        DeviceUtil.putStringSetting(app, "activation_code", "CODE");
        DeviceUtil.putStringSetting(app, "device_token", "TOKEN");
        knoxNode = FirebaseDatabase.getInstance().getReference("CODE").child("TOKEN").child("samsung_knox");
    }

    @After
    public void tearDown() {
        // knoxDeviceForTest is static and would otherwise stay true into later tests, including
        // the one for a device that is not Samsung.
        EnterpriseDeviceManager.knoxDeviceForTest = false;
    }

    SamsungKnoxSettingsFragment openOnSamsung() {
        // The flag and the manufacturer are both set here;
        // nonSamsungDeviceIsToldKnoxIsNotSupported sets neither.
        EnterpriseDeviceManager.knoxDeviceForTest = true;
        ShadowBuild.setManufacturer("samsung");
        Activity activity = Robolectric.buildActivity(ActivitySamsungKnoxSettings.class).setup().get();
        return (SamsungKnoxSettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    static void click(Preference preference) {
        // Preference.onClick is protected, so it is called by reflection; it runs the same path as
        // a tap, and for a CheckBoxPreference that path includes the toggle.
        ReflectionHelpers.callInstanceMethod(preference, "onClick");
    }

    @Test
    public void enablingKnoxAsksForAdminThenLicenceStatusEnablesRestrictions() {
        SamsungKnoxSettingsFragment fragment = openOnSamsung();
        Activity activity = fragment.getActivity();
        CheckBoxPreference usb = (CheckBoxPreference) fragment.findPreference("disableUSB");
        // Restrictions start disabled while Knox is off.
        assertFalse(usb.isEnabled());

        click(fragment.findPreference("enableKnox"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent adminRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, adminRequest.getAction());

        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The receiver is made an active admin before RESULT_OK is delivered, so the result
        // handler finds admin rights granted.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        shadowOf(activity).receiveResult(adminRequest, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The licence stand-in refuses the key, so nothing is enabled yet.
        assertFalse(usb.isEnabled());

        // Behind the check: the licence server's answer for an accepted key.
        activity.sendBroadcast(new Intent(KnoxEnterpriseLicenseManager.ACTION_KNOX_LICENSE_STATUS)
                .setPackage(app.getPackageName())
                .putExtra(KnoxEnterpriseLicenseManager.EXTRA_KNOX_LICENSE_ERROR_CODE, 0)
                .putExtra(KnoxEnterpriseLicenseManager.EXTRA_KNOX_LICENSE_RESULT_TYPE, 800)
                .putExtra(KnoxEnterpriseLicenseManager.EXTRA_KNOX_LICENSE_STATUS, "success"));
        // The broadcast carries a zero error code and a "success" status; idling delivers it, and
        // then the restrictions unlock.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(usb.isEnabled());
        assertTrue(((CheckBoxPreference) fragment.findPreference("enableKnox")).isChecked());
        // The enabled state is saved both on the checkbox and in the stored setting.
        assertTrue(DeviceUtil.getBooleanSetting(app, "enableKnox", false));
    }

    @Test
    public void toggledRestrictionIsSetOnDeviceAndWrittenToRealtimeDatabase() {
        // These three settings are in place before the screen opens, so disableUSB can be changed
        // at once, with no admin or licence steps.
        DeviceUtil.putBooleanSetting(app, "enableKnox", true);
        DeviceUtil.putStringSetting(app, "upgrade_status", "1");
        DeviceUtil.putIntSetting(app, "is_subscribe", 1);
        SamsungKnoxSettingsFragment fragment = openOnSamsung();

        // A single click both applies the policy on the device and saves and uploads the value, as
        // the next three checks show.
        click(fragment.findPreference("disableUSB"));

        assertFalse(EnterpriseDeviceManager.getInstance(app).getRestrictionPolicy().isUsbHostStorageAllowed());
        assertTrue(DeviceUtil.getBooleanSetting(app, "disableUSB", false));
        // A one-element array lets the anonymous listener hand its value out, since a local
        // variable it captures must be effectively final.
        final Object[] remote = new Object[1];
        knoxNode.child("disableUSB").addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            public void onDataChange(com.google.firebase.database.DataSnapshot s) { remote[0] = s.getValue(); }
            public void onCancelled(com.google.firebase.database.DatabaseError e) { }
        });
        // remote[0] is read straight away, so this relies on the listener having run before
        // addListenerForSingleValueEvent returned.
        assertEquals(Boolean.TRUE, remote[0]);
    }

    @Test
    public void remoteChangeIsApplied() {
        DeviceUtil.putBooleanSetting(app, "enableKnox", true);
        // The node is seeded from a SamsungKNOX built from the app, so its starting values match
        // the local ones and the checkbox starts unticked.
        knoxNode.setValue(new SamsungKNOX(app));
        SamsungKnoxSettingsFragment fragment = openOnSamsung();
        CheckBoxPreference factoryReset = (CheckBoxPreference) fragment.findPreference("disableFactoryReset");
        assertFalse(factoryReset.isChecked());

        // The write is not followed by any looper idle, so the screen's listener must take effect
        // on both the checkbox and the device policy during setValue.
        knoxNode.child("disableFactoryReset").setValue(true);

        assertTrue(factoryReset.isChecked());
        assertFalse(EnterpriseDeviceManager.getInstance(app).getRestrictionPolicy().isFactoryResetAllowed());
    }

    @Test
    public void nonSamsungDeviceIsToldKnoxIsNotSupported() {
        // No Knox flag or manufacturer is set, so the screen falls back to the unsupported toast.
        Robolectric.buildActivity(ActivitySamsungKnoxSettings.class).setup();
        assertEquals(app.getString(R.string.knox_not_supported), ShadowToast.getTextOfLatestToast());
    }
}
