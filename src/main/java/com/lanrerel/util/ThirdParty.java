package com.lanrerel.util;

/**
 * Marker interface for classes that build on third-party libraries.
 */
public interface ThirdParty {
}
