/*
 * Tests the catalog model against real files in a JUnit temporary folder. CTItem scans a folder
 * into records, and CTCatalog keeps items, searches them, saves and reopens them, and exports rows
 * into an Excel sheet. The export goes through CTExportTM and TableSorter, and the sheet is read
 * back with jxl. Each test makes its own files with file(...) and finds records by name with
 * record(...). catalog() builds a shared two-item fixture: in its ALPHA item one record is hidden
 * and one has a description, and the search, save and export tests all count on those two records.
 */
package sk.quadedex.catalog.object;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jxl.Sheet;
import jxl.Workbook;
import sk.quadedex.catalog.table.CTExportTM;
import sk.quadedex.catalog.table.CTRecordTO;
import sk.quadedex.common.table.TableSorter;

class CTCatalogTest {

    /**
     * The field is not static, so JUnit gives each test method its own empty folder, and files
     * from one test never show up in another test's scan.
     */
    @TempDir
    Path tmp;

    /**
     * Writes size zero bytes, so the record later made for this file has a length equal to size.
     */
    private File file(String name, int size) throws IOException {
        File f = tmp.resolve(name).toFile();
        // Paths such as disc/music/song.mp3 name folders that don't exist yet, and
        // FileOutputStream fails without them.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /**
     * Linear search on the exact file name, returning null when nothing matches; tests use that
     * null to prove a record is absent. Folder records have a null filename, and calling equals on
     * the argument keeps them from throwing.
     */
    private CTRecordTO record(CTItem item, String filename) {
        for (CTRecordTO r : item.getRecords()) {
            if (filename.equals(r.getFilename())) {
                return r;
            }
        }
        return null;
    }

    /** Read Item: a folder becomes an item with one record per file and folder, groups guessed, ticked folders left out. */
    @Test
    void scanningRecordsFilesGuessesGroupsAndLeavesOutTickedFolders() throws IOException {
        // Six files lie in the item folder and three sub-folders. extras is passed as ticked, so
        // bonus.mpg must be missing while extras itself still gets a folder row.
        file("disc/Film One.mpg", 10);
        file("disc/Film One.sub", 3);
        file("disc/music/song.mp3", 7);
        file("disc/tools/setup.exe", 5);
        file("disc/extras/bonus.mpg", 4);
        file("disc/other.avi", 2);
        File disc = tmp.resolve("disc").toFile();
        File extras = tmp.resolve("disc/extras").toFile();

        CTItem item = new CTItem(disc, Arrays.asList(extras), "DISC1");

        assertEquals("DISC1", item.getLabel());
        assertNull(item.getDescription());
        // The groups follow the extensions: mpg, sub, mp3 and exe each get one, while other.avi
        // keeps a null group.
        assertEquals(CTGroup.VIDEO, record(item, "Film One.mpg").getGroup());
        assertEquals(CTGroup.SUBTITLES, record(item, "Film One.sub").getGroup());
        assertEquals(CTGroup.AUDIO, record(item, "song.mp3").getGroup());
        assertEquals(CTGroup.PROGRAM, record(item, "setup.exe").getGroup());
        assertNull(record(item, "other.avi").getGroup());
        // The path is relative to the item folder and starts with the platform separator, so
        // song.mp3 under disc/music gives "/music" on Unix.
        assertEquals(File.separator + "music", record(item, "song.mp3").getPath());
        // The length is the byte count written by file(...): 10.
        assertEquals(10L, record(item, "Film One.mpg").getLength().longValue());
        assertNull(record(item, "bonus.mpg"), "contents of a ticked folder are left out");
        // Folder records are the ones with a null filename: disc, music, tools and extras give 4.
        long folderRows = item.getRecords().stream().filter(r -> r.getFilename() == null).count();
        assertEquals(4, folderRows, "the item folder itself and its three sub-folders, the ticked one too");
    }

    @Test
    void audioCdTracksMarkTheItemAsAudioCd() throws IOException {
        // One .cda track in the folder is enough to give the item the description "Audio CD".
        file("cd/Track01.cda", 44);
        CTItem item = new CTItem(tmp.resolve("cd").toFile(), new ArrayList<File>(), "CD");
        assertEquals("Audio CD", item.getDescription());
        assertEquals(CTGroup.AUDIO, record(item, "Track01.cda").getGroup());
    }

    /**
     * ZETA is added before ALPHA, so ALPHA at index 0 shows the catalog sorts on insert. Each
     * later call to get(0) relies on that order.
     */
    private CTCatalog catalog() throws IOException {
        file("a/Quiet Lake.mpg", 1);
        file("a/hidden lake.mpg", 1);
        file("b/Lake Song.mp3", 1);
        file("b/notes.doc", 1);
        CTCatalog catalog = new CTCatalog();
        catalog.addItem(new CTItem(tmp.resolve("b").toFile(), new ArrayList<File>(), "ZETA"));
        catalog.addItem(new CTItem(tmp.resolve("a").toFile(), new ArrayList<File>(), "ALPHA"));
        CTItem alpha = catalog.getItems().get(0);
        record(alpha, "hidden lake.mpg").setShowRecord(false);
        record(alpha, "Quiet Lake.mpg").setDescription("Night on the water");
        return catalog;
    }

    @Test
    void itemsAreKeptSortedByLabel() throws IOException {
        CTCatalog catalog = catalog();
        // An item made from a label and a null description still sorts between the two others.
        catalog.addItem(new CTItem("MIDDLE", null));
        List<String> labels = new ArrayList<String>();
        for (CTItem item : catalog.getItems()) {
            labels.add(item.getLabel());
        }
        assertEquals(Arrays.asList("ALPHA", "MIDDLE", "ZETA"), labels);
    }

    @Test
    void textSearchHonoursCaseVisibilityAndFields() throws IOException {
        CTCatalog catalog = catalog();
        // The asserts show what the flags do. The first skips hidden records, the third makes the
        // match ignore case, the fifth searches file names and the sixth searches descriptions.
        // "LAKE" with case ignored hits Quiet Lake.mpg, hidden lake.mpg and Lake Song.mp3, giving
        // 3; skipping hidden records drops hidden lake.mpg, giving 2.
        assertEquals(3, catalog.searchText(false, "LAKE", true, false, true, false).size());
        assertEquals(2, catalog.searchText(true, "LAKE", true, false, true, false).size(), "hidden record skipped");
        assertEquals(0, catalog.searchText(false, "LAKE", false, false, true, false).size(), "case counts when asked");
        assertEquals(1, catalog.searchText(false, "water", true, false, false, true).size(), "description only");
        // With the sixth flag off, descriptions aren't searched, and "water" appears only in Quiet
        // Lake's description, so nothing is found.
        assertEquals(0, catalog.searchText(false, "water", true, true, true, false).size());
    }

    @Test
    void groupSearchFindsOnlyThatGroup() throws IOException {
        CTCatalog catalog = catalog();
        // Both .mpg files in ALPHA are VIDEO, and passing true drops the hidden one, leaving 1.
        // Lake Song.mp3 is the catalog's only AUDIO record.
        List<CTRecordTO> found = catalog.searchGroup(false, CTGroup.VIDEO);
        assertEquals(2, found.size());
        assertEquals(1, catalog.searchGroup(true, CTGroup.VIDEO).size());
        assertEquals("Lake Song.mp3", catalog.searchGroup(false, CTGroup.AUDIO).get(0).getFilename());
    }

    @Test
    void savedCatalogReopensWithItsEdits() throws Exception {
        CTCatalog catalog = catalog();
        CTItem alpha = catalog.getItems().get(0);
        // The item state, a record's group, its description and its show flag are each changed
        // before saving, and each one is checked after reopening.
        alpha.setState(CTItemState.LEND);
        record(alpha, "Quiet Lake.mpg").setGroup(CTGroup.MOVIE_DRAMA);
        File saved = tmp.resolve("my.catalog").toFile();
        // saveCatalog takes no file, so the target has to be set with setFile first.
        catalog.setFile(saved);
        catalog.saveCatalog();

        // The file constructor loads the saved catalog. ALPHA is still first because items are
        // kept sorted by label.
        CTCatalog reopened = new CTCatalog(saved);
        assertEquals(2, reopened.getItems().size());
        CTItem again = reopened.getItems().get(0);
        assertEquals("ALPHA", again.getLabel());
        assertEquals(CTItemState.LEND, again.getState());
        CTRecordTO lake = record(again, "Quiet Lake.mpg");
        assertEquals(CTGroup.MOVIE_DRAMA, lake.getGroup());
        assertEquals("Night on the water", lake.getDescription());
        assertFalse(record(again, "hidden lake.mpg").getShowRecord());
    }

    /** Export: the rows in the on-screen sort order, optional columns, 24-hour dates, the description as a comment. */
    @Test
    void exportWritesSortedRowsWithColumnsAndComments() throws Exception {
        CTCatalog catalog = catalog();
        CTRecordTO lake = record(catalog.getItems().get(0), "Quiet Lake.mpg");
        Calendar afternoon = Calendar.getInstance();
        // Milliseconds are cleared next so the stored time is exactly 15:30:00.
        afternoon.set(2020, Calendar.MARCH, 4, 15, 30, 0);
        afternoon.set(Calendar.MILLISECOND, 0);
        lake.setCreationDate(afternoon.getTime());
        // This HTML table is expected to reach the sheet as a cell comment with its tags stripped,
        // as "Plot: Calm".
        lake.setDescription("<html><body><table><tr><td>Plot:</td><td>Calm</td></tr></table></body></html>");

        CTExportTM model = new CTExportTM();
        // The sorter wraps the model, and its getIndexes() maps view rows to model rows.
        // exportToExcel gets both so the rows come out in sorted order, not model order.
        TableSorter sorter = new TableSorter(model);
        model.fillTable(catalog, CTExportTM.ShowMode.MODE_VISIBLE);
        sorter.sortByColumn(CTExportTM.COL_NAME);
        File xls = tmp.resolve("out.xls").toFile();
        // With all three flags true the sheet has five columns, and with all false it has three.
        // Below, the group text and the comment are checked in the third column, the length in the
        // fourth and the date in the fifth.
        CTCatalog.exportToExcel(xls, model.getRows(), sorter.getIndexes(), true, true, true);

        Workbook workbook = Workbook.getWorkbook(xls);
        Sheet sheet = workbook.getSheet("Catalog");
        assertEquals(5, sheet.getColumns());
        assertEquals("Item", sheet.getCell(0, 0).getContents());
        assertEquals("Date", sheet.getCell(4, 0).getContents());
        List<String> names = new ArrayList<String>();
        for (int row = 1; row < sheet.getRows(); row++) {
            names.add(sheet.getCell(1, row).getContents());
        }
        // Row 0 is the header, so a name's list index plus 1 is its sheet row. indexOf gives -1
        // when the name is absent, making lakeRow 0, which the next assert rejects.
        int lakeRow = names.indexOf("Quiet Lake") + 1;
        assertTrue(lakeRow > 0, "names are trimmed of their extension: " + names);
        List<String> sorted = new ArrayList<String>(names);
        // The rows must equal a case-insensitive sort of the names, which is the order this test
        // expects from sorting on COL_NAME.
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, names, "rows follow the sorter");
        // The date is day.month.year on a 24-hour clock, so 15:30 stays 15:30 and doesn't become
        // 3:30 PM.
        assertEquals("04.03.2020 15:30:00", sheet.getCell(4, lakeRow).getContents());
        assertEquals("Video", sheet.getCell(2, lakeRow).getContents());
        assertEquals("1", sheet.getCell(3, lakeRow).getContents());
        assertTrue(sheet.getCell(2, lakeRow).getCellFeatures().getComment().contains("Plot: Calm"));
        workbook.close();

        // Writing the same file again replaces it, and the sheet read back has only the three
        // fixed columns.
        CTCatalog.exportToExcel(xls, model.getRows(), sorter.getIndexes(), false, false, false);
        workbook = Workbook.getWorkbook(xls);
        assertEquals(3, workbook.getSheet(0).getColumns());
        workbook.close();
    }

    @Test
    void failedExportIsReportedToTheCaller() throws IOException {
        CTCatalog catalog = catalog();
        // The missing/dir folders are never created, so writing must fail and the exception must
        // reach the caller.
        File nowhere = tmp.resolve("missing/dir/out.xls").toFile();
        assertThrows(Exception.class, () -> CTCatalog.exportToExcel(nowhere,
                catalog.getItems().get(0).getRecords(), null, false, false, false));
    }
}
