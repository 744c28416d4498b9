/*
 * Exposes to React Native JavaScript, under the name PipModule, calls that open and close the
 * video player activity. Opening passes the URI, title and PiP flag as intent extras and sets a
 * static flag. Closing sends a broadcast only while that flag is set, and VideoPlayerActivity
 * clears the flag during its teardown.
 */
package com.bridedex.angleacademy.module.pictureInPicture;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PipModule extends ReactContextBaseJavaModule {
    public static final String NAME = "PipModule";
    public static boolean videoPlayerActivityRunning = false;
    ReactApplicationContext reactApplicationContext;

    public PipModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactApplicationContext = reactContext;
    }

    @ReactMethod
    public void openPipVideoPlayerActivity(String videoUri, String videoTitle, boolean allowPictureInPicture) {
        Intent intent = new Intent(reactApplicationContext, VideoPlayerActivity.class);
        intent.putExtra("videoUri", videoUri);
        intent.putExtra("videoTitle", videoTitle);
        intent.putExtra("allowPictureInPicture", allowPictureInPicture);
        // Starting an activity from the application context rather than from an activity needs
        // NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        videoPlayerActivityRunning = true;
        reactApplicationContext.startActivity(intent);
    }

    @ReactMethod
    public void closePipVideoPlayerActivity() {
        if (videoPlayerActivityRunning) {
            // Restricted to this package to match the activity's non-exported receiver for this
            // action.
            Intent intent = new Intent("finish_activity").setPackage(reactApplicationContext.getPackageName());
            reactApplicationContext.sendBroadcast(intent);
        }
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }
}
