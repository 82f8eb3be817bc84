/*
 * Runs a CDDB look-up from end to end. An xmcd file for a made-up two-track disc is put in a jazz
 * category folder, and the CDDBServer stub serves it over HTTP. The FreeDB client finds that
 * server through the cddb.server system property. CDDBReader.processCDDBInfo then writes the read
 * data onto an audio CD item with two .cda track records built by hand.
 */
package sk.quadedex.catalog.reader;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanrerel.cddb.CDDBRecord;
import com.lanrerel.cddb.CDID;
import com.lanrerel.cddb.FreeDB;

import sk.quadedex.catalog.object.CTGroup;
import sk.quadedex.catalog.object.CTItem;
import sk.quadedex.catalog.object.CTRecord;
import sk.quadedex.catalog.table.CTRecordTO;
import stub.cddb.CDDBServer;

/** Read Item with "read CDDB": the disc's CDDB record names the item and its tracks. */
class CDDBReaderTest {

    @TempDir
    Path cddb;

    @Test
    void cddbRecordFillsTheAudioCdItem() throws Exception {
        // Track offsets of 150 and 22650 frames and a 470-second length. The disc ID computed from
        // them names the xmcd file, which is how the query finds it.
        CDID disc = new CDID(new int[] { 150, 22650 }, 470);
        Files.createDirectories(cddb.resolve("jazz"));
        Files.write(cddb.resolve("jazz/" + disc.getDiscID()), ("# xmcd\n#\n# Track frame offsets:\n#\t150\n#\t22650\n#\n"
                + "# Disc length: 470 seconds\n#\nDISCID=" + disc.getDiscID() + "\nDTITLE=Night Trio / Slow Streets\nDYEAR=1999\n"
                + "DGENRE=Jazz\nTTITLE0=First Light\nTTITLE1=Guest / Last Call\nEXTD=\nEXTT0=brushes\nEXTT1=\nPLAYORDER=\n")
                .getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server take a free port, which getPort reads back.
        CDDBServer server = new CDDBServer(0, cddb.toFile());
        // The old value is kept so the finally block can restore it or clear it, leaving other
        // tests' CDDB setting as it was.
        String before = System.getProperty("cddb.server");
        System.setProperty("cddb.server", "http://localhost:" + server.getPort() + "/~cddb/cddb.cgi");
        try {
            FreeDB db = new FreeDB();
            CDDBRecord[] records = db.queryCD(disc);
            assertEquals(1, records.length);

            CTItem item = new CTItem("CD", "Audio CD");
            for (int i = 1; i <= 2; i++) {
                CTRecord track = new CTRecord();
                track.setFilename("Track0" + i + ".cda");
                item.getRecords().add(new CTRecordTO(track));
            }
            new CDDBReader("false", "", "").processCDDBInfo(item, db.readCDInfo(records[0]));

            // DTITLE "Night Trio / Slow Streets" becomes the label with " - " in place of the
            // slash. A track title "Guest / Last Call" is split: the part after the slash becomes
            // the filename and the part before it the path.
            assertEquals("Night Trio - Slow Streets", item.getLabel());
            assertTrue(item.getDescription().startsWith("Audio CD"));
            assertTrue(item.getDescription().contains("Jazz"));
            CTRecordTO first = item.getRecords().get(0);
            CTRecordTO second = item.getRecords().get(1);
            assertEquals("First Light", first.getFilename());
            assertEquals("Last Call", second.getFilename());
            assertEquals("Guest", second.getPath());
            assertEquals(CTGroup.AUDIO, first.getGroup());
            // A track's length is the gap to the next offset in frames over 75 frames per second:
            // (22650 - 150) / 75 = 300 seconds.
            assertEquals((22650 - 150) / 75, first.getLength().longValue());
        } finally {
            // The server is stopped and the property restored even when an assert fails.
            server.stop();
            if (before == null) {
                System.clearProperty("cddb.server");
            } else {
                System.setProperty("cddb.server", before);
            }
        }
    }
}
