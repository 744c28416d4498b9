// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule: only the
// emitter interface whose events reach JavaScript.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, Object data);
  }
}
