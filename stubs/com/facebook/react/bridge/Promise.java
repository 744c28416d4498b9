// Stand-in for React Native's com.facebook.react.bridge.Promise, which the bridge hands to a
// method that JavaScript awaits.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(Throwable throwable);

  void reject(String code, String message);
}
