// Stand-in for com.facebook.soloader.SoLoader: there is no native library to load here.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  public static void init(Context context, boolean nativeExopackage) {
  }
}
