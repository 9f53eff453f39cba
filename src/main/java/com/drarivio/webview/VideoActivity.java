/*
 * Plays the stream or file at the launching intent's "url" extra in a VideoView that fills the
 * screen. A MediaController anchored to the view gives pause, seek and play.
 */
package com.drarivio.webview;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the "url" extra, with playback controls.
 */
public class VideoActivity extends AppCompatActivity {

    VideoView video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        video = new VideoView(this);
        setContentView(video);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(video);
        video.setMediaController(controller);
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        // This is called right after the URI is set, and VideoView begins playback once the media
        // is prepared.
        video.start();
    }
}
