package sk.quadedex.catalog;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's About and Print, Edit Record's Search, Search, and Add Item, run through CTMainProbe in a JVM and
 * folder of its own: Search fills its table in the event thread, an empty label is refused, items can be added, with
 * their state and the tree refilled in the event thread, up to the trial limit, then the trial message is shown.
 */
class CTMainTest {

    @TempDir
    Path dir;

    @Test
    void addItemWorksUpToTheTrialLimitThenShowsTheTrialMessage() throws Exception {
        // a settings file from an earlier start, with an e-mail but no valid key
        Files.write(dir.resolve("catalog.properties"), "email=user@mail.example\nlicenseKey=0123456789AB\n"
                .getBytes(StandardCharsets.ISO_8859_1));
        Process probe = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), CTMainProbe.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        assertTrue(probe.waitFor(60, TimeUnit.SECONDS), "probe finished");
        String out = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

        assertTrue(out.contains("title=Media Catalog\n"), out);
        assertTrue(out.contains("about=Media Catalog|Trial version 1.10|Registered e-mail: user@mail.example|"), out);
        assertTrue(out.contains("preview=Print Preview"), out);
        assertTrue(out.contains("b.avi shown=false group=MOVIE_DRAMA"), out);
        assertTrue(out.contains("c.avi shown=true group=null"), "a sibling folder is not below /film: " + out);
        assertTrue(out.contains("search=true"), out);
        assertTrue(out.contains("found in event thread=true") && !out.contains("found in event thread=false"), out);
        assertTrue(out.contains("empty label ok=false"), out);
        assertTrue(out.contains("label ok=true"), out);
        assertTrue(out.contains("items=30 changed=true"), out);
        assertTrue(out.contains("tree filled in event thread=true") && !out.contains("tree filled in event thread=false"), out);
        assertTrue(out.contains("state=LOST note=left on the train"), out);
        assertTrue(out.contains("message=Not allowed in trial version or maximum count of records for trial version"), out);
        assertFalse(out.contains("open=CTCreateItem"), "no Add Item dialog past the limit: " + out);
        assertTrue(new String(Files.readAllBytes(dir.resolve("error.log")), StandardCharsets.UTF_8)
                .contains("Not allowed in trial version"));
    }
}
