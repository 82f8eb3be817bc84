package com.lanrerel.cddb;

import java.util.Set;

/**
 * A collection of discs, each with optional xmcd info.
 */
public interface CDCollection {

    boolean contains(CDID cd);

    boolean addCD(CDID cd);

    /**
     * Null when the CD is not in the collection or has no info.
     */
    CDInfo getCDInfo(CDID cd);

    /**
     * Null info deletes the CD's info but keeps the CD.
     */
    void setCDInfo(CDID cd, CDInfo info);

    Set getCDSet();
}
