package com.lanrerel.cddb;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Splits a line into arguments. Arguments are separated by delimiter characters; an argument in
 * double quotes may contain delimiters, and its quotes are removed.
 */
public class ArgumentParser {

    static final String WHITESPACE = " \t\r\n";

    String line;

    String delimiters;

    int pos = 0;

    public ArgumentParser(String line) {
        this(line, WHITESPACE);
    }

    ArgumentParser(String line, String delimiters) {
        this.line = line;
        this.delimiters = delimiters;
    }

    /**
     * Returns every argument of the line, e.g. {"a b", "c"} for "\"a b\", c" with the delimiters
     * ", ".
     */
    public static String[] getAll(String line, String delimiters) throws ParseException {
        ArgumentParser p = new ArgumentParser(line, delimiters);
        ArrayList<String> list = new ArrayList<String>();
        while (p.hasMoreArguments()) {
            list.add(p.nextArgument());
        }
        return list.toArray(new String[list.size()]);
    }

    public boolean hasMoreArguments() {
        skipDelimiters();
        return pos < line.length();
    }

    /**
     * Returns the next argument; a ParseException is thrown when there is none or a quote is not
     * closed.
     */
    public String nextArgument() throws ParseException {
        if (!hasMoreArguments())
            throw new ParseException("argument missing: " + line, pos);
        int start = pos;
        if (line.charAt(pos) == '"') {
            int end = line.indexOf('"', pos + 1);
            if (end < 0)
                throw new ParseException("closing quote missing: " + line, start);
            pos = end + 1;
            return line.substring(start + 1, end);
        }
        while (pos < line.length() && delimiters.indexOf(line.charAt(pos)) < 0) {
            pos++;
        }
        return line.substring(start, pos);
    }

    /**
     * The rest of the line after the leading delimiters, unparsed.
     */
    public String remainder() {
        skipDelimiters();
        return line.substring(pos);
    }

    void skipDelimiters() {
        while (pos < line.length() && delimiters.indexOf(line.charAt(pos)) > -1) {
            pos++;
        }
    }
}
