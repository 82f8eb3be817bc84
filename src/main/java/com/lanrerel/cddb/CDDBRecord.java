/*
 * Holds one CDDB match. The category and disc ID together say where the xmcd text is stored, since
 * FileCDDB uses them as folder and file name.
 */
package com.lanrerel.cddb;

import java.io.Serializable;

/**
 * One CDDB match: category, disc ID and title ("artist / title"), and whether the disc ID matched
 * exactly.
 */
public class CDDBRecord implements Serializable {

    static final long serialVersionUID = 2866093853096547716L;

    String category;

    String discID;

    String title;

    boolean exactMatch;

    /**
     * This form marks the match as exact; use the four-argument constructor for an inexact match.
     */
    public CDDBRecord(String category, String discID, String title) {
        this(category, discID, title, true);
    }

    public CDDBRecord(String category, String discID, String title, boolean exactMatch) {
        this.category = category;
        this.discID = discID;
        this.title = title;
        this.exactMatch = exactMatch;
    }

    public String getCategory() {
        return category;
    }

    public String getDiscID() {
        return discID;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExactMatch() {
        return exactMatch;
    }
}
