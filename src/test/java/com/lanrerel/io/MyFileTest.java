/*
 * Exercises MyFile, a File with helpers for serialized objects, text, properties, stack traces and
 * folder trees. The object tests append several objects to one file and read them back through an
 * enumeration. They also check how unreadable trailing bytes are either logged to a Logger or
 * thrown. The other tests cover text encoding, copying a properties file, searching a tree and
 * removing one.
 */
package com.lanrerel.io;

import static org.junit.jupiter.api.Assertions.*;

import com.lanrerel.util.logging.LogEntry;
import com.lanrerel.util.logging.LogWriter;
import com.lanrerel.util.logging.Logger;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MyFileTest {

    @TempDir
    Path dir;

    @Test
    void appendedObjectsReadBackInOrder() throws Exception {
        MyFile f = new MyFile(dir.toFile(), "objects.obj");
        // touch makes the file exist with no content, so the enumerator can open it; for a file
        // that does not exist the enumerator throws, as the third test shows.
        f.touch();
        assertFalse(f.objectEnumerator().hasMoreElements(), "an empty file holds no objects");
        f.writeObject("first", true);
        f.writeObject(Integer.valueOf(2), true);
        f.writeObject("third", true);
        assertEquals(List.of("first", 2, "third"), Collections.list(f.objectEnumerator()));
        // loadObject reads just the first of the appended objects.
        assertEquals("first", f.loadObject());
        // With append false the file is rewritten, leaving only the new object.
        f.writeObject("new", false);
        assertEquals(List.of("new"), Collections.list(f.objectEnumerator()));
    }

    @Test
    void unwrapsSerializedRecordsOnlyWhenAsked() throws Exception {
        MyFile f = new MyFile(dir.resolve("records.obj").toString());
        f.writeObject("employee", true);
        // The second record is a byte array holding a serialized list; objectEnumerator(true)
        // deserializes such arrays, while false hands the raw bytes back.
        f.writeObject(Data.serialize(new ArrayList<>(List.of("a", "b"))), true);
        List<Object> unwrapped = Collections.list(f.objectEnumerator(true));
        assertEquals(List.of("employee", List.of("a", "b")), unwrapped);
        assertTrue(Collections.list(f.objectEnumerator(false)).get(1) instanceof byte[]);
    }

    @Test
    void readErrorsGoToTheLoggerOrOutAsRuntimeException() throws Exception {
        MyFile f = new MyFile(dir.resolve("broken.obj").toFile());
        f.writeObject("ok", false);
        byte[] bytes = Files.readAllBytes(f.toPath());
        // Three zero bytes after a valid object make the following read fail partway through.
        Files.write(f.toPath(), java.util.Arrays.copyOf(bytes, bytes.length + 3));
        final List<LogEntry> logged = new ArrayList<>();
        Logger log = new Logger(new LogWriter() {
            public boolean accept(LogEntry e) { return true; }
            public void write(LogEntry e) { logged.add(e); }
        });
        // Given a logger, the enumeration yields the good object, logs one entry that carries the
        // exception, and then ends.
        assertEquals(List.of("ok"), Collections.list(f.objectEnumerator(false, log)));
        assertEquals(1, logged.size());
        assertNotNull(logged.get(0).getThrown());

        Enumeration e = f.objectEnumerator(false);
        // Without a logger, the same failure surfaces from the enumeration as a RuntimeException
        // wrapping the IOException.
        RuntimeException ex = assertThrows(RuntimeException.class, () -> {
            while (e.hasMoreElements()) e.nextElement();
        });
        assertTrue(ex.getCause() instanceof java.io.IOException);
        assertThrows(java.io.FileNotFoundException.class,
            () -> new MyFile(dir.resolve("none.obj").toFile()).objectEnumerator());
    }

    @Test
    void textPropertiesCopyAndTree() throws Exception {
        MyFile f = new MyFile(dir.toFile(), "a.txt");
        f.writeText("Grüße\n", false);
        f.writeText("more", true);
        // The umlauts read back unchanged, so writing and reading use the same encoding, and the
        // second write was appended.
        assertEquals("Grüße\nmore", f.getContentAsString());
        f.clear();
        assertEquals(0, f.length());

        java.util.Properties p = new java.util.Properties();
        p.setProperty("key", "value");
        MyFile pf = new MyFile(dir.toFile(), "sub/props");
        pf.getParentFile().mkdirs();
        pf.storeProperties(p, "test");
        MyFile copy = new MyFile(dir.toFile(), "sub/deeper/copy.ini");
        copy.getParentFile().mkdirs();
        // The copy has another name and extension yet still loads as properties.
        pf.copyTo(copy);
        assertEquals("value", copy.loadProperties().getProperty("key"));

        // The search walks into subfolders: the only match lies two levels down.
        MyFile[] found = new MyFile(dir.toFile()).listFilesInTree(x -> x.getName().endsWith(".ini"));
        assertEquals(1, found.length);
        assertEquals(copy.getAbsoluteFile(), found[0].getAbsoluteFile());

        MyFile root = new MyFile(dir.toFile(), "sub");
        // removeTree(false) empties the folder but keeps it; removeTree(true) also removes the
        // folder itself.
        root.removeTree(false);
        assertTrue(root.exists());
        assertEquals(0, root.list().length);
        root.removeTree(true);
        assertFalse(root.exists());
    }

    @Test
    void stackTracesAreAppended() throws Exception {
        MyFile f = new MyFile(new File(dir.toFile(), "error.log"));
        f.writeStackTrace(new IllegalStateException("one"), true);
        f.writeStackTrace(new IllegalStateException("two"), true);
        String s = f.getContentAsString();
        assertTrue(s.contains("one") && s.contains("two") && s.contains("MyFileTest"));
    }

}
