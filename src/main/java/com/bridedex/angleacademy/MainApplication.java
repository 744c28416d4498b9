/*
 * Sets up the React Native runtime for the app and lets native code reach the live React context
 * through static helpers. onCreate loads the native libraries, then asks the host for its instance
 * manager and keeps it in a static field. getNativeModule, emitEvent and getCurrentActivity read
 * that field and its current context, so they return null or do nothing until both exist. The host
 * combines the autolinked packages with the app's own package and starts the JS entry module
 * "index".
 */
package com.bridedex.angleacademy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.soloader.SoLoader;
import com.bridedex.angleacademy.module.MyAppPackage;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Static so the helpers below can be called without an Application reference; it stays null
   * until onCreate has run.
   */
  private static ReactInstanceManager reactInstanceManager;
  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();

          // Added after the generated packages so the app's custom modules register alongside the
          // autolinked ones.
          packages.add(new MyAppPackage());

          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        public boolean getUseDeveloperSupport() {
          // Developer support is off, so the runtime does not use the dev menu or a development
          // server.
          return false;
        }
      };
      public static <T extends NativeModule> T getNativeModule(Class<T> nativeModuleClass) {
        // The manager can exist before its context is built, so both steps are null-checked.
        ReactContext reactContext = reactInstanceManager != null ? reactInstanceManager.getCurrentReactContext() : null;
        return reactContext != null ? reactContext.getNativeModule(nativeModuleClass) : null;
    }
    public static void emitEvent(String eventName, Object data) {
        ReactContext reactContext = reactInstanceManager != null ? reactInstanceManager.getCurrentReactContext() : null;
        // Events emitted before a context exists are dropped, not queued.
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, data);
        }
    }

    public static Activity getCurrentActivity() {
        ReactContext reactContext = reactInstanceManager != null ? reactInstanceManager.getCurrentReactContext() : null;
        return reactContext != null ? reactContext.getCurrentActivity() : null;
    }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    SoLoader.init(this, /* native exopackage */ false);
    // SoLoader must be initialised first because creating the instance manager loads native code.
    keepReactInstanceManager(this, getReactNativeHost().getReactInstanceManager());
  }

  /**
   * Keeps the instance manager for the static helpers above.
   *
   * @param context
   * @param reactInstanceManager
   */
  private static void keepReactInstanceManager(
      Context context, ReactInstanceManager reactInstanceManager) {
        MainApplication.reactInstanceManager = reactInstanceManager; // Store it for later use
  }
}
