package com.lanrerel.cddb;

import com.lanrerel.util.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Client of a CDDB server over HTTP (the freedb protocol, level 6). The server's cddb.cgi address
 * is the setting cddb.server (a system property of that name overrides it); the client introduces
 * itself with cddb.client and cddb.client.version.
 */
public class FreeDB implements CDDB {

    String server;

    String hello;

    public FreeDB() throws IOException {
        this(System.getProperty("cddb.server", Settings.getProperty("cddb.server")));
    }

    FreeDB(String server) throws IOException {
        if (server == null)
            throw new IOException("no CDDB server set (cddb.server)");
        new URL(server);
        this.server = server;
        this.hello = System.getProperty("user.name") + " " + InetAddress.getLocalHost().getHostName()
                + " " + Settings.getProperty("cddb.client") + " "
                + Settings.getProperty("cddb.client.version");
    }

    /**
     * Sends one command and returns the answer lines: the status line first, then the lines of a
     * list up to the terminating ".". A status other than 2xx throws CDDBProtocolException.
     */
    String[] command(String cmd) throws IOException, CDDBProtocolException {
        URL url = new URL(server + "?cmd=" + URLEncoder.encode(cmd, "UTF-8") + "&hello="
                + URLEncoder.encode(hello, "UTF-8") + "&proto=6");
        BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(),
                StandardCharsets.UTF_8));
        try {
            String status = in.readLine();
            if (status == null || !status.matches("2\\d\\d .*"))
                throw new CDDBProtocolException("CDDB server: " + status);
            ArrayList<String> lines = new ArrayList<String>();
            lines.add(status);
            // 21x answers are followed by a list ending with a "." line
            if (status.charAt(1) == '1') {
                for (String line = in.readLine(); !".".equals(line); line = in.readLine()) {
                    if (line == null)
                        throw new CDDBProtocolException("CDDB server: list not terminated");
                    lines.add(line);
                }
            }
            return lines.toArray(new String[lines.size()]);
        } finally {
            in.close();
        }
    }

    public String[] getCategories() throws IOException, CDDBProtocolException {
        String[] lines = command("cddb lscat");
        String[] cats = new String[lines.length - 1];
        System.arraycopy(lines, 1, cats, 0, cats.length);
        return cats;
    }

    /**
     * 200 is one exact match, 210 several exact and 211 inexact ones, 202 none.
     */
    public CDDBRecord[] queryCD(CDID cd) throws IOException, CDDBProtocolException {
        String[] lines = command("cddb query " + cd.getQueryString());
        String code = lines[0].substring(0, 3);
        if (code.equals("202"))
            return new CDDBRecord[0];
        if (code.equals("200"))
            return new CDDBRecord[] { parseRecord(lines[0].substring(4), true) };
        CDDBRecord[] r = new CDDBRecord[lines.length - 1];
        for (int i = 0; i < r.length; i++) {
            r[i] = parseRecord(lines[i + 1], code.equals("210"));
        }
        return r;
    }

    static CDDBRecord parseRecord(String line, boolean exact) throws CDDBProtocolException {
        String[] s = line.split(" ", 3);
        if (s.length < 3)
            throw new CDDBProtocolException("CDDB server: invalid record: " + line);
        return new CDDBRecord(s[0], s[1], s[2], exact);
    }

    public CDInfo readCDInfo(CDDBRecord record) throws IOException, CDDBProtocolException {
        String[] lines = command("cddb read " + record.getCategory() + " " + record.getDiscID());
        StringBuffer s = new StringBuffer();
        for (int i = 1; i < lines.length; i++) {
            s.append(lines[i] + "\n");
        }
        return new CDDBEntry(record, s.toString());
    }

    public void writeCDInfo(CDInfo cdinfo) {
        throw new UnsupportedOperationException();
    }
}
