/*
 * Robolectric tests for the video player activity that PipModule launches. Each test writes a
 * small WAV file and opens it with a title and a picture-in-picture flag. It then drives clicks,
 * back presses, broadcasts or new intents, and checks the player, the views, the registered
 * receivers and PipModule's running flag. A shadow makes setting picture-in-picture params fail
 * when the device lacks the feature. assertClosed gathers the conditions that the closing paths
 * are checked against.
 */
package com.bridedex.angleacademy.module.pictureInPicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.bridedex.angleacademy.Idle;
import com.bridedex.angleacademy.MainActivity;
import com.bridedex.angleacademy.MainApplication;
import com.bridedex.angleacademy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The shadow is installed for every test in this class, so any picture-in-picture params the
 * activity sets pass through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoPlayerActivityTest.DevicePictureInPicture.class)
public class VideoPlayerActivityTest {
    /**
     * Robolectric's application: its files dir holds the written clips, and its shadow records
     * started activities, registered receivers and sent broadcasts.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    private PipModule pipModule;

    /** As a device does, the system refuses picture-in-picture params where the feature is missing. */
    @Implements(Activity.class)
    public static class DevicePictureInPicture extends ShadowActivity {
        /**
         * Replaces Activity.setPictureInPictureParams. With the feature on, it does nothing, so
         * params are accepted but not kept; with the feature off, it throws.
         */
        @Implementation
        protected void setPictureInPictureParams(PictureInPictureParams params) {
            // The feature is read again on each call, so a test that switches it off between cases
            // sees the new value.
            if (!RuntimeEnvironment.getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                throw new IllegalStateException("Device doesn't support picture-in-picture mode");
            }
        }
    }

    @Before
    public void startApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        pipModule = MainApplication.getNativeModule(PipModule.class);
        // Each test starts on a device that has picture-in-picture; the not-supported case
        // switches it off itself.
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
    }

    /** A 4 s A-law WAV: the device has no decoder for it here, so it plays on the clock alone. */
    private String video(String name) throws IOException {
        // At 8000 bytes per second and one byte per sample, 32000 data bytes last 4 s.
        int bytes = 8000 * 4;
        ByteBuffer wav = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        // 44-byte header. The RIFF size is 36 + 32000 = 32036, the count of everything after the
        // first 8 bytes. The fmt chunk is 16 bytes: the A-law format tag, one channel, 8000 Hz, a
        // byte rate of 8000, a block align of 1 and 8 bits per sample. The data chunk is 32000
        // bytes long, and its samples stay zero as allocate leaves them.
        wav.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 6).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes()).putInt(bytes);
        // A file of the same name is overwritten, and the clip is returned as a file: URI.
        File file = new File(application.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        return file.toURI().toString();
    }

    /**
     * Opens the player the way the app does, through PipModule, then builds the activity from the
     * intent that call started.
     */
    private VideoPlayerActivity open(String uri, String title, boolean allowPictureInPicture) {
        pipModule.openPipVideoPlayerActivity(uri, title, allowPictureInPicture);
        // Pops the intent the module started; if none was started, this is null and the test fails
        // at getFlags.
        Intent intent = shadowOf(application).getNextStartedActivity();
        // Exact equality, so NEW_TASK must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        // The running flag must already be set when the activity has only been requested and not
        // yet created.
        assertTrue(PipModule.videoPlayerActivityRunning);
        // setup runs create, start, resume and visible, so the returned activity is already
        // resumed.
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    private static Player player(VideoPlayerActivity activity) {
        return ((PlayerView) activity.findViewById(R.id.playerView)).getPlayer();
    }

    private List<String> receiverActions() {
        List<String> actions = new ArrayList<>();
        // Takes the first action of each receiver's filter; the result shows which of the
        // activity's receivers are registered right now.
        for (ShadowApplication.Wrapper receiver : shadowOf(application).getRegisteredReceivers()) {
            actions.add(receiver.getIntentFilter().getAction(0));
        }
        return actions;
    }

    private void assertClosed(VideoPlayerActivity activity) {
        // A close must leave all four of these: the activity finishing, the running flag cleared,
        // the finish_activity receiver unregistered and the player back in STATE_IDLE.
        assertTrue(activity.isFinishing());
        assertFalse(PipModule.videoPlayerActivityRunning);
        assertFalse(receiverActions().contains("finish_activity"));
        assertEquals(Player.STATE_IDLE, player(activity).getPlaybackState());
    }

    @Test
    public void playsTheVideoWithItsTitleAndClosesAtTheEnd() throws Exception {
        VideoPlayerActivity activity = open(video("lesson.wav"), "Lesson 1", true);
        Idle.until(() -> player(activity).isPlaying());
        TextView title = activity.findViewById(R.id.video_title);
        assertEquals("Lesson 1", title.getText().toString());
        // One line with marquee ellipsizing, so a long title scrolls instead of wrapping.
        assertEquals(1, title.getMaxLines());
        assertEquals(TextUtils.TruncateAt.MARQUEE, title.getEllipsize());
        assertTrue(player(activity).isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());

        // The 4 s clip runs out with no input, and reaching its end must be enough to finish the
        // activity.
        Idle.until(activity::isFinishing);
        assertClosed(activity);
    }

    @Test
    public void closesWithAnErrorWhenTheVideoCannotBePlayed() throws InterruptedException {
        // The file was never written, so loading fails. Right after setup the progress bar still
        // shows and the activity is open; only the reported failure closes it, with a toast.
        VideoPlayerActivity activity = open(new File(application.getFilesDir(), "missing.mp4").toURI().toString(), "Gone", true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertFalse(activity.isFinishing());

        Idle.until(activity::isFinishing);
        assertEquals("Error. Cannot play this video", ShadowToast.getTextOfLatestToast());
        assertClosed(activity);
    }

    @Test
    public void volumeAndScalingButtons() throws IOException {
        VideoPlayerActivity activity = open(video("lesson.wav"), "Lesson", true);
        View volumeOn = activity.findViewById(R.id.volume_on);
        View volumeOff = activity.findViewById(R.id.volume_off);
        // Each volume click sets the volume to 0 or 1 and swaps which of the two buttons is
        // visible.
        volumeOn.performClick();
        assertEquals(0f, player(activity).getVolume(), 0f);
        assertEquals(View.GONE, volumeOn.getVisibility());
        assertEquals(View.VISIBLE, volumeOff.getVisibility());
        volumeOff.performClick();
        assertEquals(1f, player(activity).getVolume(), 0f);
        assertEquals(View.VISIBLE, volumeOn.getVisibility());
        assertEquals(View.GONE, volumeOff.getVisibility());

        PlayerView playerView = activity.findViewById(R.id.playerView);
        ImageButton scaling = activity.findViewById(R.id.scaling);
        // Successive clicks give FILL, ZOOM, FIT and then FILL again; the fourth step shows that
        // FIT wraps back to FILL. Each mode's icon is checked by the resource id it was created
        // from.
        int[][] cycle = {
            {AspectRatioFrameLayout.RESIZE_MODE_FILL, R.drawable.fullscreen},
            {AspectRatioFrameLayout.RESIZE_MODE_ZOOM, R.drawable.zoom},
            {AspectRatioFrameLayout.RESIZE_MODE_FIT, R.drawable.fit},
            {AspectRatioFrameLayout.RESIZE_MODE_FILL, R.drawable.fullscreen}};
        for (int[] step : cycle) {
            scaling.performClick();
            assertEquals(step[0], playerView.getResizeMode());
            assertEquals(step[1], shadowOf(scaling.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void backEntersPictureInPictureWhosePlayAndPauseActionsWork() throws Exception {
        VideoPlayerActivity activity = open(video("lesson.wav"), "Lesson", true);
        Idle.until(() -> player(activity).isPlaying());
        // With picture-in-picture allowed and supported, back enters it instead of closing.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isInPictureInPictureMode());
        // The test calls the mode-change callback itself. On that call, a playing player must have
        // registered the receiver for ACTION_PAUSE.
        activity.onPictureInPictureModeChanged(true, activity.getResources().getConfiguration());
        assertTrue(receiverActions().contains("ACTION_PAUSE"));

        for (String action : new String[] {"ACTION_PAUSE", "ACTION_PLAY"}) {
            // FLAG_NO_CREATE returns the PendingIntent the activity already made for this action,
            // or null if there is none, so a missing one fails the test at send. A match needs the
            // same action, the same package and request code 0.
            PendingIntent.getBroadcast(application, 0, new Intent(action).setPackage(application.getPackageName()),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE).send();
            Idle.mainLooper(0);
            // After PAUSE, playWhenReady is false and the PLAY receiver is registered; after PLAY,
            // both flip back. The registered action is always the opposite of the current state.
            assertEquals(action.equals("ACTION_PLAY"), player(activity).getPlayWhenReady());
            assertTrue(receiverActions().contains(action.equals("ACTION_PLAY") ? "ACTION_PAUSE" : "ACTION_PLAY"));
        }

        // A second back while in picture-in-picture closes the player.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertClosed(activity);
    }

    @Test
    public void backClosesWhenPictureInPictureIsNotAllowedOrNotSupported() throws IOException {
        String video = video("lesson.wav");
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        AppOpsManager appOps = (AppOpsManager) application.getSystemService(Context.APP_OPS_SERVICE);
        // 0: not allowed by the caller; 1: no PiP feature; 2: the user turned PiP off; 3: low RAM.
        for (int i = 0; i < 4; i++) {
            // Each case turns off exactly one condition and restores the others, since the shadows
            // keep their settings from one iteration to the next.
            shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, i != 1);
            shadowOf(appOps).setMode(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, application.getApplicationInfo().uid,
                    application.getPackageName(), i == 2 ? AppOpsManager.MODE_IGNORED : AppOpsManager.MODE_ALLOWED);
            shadowOf(activityManager).setIsLowRamDevice(i == 3);
            // Each case opens a fresh activity on the same clip.
            VideoPlayerActivity activity = open(video, "Lesson", i != 0);
            activity.getOnBackPressedDispatcher().onBackPressed();
            // In every case, back must close without entering picture-in-picture. In case 1, the
            // shadow would also throw if the activity set params.
            assertFalse(activity.isInPictureInPictureMode());
            assertClosed(activity);
        }
    }

    @Test
    public void aNewIntentSwitchesVideoUnlessOnlyTheQueryDiffers() throws Exception {
        String first = video("first.wav");
        // Built straight from an intent carrying the extras the activity reads, without going
        // through PipModule.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("videoUri", first).putExtra("videoTitle", "First")).setup();
        VideoPlayerActivity activity = controller.get();
        Player playing = player(activity);
        Idle.until(playing::isPlaying);

        // The same file with only a query appended: the existing player object must be kept and
        // must still be playing.
        controller.newIntent(new Intent().putExtra("videoUri", first + "?t=10").putExtra("videoTitle", "Other"));
        assertSame(playing, player(activity));
        assertTrue(playing.isPlaying());

        // A different file must get a new player and show the new title.
        controller.newIntent(new Intent().putExtra("videoUri", video("second.wav")).putExtra("videoTitle", "Second"));
        assertNotSame(playing, player(activity));
        assertEquals("Second", ((TextView) activity.findViewById(R.id.video_title)).getText().toString());

        // A new intent carrying the closeActivity extra must close the player.
        controller.newIntent(new Intent().putExtra("closeActivity", true));
        assertClosed(activity);
    }

    @Test
    public void closeBroadcastReachesOnlyARunningPlayer() throws IOException {
        VideoPlayerActivity activity = open(video("lesson.wav"), "Lesson", true);
        // The close reaches the open activity as a broadcast.
        pipModule.closePipVideoPlayerActivity();
        Idle.mainLooper(0);
        assertClosed(activity);

        // With no player running, a second close must send no broadcast at all, so the count of
        // sent broadcasts stays the same.
        int sent = shadowOf(application).getBroadcastIntents().size();
        pipModule.closePipVideoPlayerActivity();
        assertEquals(sent, shadowOf(application).getBroadcastIntents().size());
    }
}
