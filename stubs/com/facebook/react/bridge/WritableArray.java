// Stand-in for React Native's com.facebook.react.bridge.WritableArray: a plain Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableArray extends ArrayList<Object> {
  public void pushInt(int value) {
    add(value);
  }

  public void pushString(String value) {
    add(value);
  }

  public void pushMap(WritableMap value) {
    add(value);
  }
}
