/*
 * Registers a native module that JavaScript looks up by the name "NAT64AddrInfo"; renaming it
 * breaks those lookups and MainApplicationTest's exact module list.
 */
package com.bridedex.angleacademy.module.kmeet;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Registered by MyAppPackage; JavaScript reaches it as "NAT64AddrInfo".
 */
public class NAT64AddrInfoModule extends ReactContextBaseJavaModule {

    public NAT64AddrInfoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "NAT64AddrInfo";
    }
}
