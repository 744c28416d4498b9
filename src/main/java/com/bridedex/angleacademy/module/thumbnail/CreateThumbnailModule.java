/*
 * Registers a native module that JavaScript looks up by the name "CreateThumbnail"; renaming it
 * breaks those lookups and the ordered module list in MainApplicationTest.
 */
package com.bridedex.angleacademy.module.thumbnail;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Registered by MyAppPackage; JavaScript reaches it as "CreateThumbnail".
 */
public class CreateThumbnailModule extends ReactContextBaseJavaModule {

    public CreateThumbnailModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "CreateThumbnail";
    }
}
