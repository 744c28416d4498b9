/*
 * Lets JavaScript run a script string in its own Duktape engine and get the value back as a string
 * through a promise.
 */
package com.bridedex.angleacademy.module.kmeet;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.squareup.duktape.Duktape;

@ReactModule(name = JavaScriptSandboxModule.NAME)
public class JavaScriptSandboxModule extends ReactContextBaseJavaModule {
  public static final String NAME = "JavaScriptSandbox";

  public JavaScriptSandboxModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public void evaluate(String script, Promise promise) {
    // A new engine for each call keeps no state between scripts, and the finally block closes it
    // whether evaluation succeeds or throws.
    Duktape duktape = Duktape.create();
    try{
      Object result = duktape.evaluate(script);
      // If the script's value is null, toString throws and the catch rejects the promise.
      promise.resolve(result.toString());
    }
    catch (Throwable thrown){
      promise.reject(thrown);
    }
    finally {
      duktape.close();
    }
  }

}
