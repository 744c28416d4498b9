// Stand-in for React Native's com.facebook.react.uimanager.ViewManager; this app adds none.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
