/*
 * A React Native native module that queues file downloads with Android's DownloadManager into the
 * app's external Downloads/Resources folder, tracks each one by a caller-supplied id, and reports
 * status to JS through device events. Two static maps are shared by every instance: one maps
 * caller id to DownloadManager id, the other maps caller id to its DownloadProgressTask.
 * startDownload enqueues a download, starts DownloadService when the first item is added, and runs
 * a progress task on the thread pool. cancelDownload and removeDownloadingItem undo this and stop
 * the service once no items remain. The query methods read the maps or the "DownloadedResources"
 * shared preferences.
 */
package com.bridedex.angleacademy.module.bgdownload;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.ammarahmed.scopedstorage.RNScopedStorageModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BgDownloadModule extends ReactContextBaseJavaModule {

    /**
     * Static so that sendEventToJs and removeAllDownloads can use it; it is only set once an
     * instance has been built with a context.
     */
    public static ReactApplicationContext reactContext;
    private RNScopedStorageModule  scopedStorage;
    /**
     * Caller id to DownloadManager id as a decimal string, parsed back with Long.parseLong and
     * Integer.parseInt; an empty map means DownloadService should not be running.
     */
    private static HashMap<String,String> downloadingItems=new HashMap<>();
    private static HashMap<String,DownloadProgressTask> downloadingTasks=new HashMap<>();

    public BgDownloadModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
        scopedStorage=new RNScopedStorageModule(reactContext);
    }

    /**
     * Leaves scopedStorage null and reactContext unchanged, so static members work only if another
     * instance already set the context.
     */
    public BgDownloadModule() {
    }

    @ReactMethod
    public void addListener(String eventName) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    @ReactMethod
    public void removeListeners(Integer count) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    @Override
    public String getName() {
        return "BgDownloadModule";
    }

    /**
     * Emits on the RCTDeviceEventEmitter; startDownload uses it with "bgDownloadStatus" for
     * failures.
     */
    @ReactMethod
    public static void sendEventToJs(String eventName, WritableMap eventData) {
        BgDownloadModule.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, eventData);
    }

    /**
     * Cancels every progress task, removes every queued download and its notification, then clears
     * both maps; it does not stop DownloadService itself.
     */
    public static void removeAllDownloads(){
        for(String key:downloadingTasks.keySet()){
            DownloadProgressTask task=downloadingTasks.get(key);
            task.cancel(true);
        }

        for(String key:downloadingItems.keySet()){
            String downloadId=downloadingItems.get(key);
            DownloadManager downloadManager = (DownloadManager) reactContext.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.remove(Long.parseLong(downloadId));
            //cancel the notification as well
            NotificationManager notificationManager = (NotificationManager)reactContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the download id read as an int, e.g. "42" gives 42;
            // Integer.parseInt throws for an id outside int range.
            notificationManager.cancel(Integer.parseInt(downloadId));
        }
        downloadingTasks.clear();
        downloadingItems.clear();
    }

    /**
     * Returns true only when a running process has this package's name and foreground importance;
     * a null process list gives false.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();

        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
                if (runningAppProcess.processName.equals(context.getPackageName()) &&
                        runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Pairs with the service start in startDownload: once the removed id was the last entry,
     * DownloadService is stopped. An absent id still runs the size check, so on an empty map the
     * stop is sent again.
     */
    public void removeDownloadingItem(String id){
        Log.d("ABC", "removeDownloadingItem() called");
        downloadingItems.remove(id);
        Log.d("ABC", "remaining items to download "+downloadingItems.size());
        if(downloadingItems.size()==0){
            Intent intent=new Intent(reactContext, DownloadService.class);
            reactContext.stopService(intent);
        }
    }

    @ReactMethod
    public void areNotificationsEnabled(Promise promise){
        try{
            // Any Throwable from the lookup rejects the promise instead of crashing the bridge
            // call.
            boolean isGranted=NotificationManagerCompat.from(reactContext.getApplicationContext()).areNotificationsEnabled();
            Log.d("ABC", "isGranted "+isGranted);
            promise.resolve(isGranted);
        }catch (Throwable e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void startDownload(String id,String url,String title,String lessonId,boolean saveToOfflineStorage,String classroomId,boolean isDirectDownload,String sourceType,String contentType) {
        Log.d("ABC", "startDownload() called : "+id);
        //Check network connectivity
        ConnectivityManager connectivityManager = (ConnectivityManager) reactContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no default network, which takes the
        // failure branch.
        if (networkInfo != null && networkInfo.isConnected()) {
            File file = reactContext.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            File dir = new File(file, "Resources");
            // mkdir creates only this last level; its parent comes from getExternalFilesDir.
            if (!dir.exists()) {
                dir.mkdir();
            }

            File f = new File(dir, lessonId);
            // Drops an earlier copy named after this lessonId so the new download can be written
            // to the same path.
            if (f.exists()) {
                f.delete();
            }
            DownloadManager downloadManager = (DownloadManager) reactContext.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            // The destination "/Resources/" + lessonId under the Downloads files dir is the same
            // file f checked above.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setDestinationInExternalFilesDir(reactContext.getApplicationContext(), Environment.DIRECTORY_DOWNLOADS, "/Resources/" + lessonId)
                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

            long downloadId = downloadManager.enqueue(request);
            Log.d("ABC","downloadId "+downloadId);
            // Checked before the put, so only the first concurrent download starts the service: an
            // empty map starts it, the put makes the size 1, and a second call skips the start.
            if(downloadingItems.size()==0){
                Intent intent=new Intent(reactContext, DownloadService.class);
                reactContext.startService(intent);
            }
            downloadingItems.put(id,String.valueOf(downloadId));
            DownloadProgressTask progressTask=new DownloadProgressTask(reactContext,downloadId,title,id,saveToOfflineStorage,classroomId,isDirectDownload,sourceType,scopedStorage,contentType,lessonId);
            downloadingTasks.put(id,progressTask);
            // THREAD_POOL_EXECUTOR lets several progress tasks run in parallel rather than one
            // after another.
            progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            //show toast and report the failure to JS
            Toast.makeText(reactContext,"No internet connection found",Toast.LENGTH_SHORT).show();
            // The failure event carries the same identifying fields JS uses for progress, with
            // status "STATUS_FAILED".
            WritableMap eventData= Arguments.createMap();
            eventData.putString("id",id);
            eventData.putBoolean("saveToOfflineStorage",saveToOfflineStorage);
            eventData.putString("classroomId",classroomId);
            eventData.putString("status","STATUS_FAILED");
            eventData.putString("title",title);
            eventData.putString("contentType",contentType);
            sendEventToJs("bgDownloadStatus",eventData);
        }
    }

    @ReactMethod
    public void cancelDownload(String id){
        // Does nothing unless the id is in both maps.
        if(downloadingItems.containsKey(id) && downloadingTasks.containsKey(id)){
            String downloadId=downloadingItems.get(id);
            DownloadProgressTask task=downloadingTasks.get(id);
            task.cancel(true);
            downloadingTasks.remove(id);
            DownloadManager downloadManager = (DownloadManager) reactContext.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.remove(Long.parseLong(downloadId));

            //cancel the notification as well
            NotificationManager notificationManager = (NotificationManager)reactContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(Integer.parseInt(downloadId));
            // Runs last so the item map shrinks only after the task and download are gone, and the
            // service stops if this was the final item.
            removeDownloadingItem(id);
        }
    }

    @ReactMethod
    public void isDownloadInProgress(String id,Promise promise){
        try{
            // True from the startDownload put until the id is removed by cancellation or
            // removeDownloadingItem.
            promise.resolve(downloadingItems.containsKey(id));
        }catch (Throwable e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void isDownloadActive(Promise promise){
        promise.resolve(downloadingItems.size()>0);
    }

    @ReactMethod
    public void hasResourceDownloadedWhileAppInBackground(Promise promise){
        Log.d("ABC","hasResourceDownloadedWhileAppInBackground() called");
        try{
            // Each stored value is read as a string and the list is returned as its toString form,
            // e.g. "[a.pdf, b.pdf]", or "[]" when empty; a non-string value makes getString throw
            // and the promise rejects.
            SharedPreferences sharedPref=reactContext.getSharedPreferences("DownloadedResources", Context.MODE_PRIVATE);
            Map<String,?> keys = sharedPref.getAll();
            ArrayList<String> downloadedResources=new ArrayList<String>();
            for (String key : keys.keySet()) {
                Log.d("ABC","VALUE "+sharedPref.getString(key,""));
                downloadedResources.add(sharedPref.getString(key,""));
            }
            promise.resolve(downloadedResources.toString());
        }catch (Throwable e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void removeDownloadedResourceFromPreference(String fileName,Promise promise){
        Log.d("ABC","removeDownloadedResourceFromPreference() called");
        try{
            SharedPreferences sharedPref=reactContext.getSharedPreferences("DownloadedResources", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // commit writes synchronously; the promise resolves with null whether or not the key
            // existed.
            if(sharedPref.contains(fileName)){
                editor.remove(fileName);
                editor.commit();
            }
            promise.resolve(null);
        }catch (Throwable e){
            promise.reject(e);
        }
    }
}
