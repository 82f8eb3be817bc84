package com.lanrerel.cddb;

import java.io.Serializable;

/**
 * A person or other source that contributes to compositions; resources are equal and sort by
 * name.
 */
public class Resource implements Comparable<Resource>, Serializable {

    static final long serialVersionUID = 1906407465328702180L;

    String name;

    public Resource(String name) {
        this.name = name;
    }

    public int compareTo(Resource r) {
        return name.compareTo(r.name);
    }

    public boolean equals(Object o) {
        return o instanceof Resource && ((Resource) o).name.equals(name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
