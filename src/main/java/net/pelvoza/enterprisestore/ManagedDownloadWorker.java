/*
 * Carries out one item of a distribution job under WorkManager: it posts the job and item ids to
 * the server and acts only if the returned operation matches the queued command. The operation is
 * one of three: remove an app, delete a stored document, or download an APK or document into a
 * job-specific ".part" file. A download is checked for size, SHA-256 digest and APK package name
 * before it is renamed into place and recorded. Shared catalog, file and package state is changed
 * only while holding the WebsiteDistributionLifecycle class lock, and isActive is checked again
 * inside each block so nothing changes after the session ends. Outcomes go to the server through
 * DistributionStatusWorker, and showNotification must promote the worker to the foreground before
 * any transfer starts.
 */
package net.pelvoza.enterprisestore;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.SystemClock;
import android.system.Os;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import org.json.JSONObject;

import apps.ManagedApps;
import catalog.DocumentCatalog;
import install.PackageActions;
import network.ApiClient;
import storage.ManagedFiles;

/**
 * Downloads, verifies and publishes managed APKs and documents, and carries out the remove and
 * delete commands of a distribution job.
 */
public class ManagedDownloadWorker extends Worker {
    /**
     * Equals 104,857,600 bytes. It caps both the announced Content-Length and the running byte
     * count in downloadFile.
     */
    private static final int MAX_BYTES = 100 * 1024 * 1024;
    /**
     * SystemClock.elapsedRealtime of the last progress report. It starts at 0, so the first report
     * is sent unless the device booted less than ten seconds ago.
     */
    public long lastProgressTime;
    /**
     * Set by showNotification and reused by reportProgress, so progress updates keep the same
     * title.
     */
    public String notificationTitle;

    public ManagedDownloadWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    /**
     * Failure means invalid input or content that failed checks, and Retry means a server or
     * transfer problem worth repeating. Success is also returned when the session ended or the
     * server no longer confirms the command, so WorkManager drops the work.
     */
    @Override
    public final Result doWork() {
        // An ended session leaves nothing to do, so this returns success rather than failure.
        if (!isActive()) return Result.success();
        Data input = getInputData();
        String itemType = input.getString("item_type");
        String command = input.getString("command");
        String jobId = input.getString("job_id");
        String itemId = input.getString("item_id");
        input.getString("package_name");
        if (!"apk".equals(itemType) && !"document".equals(itemType)) return new Result.Failure();
        // Ids must be digit-only: "12" passes, while "-1", "1a" or an empty string fail. Both ids
        // end up in the request and the job id in the partial file name.
        if (jobId == null || !jobId.matches("[0-9]+") || itemId == null || !itemId.matches("[0-9]+")) {
            return new Result.Failure();
        }

        JSONObject data;
        try {
            Map<String,String> command_params = new LinkedHashMap<>();
            command_params.put("job_id", jobId);
            command_params.put("item_id", itemId);
            command_params.put("item_type", itemType);
            // The JSON reply supplies operation, package_name, download_url, sha256, size_bytes,
            // file_name and document_mode, which every later step reads.
            data = ApiClient.post(
                getApplicationContext(),
                "distribution_download.php",
                command_params
            );
            // optInt yields 0 when status is missing, so a reply without status=1 is retried, like
            // any thrown exception.
            if (data.optInt("status") != 1) return new Result.Retry();
        } catch (Exception e) {
            return new Result.Retry();
        }
        // The server must confirm the same operation that this job was queued for.
        if (!isActive()) return Result.success();
        // A null command or a mismatched operation ends the work silently, with no status report.
        if (command == null || !command.equals(data.optString("operation"))) return Result.success();
        if ("remove_app".equals(command)) {
            String packageForRemoval = data.optString("package_name", "");
            // Needs at least two dot-separated segments of letters, digits or underscores:
            // "com.example.app" passes, "app" and "com..app" fail.
            if (packageForRemoval == null || !packageForRemoval.matches("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)+")) {
                return new Result.Failure();
            }
            try {
                // getPackageInfo throws when the package is not installed, which leads into the
                // catch branch below.
                getApplicationContext().getPackageManager().getPackageInfo(packageForRemoval, 0);
            } catch (Exception absent) {
                // A package that is not installed counts as already removed.
                synchronized (WebsiteDistributionLifecycle.class) {
                    if (!isActive()) return Result.success();
                    ManagedApps.removePackage(getApplicationContext(), packageForRemoval);
                }
                reportStatus(jobId, itemId, itemType, "deleted");
                return Result.success();
            }
            // For an installed package, this only records a pending uninstall. The uninstall
            // itself is left to the user via the notification posted below.
            synchronized (WebsiteDistributionLifecycle.class) {
                if (!isActive()) return Result.success();
                PackageActions.recordPendingUninstall(getApplicationContext(), packageForRemoval, jobId, itemId);
            }
            reportStatus(jobId, itemId, itemType, "awaiting_uninstall");
            // The final true marks a removal; the install path passes false.
            ManagedPackageActionActivity.postActionNotification(getApplicationContext(), packageForRemoval, true);
            return Result.success();
        }
        if ("delete_file".equals(command)) {
            synchronized (WebsiteDistributionLifecycle.class) {
                if (!isActive()) return Result.success();
                DocumentCatalog delete_catalog = com.bumptech.glide.c_2.I(getApplicationContext());
                // The stored file is deleted only when the catalog reported an entry was removed.
                // A failed file deletion turns into Retry after the catalog has already been
                // saved.
                boolean deleted = delete_catalog.remove(
                        parseJobId(jobId),
                        itemId
                );
                com.bumptech.glide.c_2.M(getApplicationContext(), delete_catalog);
                if (deleted && !ManagedFiles.deleteDocument(getApplicationContext(), itemId)) return new Result.Retry();
                com.bumptech.glide.c_2.L(getApplicationContext());
                com.bumptech.glide.c_2.i(getApplicationContext());
            }
            reportStatus(jobId, itemId, itemType, "deleted");
            return Result.success();
        }
        String downloadUrl = data.optString("download_url", "");
        String digest = data.optString("sha256", "");
        // The mode defaults to "legacy" when absent. Only "pdf" changes how a document is fetched
        // and checked.
        String pdfMode = data.optString("document_mode", "legacy");
        // PDF documents go through DocumentTransfers.downloadPdf, so they skip both the URL check
        // below and the digest check after download.
        boolean pdf = "document".equals(itemType) && "pdf".equals(pdfMode);
        if (!pdf) {
            try {
                URI uri = new URI(downloadUrl);
                String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
                // Only HTTPS URLs of the distribution bucket are accepted, either as its own S3 host
                // or as a path-style S3 URL below the bucket name.
                boolean trusted = "https".equalsIgnoreCase(uri.getScheme()) &&
                        uri.getUserInfo() == null &&
                        (uri.getPort() == -1 || uri.getPort() == 443) &&
                        uri.getFragment() == null &&
                        (host.matches(Pattern.quote("media-files-bucket.example") +
                                "\\.s3(?:[.-][a-z0-9-]+)*\\.amazonaws\\.com") ||
                                (host.matches("s3(?:[.-][a-z0-9-]+)*\\.amazonaws\\.com") &&
                                        uri.getPath() != null &&
                                        uri.getPath().startsWith("/media-files-bucket.example/") &&
                                        uri.getPath().length() > 28));
                // A rejected URL is final: status failed and Failure, never Retry.
                if (!trusted) {
                    reportStatus(jobId, itemId, itemType, "failed");
                    return new Result.Failure();
                }
            } catch (Exception ignored) {
                reportStatus(jobId, itemId, itemType, "failed");
                return new Result.Failure();
            }
        }
        // An upload_file document that is no longer assigned to this job is dropped before any
        // transfer.
        if ("upload_file".equals(command) && "document".equals(itemType)) {
            synchronized (WebsiteDistributionLifecycle.class) {
                if (!isActive() || !com.bumptech.glide.c_2.I(getApplicationContext()).isAssigned(
                        parseJobId(jobId),
                        itemId
                )) return Result.success();
            }
            com.bumptech.glide.c_2.H(
                    getApplicationContext(),
                    input,
                    itemId,
                    jobId
            );
        }

        File directory;
        synchronized (WebsiteDistributionLifecycle.class) {
            if (!isActive()) return Result.success();
            directory = "apk".equals(itemType) ? ManagedFiles.apkDirectory(getApplicationContext()) : ManagedFiles.documentDirectory(getApplicationContext());
        }
        String file = data.optString("file_name", "");
        String package_name = data.optString("package_name", "");
        // APKs are named from the package name and documents from the server file name, both
        // passed through safeFileName. For example, package "com.x.y" gives "com.x.y.apk", and
        // item 7 with "a.pdf" gives "7-a.pdf".
        String safeFile = "apk".equals(itemType) ? ManagedFiles.safeFileName(package_name + ".apk") : ManagedFiles.safeFileName(file);
        File destination = new File(
            directory,
            ("apk".equals(itemType) ? "" : itemId + "-") + safeFile
        );
        // The job id in the name, as in "7-a.pdf.12.part", keeps different jobs apart. A retry of
        // the same job finds its own partial file and resumes it.
        File partial = new File(directory, destination.getName() + "." + jobId + ".part");
        PackageInfo apkInfo = null;
        try {
            // Missing size gives -1. Every size check here and in downloadFile is skipped when the
            // value is not positive.
            long expectedSize = data.optLong("size_bytes", -1);
            // This blocks until the worker runs in the foreground. Its InterruptedException or
            // ExecutionException reaches the outer catch and leads to Retry.
            showNotification("Downloading " + file);
            if (pdf) {
                Map<String,String> pdf_headers = new LinkedHashMap<>();
                pdf_headers.put("item_id", itemId);
                pdf_headers.put("job_id", jobId);
                DocumentTransfers.downloadPdf(
                        getApplicationContext(),
                        null,
                        partial,
                        pdf_headers
                );
            } else {
                downloadFile(downloadUrl, partial, expectedSize);
            }
            // A wrong final length is treated as bad content, not a transfer problem, so the
            // partial file is discarded and the item fails.
            if (expectedSize > 0 && partial.length() != expectedSize) {
                partial.delete();
                reportStatus(jobId, itemId, itemType, "failed");
                return new Result.Failure();
            }
            // Bucket downloads must match the SHA-256 digest announced by the server.
            if (!pdf && (digest == null || !digest.matches("(?i)[a-f0-9]{64}") || !digest.equalsIgnoreCase(computeSha256(partial)))) {
                partial.delete();
                reportStatus(jobId, itemId, itemType, "failed");
                return new Result.Failure();
            }
            if ("apk".equals(itemType)) {
                // API 28 and later read signing certificates, older releases read signatures. The
                // parsed info is passed to recordPendingInstall later.
                int signatureFlags = Build.VERSION.SDK_INT >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
                apkInfo = getApplicationContext().getPackageManager().getPackageArchiveInfo(partial.getAbsolutePath(), signatureFlags);
                // A null result means the archive could not be parsed. The APK must also declare
                // exactly the package name the server announced.
                if (apkInfo == null || package_name.isEmpty() || !package_name.equals(apkInfo.packageName)) {
                    partial.delete();
                    reportStatus(jobId, itemId, itemType, "failed");
                    return new Result.Failure();
                }
            }
            synchronized (WebsiteDistributionLifecycle.class) {
                if (!isActive()) return Result.success();
                if (apkInfo != null && destination.isFile()) {
                    // Never replace a stored APK with an older version.
                    PackageInfo existing = getApplicationContext().getPackageManager().getPackageArchiveInfo(destination.getAbsolutePath(), 0);
                    // Only a strictly older version is refused. If version 5 is stored, version 4
                    // fails, while another version 5 replaces it.
                    if (existing != null && PackageActions.versionCode(existing) > PackageActions.versionCode(apkInfo)) {
                        partial.delete();
                        reportStatus(jobId, itemId, itemType, "failed");
                        return new Result.Failure();
                    }
                }
                // Assignment is checked again because the document may have been unassigned during
                // the transfer. In that case the file is dropped without a status report.
                if ("document".equals(itemType) &&
                        !com.bumptech.glide.c_2.I(getApplicationContext()).isAssigned(parseJobId(jobId), itemId)) {
                    partial.delete();
                    return Result.success();
                }
                // Publish only after validation; the rename replaces the destination in one step.
                Os.rename(partial.getAbsolutePath(), destination.getAbsolutePath());
                // Os.rename throws ErrnoException, which is not an IOException, so a failed rename
                // is reported as failed instead of retried.
                if ("document".equals(itemType)) {
                    ManagedFiles.registerDocument(
                        getApplicationContext(),
                        itemId,
                        destination,
                        file,
                        pdfMode
                    );
                }
                if ("apk".equals(itemType)) {
                    // Remember the package as managed by this app.
                    Context context = getApplicationContext();
                    // The package name is added to the managed set, which is written back to the
                    // "website_managed_apps" preferences with apply, an asynchronous write.
                    if (package_name != null && package_name.matches("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)+")) {
                        HashSet<String> packages = ManagedApps.getPackages(context);
                        packages.add(package_name);
                        context.getSharedPreferences("website_managed_apps", Context.MODE_PRIVATE).edit()
                                .putStringSet("packages", packages).apply();
                    }
                    PackageActions.recordPendingInstall(getApplicationContext(), apkInfo, jobId, itemId);
                }
            }
            if ("document".equals(itemType)) {
                Context context = getApplicationContext();
                synchronized (WebsiteDistributionLifecycle.class) {
                    // This uses WebsiteDistributionLifecycle.valid rather than isActive, so the
                    // received mark is still written if the worker was stopped while the session
                    // stays valid.
                    if (WebsiteDistributionLifecycle.valid(context, input)) {
                        DocumentCatalog received_catalog = com.bumptech.glide.c_2.I(context);
                        received_catalog.markReceived(parseJobId(jobId), itemId);
                        com.bumptech.glide.c_2.M(context, received_catalog);
                        com.bumptech.glide.c_2.L(context);
                        com.bumptech.glide.c_2.i(context);
                    }
                }
            }
            // Only legacy documents are mirrored; PDF documents are not.
            if ("document".equals(itemType) && "legacy".equals(pdfMode) &&
                    DocumentTransfers.shouldMirror(file) && isActive()) {
                // Mirroring runs outside the lock and after the received mark, so a mirror error
                // cannot undo the stored document.
                try {
                    DocumentTransfers.mirror(
                            getApplicationContext(),
                            destination
                    );
                } catch (Exception e) {
                    // Mirroring is optional; the download itself is complete.
                }
            }
            // verified is sent before any install prompt. An APK can then also move on to
            // awaiting_install.
            reportStatus(jobId, itemId, itemType, "verified");
            if ("apk".equals(itemType)) {
                // After pending actions are refreshed, awaiting_install and the install
                // notification follow only if a pending install remains for this package.
                PackageActions.refreshPendingActions(getApplicationContext());
                if (PackageActions.findPendingAction(getApplicationContext(), package_name, false) != null) {
                    reportStatus(jobId, itemId, itemType, "awaiting_install");
                    ManagedPackageActionActivity.postActionNotification(
                        getApplicationContext(),
                        package_name,
                        false
                    );
                }
            }
            return Result.success();
        } catch (Exception e) {
            // IOException covers HTTP errors, incomplete bodies and InterruptedIOException on
            // session end. These keep the partial file for a resumed retry, or succeed quietly
            // once the session is over. Other exceptions, such as the size-limit
            // IllegalArgumentException, delete the partial file and fail the item.
            if (e instanceof IOException || e instanceof ExecutionException || e instanceof InterruptedException) {
                return isActive() ? new Result.Retry() : Result.success();
            }
            partial.delete();
            reportStatus(jobId, itemId, itemType, "failed");
            return new Result.Failure();
        }
    }

    /**
     * Must run before the download starts, because the transfer is meant to proceed only once
     * foreground status is granted.
     */
    public final void showNotification(String title) throws InterruptedException, ExecutionException {
        notificationTitle = title;
        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The low-importance channel is created once, on API 26 and later; later calls find it and
        // skip creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel("managed-downloads") == null) {
            manager.createNotificationChannel(new NotificationChannel("managed-downloads", "Managed downloads", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "managed-downloads")
                .setSmallIcon(getApplicationContext().getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText("Secure download in progress")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
        // Masking clears the sign bit of the work UUID hash: a hash of -5 becomes 2147483643.
        // reportProgress derives the same id, so its updates replace this notification.
        int notification_id = getId().hashCode() & 0x7fffffff;
        // API 29 and later require a foreground service type, here data sync; earlier releases
        // take 0.
        ForegroundInfo foreground = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? new ForegroundInfo(
                        notification_id,
                        notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                )
                : new ForegroundInfo(
                        notification_id,
                        notification,
                        0
                );
        // Wait until the worker runs in the foreground before downloading.
        setForegroundAsync(foreground).get();
    }

    /**
     * Both conditions are needed: the worker was not stopped by WorkManager, and the distribution
     * session for this input is still valid. Loops and locked blocks call it repeatedly.
     */
    public final boolean isActive() {
        return !isStopped() &&
                WebsiteDistributionLifecycle.valid(getApplicationContext(), getInputData());
    }

    /**
     * Resumes into an existing partial file with an HTTP Range request, and falls back to a full
     * transfer when the server ignores the range.
     */
    public final void downloadFile(String source, File target, long expectedSize) throws IOException {
        // A partial file longer than the expected size cannot be resumed. If it cannot be deleted,
        // the IOException leads to a retry.
        if (target.isFile() && expectedSize > 0 && target.length() > expectedSize) {
            if (!target.delete()) throw new IOException("Could not discard invalid partial download");
        }
        // For example, 40,000 bytes already on disk send "Range: bytes=40000-".
        long resumeOffset = target.isFile() ? target.length() : 0;
        // A partial file that already has the expected size needs no further transfer.
        if (expectedSize > 0 && resumeOffset == expectedSize) return;
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(source).openConnection());
        connection.setConnectTimeout(20_000);
        connection.setReadTimeout(120_000);
        // Redirects are not followed, so a 3xx reply fails the status check below as an
        // IOException.
        connection.setInstanceFollowRedirects(false);
        if (resumeOffset > 0) connection.setRequestProperty("Range", "bytes=" + resumeOffset + "-");
        try {
            int status = connection.getResponseCode();
            // A rejected range deletes the partial file, so the retry starts from zero.
            if (status == 416 && resumeOffset > 0) {
                target.delete();
                throw new IOException("Partial range rejected; restarting download");
            }
            if (status != 200 && status != 206) throw new IOException("Download HTTP " + status);
            long bytesDownloaded = resumeOffset;
            if (status == 206) {
                String range = connection.getHeaderField("Content-Range");
                // The range must start exactly at the offset, e.g. "bytes 40000-99999/100000" for
                // offset 40000. Any other start discards the partial file.
                if (range == null || !range.matches("bytes " + resumeOffset + "-[0-9]+/[0-9]+")) {
                    target.delete();
                    throw new IOException("Invalid partial-download range; restarting download");
                }
            } else if (resumeOffset > 0) {
                // The server ignored the range and sends the whole file.
                bytesDownloaded = 0;
                // Resetting the offset also opens the file in overwrite mode and makes the final
                // body-length check count the whole response.
                resumeOffset = 0;
            }
            // The length is -1 when the server sends none. Then only the running MAX_BYTES check
            // limits the transfer.
            long transferLength = connection.getContentLengthLong();
            if (transferLength > MAX_BYTES ||
                    (expectedSize > 0 && bytesDownloaded + transferLength > expectedSize)) {
                // This is not an IOException, so doWork deletes the partial file and fails. For
                // example, expected 100,000 with 40,000 held and 70,000 announced gives 110,000,
                // which is rejected.
                throw new IllegalArgumentException("File exceeds size limit");
            }
            // The file is appended to only for a 206 reply to a resume; any other reply overwrites
            // it.
            try (InputStream input = new BufferedInputStream(connection.getInputStream());
                 FileOutputStream output = new FileOutputStream(target, resumeOffset > 0 && status == 206)) {
                byte[] buffer = new byte[16_384];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // Stop as soon as the distribution session ends.
                    if (!isActive()) throw new InterruptedIOException("Distribution session ended");
                    bytesDownloaded += read;
                    // The running count includes resumed bytes, so the cap applies to the whole
                    // file, not just this response.
                    if (bytesDownloaded > MAX_BYTES) throw new IllegalArgumentException("File exceeds size limit");
                    output.write(buffer, 0, read);
                    reportProgress(bytesDownloaded, expectedSize);
                }
                // Syncing puts the bytes on disk before the length checks and the later rename.
                output.getFD().sync();
            }
            // Example: offset 40,000, announced length 60,000 and expected 100,000 pass only if
            // exactly 60,000 bytes arrive. A short body throws IOException and keeps the partial
            // file for a resumed retry.
            if (bytesDownloaded == 0 || (expectedSize > 0 && bytesDownloaded != expectedSize) ||
                    (transferLength >= 0 && bytesDownloaded - resumeOffset != transferLength)) {
                throw new IOException("Incomplete download");
            }
        } finally {
            // Runs on every exit path, including the exceptions thrown above.
            connection.disconnect();
        }
    }

    public final void reportProgress(long bytesReceived, long bytesTotal) {
        long now = SystemClock.elapsedRealtime();
        // Throttles all reporting to at most once per ten seconds.
        if (now - lastProgressTime < 10_000) return;
        lastProgressTime = now;
        // For example, 40,000 of 100,000 gives 40. The value is capped at 100 and is 0 when the
        // total is unknown.
        int percent = bytesTotal > 0 ? (int) Math.min(100, bytesReceived * 100 / bytesTotal) : 0;
        Map<String,Object> progress = new HashMap<>();
        progress.put("bytes_downloaded", bytesReceived);
        progress.put("total_bytes", bytesTotal);
        progress.put("percent", percent);
        Data output = new Data.Builder().putAll(progress).build();
        // The WorkManager progress update is not awaited.
        setProgressAsync(output);
        synchronized (WebsiteDistributionLifecycle.class) {
            if (!isActive()) return;
            // The downloading status carries byte counts and is queued only while the session is
            // active.
            DistributionStatusWorker.enqueueStatus(getApplicationContext(), getInputData().getString("job_id"),
                    getInputData().getString("item_id"), getInputData().getString("item_type"), "downloading",
                    bytesReceived, bytesTotal);
        }
        try {
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            int notifId = getId().hashCode() & 0x7fffffff;
            // An unknown total shows an indeterminate bar and the text "Downloading…".
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), "managed-downloads")
                    .setSmallIcon(getApplicationContext().getApplicationInfo().icon)
                    .setContentTitle(notificationTitle)
                    .setContentText(
                        bytesTotal > 0 ? percent + "%" : "Downloading…"
                    )
                    .setProgress(100, percent, bytesTotal <= 0)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .build();
            manager.notify(notifId, notification);
        } catch (RuntimeException ignored) {
            // Notification UI is best-effort.
        }
    }

    /**
     * Status changes are dropped once the session is inactive. The byte counts are always 0 here.
     */
    public final void reportStatus(String jobId, String itemId, String itemType, String state) {
        synchronized (WebsiteDistributionLifecycle.class) {
            if (isActive()) DistributionStatusWorker.enqueueStatus(getApplicationContext(), jobId, itemId, itemType, state, 0, 0);
        }
    }

    /**
     * Streams the file in 16 KiB blocks and stops with InterruptedIOException when the session
     * ends, which doWork treats as retryable.
     */
    public final String computeSha256(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[16_384];
            int read;
            while ((read = input.read(buffer)) != -1) {
                if (!isActive()) throw new InterruptedIOException("Distribution session ended");
                digest.update(buffer, 0, read);
            }
        }
        StringBuilder result = new StringBuilder();
        // Produces 64 lowercase hex characters; doWork compares the result case-insensitively.
        for (byte value : digest.digest()) result.append(String.format(Locale.ROOT, "%02x", value & 0xff));
        return result.toString();
    }

    // Job ids that do not fit in a long are looked up as 0.
    private static long parseJobId(String jobId) {
        try {
            return Long.parseLong(jobId);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
