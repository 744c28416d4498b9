/*
 * Tracks one DownloadManager download from a worker thread and mirrors its progress and status in
 * a notification and in events sent to JavaScript through BgDownloadModule. onPreExecute registers
 * a receiver for the notification's Cancel button and posts an ongoing notification with an
 * indeterminate bar. doInBackground then queries the download's row repeatedly; each pass reports
 * the status through updateNotificationStatus and the percentage and time estimate through
 * publishProgress. A failed, successful or unrecognised status ends the task: success also records
 * the document in shared preferences and can copy the file to an external folder. The ongoing
 * notification is then replaced with a final one and the task is cancelled, which stops the loop
 * and, in onCancelled, unregisters the receiver.
 */
package com.bridedex.angleacademy.module.bgdownload;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.ammarahmed.scopedstorage.RNScopedStorageModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Progress arrives as two strings, the whole percentage and the remaining-time text; the result is
 * always null because doInBackground returns null, and the input params are ignored.
 */
public class DownloadProgressTask extends AsyncTask<String, String, String> {

    /**
     * Every cancel, removal and JavaScript event of this task goes through this instance, which
     * each task creates for itself.
     */
    BgDownloadModule module = new BgDownloadModule();

    private Context context;

    private static final String TAG = "DownloadProgressTask";

    /**
     * Set on the polling thread when a failed, successful or unrecognised status is seen; once
     * true, onProgressUpdate stops touching the notification, so a late progress update cannot
     * re-post the ongoing notification over the final one.
     */
    private boolean isDownloadFinished = false;

    /**
     * Lets register and unregister each run at most once for this task's receiver, whichever of
     * them is called first or repeatedly.
     */
    private boolean isRegistered = false;

    /**
     * Last status handled by updateNotificationStatus, kept so the start of a run is logged only
     * when the status changes into STATUS_RUNNING.
     */
    private int downloadStatus = DownloadManager.STATUS_PENDING;

    private NotificationCompat.Builder notificationBuilder;

    private int downloadId;
    private String documentId;

    private String title;
    private String contentType;
    private String classroomId;
    private boolean saveToExternal;
    private String externalSaveLocation;
    private ReactApplicationContext reactContext;
    private RNScopedStorageModule scopedStorage;

    private String fileName;


    /**
     * Every running task registers its own copy of this receiver, so each of them gets every
     * cancel broadcast; the id check below lets only the task whose notification was tapped act on
     * it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null && action.equals(Constants.ACTION_CANCEL_DOWNLOAD)) {
                String docId = intent.getStringExtra("documentId");
                // A missing downloadId extra reads as 0, which matches no task unless a download
                // id narrows to 0.
                int dId = intent.getIntExtra("downloadId", 0);

                Log.d("ABC", "onButtonNotificationClick() ACTION_CANCEL_DOWNLOAD called " + downloadId + " " + docId + " " + dId);

                if (dId == downloadId) {
                    module.cancelDownload(docId);

                    WritableMap params = Arguments.createMap();
                    params.putString("id", docId);
                    params.putString("downloadId", String.valueOf(dId));
                    params.putString("status", "STATUS_CANCEL");
                    params.putString("title", title);
                    params.putString("contentType", contentType);
                    // The cancel event carries the document id from the intent together with this
                    // task's title and content type.
                    module.sendEventToJs("bgDownloadStatus", params);
                }
            }
        }
    };

    private NotificationManager notificationManager;
    private boolean saveToOfflineStorage = false;
    /**
     * Highest percentage sent so far; progress at or below it is dropped, so a repeated or smaller
     * value never re-posts the notification.
     */
    private int previousProgress = 0;


    /**
     * The long download id is narrowed to int here, and that int serves as the notification id,
     * the PendingIntent request code and the DownloadManager query filter. The application context
     * is used for system services and the receiver, while reactContext is kept for the content
     * resolver and DocumentFile.
     */
    public DownloadProgressTask(ReactApplicationContext reactContext, long downloadId, String title,
                                String documentId, boolean saveToOfflineStorage, String classroomId, boolean saveToExternal, String externalSaveLocation,
                                RNScopedStorageModule scopedStorage, String contentType, String fileName) {
        this.context = reactContext.getApplicationContext();
        this.downloadId = (int) downloadId;
        this.title = title;
        this.documentId = documentId;
        this.saveToOfflineStorage = saveToOfflineStorage;
        this.classroomId = classroomId;
        this.saveToExternal = saveToExternal;
        this.externalSaveLocation = externalSaveLocation;
        this.scopedStorage = scopedStorage;
        this.contentType = contentType;
        this.reactContext = reactContext;
        this.fileName = fileName;
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute() called " + downloadId);

        super.onPreExecute();
        registerBroadcastPressEvent();
        displayNotification(downloadId);
    }

    public void registerBroadcastPressEvent() {
        Log.d("ABC", "registerBroadcastPressEvent() called");

        if (isRegistered) return;

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Constants.ACTION_CANCEL_DOWNLOAD);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which is why
        // onButtonNotificationClick sets the app's package on its intent.
        ContextCompat.registerReceiver(this.context, mReceiver, mIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        isRegistered = true;
    }

    public void unregisterBroadcastPressEvent() {
        Log.d("ABC", "unregisterBroadcastPressEvent() called");

        if (!isRegistered) return;

        // Unregistering a receiver that is not registered throws, so the flag check above is what
        // lets both onPostExecute and onCancelled call this.
        this.context.unregisterReceiver(this.mReceiver);
        isRegistered = false;
    }

    /**
     * Builds the ongoing, low-priority progress notification with a Cancel action and posts it
     * under the download id, so each concurrent download has its own notification and later
     * progress and the final message replace it.
     */
    private void displayNotification(int downloadId) {
        Log.d("ABC", "displayNotification() called");

        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O on; creating a channel with an id that already exists
        // does not add a second one, so every task can run this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "com.bridedex.angleacademy.download",
                    "Download File",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }

        notificationBuilder = new NotificationCompat.Builder(this.context, "com.bridedex.angleacademy.download");
        notificationBuilder.setContentTitle(this.title)
                .setContentText("Waiting")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .addAction(
                        0,
                        "Cancel",
                        onButtonNotificationClick(Constants.ACTION_CANCEL_DOWNLOAD, Constants.NotificationCancelDownloadAction))
                .setAutoCancel(true)
                .setOngoing(true)
                .setSmallIcon(this.context.getResources().getIdentifier("ic_launcher", "mipmap", this.context.getPackageName()))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSound(null)
                .setVibrate(null)
                .setProgress(100, 0, true);

        notificationManager.notify(downloadId, notificationBuilder.build());
    }

    /**
     * Wraps a broadcast holding this task's download and document ids. The download id as request
     * code gives each task its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras if
     * one with that code already exists.
     */
    private PendingIntent onButtonNotificationClick(String action, String requestCode) {
        Log.d("ABC", "onButtonNotificationClick() called");

        Intent intent = new Intent();
        intent.putExtra("downloadId", downloadId);
        intent.putExtra("documentId", documentId);
        intent.setAction(action);
        intent.setPackage(this.context.getPackageName());

        return PendingIntent.getBroadcast(this.context, downloadId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    protected String doInBackground(String... params) {
        Log.d(TAG, "doInBackground() called " + downloadId);

        // The whole background work is the polling loop; it returns once the loop ends.
        getDownloadProgress(downloadId);
        return null;
    }

    private void getDownloadProgress(int downloadId) {
        // This local shadows the field of the same name and acts only as a loop flag: it starts at
        // 1 and becomes 0 once a pass reads STATUS_SUCCESSFUL.
        int downloadStatus = 1;

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // The loop also stops when stopProgressNotification calls cancel(true), which is how
        // failed and unrecognised statuses, which never set the flag to 0, end polling.
        while (downloadStatus != 0 && !isCancelled()) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = downloadManager.query(query);
            // A removed download, e.g. one cancelled during this poll, has no row left: polling ends.
            if (!c.moveToFirst()) {
                c.close();
                break;
            }
            int sizeIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            int totalIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int size = c.getInt(sizeIndex);
            int totalSize = c.getInt(totalIndex);

            int lastModifiedIndex = c.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP);
            long lastModifiedTime = c.getLong(lastModifiedIndex);

            // Milliseconds since the row last changed; the speed below divides all bytes received
            // so far by this gap.
            long prevTime = System.currentTimeMillis() - lastModifiedTime;

            // This is long division, so a rate below 1 byte per ms becomes 0 and the remaining
            // time stays 0, as it does for a row updated in this very millisecond.
            long downloadSpeed = prevTime > 0 ? size / prevTime : 0; // in bytes per millisecond

            long remainingTime = 0;
            if (downloadSpeed > 0) {
                remainingTime = (totalSize - size) / downloadSpeed;
            }

            // remainingTime is in milliseconds: size 2,000,000, prevTime 1000 and totalSize
            // 10,000,000 give a speed of 2000 and remainingTime 4000, which prints as 0 minutes and
            // 4 seconds.
            long totalMinutes = TimeUnit.MILLISECONDS.toMinutes(remainingTime);
            long remainingSeconds = TimeUnit.MILLISECONDS.toSeconds(remainingTime) - TimeUnit.MINUTES.toSeconds(totalMinutes);

            String timeToDownload = totalMinutes + " minutes and " + remainingSeconds + " seconds remaining.";

            // Read here only to drive the loop flag; updateNotificationStatus reads the same
            // column again for the event.
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                downloadStatus = 0;
            }

            // 100L makes the product long, so size times 100 cannot overflow int; 3,000,000 of
            // 12,000,000 bytes gives 25. A negative total gives a negative percentage, which
            // onProgressUpdate ignores because it is not above previousProgress.
            double percentage = (size * 100L) / totalSize;
            // Status is handled before progress is published, so for a finished download
            // isDownloadFinished is already true when this pass's progress reaches the main
            // thread, and that update is dropped.
            updateNotificationStatus(c);
            publishProgress(String.valueOf((int) percentage), timeToDownload);
            c.close();
        }
    }

    /**
     * Runs on the polling thread once per pass: maps the row's status to a status string sent as a
     * bgDownloadStatus event, and for failed, successful or unrecognised statuses ends the task
     * through stopProgressNotification. The event goes out on every pass, so JavaScript receives
     * repeated pending or running events while the download waits or runs.
     */
    private void updateNotificationStatus(Cursor c) {
        WritableMap params = Arguments.createMap();
        params.putString("id", documentId);
        params.putBoolean("saveToOfflineStorage", saveToOfflineStorage);
        params.putString("classroomId", classroomId);
        params.putString("title", title);
        params.putString("contentType", contentType);

        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

        switch (status) {
            case DownloadManager.STATUS_PENDING:{
                params.putString("status", "STATUS_PENDING");
                break;
            }
            case DownloadManager.STATUS_PAUSED:{
                params.putString("status", "STATUS_PAUSED");
                break;
            }
            case DownloadManager.STATUS_FAILED:{
                isDownloadFinished = true;
                params.putString("status", "STATUS_FAILED");
                // The polling thread has no Looper, so the toast is shown from the main thread.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this.context, "Something went wrong, Try again later", Toast.LENGTH_SHORT).show());
                stopProgressNotification("Download failed");
                break;
            }
            case DownloadManager.STATUS_RUNNING:{
                params.putString("status", "STATUS_RUNNING");
                // Compares with the previous pass's status, so the start is logged once each time
                // the download enters running.
                if (downloadStatus != DownloadManager.STATUS_RUNNING) {
                    Log.d("ABC", "Download started: " + downloadId);
                }
                break;
            }
            case DownloadManager.STATUS_SUCCESSFUL:{
                isDownloadFinished = true;
                params.putString("status", "STATUS_SUCCESSFUL");

                Log.d(TAG, "updateNotificationStatus() called : STATUS_SUCCESSFUL " + downloadId);
                // The success record is keyed by document id, so finishing the same document again
                // overwrites its entry; commit writes synchronously, which happens here on the
                // worker thread.
                SharedPreferences downloadedResources = this.context.getSharedPreferences("DownloadedResources", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = downloadedResources.edit();

                JSONObject json = new JSONObject();
                try {
                    json.put("documentId", documentId);
                    json.put("saveToOfflineStorage", saveToOfflineStorage);
                    json.put("classroomId", classroomId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                editor.putString(documentId, json.toString());
                editor.commit();

                Log.d(TAG, "saveToExternal " + saveToExternal);
                Log.d(TAG, "externalSaveLocation " + externalSaveLocation);

                if (saveToExternal) {

                    // save file to another location
                    String downloadedUriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    Log.d(TAG, "downloadedUriString " + downloadedUriString);
                    Uri uri = Uri.parse(downloadedUriString);
                    String savedLocation = uri.getPath();
                    Log.d(TAG, "savedLocation " + savedLocation);

                    copyFile(savedLocation, externalSaveLocation);
                    Log.d(TAG, "copy file completed");
                }

                // Runs after the copy, so the final notification appears only once copying has
                // finished or failed.
                stopProgressNotification("Download complete");
                break;
            }
            default: {
                // Any status other than the five handled above is reported as STATUS_ERROR and
                // ends the task like a failure.
                isDownloadFinished = true;
                params.putString("status", "STATUS_ERROR");
                // The polling thread has no Looper, so the toast is shown from the main thread.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this.context, "Something went wrong, Try again later", Toast.LENGTH_SHORT).show());
                stopProgressNotification("Download failed");
                break;
            }
        }

        // Stored after the switch so the next pass compares against this one.
        downloadStatus = status;
        module.sendEventToJs("bgDownloadStatus", params);
    }

    /**
     * Ends the task for a final status: the ongoing notification is removed, a plain one with the
     * message is posted under the same id, the module drops the document, and cancel(true) makes
     * isCancelled true so the loop exits and onCancelled unregisters the receiver.
     */
    private void stopProgressNotification(String message) {
        if (notificationManager != null) {
            notificationManager.cancel(downloadId);
        }

        showDownloadSuccessOrFailNotification(message);

        module.removeDownloadingItem(documentId);
        this.cancel(true);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

        // values[0] always parses, since the percentage is cast to int before it is turned into a
        // string.
        int currentProgress = Integer.parseInt(values[0]);

        // Check if the current progress is higher than the previous progress
        if (!isDownloadFinished && currentProgress > previousProgress) {
            // notificationManager is set in onPreExecute, so this check only matters if the
            // notification was never displayed.
            if (notificationManager != null) {
                notificationBuilder.setProgress(100, currentProgress, false);
                notificationBuilder.setContentText(values[1]);
                notificationManager.notify(downloadId, notificationBuilder.build());
            }
            // Emit an event to the React Native side with the current progress
            WritableMap params = Arguments.createMap();
            params.putString("id", documentId);
            params.putString("downloadId", String.valueOf(downloadId));
            params.putString("progress", String.valueOf(currentProgress));
            module.sendEventToJs("bgDownloadProgress", params);

            // Update the previous progress for the next iteration
            previousProgress = currentProgress;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "onPostExecute() called");

        super.onPostExecute(result);
        this.unregisterBroadcastPressEvent();
        this.cancel(true);
    }

    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled() called");

        super.onCancelled();
        // Every task ends cancelled, on a terminal status or a cancel, so onPostExecute never
        // unregisters the receiver.
        this.unregisterBroadcastPressEvent();
    }

    /**
     * Posts the final text-only notification under the download id, with no progress bar, no
     * Cancel action and no ongoing flag, so the user can dismiss it. It also replaces
     * notificationBuilder, and isDownloadFinished keeps later progress updates from building on
     * it.
     */
    private void showDownloadSuccessOrFailNotification(String message) {
        Log.d(TAG, "showDownloadSuccessOrFailNotification() called");

        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "com.bridedex.angleacademy.download",
                    "Download File",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }

        notificationBuilder = new NotificationCompat.Builder(this.context, "com.bridedex.angleacademy.download");
        notificationBuilder.setContentTitle(this.title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSmallIcon(this.context.getResources().getIdentifier("ic_launcher", "mipmap", this.context.getPackageName()))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSound(null)
                .setVibrate(null)
                .setAutoCancel(true);

        notificationManager.notify(downloadId, notificationBuilder.build());
    }

    // Reads the whole file as text
    private String readFileAsText(File file) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        FileInputStream fis = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
        try {
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                stringBuilder.append(buffer, 0, read);
            }
        } finally {
            reader.close();
            fis.close();
        }
        return stringBuilder.toString();
    }

    private boolean copyFile(String filePath, String folderPath) {
        File downloadedFile = new File(filePath);
        try {
            if (!folderPath.startsWith("content://")) {
                Log.d(TAG, "filePath not starts with content://");
                File folder = new File(folderPath);

                // When folderPath is not a directory, it is used as the destination file itself.
                if (folder.isDirectory()) {
                    if (!scopedStorage.hasPermission(folderPath)) {
                        Log.d(TAG, "'" + folderPath + "' does not have permission to read/write");
                        return false;
                    }

                    folder = new File(folderPath + "/" + title);

                    if (!folder.exists()) {
                        // A title file that cannot be created ends the copy with false before any
                        // bytes are read.
                        if (!folder.createNewFile()) {
                            Log.d(TAG, "'" + folderPath + "' create new file error");
                            return false;
                        }
                    }
                }

                try (FileInputStream inputStream = new FileInputStream(downloadedFile);
                     FileOutputStream outputStream = new FileOutputStream(folder)) {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }
                }

                Log.d(TAG, "b file copy successfull");
            } else {
                Log.d(TAG, "filePath starts with content://");
                // Gives the document at the root of the granted tree, or null when the URI cannot
                // be used as a tree.
                DocumentFile savedDocument = DocumentFile.fromTreeUri(reactContext, Uri.parse(folderPath));
                if (savedDocument != null && savedDocument.isDirectory()) {
                    if (!scopedStorage.hasPermission(folderPath)) {
                        Log.d(TAG, "'" + folderPath + "' does not have permission to read/write");
                        return false;
                    }

                    // If the root document's URI differs from folderPath as a string, the
                    // directory is taken from scopedStorage.mkdir for that path instead.
                    if (savedDocument.getUri() != null && !savedDocument.getUri().toString().equals(folderPath)) {
                        savedDocument = scopedStorage.mkdir(folderPath);
                    }

                    // A document already named after the title is reused; otherwise one is created
                    // with the download's content type, and a failed creation leaves null, which
                    // the check below turns into false.
                    DocumentFile existingFile = savedDocument.findFile(title);

                    if (existingFile == null) {
                        existingFile = savedDocument.createFile(contentType, title);
                    }

                    savedDocument = existingFile;
                }

                // If the tree root was not a directory, savedDocument is still that root, and the
                // bytes are written to it when it exists.
                if (savedDocument != null && savedDocument.exists()) {
                    // Mode "wt" truncates, so a file that was found by name holds only the new
                    // bytes.
                    try (FileInputStream inputStream = new FileInputStream(downloadedFile);
                         OutputStream outputStream = reactContext.getContentResolver().openOutputStream(savedDocument.getUri(), "wt")) {
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, read);
                        }
                    }
                    Log.d(TAG, "File copy completed");
                } else {
                    Log.d(TAG, "File could not be created/does not exist");
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "a " + e.getLocalizedMessage());
            return false;
        }
    }
}
