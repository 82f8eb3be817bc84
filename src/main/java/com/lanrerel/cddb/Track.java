package com.lanrerel.cddb;

import java.io.Serializable;

/**
 * One track of a disc: its number (starting at 1), title, length in seconds and description.
 * Tracks sort by number.
 */
public class Track implements Comparable<Track>, Serializable {

    static final long serialVersionUID = 5210958245123418311L;

    int trackNo;

    String title;

    long length;

    String description;

    public Track(int trackNo, String title, long length, String description) {
        this.trackNo = trackNo;
        this.title = title;
        this.length = length;
        this.description = description;
    }

    public int getTrackNo() {
        return trackNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Length in seconds.
     */
    public long getLength() {
        return length;
    }

    public String getDescription() {
        return description;
    }

    public int compareTo(Track t) {
        return trackNo < t.trackNo ? -1 : (trackNo == t.trackNo ? 0 : 1);
    }
}
