package com.lanrerel.cddb;

/**
 * The xmcd text stored for one disc, with the CDDB record it was found under.
 */
public interface CDInfo {

    String getXmcdContent();

    CDDBRecord getCDDBRecord();

    /**
     * The disc as described by the track offsets and length in the xmcd text.
     */
    CDID getCDID();
}
