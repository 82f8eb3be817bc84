package com.lanrerel.game;

import java.util.ArrayList;
import java.util.List;

/**
 * Tic-tac-toe: X (player 0) and O (player 1) take turns to mark a free field of a 3x3 board; three
 * marks in a row, column or diagonal win, a full board without them is a draw. The columns are a to
 * c, the rows 1 to 3.
 */
public class TicTacToe implements GamePlay {
	static final long serialVersionUID = 5903328614711738241L;

	static final String MARKS = "XO";
	static final int[][] LINES = { { 0, 1, 2 }, { 3, 4, 5 }, { 6, 7, 8 },
			{ 0, 3, 6 }, { 1, 4, 7 }, { 2, 5, 8 }, { 0, 4, 8 }, { 2, 4, 6 } };

	char[] board = "         ".toCharArray();
	List<Move> history = new ArrayList<Move>();

	/** A mark of a player on a field (0 to 8, row by row). */
	static class Move implements GameMove {
		static final long serialVersionUID = -1769224187734574520L;

		int player;
		int field;

		Move(int player, int field) {
			this.player = player;
			this.field = field;
		}

		@Override
		public String toString() {
			return MARKS.charAt(player) + " " + "abc".charAt(field % 3) + (field / 3 + 1);
		}
	}

	public int numberOfPlayers() {
		return 2;
	}

	public int nextPlayer() {
		return history.size() % 2;
	}

	/** Returns the number of the player with three in a line, or -1 for none. */
	public int getWinner() {
		for (int[] line : LINES) {
			char c = board[line[0]];
			if (c != ' ' && c == board[line[1]] && c == board[line[2]])
				return MARKS.indexOf(c);
		}
		return -1;
	}

	public GameMove[] getLegalMoves() {
		List<GameMove> moves = new ArrayList<GameMove>();
		if (getWinner() < 0)
			for (int i = 0; i < board.length; i++)
				if (board[i] == ' ')
					moves.add(new Move(nextPlayer(), i));
		return moves.toArray(new GameMove[moves.size()]);
	}

	public boolean makeMove(GameMove move) {
		if (!(move instanceof Move))
			return false;
		Move m = (Move) move;
		if (getWinner() >= 0 || m.player != nextPlayer() || m.field < 0
				|| m.field >= board.length || board[m.field] != ' ')
			return false;
		board[m.field] = MARKS.charAt(m.player);
		history.add(m);
		return true;
	}

	public GameMove[] getMoveHistory() {
		return history.toArray(new GameMove[history.size()]);
	}

	public GameMove undoLastMove() {
		if (history.isEmpty())
			return null;
		Move m = history.remove(history.size() - 1);
		board[m.field] = ' ';
		return m;
	}

	/** Shows the board and whose turn it is or how the game ended. */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("   a   b   c\n");
		for (int row = 0; row < 3; row++) {
			s.append(row + 1);
			for (int col = 0; col < 3; col++)
				s.append(col == 0 ? "  " : " | ").append(board[row * 3 + col]);
			s.append(row < 2 ? "\n  ---+---+---\n" : "\n\n");
		}
		if (getWinner() >= 0)
			s.append(MARKS.charAt(getWinner()) + " wins");
		else if (history.size() == board.length)
			s.append("draw");
		else
			s.append(MARKS.charAt(nextPlayer()) + " to move");
		return s.toString();
	}
}
