/*
 * Levels compare by their number, so a filter tests a level against a threshold; the extra levels
 * lie between INFO at 800 and WARNING at 900, and FAILURE sits between WARNING and SEVERE.
 */
package com.lanrerel.util.logging;

import java.io.Serializable;

/**
 * The importance of a log entry. Levels are ordered by their value, like java.util.logging's
 * levels, with five extra levels for results and the steps of a task.
 */
public class Level implements Serializable, Comparable<Level> {

    static final long serialVersionUID = 1L;

    /**
     * WARNING at 900 ranks above SUCCESS at 850, so a filter at WARNING drops SUCCESS entries.
     */
    public static final Level SEVERE = new Level("SEVERE", 1000);
    public static final Level FAILURE = new Level("FAILURE", 950);
    public static final Level WARNING = new Level("WARNING", 900);
    public static final Level SUCCESS = new Level("SUCCESS", 850);
    public static final Level BEGIN = new Level("BEGIN", 830);
    public static final Level END = new Level("END", 820);
    public static final Level NORMAL = new Level("NORMAL", 810);
    public static final Level INFO = new Level("INFO", 800);
    public static final Level CONFIG = new Level("CONFIG", 700);
    public static final Level FINE = new Level("FINE", 500);
    public static final Level FINER = new Level("FINER", 400);

    private final String name;
    private final int value;

    protected Level(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public int compareTo(Level other) {
        return Integer.compare(value, other.value);
    }

    @Override
    public boolean equals(Object o) {
        // Needs both name and value to match, while compareTo looks only at value: two levels with
        // one value but different names compare as 0 yet are not equal.
        return (o instanceof Level) && ((Level) o).value == value && ((Level) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        // Equal levels share a value, so hashing on the value alone stays consistent with equals.
        return value;
    }

    @Override
    public String toString() {
        return name;
    }

}
