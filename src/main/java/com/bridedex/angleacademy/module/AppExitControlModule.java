package com.bridedex.angleacademy.module;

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
    // This finishes the current activity and every activity below it in the same task.
    reactContext.getCurrentActivity().finishAffinity();
  }

  @ReactMethod
  public void minimizeApp() {
    Log.d("AppExitControlModule", "minimizeApp()");
    // The whole task is sent to the background and nothing is finished.
    reactContext.getCurrentActivity().moveTaskToBack(true);
  }
}
