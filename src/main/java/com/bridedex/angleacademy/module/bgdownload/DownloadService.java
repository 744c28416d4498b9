/*
 * Runs as a sticky, unbound service; when the app's task is removed or the service is destroyed,
 * it calls BgDownloadModule.removeAllDownloads and stops itself.
 */
package com.bridedex.angleacademy.module.bgdownload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ABC", "onStartCommand() called");

        // START_STICKY has the system restart the service after it is killed, without redelivering
        // the intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        Log.d("ABC", "onTaskRemoved() called");

        BgDownloadModule.removeAllDownloads();

        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ABC", "onDestroy service");

        BgDownloadModule.removeAllDownloads();

        stopForeground(true);
        stopSelf();
    }
}
