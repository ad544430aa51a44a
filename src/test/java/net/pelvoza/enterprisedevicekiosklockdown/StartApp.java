/*
 * Works as a scripted host: it grants permissions, then loops over screens, building each one from
 * the intent the previous one started. After a screen is set up, the walk takes the intent that
 * screen started, or presses a continue control up to three times until one appears. An intent
 * leaving the package is mapped to this app's home or ends the walk. The list seen records class
 * names in visit order, and the walk stops after ten screens, on a missing class, when no next
 * intent comes, or when a screen restarts itself.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/**
 * The start command (not a test: the default test run skips it). Runs the app under Robolectric
 * from its manifest: starts the MAIN/LAUNCHER activity and follows each activity a screen starts,
 * printing class, title and visible texts and writing a PNG of each screen to target/screens/.
 * As the host it grants what the system would let the user grant, answers the home-role request
 * by showing this app's HOME activity, and presses a screen's own continue button.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    /** A screen's own way on, pressed in this order when present (button1: a dialog's positive button). */
    private static final String[] CONTINUE_IDS = {"btnCompleteSetup", "buttonSetDefaultHome", "tvOk", "button1"};

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application started: " + app.getClass().getName());
        // Runs before any activity is built, so screens that check overlay, usage-stats and
        // accessibility access on start find them granted.
        grantHostPermissions(app);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) {
            System.out.println("No MAIN/LAUNCHER activity in the manifest.");
            return;
        }
        // The first LAUNCHER match is made explicit so that activityClass can read its class name
        // from the component.
        Intent next = main.setClassName(app, launchers.get(0).activityInfo.name);
        new File("target/screens").mkdirs();
        List<String> seen = new ArrayList<>();
        for (int n = 1; next != null && n <= 10; n++) {
            Class<? extends Activity> cls = activityClass(app, next);
            if (cls == null) {
                return;
            }
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            ShadowLooper.idleMainLooper();
            report(n, activity);
            seen.add(cls.getName());
            next = shadowOf(activity).getNextStartedActivity();
            // Each successful press is followed by a look in the activity's started queue and then
            // the application's; at most three presses are made per screen.
            for (int press = 0; next == null && press < 3 && pressContinue(activity); press++) {
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf(app).getNextStartedActivity();
                }
            }
            // A null component also counts as outside the app, since the package comparison with
            // null fails; such an intent goes to homeFor, which returns null unless it is a HOME
            // or role request.
            if (next != null && !app.getPackageName().equals(next.getComponent() == null ? null : next.getComponent().getPackageName())) {
                System.out.println("Started outside the app: " + next);
                next = homeFor(app, next);
            }
            // cls was just added to seen, so this stops a screen that starts its own class again
            // instead of reporting it a second time.
            if (next != null && seen.contains(next.getComponent().getClassName())
                    && next.getComponent().getClassName().equals(cls.getName())) {
                next = null;
            }
        }
    }

    private static void grantHostPermissions(Application app) {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The package/class form is the one ComponentName.flattenToString gives, which is the
        // format the enabled-services list holds.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + app.getPackageName() + ".service.GlobalActionBarService");
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
    }

    /** The host's answer to a home-role request or a HOME intent: the user picks this app's home. */
    private static Intent homeFor(Application app, Intent started) {
        // && binds tighter than ||, so the condition reads: the HOME category is present, or the
        // action is the role request.
        if (started.getCategories() != null && started.getCategories().contains(Intent.CATEGORY_HOME)
                || "android.app.role.action.REQUEST_ROLE".equals(started.getAction())) {
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(app.getPackageName());
            for (ResolveInfo info : app.getPackageManager().queryIntentActivities(home, 0)) {
                // Skips any HOME activity named FakeHomeLauncherActivity and answers with the
                // first other one; if there is none, or the intent is of any other kind, the
                // result is null and the walk ends.
                if (!info.activityInfo.name.endsWith("FakeHomeLauncherActivity")) {
                    System.out.println("Host: the user chooses " + info.activityInfo.name + " as home");
                    return home.setClassName(app, info.activityInfo.name);
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Application app, Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println(name + " is not in the build yet; the application is running without it.");
            return null;
        }
    }

    private static boolean pressContinue(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (String idName : CONTINUE_IDS) {
            // button1 is taken from android.R, and the other names are looked up in the app's
            // resources, where an unknown name gives 0 and is skipped.
            int id = idName.equals("button1") ? android.R.id.button1
                    : activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            // While a dialog is up, only its own buttons can be pressed.
            View view = id == 0 ? null : dialog != null && dialog.isShowing() ? dialog.findViewById(id) : activity.findViewById(id);
            // The first visible control in CONTINUE_IDS order wins: with both btnCompleteSetup and
            // buttonSetDefaultHome shown, only btnCompleteSetup is pressed.
            if (view != null && view.isShown()) {
                System.out.println("Host: the user presses " + idName);
                // A second passes, as it would between a user's taps (the screens ignore quicker ones).
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                view.performClick();
                // Idles again after the click so that work it posted has run before the
                // started-activity queues are read.
                ShadowLooper.idleMainLooper();
                return true;
            }
        }
        return false;
    }

    private static void report(int n, Activity activity) throws Exception {
        System.out.println("== Screen " + n + ": " + activity.getClass().getName());
        System.out.println("   title: " + activity.getTitle());
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        collectTexts(root, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Texts of a showing dialog are added after the activity's own, because the dialog has its
        // own window and decor view.
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        for (String text : texts) {
            System.out.println("   text: " + text);
        }
        // Only a laid-out decor view is drawn; at zero width or height, no PNG is written.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // %02d pads the screen number, so a third screen that is OnboardActivity becomes
            // 03_OnboardActivity.png and the files sort in visit order.
            File png = new File("target/screens", String.format("%02d_%s.png", n, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   png: " + png.getPath());
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view ends the walk for its whole subtree, since isShown is false for every
        // descendant of a hidden ancestor.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each text prints on one output line; empty texts are left
            // out.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
