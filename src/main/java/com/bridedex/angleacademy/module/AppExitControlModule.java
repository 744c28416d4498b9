package com.bridedex.angleacademy.module;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class AppExitControlModule extends ReactContextBaseJavaModule {
  private ReactApplicationContext reactContext;

  public AppExitControlModule(ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    // JS looks up this module by this exact name.
    return "AppExitControlModule";
  }

  @ReactMethod
  public void exitApp() {
    Log.d("AppExitControlModule", "exitApp()");
    // This finishes the current activity and every activity below it in the same task. With no
    // activity attached there is nothing to finish.
    Activity activity = reactContext.getCurrentActivity();
    if (activity != null) {
      activity.finishAffinity();
    }
  }

  @ReactMethod
  public void minimizeApp() {
    Log.d("AppExitControlModule", "minimizeApp()");
    // The whole task is sent to the background and nothing is finished. With no activity
    // attached the app is in the background already.
    Activity activity = reactContext.getCurrentActivity();
    if (activity != null) {
      activity.moveTaskToBack(true);
    }
  }
}
