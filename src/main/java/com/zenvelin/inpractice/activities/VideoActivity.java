/*
 * Sets the URI and calls start at once; VideoView begins playback when its player is prepared, and
 * that same callback hands the overlay to VideoLoadingHider on the UI thread.
 */
package com.zenvelin.inpractice.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.zenvelin.android.inpractice.rheumatology.R;

/**
 * Plays the video named by the "inpractice.String.EXTRA_VIDEO_URL" extra; the loading overlay
 * stays until the player is prepared.
 */
public class VideoActivity extends Activity implements MediaPlayer.OnPreparedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity);

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setOnPreparedListener(this);
        // The extra is required: Uri.parse throws NullPointerException for a null string.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("inpractice.String.EXTRA_VIDEO_URL")));
        videoView.start();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        runOnUiThread(new VideoLoadingHider(this));
    }
}
