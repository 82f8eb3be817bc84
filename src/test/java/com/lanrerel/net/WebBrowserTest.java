/*
 * Tests JWebBrowser and Spider against a JDK HttpServer on a free loopback port that serves three
 * small HTML pages and one Latin-1 text file. The browser is created and disposed on the Swing
 * event thread. A property listener on its editor records each page once it has loaded, and
 * waitForPage polls that record because HTML loads in the background. The tests cover typing an
 * address, following a link, back and forward history, a page that fails to load, and charset
 * handling in Spider.
 */
package com.lanrerel.net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class WebBrowserTest {

    HttpServer server;
    String base;
    JWebBrowser browser;
    /** the pages the browser has loaded in full, as its editor tells once a page is loaded */
    final List<String> loaded = new CopyOnWriteArrayList<String>();

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page("/index.html", "text/html", "<html><body>Start <a href=\"sub/next.html\">next</a></body></html>"
            .getBytes(StandardCharsets.UTF_8));
        page("/sub/next.html", "text/html", "<html><body>Next page</body></html>"
            .getBytes(StandardCharsets.UTF_8));
        page("/other.html", "text/html", "<html><body>Other page</body></html>"
            .getBytes(StandardCharsets.UTF_8));
        page("/latin.txt", "text/plain; charset=ISO-8859-1", "Grüße".getBytes(StandardCharsets.ISO_8859_1));
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        SwingUtilities.invokeAndWait(() -> browser = new JWebBrowser());
        browser.page.addPropertyChangeListener("page", ev -> loaded.add(ev.getNewValue().toString()));
    }

    void page(String path, String type, byte[] content) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type);
            // The exact length is given so the body is sent with a fixed Content-Length rather
            // than chunked.
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        });
    }

    @AfterEach
    void stopServer() throws Exception {
        SwingUtilities.invokeAndWait(() -> browser.dispose());
        server.stop(0);
    }

    String shown() throws Exception {
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> text[0] = browser.page.getText());
        return text[0];
    }

    void onEDT(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Waits until the page at the path is the one loaded last; an HTML page loads in the background. */
    void waitForPage(String path) throws Exception {
        // Only the last loaded page counts, so an earlier load of the same page cannot end the
        // wait.
        ChatTest.waitFor(() -> !loaded.isEmpty() && loaded.get(loaded.size() - 1).equals(base + path));
    }

    @Test
    void opensAPageFollowsItsLinkAndGoesBack() throws Exception {
        onEDT(() -> {
            // The address is typed without a scheme; the browser adds the http scheme, since the
            // address field later shows the full URL.
            browser.addressField.setText("localhost:" + server.getAddress().getPort() + "/index.html");
            browser.addressField.postActionEvent();
        });
        waitForPage("/index.html");
        assertTrue(shown().contains("Start"));
        onEDT(() -> {
            // the link as the page's link handler resolves it
            HTMLDocument doc = (HTMLDocument) browser.page.getDocument();
            // The href is relative, and resolving it against the document base gives the page in
            // the sub folder.
            String href = (String) doc.getIterator(HTML.Tag.A).getAttributes().getAttribute(HTML.Attribute.HREF);
            try {
                browser.page.fireHyperlinkUpdate(new HyperlinkEvent(browser.page,
                    HyperlinkEvent.EventType.ACTIVATED, new URL(doc.getBase(), href)));
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });
        waitForPage("/sub/next.html");
        assertTrue(shown().contains("Next page"));
        // Following a link also updates the address field.
        assertEquals(base + "/sub/next.html", browser.addressField.getText());
        onEDT(() -> browser.backButton.doClick());
        waitForPage("/index.html");
        assertTrue(shown().contains("Start"));
        assertEquals(base + "/index.html", browser.addressField.getText());
    }

    @Test
    void historyGoesBackAndForwardAndANewPageDropsTheForwardPages() throws Exception {
        onEDT(() -> {
            assertFalse(browser.backButton.isEnabled());
            browser.open(url("/index.html"));
            browser.open(url("/sub/next.html"));
            // Only the history index and the buttons are checked, so no page load is awaited.
            browser.go(browser.current - 1);
            assertTrue(browser.forwardButton.isEnabled());
            browser.go(browser.current + 1);
            assertFalse(browser.forwardButton.isEnabled());
            browser.go(0);
            // Opening a page while back at the first entry drops the forward entry, leaving two
            // entries.
            browser.open(url("/other.html"));
            assertEquals(2, browser.history.size());
            assertFalse(browser.forwardButton.isEnabled());
            browser.backButton.doClick();
            assertEquals(url("/index.html"), browser.history.get(browser.current));
            assertFalse(browser.backButton.isEnabled());
        });
    }

    @Test
    void aPageThatCannotBeLoadedShowsWhyAndStaysOutOfTheHistory() throws Exception {
        onEDT(() -> browser.open(url("/index.html")));
        waitForPage("/index.html");
        assertTrue(shown().contains("Start"));
        onEDT(() -> browser.open(url("/missing.html")));
        // The error text is already shown when open returns, with no background load to wait for.
        assertTrue(shown().startsWith("cannot open " + base + "/missing.html"));
        assertEquals(java.util.List.of(url("/index.html")), browser.history);
    }

    @Test
    void spiderReadsAPageInTheCharsetTheServerNames() throws Exception {
        // The server names ISO-8859-1, so the umlauts come back right only if Spider decodes with
        // that charset.
        assertEquals("Grüße", new Spider(url("/latin.txt")).getContentAsString());
    }

    URL url(String path) {
        try {
            return new URL(base + path);
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }
}
