package com.welnorel.microcapture.utils;

import android.util.Xml;

import com.welnorel.microcapture.models.FilesModels;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the file list: one {@code <File>} with NAME, FPATH, SIZE, TIMECODE and TIME per file. The
 * path drops the drive, "A:\CARDV\MOVIE\x.MOV" becoming "CARDV/MOVIE/x.MOV", so that it can follow
 * the camera's address in a URL.
 */
public class PullFilesParser {

    public List<FilesModels> parse(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        List<FilesModels> list = new ArrayList<FilesModels>();
        String name = null, path = null, size = null, time = null;
        long timecode = 0;
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlPullParser.END_TAG && parser.getName().equals("File")) {
                list.add(new FilesModels(name, size, path, time, timecode));
            } else if (type == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if (tag.equals("NAME")) {
                    name = parser.nextText().trim();
                } else if (tag.equals("FPATH")) {
                    path = parser.nextText().trim().replace('\\', '/').replaceFirst("^A:/", "");
                } else if (tag.equals("SIZE")) {
                    size = parser.nextText().trim();
                } else if (tag.equals("TIMECODE")) {
                    timecode = Long.parseLong(parser.nextText().trim());
                } else if (tag.equals("TIME")) {
                    time = parser.nextText().trim();
                }
            }
        }
        return list;
    }
}
