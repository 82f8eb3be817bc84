/*
 * Tests JBackup, which copies a source folder tree into a backup folder. Constructed with true, it
 * starts a backup at once and logs a count. backup() returns how many files it copied, which is
 * only new files and files whose modification time changed. A missing source folder gives an
 * IOException before anything is created.
 */
package com.lanrerel.util.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JBackupTest {

    @TempDir
    Path dir;

    /**
     * Creates the parent folders first so nested names such as src/sub/b.txt can be written.
     */
    private File write(String name, String text) throws IOException {
        Path p = dir.resolve(name);
        Files.createDirectories(p.getParent());
        return Files.writeString(p, text).toFile();
    }

    @Test
    void startedWithBothFoldersBacksUpAtOnce() throws Exception {
        write("src/notes.txt", "first");
        File copy = dir.resolve("bak/notes.txt").toFile();
        JBackup backup = new JBackup(dir.resolve("src").toFile(), dir.resolve("bak").toFile(), true);
        // the copy exists before it is written; the log's last line says the backup is done
        Gui.waitFor(() -> backup.log.getText().contains("1 files copied"));
        assertEquals("first", Files.readString(copy.toPath()));
        assertEquals(JBackup.DISPOSE_ON_CLOSE, backup.getDefaultCloseOperation());
        backup.dispose();
    }

    @Test
    void secondBackupCopiesOnlyNewAndChangedFiles() throws Exception {
        write("src/a.txt", "alpha");
        File b = write("src/sub/b.txt", "beta");
        write("src/sub/c.txt", "gamma");
        JBackup backup = new JBackup(dir.resolve("src").toFile(), dir.resolve("bak").toFile(), false);
        // Three files in two folder levels are copied, and the sub folder is recreated under bak.
        assertEquals(3, backup.backup());
        assertEquals("beta", Files.readString(dir.resolve("bak/sub/b.txt")));
        // Straight after a full backup, nothing is new or changed.
        assertEquals(0, backup.backup());

        Files.writeString(b.toPath(), "beta, changed");
        // The modification time is moved 2 s ahead. A rewrite within the same second could leave
        // it unchanged on file systems with coarse timestamps, and the change would then go
        // unseen.
        b.setLastModified(b.lastModified() + 2000);
        write("src/new/d.txt", "delta");
        // One changed file plus one new file in a new folder makes 2.
        assertEquals(2, backup.backup());
        assertEquals("beta, changed", Files.readString(dir.resolve("bak/sub/b.txt")));
        assertEquals("delta", Files.readString(dir.resolve("bak/new/d.txt")));
        assertEquals(0, backup.backup());
        backup.dispose();
    }

    @Test
    void missingSourceFolderIsRefused() {
        JBackup backup = new JBackup(dir.resolve("none").toFile(), dir.resolve("bak").toFile(), false);
        assertThrows(IOException.class, backup::backup);
        // The backup folder is not created when the source is missing.
        assertFalse(dir.resolve("bak").toFile().exists());
        backup.dispose();
    }

}
