/*
 * Checks React start-up end to end. Before any activity exists, the static lookups are empty.
 * After MainActivity is set up, the React context holds fourteen modules in a fixed order, and
 * emitted events reach that context.
 */
package com.bridedex.angleacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.bridedex.angleacademy.module.bgdownload.BgDownloadModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    /** The start: also prints the names under which JavaScript can call the native modules. */
    @Test
    public void startsTheReactContextWithEveryModule() {
        // No activity has been built, so there is no React context yet: the lookups give null, and
        // emitEvent drops its event without throwing.
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        assertNull(MainApplication.getNativeModule(BgDownloadModule.class));
        assertNull(MainApplication.getCurrentActivity());
        MainApplication.emitEvent("dropped", null);

        // setup runs the activity through create, start and resume, which brings up the React
        // context that the lines below read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ReactContext reactContext = application.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        List<String> names = new ArrayList<>();
        for (NativeModule module : reactContext.getNativeModules()) {
            names.add(module.getName());
        }
        System.out.println("Native modules: " + String.join(", ", names));
        // The comparison is exact and ordered, so adding, removing or reordering a module in a
        // package changes this list.
        assertEquals(Arrays.asList("RNScopedStorage", "FilePathRetriever", "JitsiMeetAndroidModule", "WiFiStats",
                "JavaScriptSandbox", "NAT64AddrInfo", "MediaDevice", "BgDownloadModule", "AppExitControlModule",
                "RNScreenRecordPrevent", "CreateThumbnail", "PipModule", "InternalAudioCapture", "MyNotificationModule"), names);
        assertEquals("BgDownloadModule", MainApplication.getNativeModule(BgDownloadModule.class).getName());
        assertSame(activity, MainApplication.getCurrentActivity());

        MainApplication.emitEvent("started", "data");
        // emittedEvents records each emitted name and payload in order; this is the only entry
        // because the earlier event was dropped.
        assertEquals(Arrays.asList(new AbstractMap.SimpleEntry<>("started", "data")), reactContext.emittedEvents);
    }
}
