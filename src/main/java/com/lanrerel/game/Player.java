package com.lanrerel.game;

/**
 * Someone or something that chooses moves.
 */
public interface Player {

	String getPlayerName();

	/** Returns the move this player chooses in the game, or null for none. */
	GameMove selectMove(GamePlay game);
}
