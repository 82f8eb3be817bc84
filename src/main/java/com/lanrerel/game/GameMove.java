package com.lanrerel.game;

import java.io.Serializable;

/**
 * A move of a game. Its toString() is what the move lists show.
 */
public interface GameMove extends Serializable {
}
