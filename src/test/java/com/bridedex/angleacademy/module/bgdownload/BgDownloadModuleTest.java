/*
 * Tests BgDownloadModule against a DeviceDownloadManager shadow that stands in for the device's
 * DownloadManager. Each test starts downloads through the module and moves their rows with
 * downloads.move. It then waits with Idle until the polling task's bgDownloadStatus or
 * bgDownloadProgress events reach the React context. Helpers read the module's promise answers,
 * the emitted events, the notifications posted under each download id, and the services the app
 * started or stopped. Download ids count from 0 in start order. Each test begins from a freshly
 * set-up MainActivity and ends by clearing every download.
 */
package com.bridedex.angleacademy.module.bgdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.bridedex.angleacademy.Idle;
import com.bridedex.angleacademy.MainActivity;
import com.bridedex.angleacademy.MainApplication;
import com.bridedex.angleacademy.TestPromise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/**
 * DeviceDownloadManager replaces the DownloadManager shadow, and BundleQuery lets the content
 * resolver reach DocumentTreeProvider's Bundle-based query.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceDownloadManager.class, DocumentTreeProvider.BundleQuery.class})
public class BgDownloadModuleTest {
    // The download service's component; intents for started and stopped services are matched
    // against it.
    private static final ComponentName SERVICE = new ComponentName("com.bridedex.angleacademy", DownloadService.class.getName());
    private final Application application = RuntimeEnvironment.getApplication();
    // The shadow behind the app's DownloadManager, through which tests read requests and move
    // downloads.
    private final DeviceDownloadManager downloads = Shadow.extract(application.getSystemService(Context.DOWNLOAD_SERVICE));
    private final NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    private BgDownloadModule module;
    private ReactContext reactContext;

    // Setting up MainActivity brings up the React context; reactContext is taken from the module's
    // static field, whose emittedEvents the helpers read.
    @Before
    public void startApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        module = MainApplication.getNativeModule(BgDownloadModule.class);
        reactContext = BgDownloadModule.reactContext;
    }

    // removeAllDownloads is static, so it clears whatever each test started before the next test
    // runs.
    @After
    public void clearDownloads() {
        BgDownloadModule.removeAllDownloads();
    }

    // The arguments in order are: the id; a URL and a file name built from it; the title
    // "lesson-<id>", which also names the file under Resources; true and "class-1", which reappear
    // in the saved record as saveToOfflineStorage and classroomId; the external-save choice and
    // its location; and the MIME type.
    private void start(String id, boolean saveToExternal, String externalSaveLocation) {
        module.startDownload(id, "https://example.com/" + id, id + ".pdf", "lesson-" + id, true, "class-1",
                saveToExternal, externalSaveLocation, "application/pdf");
    }

    // The promise is read straight after the call, so this needs the module to resolve before
    // returning; an unresolved promise fails when its null value is unboxed.
    private boolean inProgress(String id) {
        TestPromise promise = new TestPromise();
        module.isDownloadInProgress(id, promise);
        return (Boolean) promise.value;
    }

    private boolean active() {
        TestPromise promise = new TestPromise();
        module.isDownloadActive(promise);
        return (Boolean) promise.value;
    }

    /** The download finishes with the file the device wrote. */
    private void complete(long downloadId, String id) throws Exception {
        // The file is written at the request's destination before the row turns successful, so it
        // is in place as a device would leave it; 10 of 10 bytes marks it whole. Idle.until waits
        // for the success event from the polling thread, then mainLooper(0) runs the main-thread
        // work queued by then.
        Uri destination = ((ShadowDownloadManager.ShadowRequest) Shadow.extract(downloads.getRequest(downloadId))).getDestination();
        Files.write(new File(destination.getPath()).toPath(), ("content of " + id).getBytes());
        downloads.move(downloadId, DownloadManager.STATUS_SUCCESSFUL, 10, 10);
        Idle.until(() -> reported(id, "STATUS_SUCCESSFUL") != null);
        Idle.mainLooper(0);
    }

    private List<WritableMap> events(String name) {
        List<WritableMap> events = new ArrayList<>();
        // The list is locked because the polling task emits on its own thread while the test reads
        // it.
        synchronized (reactContext.emittedEvents) {
            for (Map.Entry<String, Object> event : reactContext.emittedEvents) {
                if (event.getKey().equals(name)) {
                    events.add((WritableMap) event.getValue());
                }
            }
        }
        return events;
    }

    /** The bgDownloadStatus event that JavaScript got for this id and status, or null. */
    private WritableMap reported(String id, String status) {
        // Every bgDownloadStatus event is scanned, so a status is found at any point in the
        // history, not only the latest.
        for (WritableMap event : events("bgDownloadStatus")) {
            if (id.equals(event.get("id")) && status.equals(event.get("status"))) {
                return event;
            }
        }
        return null;
    }

    // Notifications are posted under the download id: 0 for the first download, 1 for the second.
    private Notification notification(int id) {
        return shadowOf(notifications).getNotification(id);
    }

    private String text(int id) {
        return shadowOf(notification(id)).getContentText().toString();
    }

    // getNextStoppedService removes the stop it returns, so only one call sees a given stop; with
    // none recorded this gives false.
    private boolean serviceStopped() {
        Intent stopped = shadowOf(application).getNextStoppedService();
        return stopped != null && stopped.getComponent().equals(SERVICE);
    }

    @Test
    public void downloadShowsProgressAndRecordsTheResource() throws Exception {
        // A stale file sits at the destination. Starting the download must delete it, and the
        // request must point at that same path under Downloads/Resources, named after the title.
        File old = new File(application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Resources/lesson-doc1");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());

        start("doc1", false, "");
        assertFalse(old.exists());
        assertEquals(old, new File(((ShadowDownloadManager.ShadowRequest) Shadow.extract(downloads.getRequest(0))).getDestination().getPath()));
        // Starting a download starts the download service and posts an ongoing notification whose
        // first action is Cancel.
        assertEquals(SERVICE, shadowOf(application).getNextStartedService().getComponent());
        assertTrue((notification(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Cancel", notification(0).actions[0].title);
        assertTrue(inProgress("doc1"));
        assertTrue(active());

        // 2,000,000 of 10,000,000 bytes is 20 percent, reported as the string "20" along with the
        // download id as the string "0".
        downloads.move(0, DownloadManager.STATUS_RUNNING, 2_000_000, 10_000_000);
        Idle.until(() -> !events("bgDownloadProgress").isEmpty());
        assertEquals("20", events("bgDownloadProgress").get(0).get("progress"));
        assertEquals("0", events("bgDownloadProgress").get(0).get("downloadId"));
        // The remaining-time text is compared in full, so any change to its wording or units fails
        // here.
        assertEquals("0 minutes and 4 seconds remaining.", text(0));
        assertNotNull(reported("doc1", "STATUS_RUNNING"));

        complete(0, "doc1");
        // The finished download is saved as JSON in the DownloadedResources preferences under its
        // document id.
        JSONObject record = new JSONObject(application.getSharedPreferences("DownloadedResources", Context.MODE_PRIVATE).getString("doc1", null));
        assertEquals("doc1", record.getString("documentId"));
        assertTrue(record.getBoolean("saveToOfflineStorage"));
        assertEquals("class-1", record.getString("classroomId"));
        assertEquals("Download complete", text(0));
        // On completion the notification stays but is no longer ongoing, and the service stops
        // because no download is left.
        assertEquals(0, notification(0).flags & Notification.FLAG_ONGOING_EVENT);
        assertFalse(inProgress("doc1"));
        assertTrue(serviceStopped());
        assertFalse(active());
        // Unregistering may come after the checks above, so the test waits for the receiver list
        // to empty before asserting.
        Idle.until(() -> shadowOf(application).getRegisteredReceivers().isEmpty());
        assertTrue(shadowOf(application).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void pollingOutlivesARowUpdatedThisMillisecondAndADownloadThatIsGone() throws Exception {
        // From here on, every query reports the row's last change as the current millisecond,
        // given as an object rather than a number; polling must still see the success.
        downloads.updatedNow = true;
        start("doc1", false, "");
        complete(0, "doc1");
        assertNotNull(reported("doc1", "STATUS_SUCCESSFUL"));

        // Id 9 was never enqueued, so every query returns no row. The task must end with a null
        // result within five seconds rather than poll forever, or get throws a timeout.
        DownloadProgressTask gone = new DownloadProgressTask(BgDownloadModule.reactContext, 9, "doc9.pdf", "doc9", true,
                "class-1", false, "", null, "application/pdf", "lesson-doc9");
        assertNull(gone.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(5, TimeUnit.SECONDS));
    }

    @Test
    public void completedDownloadsAreCopiedToAFolderPathAndADocumentTree() throws Exception {
        // A plain folder path and a document-tree URI both serve as save locations; each gets a
        // persisted read and write grant before the downloads start.
        File folder = new File(application.getFilesDir(), "Saved");
        folder.mkdirs();
        ProviderInfo info = new ProviderInfo();
        info.authority = DocumentTreeProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = "android.permission.MANAGE_DOCUMENTS";
        // Creating the provider runs its onCreate, which makes the filesDir/tree directory that
        // the tree URI points at.
        Robolectric.buildContentProvider(DocumentTreeProvider.class).create(info);
        Uri tree = DocumentsContract.buildTreeDocumentUri(DocumentTreeProvider.AUTHORITY, "tree");
        int readWrite = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        application.getContentResolver().takePersistableUriPermission(Uri.parse(folder.getPath()), readWrite);
        application.getContentResolver().takePersistableUriPermission(tree, readWrite);

        start("doc1", true, folder.getPath());
        start("doc2", true, tree.toString());
        // Two downloads lead to a single service start.
        assertEquals(SERVICE, shadowOf(application).getNextStartedService().getComponent());
        assertNull(shadowOf(application).getNextStartedService());

        complete(0, "doc1");
        assertEquals("content of doc1", new String(Files.readAllBytes(new File(folder, "doc1.pdf").toPath())));
        // doc2 is still running, so the service must not stop yet.
        assertFalse(serviceStopped());
        // This older copy is longer than the new content. The copy must replace it whole, since
        // leftover bytes after "content of doc2" would fail the equality below.
        Files.write(new File(application.getFilesDir(), "tree/doc2.pdf").toPath(), "an older, longer copy".getBytes());
        complete(1, "doc2");
        assertEquals("content of doc2", new String(Files.readAllBytes(new File(application.getFilesDir(), "tree/doc2.pdf").toPath())));
        assertTrue(serviceStopped());
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        start("doc1", false, "");
        // 0 of 10 bytes with a failed status: the module must report STATUS_FAILED, show a toast
        // and end the notification with "Download failed".
        downloads.move(0, DownloadManager.STATUS_FAILED, 0, 10);
        Idle.until(() -> reported("doc1", "STATUS_FAILED") != null);
        Idle.mainLooper(0);
        assertEquals("Something went wrong, Try again later", ShadowToast.getTextOfLatestToast());
        assertEquals("Download failed", text(0));
        assertFalse(inProgress("doc1"));
        assertTrue(serviceStopped());
    }

    @Test
    public void offlineStartQueuesNothing() {
        // A null active network makes the module treat the device as offline.
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start("doc1", false, "");
        assertEquals("No internet connection found", ShadowToast.getTextOfLatestToast());
        // Exactly one status event, the failure, is emitted; nothing is enqueued and no service
        // starts.
        assertEquals(1, events("bgDownloadStatus").size());
        assertNotNull(reported("doc1", "STATUS_FAILED"));
        assertEquals(0, downloads.getRequestCount());
        assertNull(shadowOf(application).getNextStartedService());
        assertFalse(inProgress("doc1"));
    }

    @Test
    public void cancelFromJavaScriptAndFromTheNotification() throws Exception {
        start("doc1", false, "");
        start("doc2", false, "");
        // An id that was never started is ignored without error.
        module.cancelDownload("unknown");
        // Cancelling from JavaScript removes the request and the notification, yet the service
        // keeps running for doc2.
        module.cancelDownload("doc1");
        assertNull(downloads.getRequest(0));
        assertNull(notification(0));
        assertFalse(inProgress("doc1"));
        assertFalse(serviceStopped());

        // The notification's Cancel action is sent as its PendingIntent; the handling runs on the
        // main looper, hence the idle.
        notification(1).actions[0].actionIntent.send();
        Idle.mainLooper(0);
        assertNull(downloads.getRequest(1));
        assertNull(notification(1));
        // The cancel is reported with downloadId "1", and with no download left the service stops.
        assertEquals("1", reported("doc2", "STATUS_CANCEL").get("downloadId"));
        assertTrue(serviceStopped());
        assertFalse(active());
    }

    @Test
    public void downloadServiceClearsEveryDownloadWhenItsTaskIsRemovedOrItIsDestroyed() throws Exception {
        // The service is created directly so its task-removal and destroy callbacks can be called
        // by hand; each must cancel every download and its notification.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        start("doc1", false, "");
        service.get().onTaskRemoved(null);
        assertNull(downloads.getRequest(0));
        assertNull(notification(0));
        assertFalse(active());

        start("doc2", false, "");
        // Destroying must do the same cleanup for a download started after the first clear.
        service.destroy();
        assertNull(downloads.getRequest(1));
        assertNull(notification(1));
        assertFalse(active());
    }

    @Test
    public void notificationAndForegroundQueries() {
        TestPromise enabled = new TestPromise();
        // The promise resolves a Boolean: true here, then false once notifications are turned off.
        module.areNotificationsEnabled(enabled);
        assertEquals(true, enabled.value);
        shadowOf(notifications).setNotificationsEnabled(false);
        TestPromise disabled = new TestPromise();
        module.areNotificationsEnabled(disabled);
        assertEquals(false, disabled.value);

        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // A single process under the app's package name; its importance alone decides
        // isAppInForeground here.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(application.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(activityManager).setProcesses(Arrays.asList(process));
        assertTrue(BgDownloadModule.isAppInForeground(application));
        // The importance is changed on the object already handed to setProcesses, with no second
        // call.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        assertFalse(BgDownloadModule.isAppInForeground(application));
    }

    @Test
    public void downloadedResourcesInThePreferences() {
        // Two stored resources, each a JSON string keyed by its document id.
        application.getSharedPreferences("DownloadedResources", Context.MODE_PRIVATE).edit()
                .putString("a.pdf", "{\"documentId\":\"a.pdf\"}").putString("b.mp4", "{\"documentId\":\"b.mp4\"}").commit();
        TestPromise removed = new TestPromise();
        // Removing an absent key resolves without error; the same promise is then reused for the
        // real removal.
        module.removeDownloadedResourceFromPreference("missing.pdf", removed);
        assertNull(removed.error);
        module.removeDownloadedResourceFromPreference("a.pdf", removed);
        TestPromise resources = new TestPromise();
        module.hasResourceDownloadedWhileAppInBackground(resources);
        // The remaining resources come back as a JSON array string of the stored values.
        assertEquals("[{\"documentId\":\"b.mp4\"}]", resources.value);

        // A non-string entry in the preferences makes the listing reject instead of resolving.
        application.getSharedPreferences("DownloadedResources", Context.MODE_PRIVATE).edit().putInt("c", 1).commit();
        TestPromise rejected = new TestPromise();
        module.hasResourceDownloadedWhileAppInBackground(rejected);
        assertNotNull(rejected.error);
    }
}
