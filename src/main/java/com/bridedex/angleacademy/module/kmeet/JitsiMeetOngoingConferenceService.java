/*
 * Keeps a conference in the foreground. launch starts this service with startForegroundService,
 * onStartCommand posts MyNotification's call notification, and abort stops the service by its
 * class.
 */
package com.bridedex.angleacademy.module.kmeet;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

/**
 * Keeps the app in the foreground, with the ongoing call notification, while a conference runs.
 */
public class JitsiMeetOngoingConferenceService extends Service {

    public static void launch(Context context) {
        ContextCompat.startForegroundService(context, new Intent(context, JitsiMeetOngoingConferenceService.class));
    }

    public static void abort(Context context) {
        context.stopService(new Intent(context, JitsiMeetOngoingConferenceService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This call is required after startForegroundService: Android ends the app if the service
        // never calls startForeground.
        startForeground(MyNotification.NOTIFICATION_ID, MyNotification.buildNotification(this));
        // The system does not restart the service if its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
