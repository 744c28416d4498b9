// Stand-in for React Native's com.facebook.react.ReactApplication (the host is not rebuilt here).
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
