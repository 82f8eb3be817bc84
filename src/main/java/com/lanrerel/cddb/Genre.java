package com.lanrerel.cddb;

import java.io.Serializable;

/**
 * A music genre by name; genres are equal and sort by name, ignoring case.
 */
public class Genre implements Comparable<Genre>, Serializable {

    static final long serialVersionUID = 8166329906505432718L;

    static final String[] KNOWN = { "blues", "classical", "country", "data", "folk", "jazz",
            "misc", "newage", "reggae", "rock", "soundtrack" };

    String name;

    public Genre(String name) {
        this.name = name;
    }

    /**
     * The freedb categories, in order, as a new array each time.
     */
    public static Genre[] getKnownGenres() {
        Genre[] g = new Genre[KNOWN.length];
        for (int i = 0; i < g.length; i++) {
            g[i] = new Genre(KNOWN[i]);
        }
        return g;
    }

    public int compareTo(Genre g) {
        return String.CASE_INSENSITIVE_ORDER.compare(name, g.name);
    }

    public boolean equals(Object o) {
        return o instanceof Genre && ((Genre) o).name.equalsIgnoreCase(name);
    }

    public int hashCode() {
        return name.toLowerCase().hashCode();
    }

    public String toString() {
        return name;
    }
}
