/*
 * Exercises SimpleCDCollection, which keeps discs and their xmcd texts in a directory, together
 * with the Swing views and the SQL export built on it. Most tests use two discs: DISC1 with the
 * example rock record's text and DISC2 with a template whose title is filled in. Swing components
 * are built and driven inside SwingUtilities.invokeAndWait so they run on the event dispatch
 * thread, and each window is disposed in a finally block. Two tests set system properties before
 * the code under test runs.
 */
package com.lanrerel.cddb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrerel.util.JDBC;

import java.awt.Frame;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The collection store, the editor, the browser, the SQL export and the composition view.
 */
class CollectionTest {

    static final CDID DISC1 = XmcdTest.DISC1;

    static final CDID DISC2 = CDDBServerTest.DISC2;

    /**
     * Reads the example record as UTF-8 on every call, so stored text can be compared with a fresh
     * copy.
     */
    static String xmcd1() throws Exception {
        return new String(Files.readAllBytes(new File("examples/cddb/server/rock/3003a804").toPath()),
                StandardCharsets.UTF_8);
    }

    static String xmcd2() {
        // The template leaves DTITLE empty; filling it gives a text that passes the title check.
        return CDDBXmcdParser.createXmcdTemplate(DISC2).replace("DTITLE=", "DTITLE=Other / Disc");
    }

    @Test
    void collectionStoresChecksAndDeletesInfo(@TempDir Path dir) throws Exception {
        SimpleCDCollection col = new SimpleCDCollection(dir.toFile());
        // Adding a disc to an empty collection returns true.
        assertTrue(col.addCD(DISC1));
        col.setCDInfo(DISC1, xmcd1());
        col.setCDInfo(DISC2, xmcd2());

        // A second instance over the same directory must see both discs, so setCDInfo has to write
        // through to disk.
        SimpleCDCollection again = new SimpleCDCollection(dir.toFile());
        assertEquals(2, again.getCDSet().size());
        assertEquals("The Sample Band / Made-up Songs", again.getCDInfo(DISC1).getCDDBRecord().getTitle());
        assertEquals(DISC1, again.getCDInfo(DISC1).getCDID());

        // text of another disc is refused and the stored info stays
        RuntimeException e = assertThrows(RuntimeException.class, () -> again.setCDInfo(DISC2, xmcd1()));
        assertTrue(e.getMessage().contains("doesn't match"));
        assertEquals(xmcd2(), again.getCDInfo(DISC2).getXmcdContent());

        // Setting null info keeps the disc in the collection but drops its text, and verifyAll
        // must still pass afterwards.
        again.setCDInfo(DISC2, (CDInfo) null);
        assertTrue(again.contains(DISC2));
        assertNull(again.getCDInfo(DISC2));
        again.verifyAll();
    }

    @Test
    void checkerOpensTheEditorWhichSavesTheText(@TempDir Path dir) throws Exception {
        // The checker's local CDDB directory is put inside the temp directory before main runs.
        System.setProperty("cddb.local.dir", dir.resolve("cddb").toString());
        File colDir = dir.resolve("col").toFile();
        JCDChecker.main(new String[] { colDir.toString() });
        JCDCol[] ed = new JCDCol[1];
        // main opens an editor window, which is taken to be the visible JCDCol among all frames.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof JCDCol && f.isVisible())
                ed[0] = (JCDCol) f;
        }
        try {
            SimpleCDCollection col = (SimpleCDCollection) ed[0].cdcol;
            String text = xmcd1();
            // All editor steps run as one event-thread task: add the disc, refresh and select it,
            // set the text, save.
            SwingUtilities.invokeAndWait(() -> {
                col.addCD(DISC1);
                ed[0].updateCdcolList();
                ed[0].cdcolList.setSelectedValue(DISC1, false);
                ed[0].cdcolTextPane.setText(text);
                ed[0].saveChanges(DISC1);
            });
            // A fresh collection over the same directory shows that saveChanges wrote the text to
            // disk.
            assertEquals(xmcd1(), new SimpleCDCollection(colDir).getCDInfo(DISC1).getXmcdContent());
        } finally {
            SwingUtilities.invokeAndWait(() -> ed[0].dispose());
        }
    }

    @Test
    void browserListsCDsWithAndWithoutInfoByTitle(@TempDir Path dir) throws Exception {
        SimpleCDCollection col = new SimpleCDCollection(dir.toFile());
        col.setCDInfo(DISC1, xmcd1());
        col.addCD(DISC2);
        // This one-track disc gets a title beginning with a, while DISC2 stays without info.
        col.addCD(new CDID(new int[] { 150 }, 100));
        col.setCDInfo(new CDID(new int[] { 150 }, 100),
                CDDBXmcdParser.createXmcdTemplate(new CDID(new int[] { 150 }, 100))
                        .replace("DTITLE=", "DTITLE=a first / title"));
        JCDColBrowser[] b = new JCDColBrowser[1];
        SwingUtilities.invokeAndWait(() -> b[0] = new JCDColBrowser(col));
        try {
            // Three discs are listed: the disc without info comes first, then the titles in order.
            assertEquals(3, b[0].cdcolList.getModel().getSize());
            assertEquals("(no info)", b[0].cdcolList.getModel().getElementAt(0).toString());
            assertEquals("a first / title", b[0].cdcolList.getModel().getElementAt(1).toString());
            // Selecting a row and then clearing the selection still leaves that disc's text in the
            // pane.
            SwingUtilities.invokeAndWait(() -> {
                b[0].cdcolList.setSelectedIndex(1);
                b[0].cdcolList.clearSelection();
            });
            assertTrue(b[0].cdcolTextPane.getText().contains("DTITLE=a first / title"));
        } finally {
            SwingUtilities.invokeAndWait(() -> b[0].dispose());
        }
    }

    @Test
    void collectionIsExportedToSQLAndQueriedBack(@TempDir Path dir) throws Exception {
        // INIT=RUNSCRIPT runs the classpath schema script when the in-memory H2 database is
        // opened.
        System.setProperty("odbc.CDDB", "jdbc:h2:mem:cddbtest;INIT=RUNSCRIPT FROM 'classpath:com/lanrerel/cddb/cddb.sql'");
        SimpleCDCollection col = new SimpleCDCollection(dir.toFile());
        col.setCDInfo(DISC1, xmcd1());
        col.setCDInfo(DISC2, xmcd2());
        try (Connection con = JDBC.getODBCConnection("CDDB")) {
            SQLCDDB db = new SQLCDDB(con);
            // Both discs are exported; a disc that is not in the collection finds no record.
            assertEquals(2, db.importCDCollection(col));
            CDDBRecord[] r = db.queryCD(DISC1);
            assertEquals(1, r.length);
            assertEquals("Made-up Songs", r[0].getTitle());
            assertEquals(0, db.queryCD(new CDID(new int[] { 150 }, 100)).length);
            // Track rows are read directly: the row with trackNo 2 of DISC1 carries the guest
            // artist and the length CDID computes for track 2.
            PreparedStatement ps = con.prepareStatement(
                    "SELECT artist, length FROM Track WHERE discID=? AND trackNo=?");
            ps.setString(1, DISC1.getDiscID());
            ps.setInt(2, 2);
            ResultSet rs = ps.executeQuery();
            rs.next();
            assertEquals("Guest Star", rs.getString(1));
            assertEquals(DISC1.getTrackLength(2), rs.getInt(2));
        }
    }

    @Test
    void contributionFormGivesBackTheContributionShown() throws Exception {
        Contribution c = new Contribution(new Resource("Guest Star"), Role.PERFORMER, 3, "on track 2");
        Contribution[] back = new Contribution[1];
        SwingUtilities.invokeAndWait(() -> {
            // The form shows c and then builds a new Contribution from its fields; resource,
            // importance and comment must come back unchanged.
            JContribution form = new JContribution();
            form.setDefault(c);
            back[0] = form.extractContribution();
        });
        assertEquals(c.getResource(), back[0].getResource());
        assertEquals(3, back[0].getImportance());
        assertEquals("on track 2", back[0].getComment());
    }

    @Test
    void compositionViewAddsAnUnknownGenreInOrder() throws Exception {
        // The genre is changed to Pop so that the view has to add a genre to its list.
        Composition c = new CDDBXmcdParser(xmcd1().replace("DGENRE=Rock", "DGENRE=Pop"))
                .extractComposition(true);
        JComposition[] jc = new JComposition[1];
        SwingUtilities.invokeAndWait(() -> jc[0] = new JComposition(c));
        DefaultComboBoxModel m = (DefaultComboBoxModel) jc[0].genre.getModel();
        // The added genre is selected and sits between newage and reggae, in alphabetical order.
        assertEquals(new Genre("pop"), m.getSelectedItem());
        int i = m.getIndexOf(new Genre("pop"));
        assertEquals("newage", m.getElementAt(i - 1).toString());
        assertEquals("reggae", m.getElementAt(i + 1).toString());
        assertEquals(4, jc[0].trackTable.getRowCount());
        assertEquals(new Resource("The Sample Band"), c.getCompositionContributions().get(0).getResource());
        // The renderer for row 0, column 2 shows the track length as minutes and seconds: 239
        // seconds gives 3:59.
        assertEquals("3:59", ((javax.swing.JLabel) jc[0].trackTable.prepareRenderer(
                jc[0].trackTable.getCellRenderer(0, 2), 0, 2)).getText());
    }
}
