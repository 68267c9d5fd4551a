/*
 * Turns the settings reply into a list of CmdModel in document order, one for each Cmd element.
 */
package com.welnorel.microcapture.utils;

import android.util.Xml;

import com.welnorel.microcapture.models.CmdModel;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Reads the all-settings reply: one {@code <Cmd>N</Cmd><Status>S</Status>} pair per setting. */
public class PullStatusParser {

    public List<CmdModel> parse(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        List<CmdModel> list = new ArrayList<CmdModel>();
        CmdModel current = null;
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            // Each Cmd starts a new model and each Status fills the latest one: Cmd 1, Status 0,
            // Cmd 2, Status 3 gives (1,0) and (2,3).
            if (parser.getName().equals("Cmd")) {
                current = new CmdModel();
                current.setCmd(Integer.parseInt(parser.nextText().trim()));
                list.add(current);
            } else if (parser.getName().equals("Status") && current != null) {
                current.setStatus(Integer.parseInt(parser.nextText().trim()));
            }
        }
        return list;
    }
}
