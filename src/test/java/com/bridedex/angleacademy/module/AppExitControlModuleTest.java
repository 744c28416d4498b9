/*
 * Drives AppExitControlModule on a set-up MainActivity: minimizeApp must send the task back
 * without finishing it, and exitApp must then finish the activity.
 */
package com.bridedex.angleacademy.module;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bridedex.angleacademy.MainActivity;
import com.bridedex.angleacademy.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppExitControlModuleTest {

    @Test
    public void minimizeMovesTheTaskBackAndExitFinishesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppExitControlModule module = MainApplication.getNativeModule(AppExitControlModule.class);

        // Minimizing has to leave the activity alive, which the next assertion checks before
        // exitApp runs.
        module.minimizeApp();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());

        module.exitApp();
        assertTrue(activity.isFinishing());
    }
}
