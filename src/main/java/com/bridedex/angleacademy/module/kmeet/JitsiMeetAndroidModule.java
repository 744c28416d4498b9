/*
 * Exposes two JavaScript methods that start or stop JitsiMeetOngoingConferenceService with the
 * stored application context, each resolving its promise with a fixed message.
 */
package com.bridedex.angleacademy.module.kmeet;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = JitsiMeetAndroidModule.NAME)
public class JitsiMeetAndroidModule extends ReactContextBaseJavaModule {
  public static final String NAME = "JitsiMeetAndroidModule";
  /**
   * This is the same context passed to super, kept for the service calls.
   */
  ReactApplicationContext appContext;

 
  public JitsiMeetAndroidModule(ReactApplicationContext reactContext) {
    super(reactContext);
    appContext=reactContext;
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public void launchOngoingConferenceService(Promise promise) {
    JitsiMeetOngoingConferenceService.launch(appContext);
    // The promise resolves as soon as launch returns, with no result from the service itself.
    promise.resolve("Service started");
  }
  @ReactMethod
  public void abortOngoingConferenceService(Promise promise){
    JitsiMeetOngoingConferenceService.abort(appContext);
    // This resolves right after abort returns, in the same way as the launch method.
    promise.resolve("Service aborted");
  }

 
}
