/*
 * Drives one install or uninstall of a managed app. postActionNotification posts a notification
 * whose tap opens this activity with the package, the removal flag and the current distribution
 * session. onCreate checks these with isActionAllowed, shows a prompt and opens the system
 * installer or uninstaller once. The result comes back to onActivityResult under request code 41,
 * which finishes the screen and hands a still-pending job to ManagedInstallController.deferAction;
 * a failed launch takes the same route. installLaunched is kept across recreation so the system
 * prompt is not opened twice.
 */
package net.pelvoza.enterprisestore;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import activation.ActivationState;
import installer.ManagedInstallController;
import storage.ApkStorage;

import java.io.File;

public class ManagedPackageActionActivity extends Activity {
    public static final int NO_FLAGS = 0;
    public String packageName;
    public String sessionToken;
    public boolean removeMode;
    /**
     * Set just before startActivityForResult and cleared when its result arrives or the launch
     * throws; while it is true, startInstallOrRemoval does nothing.
     */
    public boolean installLaunched;

    /**
     * The intent carries the session that is current when it is built; if
     * WebsiteDistributionLifecycle.refresh later rotates the session, isActionAllowed rejects this
     * intent.
     */
    public static Intent createActionIntent(Context context, String packageName, boolean removal) {
        return new Intent(context, ManagedPackageActionActivity.class)
                .putExtra("package_name", packageName)
                .putExtra("removal", removal)
                .putExtra("session", WebsiteDistributionLifecycle.session(context));
    }

    public static void postActionNotification(Context context, String packageName, boolean removal) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(
                        "managed-package-actions", "Managed app actions", NotificationManager.IMPORTANCE_DEFAULT));
            }
            Intent intent = createActionIntent(context, packageName, removal);
            // The data URI differs for install and removal, so the two PendingIntents for one
            // package do not match each other even though they share a request code.
            intent.setData(Uri.parse("gokiosk://managed/" + (removal ? "remove/" : "install/") + packageName));
            // A null package name throws at this hashCode call and is swallowed by the catch
            // below, so nothing is posted.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, packageName.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The package hash is the notification id, so a newer notification for the same
            // package, install or removal, replaces the older one.
            manager.notify(packageName.hashCode(), new NotificationCompat.Builder(context, "managed-package-actions")
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(removal ? "App removal requested" : "App ready to install")
                    .setContentText(packageName.concat(" \u2014 tap to continue"))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build());
        } catch (RuntimeException ignored) {
            // Notification failures are ignored.
        }
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        packageName = getIntent().getStringExtra("package_name");
        sessionToken = getIntent().getStringExtra("session");
        removeMode = getIntent().getBooleanExtra("removal", false);
        // Restoring the flag after recreation keeps a prompt that is already open from being
        // launched again.
        if (state != null) installLaunched = state.getBoolean("launched");
        if (!isActionAllowed()) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        TextView summary = new TextView(this);
        summary.setText((removeMode ? "Remove " : "Install or update ") + packageName
                + "\nConfirm the Android prompt to finish.");
        root.addView(summary);
        Button action = new Button(this);
        action.setText(removeMode ? "Uninstall app" : "Install app");
        action.setOnClickListener(view -> startInstallOrRemoval());
        root.addView(action);
        Button later = new Button(this);
        later.setText("Later");
        later.setOnClickListener(view -> finish());
        root.addView(later);
        setContentView(root);
        if (state == null) startInstallOrRemoval();
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        state.putBoolean("launched", installLaunched);
        super.onSaveInstanceState(state);
    }

    @Override
    public final void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Only request code 41 is handled, and the result code is ignored; the outcome is judged
        // by whether a matching job is still pending.
        if (request != 41) return;
        installLaunched = false;
        if (!isActionAllowed()) {
            finish();
            return;
        }
        // The pending job is looked up only after reconcile has run; if one is still found, it is
        // deferred rather than dropped.
        ManagedInstallController.reconcile(this);
        if (ManagedInstallController.findPending(this, packageName, removeMode) != null) {
            ManagedInstallController.deferAction(this, packageName, removeMode);
        }
        finish();
    }

    public final void startInstallOrRemoval() {
        if (!isActionAllowed() || installLaunched) return;
        try {
            // Without permission to install unknown apps on O and later, this opens that settings
            // page and returns without setting installLaunched, so the user can tap the button
            // again after granting it.
            if (!removeMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !getPackageManager().canRequestPackageInstalls()) {
                startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + getPackageName())));
                return;
            }
            Intent action;
            if (removeMode) {
                action = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + packageName));
            } else {
                File apk = new File(ApkStorage.apkDirectory(this),
                        ApkStorage.safeFileName(packageName + ".apk"));
                if (!apk.isFile()) return;
                // The APK is exposed through a FileProvider content URI with a read grant, and the
                // ClipData copy carries that grant to the installer activity as well.
                Uri uri = FileProvider.getUriForFile(this,
                        "net.pelvoza.enterprisedevicekiosklockdown.provider", apk);
                action = new Intent(Intent.ACTION_INSTALL_PACKAGE).setData(uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                action.setClipData(ClipData.newUri(getContentResolver(), apk.getName(), uri));
            }
            action.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            installLaunched = true;
            startActivityForResult(action, 41);
        } catch (RuntimeException primaryFailure) {
            installLaunched = false;
            ManagedInstallController.deferAction(this, packageName, removeMode);
            finish();
        }
    }

    /**
     * Every condition must hold. The name needs at least two dot-separated parts of letters,
     * digits or underscores, so com.example passes while example and com..x fail. This app's own
     * package is refused, the session must equal the current one, the device must be activated,
     * and a matching pending job must still exist.
     */
    public final boolean isActionAllowed() {
        return packageName != null && packageName.matches("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)+")
                && !packageName.equals(getPackageName())
                && sessionToken != null && sessionToken.equals(WebsiteDistributionLifecycle.session(this))
                && ActivationState.isActivated(this)
                && ManagedInstallController.findPending(this, packageName, removeMode) != null;
    }
}
