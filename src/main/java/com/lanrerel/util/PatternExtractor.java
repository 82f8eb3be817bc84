package com.lanrerel.util;

/**
 * Extracts the key (pattern) an object is grouped by.
 */
public interface PatternExtractor<T> {

    Object extractPattern(T t);

}
