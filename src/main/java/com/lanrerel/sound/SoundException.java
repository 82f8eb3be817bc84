package com.lanrerel.sound;

/**
 * Thrown when a sound cannot be read or played.
 */
public class SoundException extends Exception {

    public SoundException(String message, Throwable cause) {
        super(message, cause);
    }

}
