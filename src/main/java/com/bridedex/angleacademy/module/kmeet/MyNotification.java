/*
 * Lets React Native JavaScript post and remove a silent, ongoing call notification.
 * createNotification gets the notification from the static buildNotification, which first creates
 * the channel on Android 8.0 and later, and posts it under id 1. cancelNotification removes that
 * same id. Both bridge methods look up notificationManager themselves, so neither depends on the
 * other having run first.
 */
package com.bridedex.angleacademy.module.kmeet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.bridedex.angleacademy.R;

import java.util.Random;

public class MyNotification extends ReactContextBaseJavaModule {

    /**
     * Picked at random once per class load: nextInt(99999) yields 0 to 99998, so this id lies
     * between 10000 and 109998.
     */
    static final int NOTIFICATION_ID = new Random().nextInt(99999) + 10000;
    private static final String CHANNEL_ID = "BridedexNotificationChannel";
    private static final String CHANNEL_NAME = "Background Running";
    /**
     * The React application context, used to look up system services and string resources.
     */
    Context context;
    NotificationManager notificationManager;

    public MyNotification(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this name.
        return "MyNotificationModule";
    }

    @ReactMethod
    public void createNotification() {

        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 1 must stay equal to the id that cancelNotification cancels, or the notification
        // could not be removed from JavaScript.
        notificationManager.notify(1, buildNotification(this.context));
    }

    /**
     * The ongoing call notification, on its channel; JitsiMeetOngoingConferenceService shows it
     * too while it runs in the foreground.
     */
    static Notification buildNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; on older versions the builder's own priority and sound
        // settings decide how the notification alerts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            // A null sound keeps the channel silent. From API 26 the channel's settings, not the
            // builder's, decide alerts, and creating an existing channel again keeps its settings.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context,
                        CHANNEL_ID);

        notificationBuilder.setCategory(Notification.CATEGORY_CALL)
                .setContentTitle(context.getString(R.string.ongoing_notification_title))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setAutoCancel(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setSound(null)
                .setSmallIcon(R.drawable.ic_notification);

        return notificationBuilder.build();
    }


    @ReactMethod
    public void cancelNotification() {
        // Set here too: JavaScript may cancel before this module instance created one, e.g. after
        // a reload.
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationManager.cancel(1);
    }
}
