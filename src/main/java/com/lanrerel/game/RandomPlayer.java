/*
 * Picks one of the game's legal moves with its own Random.
 */
package com.lanrerel.game;

import java.io.Serializable;
import java.util.Random;

/**
 * A computer player that makes any of the legal moves.
 */
public class RandomPlayer implements Player, Serializable {
	static final long serialVersionUID = -2174059413329180347L;

	String name;
	Random random = new Random();

	public RandomPlayer() {
		this("random player");
	}

	public RandomPlayer(String name) {
		this.name = name;
	}

	public String getPlayerName() {
		return name;
	}

	public GameMove selectMove(GamePlay game) {
		GameMove[] moves = game.getLegalMoves();
		// No legal moves means the game is over, so it answers null for no move.
		if (moves.length == 0)
			return null;
		// nextInt(n) gives 0 to n-1; with 5 moves, an index from 0 to 4.
		return moves[random.nextInt(moves.length)];
	}
}
