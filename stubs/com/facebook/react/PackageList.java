// Stand-in for the PackageList that React Native's autolinking generates: the packages linked
// from node_modules.
package com.facebook.react;

import com.ammarahmed.scopedstorage.RNScopedStoragePackage;

import java.util.ArrayList;
import java.util.Arrays;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(new RNScopedStoragePackage()));
  }
}
