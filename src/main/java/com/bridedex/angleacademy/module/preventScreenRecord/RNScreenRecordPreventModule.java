/*
 * Registers a native module that JavaScript looks up by the name "RNScreenRecordPrevent"; renaming
 * it breaks those lookups and the exact, ordered module list that MainApplicationTest asserts.
 */
package com.bridedex.angleacademy.module.preventScreenRecord;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Registered by MyAppPackage; JavaScript reaches it as "RNScreenRecordPrevent".
 */
public class RNScreenRecordPreventModule extends ReactContextBaseJavaModule {

    public RNScreenRecordPreventModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNScreenRecordPrevent";
    }
}
