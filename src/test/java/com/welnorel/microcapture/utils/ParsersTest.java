/*
 * Feeds each of the three pull parsers a camera reply built in memory, with the XML declaration in
 * front and all elements on one line, and checks the models they return. The cases cover a failed
 * command with no value, a card query with one, a settings reply where Cmd and Status alternate
 * inside one Function element, and a file list, including an empty one.
 */
package com.welnorel.microcapture.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welnorel.microcapture.models.CmdModel;
import com.welnorel.microcapture.models.FilesModels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The camera's replies, joined into one line as HttpThreadHelper reads them. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * Put in front of every body by reply, so each parser sees a complete document.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

    private static InputStream reply(String body) {
        // UTF-8 bytes match the declared encoding; each call returns a fresh stream, so each reply
        // can be parsed only once.
        return new ByteArrayInputStream((XML + body).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void singleReplyGivesStatusAndValue() throws Exception {
        CmdModel failed = new PullSingleParser().parse(reply("<Function><Cmd>2001</Cmd><Status>-1</Status></Function>"));
        assertEquals(2001, failed.getCmd());
        assertEquals(-1, failed.getStatus());
        // A reply without a Value element leaves the value null rather than an empty string.
        assertNull(failed.getValue());

        CmdModel card = new PullSingleParser().parse(
                reply("<Function><Cmd>3024</Cmd><Status>0</Status><Value>1</Value></Function>"));
        assertEquals(0, card.getStatus());
        assertEquals("1", card.getValue());
    }

    @Test
    public void settingsReplyGivesOneModelPerCommand() throws Exception {
        List<CmdModel> settings = new PullStatusParser().parse(reply(
                "<Function><Cmd>1002</Cmd><Status>3</Status><Cmd>2002</Cmd><Status>-4</Status></Function>"));
        assertEquals(2, settings.size());
        assertEquals(1002, settings.get(0).getCmd());
        assertEquals(3, settings.get(0).getStatus());
        assertEquals(2002, settings.get(1).getCmd());
        assertEquals(-4, settings.get(1).getStatus());
    }

    @Test
    public void fileListDropsTheDriveFromEachPath() throws Exception {
        List<FilesModels> files = new PullFilesParser().parse(reply("<LIST>"
                + "<ALLFile><File><NAME>2026_1217_153000_001.MOV</NAME>"
                + "<FPATH>A:\\CARDV\\MOVIE\\2026_1217_153000_001.MOV</FPATH><SIZE>2048</SIZE>"
                + "<TIMECODE>1797521400</TIMECODE><TIME>2026/12/17 15:30:00</TIME><ATTR>32</ATTR></File></ALLFile>"
                + "<ALLFile><File><NAME>2026_1217_153100_002.JPG</NAME>"
                + "<FPATH>A:\\CARDV\\PHOTO\\2026_1217_153100_002.JPG</FPATH><SIZE>10</SIZE>"
                + "<TIMECODE>1797521460</TIMECODE><TIME>2026/12/17 15:31:00</TIME><ATTR>32</ATTR></File></ALLFile>"
                + "</LIST>"));
        assertEquals(2, files.size());
        FilesModels movie = files.get(0);
        assertEquals("2026_1217_153000_001.MOV", movie.getmText());
        // The drive prefix is dropped and backslashes become forward slashes, so
        // A:\CARDV\MOVIE\name.MOV gives CARDV/MOVIE/name.MOV; the size stays the text 2048.
        assertEquals("CARDV/MOVIE/2026_1217_153000_001.MOV", movie.getmPath());
        assertEquals("2048", movie.getmSize());
        assertEquals("2026/12/17 15:30:00", movie.getmTime());
        assertEquals("CARDV/PHOTO/2026_1217_153100_002.JPG", files.get(1).getmPath());

        // A LIST element with no entries gives an empty list, not null.
        assertTrue(new PullFilesParser().parse(reply("<LIST></LIST>")).isEmpty());
    }
}
