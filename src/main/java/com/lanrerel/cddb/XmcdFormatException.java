package com.lanrerel.cddb;

/**
 * xmcd text that lacks a required field or holds an invalid value.
 */
public class XmcdFormatException extends Exception {

    static final long serialVersionUID = 4493806151530215613L;

    public XmcdFormatException(String message) {
        super(message);
    }
}
