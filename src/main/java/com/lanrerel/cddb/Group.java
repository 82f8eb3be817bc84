package com.lanrerel.cddb;

/**
 * A resource made of several resources, e.g. a band.
 */
public class Group extends Resource {

    static final long serialVersionUID = -808233405167466123L;

    public Group(String name) {
        super(name);
    }
}
