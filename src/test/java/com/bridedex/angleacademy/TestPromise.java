package com.bridedex.angleacademy;

import com.facebook.react.bridge.Promise;

/** Plays JavaScript's side of a promise: keeps what the module resolved or rejected. */
public class TestPromise implements Promise {
    public Object value;
    public Throwable error;

    @Override
    public void resolve(Object value) {
        this.value = value;
    }

    @Override
    public void reject(Throwable throwable) {
        error = throwable;
    }

    @Override
    public void reject(String code, String message) {
        error = new Exception(code + ": " + message);
    }
}
