package com.lanrerel.game;

import java.io.Serializable;

/**
 * The rules and the state of a game. The players are numbered from 0.
 */
public interface GamePlay extends Serializable {

	/** Returns the moves the next player may make; none when the game is over. */
	GameMove[] getLegalMoves();

	/** Makes the move if it is legal; returns whether it was made. */
	boolean makeMove(GameMove move);

	/** Returns the moves made so far, the oldest first. */
	GameMove[] getMoveHistory();

	/** Takes back the last move and returns it, or null when no move was made. */
	GameMove undoLastMove();

	/** Returns the number of the player to move. */
	int nextPlayer();

	int numberOfPlayers();
}
