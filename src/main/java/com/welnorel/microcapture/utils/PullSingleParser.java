/*
 * Builds one CmdModel from a reply by matching Cmd, Status and Value start tags wherever they
 * appear in the document.
 */
package com.welnorel.microcapture.utils;

import android.util.Xml;

import com.welnorel.microcapture.models.CmdModel;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/** Reads a single command's reply: {@code <Function><Cmd>N</Cmd><Status>S</Status>[<Value>V</Value>]</Function>}. */
public class PullSingleParser {

    public CmdModel parse(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        CmdModel cmdModel = new CmdModel();
        // Tags are matched by name alone, so a repeated tag overwrites the earlier value; absent
        // tags leave cmd and status at 0 and value null.
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if (tag.equals("Cmd")) {
                // Text that is not a number throws NumberFormatException out of parse.
                cmdModel.setCmd(Integer.parseInt(parser.nextText().trim()));
            } else if (tag.equals("Status")) {
                cmdModel.setStatus(Integer.parseInt(parser.nextText().trim()));
            } else if (tag.equals("Value")) {
                cmdModel.setValue(parser.nextText().trim());
            }
        }
        return cmdModel;
    }
}
