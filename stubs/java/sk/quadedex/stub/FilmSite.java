package sk.quadedex.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the film web site that reader.IMDBReader reads (it can't be had here).
 * A small HTTP server on the loopback address, reached through the catalog's own proxy setting
 * (Properties: use proxy, server 127.0.0.1, this port): the catalog sends it the whole site URL.
 * It answers two requests from a folder of film data, one file per film, named by its title id
 * ("tt" and digits, e.g. tt0000001.properties, UTF-8, keys title, year, directors, writers,
 * genre, tagline, plot, rating, runtime, country, awards, cast = "actor ... role" rows split by ';'):
 * <ul>
 * <li>/find?q=NAME;s=all - a search page linking /title/ID/ for every film whose title holds NAME
 * (exact title matches are listed once more under "Popular Titles", as the site did);</li>
 * <li>/title/ID/ - the film's page in the shape IMDBReader parses.</li>
 * </ul>
 * Anything else, or an id with no file, is answered 404.
 * Start: java sk.quadedex.stub.FilmSite PORT FOLDER
 */
public class FilmSite {

    public static void main(String[] args) throws IOException {
        FilmSite site = new FilmSite(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Film site stand-in on 127.0.0.1:" + site.getPort() + " serving " + args[1]);
    }

    public FilmSite(int port, File folder) throws IOException {
        _folder = folder;
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/", this::handle);
        _server.start();
    }

    public int getPort() {
        return _server.getAddress().getPort();
    }

    public void stop() {
        _server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String page = null;
        if ("/find".equals(path) && query != null && query.startsWith("q=")) {
            String name = query.substring(2).split(";")[0];
            page = findPage(URLDecoder.decode(name, StandardCharsets.UTF_8));
        } else if (path.matches("/title/tt\\d+/?")) {
            Properties film = readFilm(path.split("/")[2]);
            if (film != null) {
                page = titlePage(film);
            }
        }
        byte[] body = (page != null ? page : "<html><body>Not found</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(page != null ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Properties readFilm(String id) throws IOException {
        File file = new File(_folder, id + ".properties");
        if (!file.isFile()) {
            return null;
        }
        Properties film = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            film.load(in);
        }
        film.setProperty("id", id);
        return film;
    }

    private List<Properties> films() throws IOException {
        List<Properties> films = new ArrayList<Properties>();
        File[] files = _folder.listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (name.matches("tt\\d+\\.properties")) {
                    films.add(readFilm(name.substring(0, name.length() - ".properties".length())));
                }
            }
        }
        return films;
    }

    private String findPage(String name) throws IOException {
        StringBuilder exact = new StringBuilder();
        StringBuilder partial = new StringBuilder();
        String key = name.trim().toLowerCase();
        for (Properties film : films()) {
            String title = film.getProperty("title", "");
            if (key.length() == 0 || !title.toLowerCase().contains(key)) {
                continue;
            }
            String row = "<tr><td><a href=\"/title/" + film.getProperty("id") + "/\">" + html(title) + "</a> ("
                    + html(film.getProperty("year", "")) + ")</td></tr>\n";
            if (title.equalsIgnoreCase(name.trim())) {
                exact.append(row);
            }
            partial.append(row);
        }
        StringBuilder page = new StringBuilder("<html><head><title>IMDb Search</title></head><body>\n");
        if (exact.length() > 0) {
            page.append("<p><b>Popular Titles</b></p><table>\n").append(exact).append("</table>\n");
        }
        if (partial.length() > 0) {
            page.append("<p><b>Titles (Partial Matches)</b></p><table>\n").append(partial).append("</table>\n");
        } else {
            page.append("<p>No matches.</p>\n");
        }
        return page.append("</body></html>\n").toString();
    }

    private String titlePage(Properties film) {
        StringBuilder page = new StringBuilder("<html><head><title>").append(html(film.getProperty("title", "")))
                .append("</title></head><body>\n<h1>").append(html(film.getProperty("title", "")))
                .append(" (").append(html(film.getProperty("year", ""))).append(")</h1>\n");
        section(page, film, "directors", "Directors:", "");
        section(page, film, "writers", "Writers:", "");
        section(page, film, "genre", "Genre:", "");
        section(page, film, "tagline", "Tagline:", "");
        section(page, film, "runtime", "Runtime:", "");
        section(page, film, "country", "Country:", "");
        section(page, film, "plot", "Plot Outline:", " <a href=\"/title/" + film.getProperty("id") + "/plotsummary\">(more)</a>");
        section(page, film, "awards", "Awards:", " <a href=\"/title/" + film.getProperty("id") + "/awards\">(more)</a>");
        section(page, film, "rating", "User Rating:", "");
        page.append("<table class=\"cast\">\n<tr><td colspan=\"3\"><small>(Cast overview, first billed only)</small></td></tr>\n");
        for (String row : film.getProperty("cast", "").split(";")) {
            if (row.trim().length() > 0) {
                String[] parts = row.split("\\.\\.\\.", 2);
                page.append("<tr><td>").append(html(parts[0].trim())).append("</td><td> ... </td><td>")
                        .append(parts.length > 1 ? html(parts[1].trim()) : "").append("</td></tr>\n");
            }
        }
        return page.append("</table>\n</body></html>\n").toString();
    }

    private static void section(StringBuilder page, Properties film, String key, String label, String more) {
        if (film.getProperty(key) != null) {
            page.append("<div class=\"info\"><h5>").append(label).append("</h5> ").append(html(film.getProperty(key)))
                    .append(more).append("</div>\n");
        }
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private final File _folder;
    private final HttpServer _server;
}
