/*
 * Stand-in for the PLDroid player library's AVOptions (no registry serves the library): it only
 * keeps the options that the viewer sets. Android's VideoView, which plays in its place, takes none.
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    private final Map<String, Integer> options = new HashMap<String, Integer>();

    public void setInteger(String key, int value) {
        options.put(key, value);
    }
}
