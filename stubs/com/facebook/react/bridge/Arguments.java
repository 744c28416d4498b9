// Stand-in for React Native's com.facebook.react.bridge.Arguments: plain Java-backed maps and
// arrays, where React Native's need its native library.
package com.facebook.react.bridge;

public class Arguments {
  public static WritableMap createMap() {
    return new WritableMap();
  }

  public static WritableArray createArray() {
    return new WritableArray();
  }
}
