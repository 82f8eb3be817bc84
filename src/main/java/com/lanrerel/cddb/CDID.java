package com.lanrerel.cddb;

import java.io.Serializable;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Identity of an audio disc: the frame offsets of its tracks (75 frames a second, the first
 * usually 150) and the disc length in seconds. The CDDB disc ID and query string are computed
 * from them.
 */
public class CDID implements Serializable {

    static final long serialVersionUID = -1394520870512387704L;

    int[] offsets;

    int discLength;

    public CDID(int[] frameOffsets, int discLength) {
        if (frameOffsets.length == 0)
            throw new IllegalArgumentException("no tracks");
        this.offsets = frameOffsets.clone();
        this.discLength = discLength;
    }

    /**
     * Reads a query string "discid ntrks off1 .. offn nsecs", as printed by cd-discid. The disc ID
     * must match the one computed from the rest.
     */
    public CDID(String queryString) {
        StringTokenizer st = new StringTokenizer(queryString);
        try {
            String id = st.nextToken();
            this.offsets = new int[Integer.parseInt(st.nextToken())];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = Integer.parseInt(st.nextToken());
            }
            this.discLength = Integer.parseInt(st.nextToken());
            if (offsets.length == 0 || st.hasMoreTokens() || !id.equalsIgnoreCase(getDiscID()))
                throw new IllegalArgumentException("invalid query string: " + queryString);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("invalid query string: " + queryString, e);
        }
    }

    /**
     * The freedb disc ID as 8 hex digits: digit sums of the track start seconds (mod 255), the
     * playing time in seconds and the number of tracks.
     */
    public String getDiscID() {
        int n = 0;
        for (int i = 0; i < offsets.length; i++) {
            for (int s = offsets[i] / 75; s > 0; s /= 10) {
                n += s % 10;
            }
        }
        int t = discLength - offsets[0] / 75;
        return String.format("%08x", ((n % 0xff) << 24) | (t << 8) | offsets.length);
    }

    public String getQueryString() {
        StringBuffer s = new StringBuffer(getDiscID() + " " + offsets.length);
        for (int i = 0; i < offsets.length; i++) {
            s.append(" " + offsets[i]);
        }
        return s + " " + discLength;
    }

    public int getNumberOfTracks() {
        return offsets.length;
    }

    public int[] getFrameOffsets() {
        return offsets.clone();
    }

    /**
     * Disc length in seconds.
     */
    public int getDiscLength() {
        return discLength;
    }

    /**
     * Length of a track (starting at 0) in seconds; the last one ends with the disc.
     */
    public int getTrackLength(int track) {
        if (track == offsets.length - 1)
            return discLength - offsets[track] / 75;
        return (offsets[track + 1] - offsets[track]) / 75;
    }

    public boolean equals(Object o) {
        return o instanceof CDID && ((CDID) o).discLength == discLength
                && Arrays.equals(((CDID) o).offsets, offsets);
    }

    public int hashCode() {
        return Arrays.hashCode(offsets) * 31 + discLength;
    }

    public String toString() {
        return getQueryString();
    }
}
