/*
 * Stand-in for a CDDB server (the freedb servers are gone): answers the CDDB-over-HTTP commands
 * "cddb query", "cddb read" and "cddb lscat" at /~cddb/cddb.cgi from a folder of xmcd files laid
 * out as <folder>/<category>/<discid>. A query matches the files named after the disc ID.
 * Start: java stub.cddb.CDDBServer <port> <folder>
 */
package stub.cddb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CDDBServer {

    static final String LIST_FOLLOWS = " (until terminating `.')";

    final File folder;

    final HttpServer server;

    /**
     * Listens on the loopback address; port 0 takes a free port.
     */
    public CDDBServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/~cddb/cddb.cgi", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        String cmd = null;
        String query = ex.getRequestURI().getRawQuery();
        // Only the cmd parameter is read. The hello and proto parameters that the CDDB HTTP
        // interface expects are ignored here, so the protocol level never changes the replies.
        for (String p : (query == null ? "" : query).split("&")) {
            if (p.startsWith("cmd="))
                cmd = URLDecoder.decode(p.substring(4), StandardCharsets.UTF_8).trim();
        }
        byte[] answer = answer(cmd == null ? new String[0] : cmd.split("\\s+"))
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    String answer(String[] cmd) throws IOException {
        if (cmd.length < 2 || !cmd[0].equalsIgnoreCase("cddb"))
            return "500 Unrecognized command.\n";
        String c = cmd[1].toLowerCase();
        if (c.equals("lscat")) {
            StringBuilder s = new StringBuilder("210 OK, category list follows" + LIST_FOLLOWS + "\n");
            for (File d : categories())
                s.append(d.getName()).append('\n');
            return s.append(".\n").toString();
        }
        // A query matches only a file named exactly after the disc ID. The track offsets and
        // length in the command are not compared, so this stub never gives the 211 inexact-match
        // reply that a real CDDB server can give.
        if (c.equals("query") && cmd.length > 4) {
            List<String> matches = new ArrayList<>();
            for (File d : categories()) {
                File f = new File(d, cmd[2].toLowerCase());
                if (f.isFile())
                    matches.add(d.getName() + " " + f.getName() + " " + title(f));
            }
            if (matches.isEmpty())
                return "202 No match for disc ID " + cmd[2] + ".\n";
            if (matches.size() == 1)
                return "200 " + matches.get(0) + "\n";
            return "210 Found exact matches, list follows" + LIST_FOLLOWS + "\n"
                    + String.join("\n", matches) + "\n.\n";
        }
        if (c.equals("read") && cmd.length > 3) {
            File f = new File(new File(folder, cmd[2]), cmd[3].toLowerCase());
            if (cmd[2].contains("/") || cmd[2].contains("..") || !f.isFile())
                return "401 " + cmd[2] + " " + cmd[3] + " No such CD entry in database.\n";
            StringBuilder s = new StringBuilder("210 " + cmd[2] + " " + cmd[3]
                    + " CD database entry follows" + LIST_FOLLOWS + "\n");
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
                s.append(line).append('\n');
            return s.append(".\n").toString();
        }
        return "500 Command syntax error.\n";
    }

    List<File> categories() {
        List<File> list = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory())
                    list.add(f);
            }
        }
        list.sort(null);
        return list;
    }

    static String title(File f) throws IOException {
        StringBuilder s = new StringBuilder();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("DTITLE="))
                s.append(line.substring(7));
        }
        return s.toString();
    }

    public static void main(String[] args) throws IOException {
        CDDBServer s = new CDDBServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("CDDB server at http://localhost:" + s.getPort() + "/~cddb/cddb.cgi, "
                + "folder " + args[1]);
    }
}
