/*
 * Checks CDID's disc ID, query string and track lengths for a four-track table of contents, the
 * xmcd template and its error check, reading fields from the example record, and the quote-aware
 * argument splitter. DISC1 is shared with the other CDDB tests, which rely on it matching the
 * example rock record.
 */
package com.lanrerel.cddb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.text.ParseException;

import org.junit.jupiter.api.Test;

/**
 * Disc IDs, the xmcd format and the argument parser.
 */
class XmcdTest {

    /**
     * Four track offsets in frames and a disc length of 938 seconds.
     */
    static final CDID DISC1 = new CDID(new int[] { 150, 18075, 36510, 52200 }, 938);

    @Test
    void discIDAndQueryStringFromTheTableOfContents() {
        assertEquals("3003a804", DISC1.getDiscID());
        assertEquals("3003a804 4 150 18075 36510 52200 938", DISC1.getQueryString());
        assertEquals(DISC1, new CDID(DISC1.getQueryString()));
        // Track 0 lasts (18075 - 150) / 75 = 239 seconds, at 75 frames per second.
        assertEquals(239, DISC1.getTrackLength(0));
        // The last track runs from its offset to the disc end: 938 - 52200 / 75 = 938 - 696 = 242
        // seconds.
        assertEquals(938 - 52200 / 75, DISC1.getTrackLength(3));
        // a disc ID that does not belong to the offsets is refused
        assertThrows(IllegalArgumentException.class,
                () -> new CDID("3003a805 4 150 18075 36510 52200 938"));
        // A string that promises four offsets but gives only two is refused as well.
        assertThrows(IllegalArgumentException.class, () -> new CDID("3003a804 4 150 18075"));
    }

    @Test
    void templateRoundTripsTheDiscAndNeedsATitle() throws Exception {
        CDDBXmcdParser p = new CDDBXmcdParser(CDDBXmcdParser.createXmcdTemplate(DISC1));
        assertEquals(DISC1, p.readCDID());
        assertArrayEquals(new String[] { "3003a804" }, p.readDiscIDs());
        assertEquals(4, p.readNumberOfTracks());
        // The template leaves the title empty, so the check names DTITLE and reading the title
        // throws.
        assertEquals("DTITLE missing", p.checkForErrors());
        assertThrows(XmcdFormatException.class, () -> p.readTitle());

        // Filling in DTITLE and the last track title is enough to pass the check.
        String filled = p.getContent().replace("DTITLE=", "DTITLE=Band / Album")
                .replace("TTITLE3=", "TTITLE3=Last");
        assertNull(new CDDBXmcdParser(filled).checkForErrors());
        // Dropping the TTITLE3 line leaves three titles for four tracks.
        String fewer = filled.replace("TTITLE3=Last\n", "");
        assertEquals("3 track titles for 4 tracks", new CDDBXmcdParser(fewer).checkForErrors());
        assertEquals("invalid disc ID: 3003a8",
                new CDDBXmcdParser(filled.replace("DISCID=3003a804", "DISCID=3003a8")).checkForErrors());
    }

    @Test
    void parsesFieldsArtistsContinuationsAndEscapes() throws Exception {
        CDDBXmcdParser p = new CDDBXmcdParser(new File("examples/cddb/server/rock/3003a804"));
        assertEquals("The Sample Band", p.readArtist());
        assertEquals("Made-up Songs", p.readCDTitle());
        assertEquals(2001, p.readYear());
        assertEquals(938, p.readLength());
        assertEquals("Rock", p.readGenre());
        assertEquals("SampleJavaCDDBReader 0.4.0", p.readSubmitter());
        assertTrue(p.readProcessedBy().startsWith("cddbd"));
        assertEquals("Guest Star", p.readTrackArtist(2));
        assertEquals("Duet", p.readTrackTitle(2));
        // A track without a separate artist or extension reads as null, not as an empty string.
        assertNull(p.readTrackArtist(0));
        assertNull(p.readTrackExtension(0));
        assertEquals("with a guest", p.readTrackExtension(2));

        Track[] t = p.extractTracks(false);
        assertEquals("Duet", t[2].getTitle());
        // Track index 2 is track number 3, since numbers count from 1.
        assertEquals(3, t[2].getTrackNo());
        assertEquals(DISC1.getTrackLength(2), t[2].getLength());
        // With true, the track artist is kept in the title, joined with " / ".
        assertEquals("Guest Star / Duet", p.extractTracks(true)[2].getTitle());

        // The two DTITLE lines are joined before splitting off the artist, and in EXTD backslash-n
        // becomes a newline and a doubled backslash a single one.
        CDDBXmcdParser q = new CDDBXmcdParser("DTITLE=A / very long\nDTITLE= title\nEXTD=one\\ntwo\\\\\n");
        assertEquals("very long title", q.readCDTitle());
        assertEquals("one\ntwo\\", q.readExtension());
        // A missing DYEAR reads as 0, while a missing length or a malformed year throws.
        assertEquals(0, q.readYear());
        assertThrows(XmcdFormatException.class, () -> q.readLength());
        assertThrows(XmcdFormatException.class, () -> new CDDBXmcdParser("DYEAR=19x9").readYear());
        // A line that is neither a comment nor a field fails in the constructor already.
        assertThrows(ParseException.class, () -> new CDDBXmcdParser("# xmcd\nno field here\n"));
    }

    @Test
    void argumentsAreSplitAtDelimitersOutsideQuotes() throws Exception {
        // Quoted parts lose their quotes and may hold the delimiter, an empty quoted part stays an
        // empty string, and the unquoted true is kept as it is.
        assertArrayEquals(new String[] { "pop3.x", "a, b", "", "true" },
                ArgumentParser.getAll("\"pop3.x\", \"a, b\", \"\", true", ", "));
        // An unclosed quote is a ParseException.
        assertThrows(ParseException.class, () -> ArgumentParser.getAll("\"open, x", ", "));
        // nextArgument skips the double space, and remainder returns the rest with its quotes
        // kept.
        ArgumentParser p = new ArgumentParser("rock  3003a804 Band / \"Album\"");
        assertEquals("rock", p.nextArgument());
        assertEquals("3003a804", p.nextArgument());
        assertEquals("Band / \"Album\"", p.remainder());
    }
}
