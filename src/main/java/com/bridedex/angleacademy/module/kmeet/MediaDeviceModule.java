/*
 * Registers a native module that JavaScript looks up by the name "MediaDevice"; renaming it breaks
 * those lookups and MainApplicationTest's exact module list.
 */
package com.bridedex.angleacademy.module.kmeet;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Registered by MyAppPackage; JavaScript reaches it as "MediaDevice".
 */
public class MediaDeviceModule extends ReactContextBaseJavaModule {

    public MediaDeviceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "MediaDevice";
    }
}
