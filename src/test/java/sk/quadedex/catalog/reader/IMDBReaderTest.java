package sk.quadedex.catalog.reader;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.quadedex.stub.FilmSite;

/** The film look-up of Edit Record, against the film site stand-in reached as the proxy. */
class IMDBReaderTest {

    @TempDir
    static Path films;

    static FilmSite site;

    @BeforeAll
    static void startSite() throws IOException {
        // tt0000010 has every key, while tt0000011 has only a title and year. A search for
        // "harbour lights" therefore has two hits, and one of them is an exact title.
        Files.write(films.resolve("tt0000010.properties"), ("title=Harbour Lights\nyear=1999\ndirectors=Ida North\n"
                + "writers=Ida North\ngenre=Drama\ntagline=Come home.\nplot=A ferry captain retires after thirty years at sea"
                + " and moves into the old lighthouse on the cape.\nruntime=95 min\n"
                + "country=Iceland\nawards=1 win\nrating=7.0/10\ncast=Ola Ring ... Captain;Pia Lund ... Daughter\n")
                .getBytes(StandardCharsets.UTF_8));
        Files.write(films.resolve("tt0000011.properties"), "title=Harbour Lights Again\nyear=2005\n"
                .getBytes(StandardCharsets.UTF_8));
        // Port 0 takes a free port, which reader(...) passes on as the proxy port.
        site = new FilmSite(0, films.toFile());
    }

    @AfterAll
    static void stopSite() {
        site.stop();
        // The reader sets proxyHost, as the last test checks. Removing these properties keeps
        // later tests in the same JVM from going through a stopped proxy.
        System.getProperties().remove("proxyHost");
        System.getProperties().remove("proxyPort");
        System.getProperties().remove("proxySet");
    }

    /**
     * "true" switches the proxy on with the stub's host and port, which is how requests for
     * imdb.com reach the stub.
     */
    private IMDBReader reader(String contentType) {
        return new IMDBReader(contentType, "true", "127.0.0.1", "" + site.getPort());
    }

    /** Search: every title once, numbered in page order, even when the page links a title twice. */
    @Test
    void searchListsEachTitleOnce() {
        // The stub lists the exact title twice, under Popular Titles and under Partial Matches,
        // yet only two keys come back. Each key carries a three-digit number, so the TreeMap keeps
        // the page order.
        TreeMap<String, String> links = reader("text/html").getLinks("harbour lights");
        assertEquals(2, links.size(), links.toString());
        assertEquals("http://www.imdb.com/title/tt0000010/", links.get("001. Harbour Lights"));
        assertEquals("http://www.imdb.com/title/tt0000011/", links.get("002. Harbour Lights Again"));
        assertTrue(reader("text/html").getLinks("nothing like it").isEmpty());
    }

    /** Search with the site out of reach gives an empty list. */
    @Test
    void searchWithoutConnectionFindsNothing() throws IOException {
        int closed;
        // Binding a socket and closing it at once gives a loopback port that was just freed, so
        // connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        assertTrue(new IMDBReader("text/html", "true", "127.0.0.1", "" + closed).getLinks("harbour lights").isEmpty());
    }

    /** Read: a cast table that opens with the heading "Cast overview, first billed only:" in a row of its own. */
    @Test
    void castTableWithItsHeadingInARowIsRead(@TempDir Path dir) throws IOException {
        Path page = dir.resolve("title.html");
        // A hand-written page loaded straight from its file URI, not through the stub. The cast
        // heading sits in its own row spanning three columns.
        Files.write(page, ("<html><body><h1>Harbour Lights (1999)</h1><table>\n"
                + "<tr><td colspan=\"3\">Cast overview, first billed only:</td></tr>\n"
                + "<tr><td>Ola Ring</td><td> ... </td><td>Captain</td></tr>\n</table></body></html>\n")
                .getBytes(StandardCharsets.UTF_8));
        String text = IMDBReader.convertHTMLToString(reader("text/html").getInfo(page.toUri().toString()));
        // Collapsing white space makes the check independent of how the converter breaks lines.
        assertTrue(text.replaceAll("\\s+", " ").contains("Cast: Ola Ring ... Captain"), text);
    }

    /** Read: the title page becomes an HTML table of its sections, cast as rows. */
    @Test
    void titlePageIsReadIntoAnHtmlTable() {
        // The reader writes its own labels: the stub's "Directors:" comes out as "Directed by :"
        // and "User Rating:" as "User rating :".
        String info = reader("text/html").getInfo("http://www.imdb.com/title/tt0000010/");
        assertTrue(info.startsWith("<html><body><table>"));
        assertTrue(info.endsWith("</table></body></html>"));
        String text = IMDBReader.convertHTMLToString(info).replaceAll("\\s+", " ");
        for (String part : new String[] { "Title : Harbour Lights (1999)", "Directed by : Ida North",
                "Writing credits: Ida North", "Genre : Drama", "Runtime : 95 min", "Country : Iceland",
                "Plot Outline : A ferry captain retires after thirty years at sea and moves into the old lighthouse",
                "Awards : 1 win", "User rating : 7.0/10",
                "Ola Ring ... Captain", "Pia Lund ... Daughter" }) {
            assertTrue(text.contains(part), part + " in " + text);
        }
    }

    /** Read: only a "(more)" link is cut off a section, not a name that ends in "more". */
    @Test
    void sectionEndingInMoreIsKept() throws IOException {
        // "Whitmore" ends in "more", like the "(more)" links the stub adds to some sections, so
        // the name must survive whole.
        Files.write(films.resolve("tt0000012.properties"), "title=Night Ferry\nyear=2001\ndirectors=Ola Whitmore\nwriters=Ola Whitmore\n"
                .getBytes(StandardCharsets.UTF_8));
        String text = IMDBReader.convertHTMLToString(reader("text/html").getInfo("http://www.imdb.com/title/tt0000012/"));
        assertTrue(text.replaceAll("\\s+", " ").contains("Directed by : Ola Whitmore"), text);
    }

    @Test
    void plainTextReadingHasNoMarkup() {
        String info = reader("text/plain").getInfo("http://www.imdb.com/title/tt0000010/");
        assertFalse(info.contains("<"));
        assertTrue(info.contains("Harbour Lights"));
    }

    @Test
    void unknownTitleGivesNothing() {
        // tt0000099 has no file, so the stub answers 404 and getInfo returns an empty string.
        assertEquals("", reader("text/html").getInfo("http://www.imdb.com/title/tt0000099/"));
    }

    /** With "use proxy" off, the host typed in the settings is not used. */
    @Test
    void proxyHostIsUsedOnlyWhenSwitchedOn() {
        // With the flag "false" the typed host is not used, and proxyHost is set to an empty
        // string. The reader made next with "true" sets it to 127.0.0.1.
        new IMDBReader("text/html", "false", "127.0.0.1", "" + site.getPort());
        assertEquals("", System.getProperty("proxyHost"));
        reader("text/html");
        assertEquals("127.0.0.1", System.getProperty("proxyHost"));
    }
}
