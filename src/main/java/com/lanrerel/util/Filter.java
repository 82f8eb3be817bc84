package com.lanrerel.util;

/**
 * Decides whether an object is accepted.
 */
public interface Filter<T> {

    boolean accept(T t);

}
