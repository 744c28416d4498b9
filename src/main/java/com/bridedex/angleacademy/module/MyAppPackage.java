/*
 * Registers the app's own native modules with React Native, and MainApplication adds it to its
 * package list. It supplies no view managers. Each call to createNativeModules builds a fresh list
 * of thirteen modules, all constructed with the same ReactApplicationContext. JavaScript then
 * reaches each module by the name its getName returns, so those names must not clash with each
 * other or with modules from other packages.
 */
package com.bridedex.angleacademy.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.bridedex.angleacademy.module.bgdownload.BgDownloadModule;
import com.bridedex.angleacademy.module.files.FilePathRetrieverModule;
import com.bridedex.angleacademy.module.kmeet.InternalAudioCapture;
import com.bridedex.angleacademy.module.kmeet.JavaScriptSandboxModule;
import com.bridedex.angleacademy.module.kmeet.JitsiMeetAndroidModule;
import com.bridedex.angleacademy.module.kmeet.MediaDeviceModule;
import com.bridedex.angleacademy.module.kmeet.MyNotification;
import com.bridedex.angleacademy.module.kmeet.NAT64AddrInfoModule;
import com.bridedex.angleacademy.module.kmeet.WiFiStatsModule;
import com.bridedex.angleacademy.module.pictureInPicture.PipModule;
import com.bridedex.angleacademy.module.preventScreenRecord.RNScreenRecordPreventModule;
import com.bridedex.angleacademy.module.thumbnail.CreateThumbnailModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyAppPackage implements ReactPackage {
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // This package contributes only bridge modules, no native UI components.
        return Collections.emptyList();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new list and new module instances are made on each call, so every module belongs to
        // the context passed in.
        List<NativeModule> modules = new ArrayList<>();
        //Custom modules
        modules.add(new FilePathRetrieverModule(reactContext));
        modules.add(new JitsiMeetAndroidModule(reactContext));
        modules.add(new WiFiStatsModule(reactContext));
        modules.add(new JavaScriptSandboxModule(reactContext));
        modules.add(new NAT64AddrInfoModule(reactContext));
        modules.add(new MediaDeviceModule(reactContext));
        modules.add(new BgDownloadModule(reactContext));
        // Exposed to JavaScript as "AppExitControlModule", with exitApp finishing the task's
        // activities and minimizeApp sending the task to the background.
        modules.add(new AppExitControlModule(reactContext));
        modules.add(new RNScreenRecordPreventModule(reactContext));
        modules.add(new CreateThumbnailModule(reactContext));
        modules.add(new PipModule(reactContext));
        modules.add(new InternalAudioCapture(reactContext));
        modules.add(new MyNotification(reactContext));
        // The order here only sets the order of registration; lookups from JavaScript go by module
        // name.
        return modules;
    }
}
