/*
 * Streams a live preview onto a SurfaceView with a MediaPlayer. createPlayer builds the player,
 * installs a listener that starts playback once asynchronous preparation finishes, and then calls
 * play. play resets the player and prepares the current source, so a path set with setmFilePath
 * takes effect only at the next play. Until createPlayer has run, play returns at once and
 * getPlayerState reports false.
 */
package com.welnorel.wearcam.rtsp;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceView;

import com.welnorel.microcapture.utils.Logi;

/** Plays the camera's live preview on a SurfaceView with Android's MediaPlayer. */
public class VideoPlayerView {
    private final SurfaceView surfaceView;
    private final Context context;
    private String mFilePath;
    private MediaPlayer player;

    public VideoPlayerView(SurfaceView surfaceView, String url, Context context) {
        this.surfaceView = surfaceView;
        this.mFilePath = url;
        this.context = context;
    }

    /** True once the player is created. */
    public boolean getPlayerState() {
        return player != null;
    }

    public void createPlayer() {
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        play();
    }

    /** Plays the current source from the start. */
    public void play() {
        if (player == null) {
            return;
        }
        try {
            // reset returns the player to its idle state, which setDataSource needs when play runs
            // again on a player that is already prepared or playing.
            player.reset();
            player.setDataSource(context, Uri.parse(mFilePath));
            // The display is attached only if the surface already exists; otherwise the player is
            // prepared with no display set.
            if (surfaceView.getHolder().getSurface().isValid()) {
                player.setDisplay(surfaceView.getHolder());
            }
            player.prepareAsync();
        } catch (Exception e) {
            Logi.e("VideoPlayerView", "cannot play " + mFilePath + ": " + e);
        }
    }

    /** The source that the next play() plays. */
    public void setmFilePath(String path) {
        mFilePath = path;
    }
}
