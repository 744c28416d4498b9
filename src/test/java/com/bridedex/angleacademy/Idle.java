package com.bridedex.angleacademy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Idles the main looper while work on threads of the app's own catches up with the clock. */
public final class Idle {
    private Idle() {
    }

    public static void mainLooper(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** 10 s of the clock at most. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            mainLooper(50);
            Thread.sleep(5);
        }
    }
}
