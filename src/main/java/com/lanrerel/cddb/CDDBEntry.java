/*
 * Holds one CDDB record together with its raw xmcd text, and answers the CDInfo questions by
 * parsing that text again with CDDBXmcdParser on each call. Nothing parsed is cached.
 */
package com.lanrerel.cddb;

import java.io.Serializable;
import java.text.ParseException;

/**
 * A CDDB record with its xmcd text.
 */
public class CDDBEntry implements CDInfo, Serializable {

    static final long serialVersionUID = -7460412418733805151L;

    CDDBRecord record;

    String xmcdContent;

    public CDDBEntry(CDDBRecord record, String xmcdContent) {
        this.record = record;
        this.xmcdContent = xmcdContent;
    }

    public String getXmcdContent() {
        return xmcdContent;
    }

    public CDDBRecord getCDDBRecord() {
        return record;
    }

    /**
     * Throws IllegalStateException when the text holds no valid track offsets and disc length.
     */
    public CDID getCDID() {
        // A ParseException (a line that is not KEY=value) and an XmcdFormatException from readCDID
        // (such as missing offsets) both become unchecked, because CDInfo.getCDID declares no
        // checked exceptions.
        try {
            return new CDDBXmcdParser(xmcdContent).readCDID();
        } catch (ParseException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } catch (XmcdFormatException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public Composition extractComposition(boolean withArtists) throws XmcdFormatException {
        try {
            return new CDDBXmcdParser(xmcdContent).extractComposition(withArtists);
        } catch (ParseException e) {
            throw new XmcdFormatException(e.getMessage());
        }
    }
}
