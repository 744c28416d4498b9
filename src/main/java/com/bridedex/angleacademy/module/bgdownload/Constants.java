/*
 * Holds string constants for notification and cancel-download action names.
 */
package com.bridedex.angleacademy.module.bgdownload;

public class Constants {
    public static final String onPressNotification="onPressNotification";
    public static final String ACTION_CANCEL_DOWNLOAD = "ACTION_CANCEL_DOWNLOAD";
    public static final String NotificationCancelDownloadAction="NotificationCancelDownloadAction";
}
