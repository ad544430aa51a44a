/*
 * Walks a fresh install from the launcher screen through onboarding until this app's HomeActivity
 * is the enabled home screen that a HOME intent resolves to. The test first fakes the three grants
 * the launcher asks for. It then builds each screen from the intent the previous one started, so a
 * change to any screen's next-step intent breaks the chain here.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class LauncherFlowTest {

    @Test
    public void launcherLeadsThroughOnboardingToHome() {
        Application app = RuntimeEnvironment.getApplication();
        // What the user grants in the system screens the launcher opens.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The enabled-services value holds flattened component names, and it lists only this app's
        // GlobalActionBarService, so the launcher sees its accessibility service as on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, "net.pelvoza.enterprisedevicekiosklockdown.service.GlobalActionBarService").flattenToString());

        RunTimePermissionInfoActivity launcher = Robolectric.buildActivity(RunTimePermissionInfoActivity.class).setup().get();
        // Advances the main looper clock two seconds so work the screen posted on start has run
        // before the button is pressed.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        launcher.findViewById(R.id.btnCompleteSetup).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(OnboardActivity.class.getName(), next.getComponent().getClassName());

        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        onboard.findViewById(R.id.buttonSetDefaultHome).performClick();
        // Confirms the dialog that the set-home button opens; the enabled-state and
        // started-activity checks below follow from this press.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();

        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, HomeActivity.class)));
        assertNotNull(shadowOf(onboard).getNextStartedActivity());
        // Restricting the HOME intent to this package limits resolution to this app's home
        // activities, and it must pick HomeActivity.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), pm.resolveActivity(home, 0).activityInfo.name);
    }
}
