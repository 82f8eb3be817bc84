package com.lanrerel.game;

/**
 * Drives a game: the player in the seat of the game's next player moves.
 */
public class GameDriver implements AutoPlay {
	static final long serialVersionUID = 3650941627265301478L;

	GamePlay game;
	Player[] players;

	/**
	 * @param players one player for each player number of the game
	 * @param firstIndex the index in players of the player who moves first
	 */
	public GameDriver(GamePlay game, Player[] players, int firstIndex) {
		this.game = game;
		this.players = new Player[players.length];
		for (int i = 0; i < players.length; i++)
			this.players[i] = players[(i + firstIndex) % players.length];
	}

	public GamePlay getGame() {
		return game;
	}

	public Player getPlayer(int i) {
		return players[i];
	}

	public Player changePlayer(int i, Player player) {
		Player old = players[i];
		players[i] = player;
		return old;
	}

	public GameMove autoMove() {
		GameMove move = players[game.nextPlayer()].selectMove(game);
		if (move != null && game.makeMove(move))
			return move;
		return null;
	}
}
