/*
 * Runs FreeDB and FileCDDB against a local CDDB server started over the example records directory.
 * One server and one FreeDB client are shared by the tests through static fields, set up in
 * @BeforeAll and stopped in @AfterAll. The single-match test starts its own server on a temp
 * directory holding one copied record. FileCDDB is filled from the shared server and then
 * reopened, to check that its index files are read back.
 */
package com.lanrerel.cddb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.cddb.CDDBServer;

/**
 * The FreeDB client and the local FileCDDB against the CDDB server stand-in on the example
 * records.
 */
class CDDBServerTest {

    static final CDID DISC1 = XmcdTest.DISC1;

    /**
     * No example record matches this three-track disc, so queries for it come back empty.
     */
    static final CDID DISC2 = new CDID(new int[] { 150, 22650, 41000 }, 820);

    static CDDBServer server;

    static FreeDB freedb;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the server pick a free port, which getPort then supplies for the client's
        // URL.
        server = new CDDBServer(0, new File("examples/cddb/server"));
        freedb = new FreeDB("http://localhost:" + server.getPort() + "/~cddb/cddb.cgi");
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @Test
    void freeDBQueriesAndReadsTheServer() throws Exception {
        assertArrayEquals(new String[] { "misc", "rock" }, freedb.getCategories());
        CDDBRecord[] r = freedb.queryCD(DISC1);
        assertEquals(2, r.length);
        assertEquals("rock", r[1].getCategory());
        assertEquals("The Sample Band / Made-up Songs", r[1].getTitle());
        assertTrue(r[1].isExactMatch());
        CDInfo info = freedb.readCDInfo(r[1]);
        assertEquals("Made-up Songs", new CDDBXmcdParser(info).readCDTitle());
        assertEquals(DISC1, info.getCDID());

        // An unknown disc gives an empty array rather than an exception, but reading a record for
        // it is a protocol error.
        assertEquals(0, freedb.queryCD(DISC2).length);
        assertThrows(CDDBProtocolException.class,
                () -> freedb.readCDInfo(new CDDBRecord("rock", DISC2.getDiscID(), "x")));
    }

    @Test
    void freeDBTakesASingleMatchAndRefusesErrorAnswers(@TempDir Path dir) throws Exception {
        File rock = new File(dir.toFile(), "rock");
        rock.mkdir();
        java.nio.file.Files.copy(new File("examples/cddb/server/rock/3003a804").toPath(),
                new File(rock, "3003a804").toPath());
        // With one record in one category, the server gives the single-match answer to a query.
        CDDBServer one = new CDDBServer(0, dir.toFile());
        try {
            FreeDB db = new FreeDB("http://localhost:" + one.getPort() + "/~cddb/cddb.cgi");
            CDDBRecord[] r = db.queryCD(DISC1);
            assertEquals(1, r.length);
            assertEquals("The Sample Band / Made-up Songs", r[0].getTitle());
            assertTrue(r[0].isExactMatch());
            // An unknown command draws an error answer, which command turns into a
            // CDDBProtocolException.
            assertThrows(CDDBProtocolException.class, () -> db.command("cddb nonsense"));
        } finally {
            one.stop();
        }
    }

    @Test
    void fileCDDBImportsFromTheServerAndReadsBack(@TempDir Path dir) throws Exception {
        FileCDDB db = new FileCDDB(dir.toString());
        assertEquals(0, db.queryCD(DISC1).length);
        // importCDInfoFromServer returns how many records it copied: two for DISC1, none for
        // DISC2.
        assertEquals(2, db.importCDInfoFromServer(DISC1, freedb));
        assertEquals(0, db.importCDInfoFromServer(DISC2, freedb));

        // a new instance reads the index files back
        FileCDDB again = new FileCDDB(dir.toString());
        assertTrue(again.isInDatabase(DISC1));
        CDDBRecord[] r = again.queryCD(DISC1);
        assertEquals(2, r.length);
        assertEquals("misc", r[0].getCategory());
        assertEquals("Sample Band / Made Up Songs", r[0].getTitle());
        // The imported text must equal what the server returns for the same record.
        assertEquals(freedb.readCDInfo(r[0]).getXmcdContent(), again.readCDInfo(r[0]).getXmcdContent());
        assertTrue(!again.isInDatabase(DISC2));
    }
}
