package com.lanrerel.cddb;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Reads the freedb xmcd text format: comment lines starting with '#' (track frame offsets, disc
 * length, submitter, processor) and KEY=value lines (DISCID, DTITLE "artist / title", DYEAR,
 * DGENRE, TTITLEn, EXTD, EXTTn, PLAYORDER). A key given on several lines has the values joined,
 * and the escapes \n, \t and \\ in values are decoded.
 */
public class CDDBXmcdParser {

    static final String SEPARATOR = " / ";

    String content;

    LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();

    ArrayList<Integer> offsets = new ArrayList<Integer>();

    int discLength = -1;

    String submitter, processedBy;

    /**
     * Throws a ParseException for a line that is neither a comment nor KEY=value.
     */
    public CDDBXmcdParser(String content) throws ParseException {
        this.content = content;
        StringTokenizer st = new StringTokenizer(content, "\r\n");
        boolean inOffsets = false;
        int lineNo = 0;
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            lineNo++;
            if (line.startsWith("#")) {
                String c = line.substring(1).trim();
                if (inOffsets && c.matches("\\d+")) {
                    offsets.add(Integer.valueOf(c));
                    continue;
                }
                inOffsets = c.startsWith("Track frame offsets");
                if (c.matches("Disc length:\\s*\\d+.*"))
                    discLength = Integer.parseInt(c.replaceAll("\\D+", " ").trim().split(" ")[0]);
                if (c.startsWith("Submitted via:"))
                    submitter = c.substring(14).trim();
                if (c.startsWith("Processed by:"))
                    processedBy = c.substring(13).trim();
            } else if (line.trim().length() > 0) {
                int i = line.indexOf('=');
                if (i < 1)
                    throw new ParseException("line " + lineNo + " is no KEY=value: " + line, lineNo);
                String key = line.substring(0, i).trim();
                String old = fields.get(key);
                fields.put(key, (old == null ? "" : old) + line.substring(i + 1));
            }
        }
    }

    public CDDBXmcdParser(File file) throws IOException, ParseException {
        this(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public CDDBXmcdParser(CDInfo cdinfo) throws ParseException {
        this(cdinfo.getXmcdContent());
    }

    /**
     * An xmcd text for the disc with its offsets, length and disc ID and empty titles.
     */
    public static String createXmcdTemplate(CDID cd) {
        StringBuffer s = new StringBuffer("# xmcd\n#\n# Track frame offsets:\n");
        int[] off = cd.getFrameOffsets();
        for (int i = 0; i < off.length; i++) {
            s.append("#\t" + off[i] + "\n");
        }
        s.append("#\n# Disc length: " + cd.getDiscLength() + " seconds\n#\n# Revision: 0\n#\n");
        s.append("DISCID=" + cd.getDiscID() + "\nDTITLE=\nDYEAR=\nDGENRE=\n");
        for (int i = 0; i < off.length; i++) {
            s.append("TTITLE" + i + "=\n");
        }
        s.append("EXTD=\n");
        for (int i = 0; i < off.length; i++) {
            s.append("EXTT" + i + "=\n");
        }
        return s.append("PLAYORDER=\n").toString();
    }

    public String getContent() {
        return content;
    }

    /**
     * The KEY=value fields of valid text.
     */
    public Properties getProperties() throws XmcdFormatException {
        String error = checkForErrors();
        if (error != null)
            throw new XmcdFormatException(error);
        Properties p = new Properties();
        for (Iterator<String> i = fields.keySet().iterator(); i.hasNext();) {
            String key = i.next();
            p.setProperty(key, read(key));
        }
        return p;
    }

    /**
     * The first error found, or null: a missing DISCID or DTITLE, a disc ID that is not 8 hex
     * digits, missing offsets or disc length, or a number of titles other than of offsets.
     */
    public String checkForErrors() {
        try {
            String[] ids = readDiscIDs();
            for (int i = 0; i < ids.length; i++) {
                if (!ids[i].matches("[0-9a-fA-F]{8}"))
                    return "invalid disc ID: " + ids[i];
            }
            readTitle();
            CDID cd = readCDID();
            if (readNumberOfTracks() != cd.getNumberOfTracks())
                return readNumberOfTracks() + " track titles for " + cd.getNumberOfTracks() + " tracks";
            return null;
        } catch (XmcdFormatException e) {
            return e.getMessage();
        }
    }

    /**
     * The decoded value, or null for a missing key.
     */
    String read(String key) {
        String v = fields.get(key);
        if (v == null)
            return null;
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c == '\\' && i + 1 < v.length()) {
                c = v.charAt(++i);
                c = c == 'n' ? '\n' : (c == 't' ? '\t' : c);
            }
            s.append(c);
        }
        return s.toString();
    }

    /**
     * The value, or null when it is missing or empty.
     */
    String readOptional(String key) {
        String v = read(key);
        return v == null || v.trim().length() == 0 ? null : v.trim();
    }

    String readRequired(String key) throws XmcdFormatException {
        String v = readOptional(key);
        if (v == null)
            throw new XmcdFormatException(key + " missing");
        return v;
    }

    /**
     * The whole DTITLE, "artist / title".
     */
    public String readTitle() throws XmcdFormatException {
        return readRequired("DTITLE");
    }

    public String[] readDiscIDs() throws XmcdFormatException {
        return readRequired("DISCID").split("\\s*,\\s*");
    }

    public String readArtist() throws XmcdFormatException {
        return artistOf(readTitle());
    }

    public String readCDTitle() throws XmcdFormatException {
        return titleOf(readTitle());
    }

    static String artistOf(String s) {
        int i = s.indexOf(SEPARATOR);
        return i < 0 ? null : s.substring(0, i).trim();
    }

    static String titleOf(String s) {
        int i = s.indexOf(SEPARATOR);
        return i < 0 ? s : s.substring(i + SEPARATOR.length()).trim();
    }

    /**
     * The year, or 0 when not given.
     */
    public int readYear() throws XmcdFormatException {
        String y = readOptional("DYEAR");
        if (y == null)
            return 0;
        try {
            return Integer.parseInt(y);
        } catch (NumberFormatException e) {
            throw new XmcdFormatException("invalid DYEAR: " + y);
        }
    }

    public String readGenre() {
        return readOptional("DGENRE");
    }

    /**
     * Disc length in seconds.
     */
    public int readLength() throws XmcdFormatException {
        if (discLength < 0)
            throw new XmcdFormatException("disc length missing");
        return discLength;
    }

    public String readExtension() {
        return readOptional("EXTD");
    }

    public String readSubmitter() {
        return submitter;
    }

    public String readProcessedBy() {
        return processedBy;
    }

    /**
     * The number of TTITLEn fields, counted from TTITLE0.
     */
    public int readNumberOfTracks() {
        int n = 0;
        while (fields.containsKey("TTITLE" + n)) {
            n++;
        }
        return n;
    }

    String readTrack(int track) throws XmcdFormatException {
        String t = read("TTITLE" + track);
        if (t == null)
            throw new XmcdFormatException("TTITLE" + track + " missing");
        return t.trim();
    }

    /**
     * The title of a track (starting at 0) without its artist.
     */
    public String readTrackTitle(int track) throws XmcdFormatException {
        return titleOf(readTrack(track));
    }

    /**
     * The artist given in the track title as "artist / title", or null.
     */
    public String readTrackArtist(int track) throws XmcdFormatException {
        return artistOf(readTrack(track));
    }

    public String readTrackExtension(int track) {
        return readOptional("EXTT" + track);
    }

    public CDID readCDID() throws XmcdFormatException {
        if (offsets.isEmpty())
            throw new XmcdFormatException("track frame offsets missing");
        int[] off = new int[offsets.size()];
        for (int i = 0; i < off.length; i++) {
            off[i] = offsets.get(i).intValue();
        }
        return new CDID(off, readLength());
    }

    /**
     * The tracks, numbered from 1, with their lengths from the offsets and EXTTn as description.
     * With artists, a title keeps its "artist / title" form.
     */
    public Track[] extractTracks(boolean withArtists) throws XmcdFormatException {
        CDID cd = readCDID();
        Track[] tracks = new Track[readNumberOfTracks()];
        for (int i = 0; i < tracks.length; i++) {
            String title = withArtists ? readTrack(i) : readTrackTitle(i);
            long length = i < cd.getNumberOfTracks() ? cd.getTrackLength(i) : 0;
            tracks[i] = new Track(i + 1, title, length, readTrackExtension(i));
        }
        return tracks;
    }

    /**
     * The disc as one composition: title, genre (misc if none), year, EXTD and tracks. With
     * artists, the disc artist is its performer.
     */
    public Composition extractComposition(boolean withArtists) throws XmcdFormatException {
        String genre = readGenre();
        Composition c = new Composition(readCDTitle(), new Genre(genre == null ? "misc" : genre),
                readYear(), readExtension());
        Track[] tracks = extractTracks(withArtists);
        for (int i = 0; i < tracks.length; i++) {
            c.addTrack(tracks[i]);
        }
        if (withArtists && readArtist() != null)
            c.addContribution(new Contribution(new Resource(readArtist()),
                    Role.PERFORMER, 1, null));
        return c;
    }
}
