/*
 * Plays one video full screen from the URI string in the videoFull extra, with standard playback
 * controls, starting as soon as the video is prepared and closing the screen when it ends.
 */
package com.zenmevan.statussaver.downloadstatus.StatusSaver.Activities;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmevan.statussaver.downloadstatus.R;

public class PlayNowVideoActivity extends AppCompatActivity {
    AudioManager audioManager;
    Context context;
    MediaController mediaController;
    VideoView videoView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes later in this
        // method.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, setStatusBarColor has no effect. Both calls
        // need API 21 or higher.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        setContentView(R.layout.status_activity_play_vid_main);
        this.context = this;
        this.videoView = findViewById(R.id.play_video);
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The extra is parsed as given; VideoGalleryActivity passes a plain file path here.
        this.videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoFull")));
        this.mediaController = new MediaController(this.context);
        // Anchoring places the controller over the view, and setting the view as its player lets
        // the controller's buttons drive this VideoView.
        this.mediaController.setAnchorView(this.videoView);
        this.mediaController.setMediaPlayer(this.videoView);
        this.videoView.setMediaController(this.mediaController);
        this.videoView.requestFocus();
        // Playback starts only once the source is prepared; the size listener set here has an
        // empty body.
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                PlayNowVideoActivity.this.videoView.start();
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                    }
                });
            }
        });
        // Finishing on completion returns to the previous screen instead of replaying.
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                PlayNowVideoActivity.this.finish();
            }
        });
    }
}
