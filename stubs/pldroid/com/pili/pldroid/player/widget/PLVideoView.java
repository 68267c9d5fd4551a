/*
 * Stand-in for the PLDroid player library's PLVideoView (no registry serves the library): Android's
 * own VideoView plays the file or stream, and this view hands its events on to the library's
 * listener types. The listeners get no PLMediaPlayer, since none plays here.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

public class PLVideoView extends VideoView {
    private AVOptions avOptions;
    private View bufferingIndicator;
    private PLMediaPlayer.OnCompletionListener onCompletion;
    private PLMediaPlayer.OnErrorListener onError;
    private PLMediaPlayer.OnPreparedListener onPrepared;

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                showBuffering(false);
                if (onPrepared != null) {
                    onPrepared.onPrepared(null);
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletion != null) {
                    onCompletion.onCompletion(null);
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showBuffering(false);
                return onError != null && onError.onError(null, what);
            }
        });
    }

    public void setAVOptions(AVOptions options) {
        avOptions = options;
    }

    /** The view shown from start() until the video is prepared. */
    public void setBufferingIndicator(View indicator) {
        bufferingIndicator = indicator;
    }

    @Override
    public void start() {
        showBuffering(!isPlaying());
        super.start();
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
        onError = listener;
    }

    public void setOnPreparedListener(PLMediaPlayer.OnPreparedListener listener) {
        onPrepared = listener;
    }

    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
