package com.lanrerel.util;

/**
 * Thrown when data does not have the expected format.
 */
public class FormatException extends Exception {

    static final long serialVersionUID = 1L;

    public FormatException(String msg) {
        super(msg);
    }

    /**
     * The offending object is appended to the message.
     */
    public FormatException(String msg, Object offending) {
        super(msg + ": " + offending);
    }

}
