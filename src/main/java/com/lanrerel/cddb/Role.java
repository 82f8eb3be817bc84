/*
 * Roles are plain named values. Role does not override equals, so two roles match only when they
 * are the same object, such as PERFORMER.
 */
package com.lanrerel.cddb;

import java.io.Serializable;

/**
 * What a resource did for a composition, e.g. performer or composer.
 */
public class Role implements Serializable {

    static final long serialVersionUID = -4630104788419066391L;

    public static final Role PERFORMER = new Role("performer");

    static final Role[] KNOWN = { PERFORMER, new Role("composer"), new Role("conductor"),
            new Role("lyricist"), new Role("producer") };

    String name;

    public Role(String name) {
        this.name = name;
    }

    /**
     * Copies the array but not the roles, so changing the returned array leaves KNOWN as it is.
     */
    public static Role[] getKnownRoles() {
        return KNOWN.clone();
    }

    public String toString() {
        return name;
    }
}
