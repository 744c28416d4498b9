/*
 * Registers a native module that JavaScript looks up by the name "WiFiStats"; renaming it breaks
 * those lookups and MainApplicationTest's module list.
 */
package com.bridedex.angleacademy.module.kmeet;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Registered by MyAppPackage; JavaScript reaches it as "WiFiStats".
 */
public class WiFiStatsModule extends ReactContextBaseJavaModule {

    public WiFiStatsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "WiFiStats";
    }
}
