/*
 * Checks the catalog's resource bundles. Each .properties file below the CTMain package folder
 * must have a _sk twin with exactly the same keys. ResourceBundle lookups must give Slovak text
 * for the sk locale and English text for Locale.ENGLISH.
 */
package sk.quadedex.catalog;

import static org.junit.jupiter.api.Assertions.*;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import sk.quadedex.catalog.object.CTGroup;

/** The Slovak language: every catalog bundle has a Slovak twin with the same keys, read with its diacritics. */
class BundlesTest {

    private static Properties load(Path file) throws Exception {
        Properties p = new Properties();
        // Reads through a UTF-8 reader; Properties.load on a byte stream reads ISO-8859-1 and
        // would garble diacritics.
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            p.load(in);
        }
        return p;
    }

    @Test
    void everyBundleHasSlovakTextForTheSameKeys() throws Exception {
        // The package folder is found from where CTMain.properties loads, which needs the
        // resources as plain files rather than inside a jar.
        Path root = Paths.get(CTMain.class.getResource("CTMain.properties").toURI()).getParent();
        List<Path> english;
        try (Stream<Path> files = Files.walk(root)) {
            english = files.filter(f -> f.toString().endsWith(".properties") && !f.toString().endsWith("_sk.properties"))
                    .collect(Collectors.toList());
        }
        assertFalse(english.isEmpty());
        for (Path en : english) {
            // For "CTMain.properties" the twin is "CTMain_sk.properties" in the same folder.
            Path sk = en.resolveSibling(en.getFileName().toString().replace(".properties", "_sk.properties"));
            assertTrue(Files.exists(sk), sk.toString());
            // Both files must have exactly the same key set; a key missing or extra on either side
            // fails.
            assertEquals(load(en).keySet(), load(sk).keySet(), sk.toString());
        }

        Locale slovak = new Locale("sk");
        assertEquals("Uložiť", ResourceBundle.getBundle("sk/quadedex/catalog/CTMain", slovak).getString("mnuSave"));
        assertEquals("Film - pre deti", ResourceBundle.getBundle(CTGroup.class.getCanonicalName(), slovak)
                .getString("MOVIE_ĆHILDREN"));
        assertEquals("Save", ResourceBundle.getBundle("sk/quadedex/catalog/CTMain", Locale.ENGLISH).getString("mnuSave"));
    }
}
