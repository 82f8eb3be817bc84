package com.lanrerel.cddb;

/**
 * A CDDB answered with an error or with something that is not a valid answer.
 */
public class CDDBProtocolException extends Exception {

    static final long serialVersionUID = -2311904125634201865L;

    public CDDBProtocolException(String message) {
        super(message);
    }

    public CDDBProtocolException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
