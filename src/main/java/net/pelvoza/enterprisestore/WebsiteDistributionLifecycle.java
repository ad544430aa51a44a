/*
 * Ties managed distribution to the current activation code through a per-owner session id kept in
 * private preferences. refresh compares the activation code with the recorded owner. On a change
 * it rotates the session, cancels scheduled work, clears per-owner preferences and deletes the old
 * session's folders. Once per session per process it then schedules reconciliation and startup
 * work whose input data carries the session. valid checks that data against the current session
 * and owner, so work queued under an older session is rejected.
 */
package net.pelvoza.enterprisestore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.Keep;

import activation.ActivationState;
import installer.ManagedInstallController;

import d2.a0_2;
import d2.b0_2;
import d2.c0_2;
import d2.d0_2;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@Keep
public final class WebsiteDistributionLifecycle {
    static final String TAG = "website-managed-distribution";
    static final String SESSION = "distribution_session";
    private static final String PREFS = "website_distribution_session";
    /**
     * Session for which work was last scheduled in this process; it starts empty, so each new
     * process schedules once.
     */
    private static String initialized = "";
    private WebsiteDistributionLifecycle() {}
    /**
     * Synchronized because it reads and writes the static initialized field and the session
     * preferences; repeated calls skip scheduling once the current session is recorded.
     */
    public static synchronized void refresh(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String current = ActivationState.isActivated(context)
                ? context.getSharedPreferences("app_setting", Context.MODE_PRIVATE)
                .getString("activation_code", "") : "";
        String owner = prefs.getString("owner", "");
        // Captured before any edit: it is false only when no owner was ever recorded, which marks
        // a first run and triggers the legacy migration below.
        boolean owned = prefs.contains("owner");
        String oldSession = prefs.getString(SESSION, "");
        // Example: the first activation with code A finds no owner, so it records A and a fresh
        // session. A later deactivation gives an empty current code, which differs from A, so the
        // session rotates again and the method returns at the empty check.
        if (!current.equals(owner)) {
            // commit writes synchronously, so the new session is already stored before the cleanup
            // and scheduling that follow.
            prefs.edit().putString("owner", current).putString(SESSION, UUID.randomUUID().toString()).commit();
            context.revokeUriPermission(Uri.parse("content://" + context.getPackageName() + ".manageddocuments/"),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Cancels all queued work and the unique reconciliation work.
            e2.r_2 cancelAllManager = e2.r_2.N(context);
            cancelAllManager.v.n(new n2.c_2(cancelAllManager));
            e2.r_2 cancelUniqueManager = e2.r_2.N(context);
            cancelUniqueManager.v.n(new n2.d_2(cancelUniqueManager, "managed-distribution-reconciliation", true));
            if (owned) {
                context.getSharedPreferences("gokiosk_managed_install_jobs", Context.MODE_PRIVATE).edit().clear().commit();
                context.getSharedPreferences("website_managed_apps", Context.MODE_PRIVATE).edit().clear().apply();
            }
            // oldSession was read before the rotation, so it names the previous owner's folders,
            // which are deleted off the calling thread.
            if (owned) new Thread(() -> deleteSessionDirs(context, oldSession), "managed-cache-cleanup").start();
            context.getSharedPreferences("managed_files_launcher", Context.MODE_PRIVATE).edit().clear().commit();
            com.bumptech.glide.c_2.e0(context, false); com.bumptech.glide.c_2.i(context);
            context.getSharedPreferences("managed_document_names", Context.MODE_PRIVATE).edit().clear().apply();
            // Clearing this forces work to be scheduled for the new session.
            initialized = "";
        }
        if (current.isEmpty()) return;
        String session = session(context);
        if (session.isEmpty()) {
            prefs.edit().putString(SESSION, UUID.randomUUID().toString()).commit();
            session = session(context);
        }
        if (!owned) {
            // Moves files left in the shared folders into the current session folder.
            for (String folderName : new String[]{"managed_documents", "managed_apks"}) {
                File root = new File(context.getFilesDir(), folderName), active = new File(root, session);
                File[] entries = root.listFiles();
                // Files ending in .part are deleted rather than moved; a failed renameTo is
                // ignored and leaves that file in the shared folder.
                if (entries != null) for (File file : entries) if (file.isFile()) {
                    if (file.getName().endsWith(".part")) file.delete();
                    else if (active.isDirectory() || active.mkdirs()) file.renameTo(new File(active, file.getName()));
                }
            }
            ManagedInstallController.migrateLegacy(context);
        }
        com.bumptech.glide.c_2.L(context);
        if (initialized.equals(session)) return;
        Set names = tb.e_2.G(new LinkedHashSet<>());
        d2.d_2 constraints = new d2.d_2(2, false, false,
                false, false, -1L, -1L, names);
        d2.h inputData = data(context).a();
        TimeUnit unit = TimeUnit.MINUTES;
        d0_2 reconcileBuilder = new a0_2();
        reconcileBuilder.c.j = constraints;
        reconcileBuilder.c.e = inputData;
        b0_2 reconcileWork = (b0_2) ((a0_2) reconcileBuilder.a()).b();
        e2.r_2 workManager = e2.r_2.N(context);
        // Uses the same unique work name that is cancelled when the owner changes.
        new e2.n_2(workManager, "managed-distribution-reconciliation", 2, Collections.singletonList(reconcileWork), 0).w();
        c0_2 scheduler = e2.r_2.N(context);
        d0_2 queueBuilder = new d2.u_2(DistributionQueueWorker.class);
        queueBuilder.c.j = constraints;
        queueBuilder.c.e = inputData;
        scheduler.h("managed-distribution-startup", 2, (d2.v_2) ((d2.u_2) queueBuilder.a()).b());
        ManagedInstallController.reconcile(context);
        // Recorded last, so a throw during scheduling lets the next call try again.
        initialized = session;
    }
    /**
     * Example: work enqueued with session S fails after refresh rotates to S2, and it also fails
     * when the stored activation code no longer equals the recorded owner.
     */
    public static boolean valid(Context context, d2.h data) {
        String session = data.b(SESSION);
        return session != null && !session.isEmpty() && session.equals(session(context))
                && ActivationState.isActivated(context)
                && context.getSharedPreferences("app_setting", Context.MODE_PRIVATE)
                .getString("activation_code", "").equals(
                        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("owner", ""));
    }
    public static d2.g data(Context context) { d2.g data = new d2.g(); data.c(SESSION, session(context)); return data; }
    public static String session(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(SESSION, "");
    }
    public static void deleteSessionFiles(Context context, String sessionId) { deleteSessionDirs(context, sessionId); }
    private static void deleteSessionDirs(Context context, String sessionId) {
        for (String root : new String[]{"managed_documents", "managed_apks", "managed_previews"}) {
            File directory = new File(context.getFilesDir(), root);
            // An empty id names no session folder, so it is skipped.
            if (!sessionId.isEmpty()) deleteTree(new File(directory, sessionId));
        }
    }
    /**
     * Deletes children before their directory, because File.delete removes only empty directories;
     * listFiles returns null for plain files, which ends the recursion, and failed deletes are
     * ignored.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }
}
