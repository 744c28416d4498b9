/*
 * Plays one video URI full screen with ExoPlayer. When the user presses back or leaves, it moves
 * into a picture-in-picture window if the device, the PiP app-op and the launch extra allow it,
 * and otherwise closes. Launch extras are read in onStart, and a different URI arriving through
 * onNewIntent swaps the player. Buffering and ready changes rebuild the single PiP play or pause
 * action, and its broadcast receiver is re-registered each time. Back while in PiP, playback end
 * or error, onStop, the closeActivity extra and the close broadcast from PipModule all end in
 * removePlayerActivityTask.
 */
package com.bridedex.angleacademy.module.pictureInPicture;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Rational;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.bridedex.angleacademy.R;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerActivity extends AppCompatActivity {

    private ExoPlayer player;
    private PlayerView playerView;
    private ProgressBar progressBar;
    private TextView videoTitle;
    private ImageButton volumeOn, volumeOff, videoScaling;
    /**
     * Reused list that getPipActions clears and refills on each rebuild, so it holds at most one
     * action (play or pause) and is empty while the player is not ready.
     */
    private final List<RemoteAction> mPipActions = new ArrayList<>();
    /**
     * Set by onPictureInPictureModeChanged; the back callback uses it to choose between entering
     * PiP and closing.
     */
    private boolean isPipMode = false;
    private String videoUri = "";
    private boolean allowPictureInPicture = false;
    /**
     * These two flags record whether each receiver is registered, so unregisterReceiver runs only
     * for a live registration; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean isPipActionReceiverRegistered = false;
    private boolean isCloseActivityReceiverRegistered = false;
    /**
     * True from STATE_READY until the next STATE_BUFFERING; while false, no PiP action is offered.
     */
    private boolean isPlayerReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_video_player);
        // Pads the root view by the system-bar insets so content stays clear of them once
        // edge-to-edge is enabled.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("finish_activity");
            // Receives the package-scoped finish_activity broadcast from
            // PipModule.closePipVideoPlayerActivity. Below O nothing is registered and the flag
            // stays false, so teardown skips the unregister.
            registerReceiver(closeActivityReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
            isCloseActivityReceiverRegistered = true;
        }

        // Status bar color
        getWindow().setStatusBarColor(
            getResources().getColor(R.color.primary_dark)
        );

        // Hide navigation bar
        toggleBottomBarVisibility(true);

        // get elements
        playerView = findViewById(R.id.playerView);
        progressBar = findViewById(R.id.progress_bar);
        ImageButton videoBack = findViewById(R.id.video_back);
        videoTitle = findViewById(R.id.video_title);
        volumeOn = findViewById(R.id.volume_on);
        volumeOff = findViewById(R.id.volume_off);
        videoScaling = findViewById(R.id.scaling);

        // events
        videoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back arrow closes outright, while system back first tries PiP.
                removePlayerActivityTask();
            }
        });

        volumeOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mute and unmute swap the two buttons so only the one for the opposite action
                // shows; both act on whatever instance the player field holds at click time.
                player.setVolume(0f);
                volumeOn.setVisibility(View.GONE);
                volumeOff.setVisibility(View.VISIBLE);
            }
        });

        volumeOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.setVolume(1f);
                volumeOff.setVisibility(View.GONE);
                volumeOn.setVisibility(View.VISIBLE);
            }
        });

        // The scaling button cycles fill, zoom, fit, then fill again, because each listener
        // installs the next one on the same button.
        videoScaling.setOnClickListener(fillListener);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back from full screen goes to createPIPMode, which may close instead of entering
                // PiP; back while already in PiP closes.
                if (!isPipMode) {
                    createPIPMode();
                } else {
                    removePlayerActivityTask();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // get new video data
        Intent launchIntent = getIntent();
        // A closeActivity extra on the launch intent closes immediately instead of playing.
        if (launchIntent.getBooleanExtra("closeActivity", false)) {
            removePlayerActivityTask();
        } else {
            try {
                // Any exception during this setup shows a toast and closes the activity rather
                // than leaving an empty player on screen.
                videoUri = launchIntent.getStringExtra("videoUri");
                allowPictureInPicture = launchIntent.getBooleanExtra("allowPictureInPicture", false);
                videoTitle.setText(launchIntent.getStringExtra("videoTitle"));
                // Marquee scrolling only runs on single-line text in a selected view, hence these
                // three calls together.
                videoTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                videoTitle.setSingleLine(true);
                videoTitle.setSelected(true);
                initializeExoPlayer(videoUri);
            } catch (Exception e) {
                Log.d("VideoPlayerActivityCPJ", e.getMessage());
                Toast.makeText(VideoPlayerActivity.this, "Cannot play this video", Toast.LENGTH_SHORT).show();
                removePlayerActivityTask();
            }
        }
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);

        if (intent.getBooleanExtra("closeActivity", false)) {
            removePlayerActivityTask();
        } else {
            // Compares URIs without their query strings, so "a.mp4?t=1" and "a.mp4?t=2" both
            // reduce to "a.mp4". The current player then keeps playing, and the new title and PiP
            // flag are ignored.
            String videoUriWithoutQueryString = videoUri.split("\\?")[0];
            String newVideoUriWithoutQueryString = intent.getStringExtra("videoUri").split("\\?")[0];

            if (!videoUriWithoutQueryString.equals(newVideoUriWithoutQueryString)) {
                try {
                    // The old player is stopped and released before initializeExoPlayer assigns a
                    // new instance to the field.
                    player.stop();
                    player.release();
                    videoUri = intent.getStringExtra("videoUri");
                    videoTitle.setText(intent.getStringExtra("videoTitle"));
                    allowPictureInPicture = intent.getBooleanExtra("allowPictureInPicture", false);
                    initializeExoPlayer(videoUri);
                } catch (Exception e) {
                    Log.d("VideoPlayerActivityCPJ", e.getMessage());
                    Toast.makeText(VideoPlayerActivity.this, "Cannot play this video", Toast.LENGTH_SHORT).show();
                    removePlayerActivityTask();
                }
            }
        }
    }

    // Method to hide or show the bottom navigation bar
    public void toggleBottomBarVisibility(boolean hide) {
        // On Android 11 and later the insets controller hides or shows only the navigation bar,
        // and a swipe reveals it briefly. Below that, the same immersive flags are set for both
        // values of hide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false); // Let content overlap system bars

            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                if (hide) {
                    // Hide bottom navigation bar
                    controller.hide(WindowInsets.Type.navigationBars());
                } else {
                    // Show bottom navigation bar if needed
                    controller.show(WindowInsets.Type.navigationBars());
                }
            }
        } else {
            // Handling older versions (before Android 11)
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    private void initializeExoPlayer(String videoUri) {
        Log.d("VideoPlayerActivityCPJ", "initializeExoPlayer() called " + videoUri);
        // Decoder fallback lets playback try another decoder when the preferred one fails to
        // initialise; seek back and forward steps are 10 seconds each.
        player = new ExoPlayer.Builder(this)
            .setRenderersFactory(new DefaultRenderersFactory(this).setEnableDecoderFallback(true))
            .setSeekBackIncrementMs(10_000)
            .setSeekForwardIncrementMs(10_000)
            .build();

        playerView.setPlayer(player);
        // Stops the screen from sleeping while the player view is shown.
        playerView.setKeepScreenOn(true);

        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(videoUri));
        player.setMediaItem(mediaItem);
        player.prepare();
        // Playback starts by itself once the player reaches READY.
        player.setPlayWhenReady(true);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                Player.Listener.super.onPlaybackStateChanged(state);
                // Buffering shows the spinner and withdraws the PiP action; READY hides the
                // spinner and restores the action. Reaching the end closes the activity.
                if (state == ExoPlayer.STATE_BUFFERING) {
                    progressBar.setVisibility(View.VISIBLE);
                    isPlayerReady = false;
                    updatePipActions();
                } else if (state == ExoPlayer.STATE_READY) {
                    progressBar.setVisibility(View.GONE);
                    isPlayerReady = true;
                    updatePipActions();
                } else if (state == ExoPlayer.STATE_ENDED) {
                    removePlayerActivityTask();
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                Log.d("VideoPlayerActivityCPJ", error.toString());
                Toast.makeText(VideoPlayerActivity.this, "Error. Cannot play this video", Toast.LENGTH_SHORT).show();
                // A playback error ends the session instead of retrying.
                removePlayerActivityTask();
            }
        });
    }

    @Override
    public void onPictureInPictureModeChanged(boolean inMode) {
        isPipMode = inMode;
        super.onPictureInPictureModeChanged(inMode);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving by user action, such as pressing Home, tries PiP the same way system back does.
        createPIPMode();
    }

    private void createPIPMode(){
        // PiP is entered only when both the device check and the launch extra allow it. In either
        // other case the activity closes, so leaving never leaves the player running in the
        // background.
        if (isPictureInPictureSupported()) {
            if(allowPictureInPicture){
                startPictureInPictureWithRatio();
            }else{
                removePlayerActivityTask();
            }
        }else{
            removePlayerActivityTask();
        }
    }

    // Start Picture-In-Picture for a certain aspect ratio
    private void startPictureInPictureWithRatio() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PictureInPictureParams.Builder pipBuilder = new PictureInPictureParams.Builder();

            // 16:9 aspect ratio
            Rational aspectRatio = new Rational(16, 9);

            // Get the bounds of the video player view
            Rect rect = new Rect();
            // The view's on-screen bounds serve as the source rect hint for the enter animation.
            playerView.getGlobalVisibleRect(rect);

            // Set the aspect ratio
            pipBuilder.setAspectRatio(aspectRatio);

            pipBuilder.setSourceRectHint(rect);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12 and later this lets the system enter PiP by itself with these
                // params when the user swipes home.
                pipBuilder.setAutoEnterEnabled(true);
            }
            // getPipActions also registers the receiver for whichever action it returns.
            pipBuilder.setActions(getPipActions());

            // Enter PiP with the specified aspect ratio
            enterPictureInPictureMode(pipBuilder.build());
            // Hides playback controls inside the PiP window; onResume turns them back on.
            playerView.setUseController(false);
        } else {
            Log.d("VideoPlayerActivityCPJ", "Failed to enter Picture-in-Picture : Lower version than OREO");
            removePlayerActivityTask();
        }
    }

    // Check if the device and user support Picture-in-Picture
    private boolean isPictureInPictureSupported() {
        // Returns true only on O or later, with the PiP app-op allowed for this uid and package,
        // the system PiP feature present and a device that is not low-RAM. Below O both flags stay
        // false, so the result is false.
        boolean havePipPermission = false, isDeviceLowRamDevice, deviceSupportPipFeature = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow returns a mode instead of throwing; anything other than MODE_ALLOWED
            // counts as no permission.
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, getApplicationInfo().uid, getPackageName());
            havePipPermission = (mode == AppOpsManager.MODE_ALLOWED);
            deviceSupportPipFeature = getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        isDeviceLowRamDevice = am.isLowRamDevice();
        return !isDeviceLowRamDevice && havePipPermission && deviceSupportPipFeature;
    }

    // Build PiP actions for the PiP window
    private List<RemoteAction> getPipActions() {
        mPipActions.clear();

        // Returning the cleared list here also leaves the receiver unregistered, since nothing
        // below runs.
        if (!isPlayerReady) { // if player is not ready, return empty actions. which means no play and pause buttons
            return mPipActions;
        }

        IntentFilter intentFilter = new IntentFilter();
        // Offers the opposite of the current state: pause while playing, play otherwise. The
        // filter holds only that one action, so a stale broadcast for the other action is not
        // received.
        if (player.isPlaying()) {
            // Pause action
            intentFilter.addAction("ACTION_PAUSE");
            Intent pauseIntent = new Intent("ACTION_PAUSE").setPackage(getPackageName());
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later. Both actions
            // use request code 0 and stay distinct PendingIntents because their intent actions
            // differ.
            RemoteAction pauseAction = new RemoteAction(
                Icon.createWithResource(this, R.drawable.ic_pause),
                "Pause", "Pause",
                PendingIntent.getBroadcast(this, 0, pauseIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
            );
            mPipActions.add(pauseAction);
        } else {
            // Play action
            intentFilter.addAction("ACTION_PLAY");
            Intent playIntent = new Intent("ACTION_PLAY").setPackage(getPackageName());
            RemoteAction playAction = new RemoteAction(
                Icon.createWithResource(this, R.drawable.ic_play),
                "Play", "Play",
                PendingIntent.getBroadcast(this, 0, playIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
            );
            mPipActions.add(playAction);
        }

        // Drops any earlier registration before registering with the new filter, so this method
        // never leaves the receiver registered twice.
        if (isPipActionReceiverRegistered) {
            unregisterReceiver(mRemoteActionReceiver);
        }

        // Register receiver for PiP actions
        registerReceiver(mRemoteActionReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        isPipActionReceiverRegistered = true;
        return mPipActions;
    }

    // Broadcast receiver for handling actions in PiP mode
    private final BroadcastReceiver mRemoteActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_PLAY".equals(action)) {
                player.play();
            } else if ("ACTION_PAUSE".equals(action)) {
                player.pause();
            }
            // The action is rebuilt after toggling so the PiP button follows the player's new
            // state.
            updatePipActions();
        }
    };

    /**
     * Pushes new PiP params with the current action. It also runs on buffering and ready outside
     * PiP, and the params then apply the next time PiP is entered. Where PiP is not supported the
     * system refuses params with an IllegalStateException, so none are set.
     */
    private void updatePipActions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isPictureInPictureSupported()) {
            mPipActions.clear();
            // Clearing the flag here means getPipActions skips its own unregister. If the player
            // is not ready, that early return leaves no receiver registered.
            if (isPipActionReceiverRegistered) {
                unregisterReceiver(mRemoteActionReceiver);
                isPipActionReceiverRegistered = false;
            }
            PictureInPictureParams pipParams = new PictureInPictureParams.Builder()
                .setActions(getPipActions())
                .build();
            setPictureInPictureParams(pipParams);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the controls that PiP entry hid.
        playerView.setUseController(true);
        playerView.showController();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop, including dismissal of the PiP window, releases the player and removes the
        // task.
        removePlayerActivityTask();
    }

    /**
     * Guarded steps make a repeat call do no harm: for example, a close from a receiver followed
     * by onStop does not release the player or unregister any receiver a second time.
     */
    public void removePlayerActivityTask() {
        if (player != null) {
            player.release();
            player = null;
        }

        if (isPipActionReceiverRegistered) {
            unregisterReceiver(mRemoteActionReceiver);
            isPipActionReceiverRegistered = false;
        }

        if (isCloseActivityReceiverRegistered) {
            unregisterReceiver(closeActivityReceiver);
            isCloseActivityReceiverRegistered = false;
        }

        toggleBottomBarVisibility(false);
        // Lets PipModule skip the close broadcast once the activity is gone.
        PipModule.videoPlayerActivityRunning = false;
        // Removes the whole task, not just the activity, which matters because PipModule starts it
        // with NEW_TASK.
        finishAndRemoveTask();
    }

    BroadcastReceiver closeActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("finish_activity".equals(intent.getAction())) {
                removePlayerActivityTask();
            }
        }
    };

    View.OnClickListener fillListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the view's resize mode changes between the three listeners; each keeps
            // SCALE_TO_FIT on the player and swaps the button icon along with the next listener.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            videoScaling.setImageResource(R.drawable.fullscreen);
            videoScaling.setOnClickListener(zoomListener);
        }
    };

    View.OnClickListener zoomListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            videoScaling.setImageResource(R.drawable.zoom);
            videoScaling.setOnClickListener(fitListener);
        }
    };

    View.OnClickListener fitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            videoScaling.setImageResource(R.drawable.fit);
            videoScaling.setOnClickListener(fillListener);
        }
    };
}
