// Stand-in for React Native's com.facebook.react.ReactInstanceManager: makes the React context,
// asking every package for its native modules and registering each under its name.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {
  private final Context applicationContext;
  private final List<ReactPackage> packages;
  private volatile ReactContext currentReactContext;

  ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
    this.applicationContext = applicationContext;
    this.packages = packages;
  }

  /** Makes the React context once; React Native does it off the main thread, this at once. */
  public synchronized void createReactContextInBackground() {
    if (currentReactContext != null) {
      return;
    }
    ReactApplicationContext reactContext = new ReactApplicationContext(applicationContext);
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
        reactContext.addNativeModule(module);
      }
    }
    currentReactContext = reactContext;
  }

  public ReactContext getCurrentReactContext() {
    return currentReactContext;
  }
}
