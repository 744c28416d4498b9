package com.bridedex.angleacademy;

import com.facebook.react.ReactActivity;

/**
 * The launcher; the React host renders the JavaScript component registered under the main
 * component name.
 */
public class MainActivity extends ReactActivity {

  @Override
  protected String getMainComponentName() {
    return "AngleAcademy";
  }
}
