package com.lanrerel.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collection helpers.
 */
public final class Sets {

    private Sets() {
    }

    /**
     * Returns a new, modifiable list holding the elements of c.
     */
    public static <T> List<T> asList(Collection<T> c) {
        return new ArrayList<T>(c);
    }

}
