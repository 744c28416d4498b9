// Stand-in for React Native's com.facebook.react.bridge.ReactContext: the registered native
// modules, the current activity, activity event listeners, and the events emitted to JavaScript.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
  private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
  private volatile Activity currentActivity;

  /** What the JavaScript side has received: each event's name and data, in order. */
  public final List<Map.Entry<String, Object>> emittedEvents =
      Collections.synchronizedList(new ArrayList<>());

  private final DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter =
      (eventName, data) -> emittedEvents.add(new AbstractMap.SimpleEntry<>(eventName, data));

  public ReactContext(Context base) {
    super(base);
  }

  /** Registers a module under its name; a second module under a name already taken is refused. */
  public void addNativeModule(NativeModule module) {
    NativeModule existing = nativeModules.putIfAbsent(module.getName(), module);
    if (existing != null) {
      throw new IllegalStateException("Native module " + module.getClass().getSimpleName()
          + " tried to take the name " + module.getName() + " of " + existing.getClass().getSimpleName());
    }
  }

  public Collection<NativeModule> getNativeModules() {
    return Collections.unmodifiableCollection(nativeModules.values());
  }

  public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleClass) {
    for (NativeModule module : nativeModules.values()) {
      if (nativeModuleClass.isInstance(module)) {
        return nativeModuleClass.cast(module);
      }
    }
    return null;
  }

  /** The only JavaScript module here is the device event emitter. */
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(eventEmitter);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public void removeActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.remove(listener);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }
}
