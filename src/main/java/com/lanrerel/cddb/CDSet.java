package com.lanrerel.cddb;

import com.lanrerel.io.MyFile;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.StringTokenizer;

/**
 * A set of discs in the order added, stored in a file as one CDDB query string a line.
 */
class CDSet extends LinkedHashSet<CDID> {

    static final long serialVersionUID = 6201583384717391520L;

    /**
     * Adds the discs in the file; a line that is no valid query string throws an IOException.
     */
    public void importFromFile(File file) throws IOException {
        StringTokenizer st = new StringTokenizer(new MyFile(file).getContentAsString(), "\r\n");
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            try {
                add(new CDID(line));
            } catch (IllegalArgumentException e) {
                throw new IOException(file + ": " + e.getMessage(), e);
            }
        }
    }

    public void exportToFile(File file) throws IOException {
        StringBuffer s = new StringBuffer();
        for (Iterator<CDID> i = iterator(); i.hasNext();) {
            s.append(i.next().getQueryString() + "\n");
        }
        new MyFile(file).writeText(s.toString(), false);
    }
}
