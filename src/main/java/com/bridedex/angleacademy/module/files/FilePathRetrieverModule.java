/*
 * Registers a native module that JavaScript looks up by the name "FilePathRetriever";
 * MainApplicationTest asserts that exact name in its place in the module list.
 */
package com.bridedex.angleacademy.module.files;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Registered by MyAppPackage; JavaScript reaches it as "FilePathRetriever".
 */
public class FilePathRetrieverModule extends ReactContextBaseJavaModule {

    public FilePathRetrieverModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "FilePathRetriever";
    }
}
