/*
 * Tests the meeting-side native modules after MainActivity is set up: the JavaScript sandbox's
 * string results and rejections, the ongoing-conference service started and stopped through
 * JitsiMeetAndroidModule, InternalAudioCapture's screen-capture consent request and its error
 * path, and MyNotification's call notification. The modules are looked up from MainApplication, so
 * each test starts the app first.
 */
package com.bridedex.angleacademy.module.kmeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import com.bridedex.angleacademy.MainActivity;
import com.bridedex.angleacademy.MainApplication;
import com.bridedex.angleacademy.R;
import com.bridedex.angleacademy.TestPromise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeetingModulesTest {
    private final Application application = RuntimeEnvironment.getApplication();

    private MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the promise so a test can check either its value or its error.
     */
    private TestPromise evaluate(String script) {
        TestPromise promise = new TestPromise();
        MainApplication.getNativeModule(JavaScriptSandboxModule.class).evaluate(script, promise);
        return promise;
    }

    @Test
    public void javaScriptSandboxResolvesTheResultAsAString() {
        startApp();
        // Numbers come back in double form, so 6 * 7 resolves to "42.0" rather than "42".
        assertEquals("42.0", evaluate("6 * 7").value);
        // The result is the value of the last statement.
        assertEquals("angle academy", evaluate("var s = 'angle'; s + ' ' + 'academy'").value);
        assertEquals("true", evaluate("1 < 2").value);
    }

    @Test
    public void javaScriptSandboxRejectsErrorsAndNull() {
        startApp();
        // A syntax error, a missing name and a null result must each reject with no value.
        for (String script : new String[] {"6 *", "undefinedName.x", "null"}) {
            TestPromise promise = evaluate(script);
            assertNull(script, promise.value);
            assertNotNull(script, promise.error);
        }
    }

    @Test
    public void ongoingConferenceServiceRunsInTheForegroundUntilAborted() {
        startApp();
        JitsiMeetAndroidModule module = MainApplication.getNativeModule(JitsiMeetAndroidModule.class);
        TestPromise launched = new TestPromise();
        // The two promises resolve fixed strings: "Service started" here and "Service aborted"
        // below.
        module.launchOngoingConferenceService(launched);
        assertEquals("Service started", launched.value);

        Intent started = shadowOf(application).getNextStartedService();
        // The service is built from the intent the module started and run through onStartCommand,
        // as a device would after startForegroundService.
        JitsiMeetOngoingConferenceService service =
                Robolectric.buildService(JitsiMeetOngoingConferenceService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification uses MyNotification.NOTIFICATION_ID and the call title.
        assertEquals(MyNotification.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Ongoing call", shadowOf(notification).getContentTitle());

        TestPromise aborted = new TestPromise();
        module.abortOngoingConferenceService(aborted);
        assertEquals("Service aborted", aborted.value);
        // The stop must name the same component as the start.
        assertEquals(started.getComponent(), shadowOf(application).getNextStoppedService().getComponent());
    }

    @Test
    public void internalAudioCaptureAsksForScreenCaptureConsent() {
        MainActivity activity = startApp();
        // writeData must ask for screen-capture consent with request code 1, using the intent that
        // MediaProjectionManager builds.
        MainApplication.getNativeModule(InternalAudioCapture.class).writeData();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        Intent consent = ((MediaProjectionManager) application.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
        assertEquals(consent.getComponent(), request.intent.getComponent());
        // An accepted consent is fed back to the activity; the test only requires that this does
        // not throw.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void internalAudioCaptureWithoutAnActivityShowsTheError() {
        // create alone leaves the activity short of resume; writeData must then show a toast
        // beginning with "Error:".
        Robolectric.buildActivity(MainActivity.class).create();
        MainApplication.getNativeModule(InternalAudioCapture.class).writeData();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error:"));
    }

    @Test
    public void callNotificationIsOngoingAndSilentUntilCancelled() {
        startApp();
        MyNotification module = MainApplication.getNativeModule(MyNotification.class);
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancelling before anything is posted must not fail.
        module.cancelNotification();
        module.createNotification();
        // The call notification is posted under id 1, ongoing, on the BridedexNotificationChannel
        // channel.
        Notification notification = shadowOf(manager).getNotification(1);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("BridedexNotificationChannel", notification.getChannelId());
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        assertEquals(application.getString(R.string.ongoing_notification_title), shadowOf(notification).getContentTitle());
        // A channel with no sound keeps the call notification silent.
        assertNull(manager.getNotificationChannel("BridedexNotificationChannel").getSound());

        module.cancelNotification();
        // Cancelling must remove it from the manager.
        assertNull(shadowOf(manager).getNotification(1));
    }
}
