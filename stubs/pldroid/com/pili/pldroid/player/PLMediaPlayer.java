/*
 * Stand-in for the PLDroid player library's PLMediaPlayer (no registry serves the library): only
 * the listener types that the viewer implements. Android's MediaPlayer plays in its place.
 */
package com.pili.pldroid.player;

public class PLMediaPlayer {

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer player);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer player, int errorCode);
    }

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer player);
    }
}
