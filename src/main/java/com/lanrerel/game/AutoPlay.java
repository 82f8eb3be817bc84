package com.lanrerel.game;

import java.io.Serializable;

/**
 * A game together with its players, one for each player number of the game.
 */
public interface AutoPlay extends Serializable {

	GamePlay getGame();

	Player getPlayer(int i);

	/** Puts the player in seat i and returns the one who sat there. */
	Player changePlayer(int i, Player player);

	/**
	 * Lets the player to move choose a move and makes it. Returns the move, or null when the
	 * player chose none or the move was not legal.
	 */
	GameMove autoMove();
}
