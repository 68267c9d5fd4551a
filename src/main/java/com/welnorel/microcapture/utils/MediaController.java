package com.welnorel.microcapture.utils;

import android.content.Context;

/** The play, pause and seek bar that the viewer gives its player. */
public class MediaController extends android.widget.MediaController {

    public MediaController(Context context) {
        super(context);
    }
}
