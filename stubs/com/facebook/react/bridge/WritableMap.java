// Stand-in for React Native's com.facebook.react.bridge.WritableMap: a plain Java map.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * React Native's WritableMap is an interface, not a HashMap.
 */
public class WritableMap extends HashMap<String, Object> {
  public void putString(String key, String value) {
    put(key, value);
  }

  public void putBoolean(String key, boolean value) {
    put(key, value);
  }

  public void putDouble(String key, double value) {
    put(key, value);
  }

  public void putArray(String key, WritableArray value) {
    put(key, value);
  }
}
