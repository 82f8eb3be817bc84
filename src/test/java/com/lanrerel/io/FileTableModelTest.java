/*
 * Checks that FileTableModel reads delimited text into a table, and that a table it saves reads
 * back the same. The reading test builds one file that mixes tab, semicolon and comma separators,
 * quoted fields and a blank line, then reads it with and without a header row. The saving test
 * writes a DefaultTableModel out with a pipe separator and reopens the file.
 */
package com.lanrerel.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTableModelTest {

    @TempDir
    Path dir;

    @Test
    void readsHeaderSeparatorsAndQuotes() throws Exception {
        MyFile f = new MyFile(dir.toFile(), "list.csv");
        f.writeText("name;email\tnote\r\n"
            + "\"Doe, Jane\",jane@example.org,\"says \"\"hi\"\"\"\r\n"
            + "\r\n"
            + "Bob;bob@example.org;\n"
            + "\"two\nlines\",x\n", false);
        // Every character in the separator string splits fields, so tab, semicolon and comma all
        // act as separators; the blank line yields no row, which leaves three data rows.
        FileTableModel m = new FileTableModel(f, true, "\t;,", true);
        assertEquals(3, m.getColumnCount());
        assertEquals("email", m.getColumnName(1));
        assertEquals(3, m.getRowCount());
        assertEquals("Doe, Jane", m.getValueAt(0, 0));
        assertEquals("says \"hi\"", m.getValueAt(0, 2));
        assertEquals("", m.getValueAt(1, 2));
        assertEquals("two\nlines", m.getValueAt(2, 0));
        // The last record has only two fields, so its third cell reads as an empty string rather
        // than being absent.
        assertEquals("", m.getValueAt(2, 2));

        FileTableModel noHeader = new FileTableModel(f, false, "\t;,", false);
        // Without a header row, columns get letter names and the header line becomes the first
        // data row.
        assertEquals("A", noHeader.getColumnName(0));
        assertEquals("name", noHeader.getValueAt(0, 0));
    }

    @Test
    void savedTableReadsBack() throws Exception {
        DefaultTableModel source = new DefaultTableModel(
            new Object[][] {{"a|b", 1}, {"q\"uote", null}}, new Object[] {"text", "number"});
        File out = new File(dir.toFile(), "export.csv");
        new FileTableModel(source).saveToFile(out, "|", true);
        FileTableModel back = new FileTableModel(out, true, "|", true);
        assertEquals("number", back.getColumnName(1));
        assertEquals(2, back.getRowCount());
        assertEquals("a|b", back.getValueAt(0, 0));
        // Cells come back as strings, and a null cell comes back as an empty string.
        assertEquals("1", back.getValueAt(0, 1));
        assertEquals("q\"uote", back.getValueAt(1, 0));
        assertEquals("", back.getValueAt(1, 1));
    }

}
