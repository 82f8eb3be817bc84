/*
 * Tests JCompare's line diff. Lines found only in the first list are prefixed "<" and lines found
 * only in the second ">", each followed by its 1-based line number in its own list. The window
 * shows the result one entry per line, or a message when the lines are equal.
 */
package com.lanrerel.util.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JCompareTest {

    @Test
    void comparingTwoFilesShowsTheirDifferingLines(@TempDir Path dir) throws Exception {
        File first = Files.writeString(dir.resolve("1.txt"), "one\ntwo\nthree\n").toFile();
        File second = Files.writeString(dir.resolve("2.txt"), "one\n2\nthree\n").toFile();
        JCompare compare = new JCompare();
        assertEquals(Arrays.asList("< 2: two", "> 2: 2"), compare.compare(first, second));
        assertEquals("< 2: two\n> 2: 2\n", compare.result.getText());
        compare.compare(first, first);
        assertEquals("the files have the same lines", compare.result.getText());
        compare.dispose();
    }

    @Test
    void insertedAndRemovedLinesDoNotMisalignTheRest() {
        List<String> a = Arrays.asList("head", "gone", "x", "y", "z");
        List<String> b = Arrays.asList("head", "x", "y", "new", "z", "tail");
        assertEquals(Arrays.asList("< 2: gone", "> 4: new", "> 6: tail"), JCompare.compare(a, b));
        assertEquals(Arrays.asList("< 1: a", "< 2: b"),
            JCompare.compare(Arrays.asList("a", "b"), Arrays.<String>asList()));
    }

}
