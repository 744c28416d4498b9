// Stand-in for React Native's com.facebook.react.bridge.NativeModule.
package com.facebook.react.bridge;

public interface NativeModule {
  /** The name under which JavaScript reaches the module. */
  String getName();
}
