/*
 * Checks TicTacToe's move rules and GameDriver on games built by play, which makes each move for
 * whichever player is next and fails the test if a move is refused. Field f is column f % 3 (a to
 * c) in row f / 3 + 1, so 4 is b2; player 0 is X and player 1 is O. ListPlayer records who was
 * asked for a move, so the tests can check the turn order GameDriver follows, also after an undo.
 */
package com.lanrerel.game;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Tic-tac-toe's legal moves and end detection, and GameDriver's turn order and undo.
 */
class RulesTest {

	/** Plays the fields (0 to 8) in turn, X first. */
	static TicTacToe play(int... fields) {
		TicTacToe game = new TicTacToe();
		for (int f : fields)
			assertTrue(game.makeMove(new TicTacToe.Move(game.nextPlayer(), f)), "field " + f);
		return game;
	}

	@Test
	void legalMovesAreTheFreeFieldsForThePlayerToMove() {
		TicTacToe game = new TicTacToe();
		assertEquals(9, game.getLegalMoves().length);
		assertEquals("X a1", game.getLegalMoves()[0].toString());
		game = play(4);
		// After one move it is O's turn, player 1.
		assertEquals(1, game.nextPlayer());
		assertEquals(8, game.getLegalMoves().length);
		for (GameMove m : game.getLegalMoves()) {
			assertTrue(m.toString().startsWith("O "));
			assertNotEquals("O b2", m.toString());
		}
	}

	@Test
	void refusesIllegalMoves() {
		TicTacToe game = play(4);
		// makeMove reports a refused move by returning false, also for null and for a move of
		// another type.
		assertFalse(game.makeMove(new TicTacToe.Move(1, 4)), "occupied field");
		assertFalse(game.makeMove(new TicTacToe.Move(0, 0)), "X out of turn");
		assertFalse(game.makeMove(new TicTacToe.Move(1, 9)), "no such field");
		assertFalse(game.makeMove(null));
		assertFalse(game.makeMove(new GameMove() {
		}));
		assertEquals(1, game.getMoveHistory().length);
	}

	@Test
	void detectsWinsInRowsColumnsAndDiagonals() {
		// X: a1 b1 c1 (row 1)
		TicTacToe row = play(0, 3, 1, 4, 2);
		// O: b1 b2 b3 (column b)
		TicTacToe column = play(0, 1, 3, 4, 8, 7);
		// X: c1 b2 a3 (diagonal)
		TicTacToe diagonal = play(2, 0, 4, 1, 6);
		// getWinner gives the winning player's index: 0 for X, 1 for O.
		assertEquals(0, row.getWinner());
		assertEquals(1, column.getWinner());
		assertEquals(0, diagonal.getWinner());
		for (TicTacToe game : new TicTacToe[] { row, column, diagonal }) {
			assertEquals(0, game.getLegalMoves().length);
			// Field 5 is free in all three games, so the refusal comes from the game being over.
			assertFalse(game.makeMove(new TicTacToe.Move(game.nextPlayer(), 5)), "after the end");
		}
		assertTrue(row.toString().endsWith("X wins"));
		assertTrue(column.toString().endsWith("O wins"));
	}

	@Test
	void aFullBoardWithoutLineIsADraw() {
		// X O X / X O O / O X X
		TicTacToe game = play(0, 1, 2, 4, 3, 5, 7, 6, 8);
		// -1 means no winner, both for a draw and for a game still running, as after the undo
		// below.
		assertEquals(-1, game.getWinner());
		assertEquals(0, game.getLegalMoves().length);
		assertTrue(game.toString().endsWith("draw"));
		// The same board one move short has had eight moves, so X is next.
		assertTrue(play(0, 1, 2, 4, 3, 5, 7, 6).toString().endsWith("X to move"));
	}

	@Test
	void undoFreesTheFieldAndGivesTheTurnBack() {
		TicTacToe game = play(0, 3, 1, 4, 2);
		// undoLastMove returns the move it took back.
		assertEquals("X c1", game.undoLastMove().toString());
		assertEquals(-1, game.getWinner());
		assertEquals(0, game.nextPlayer());
		// Four moves are left, so 9 - 4 = 5 fields are free.
		assertEquals(5, game.getLegalMoves().length);
		assertEquals("[X a1, O a2, X b1, O b2]",
				java.util.Arrays.toString(game.getMoveHistory()));
		// Undoing until null empties the whole history.
		while (game.undoLastMove() != null)
			;
		assertEquals(9, game.getLegalMoves().length);
	}

	/** A player that plays the fields given, in turn, and notes that it was asked. */
	static class ListPlayer implements Player {
		String name;
		int[] fields;
		/**
		 * Index of the next field in fields to play.
		 */
		int next;
		List<String> asked;

		ListPlayer(String name, List<String> asked, int... fields) {
			this.name = name;
			this.asked = asked;
			this.fields = fields;
		}

		public String getPlayerName() {
			return name;
		}

		public GameMove selectMove(GamePlay game) {
			asked.add(name);
			// The move is built for whatever player the game says is next, not for a fixed side.
			return new TicTacToe.Move(game.nextPlayer(), fields[next++]);
		}
	}

	@Test
	void driverAsksThePlayerOfTheGamesTurnAlsoAfterUndo() {
		List<String> asked = new ArrayList<String>();
		TicTacToe game = new TicTacToe();
		Player a = new ListPlayer("a", asked, 0, 1);
		Player b = new ListPlayer("b", asked, 4, 5);
		// firstIndex 1: b makes the first move
		GameDriver driver = new GameDriver(game, new Player[] { a, b }, 1);
		// getPlayer(0), the seat of game player 0, holds b.
		assertSame(b, driver.getPlayer(0));
		assertEquals("X b2", driver.autoMove().toString());
		assertEquals("[b]", asked.toString());
		driver.autoMove();
		assertEquals("[b, a]", asked.toString());
		// After undo it is O's turn again, so the driver asks a, which plays its next field 1,
		// giving O b1.
		game.undoLastMove();
		assertEquals("O b1", driver.autoMove().toString());
		assertEquals("[b, a, a]", asked.toString());
		// changePlayer returns the player it replaced.
		assertSame(a, driver.changePlayer(1, new RandomPlayer()));
	}

	@Test
	void driverReturnsNullForAnIllegalOrMissingMove() {
		List<String> asked = new ArrayList<String>();
		TicTacToe game = play(4);
		GameDriver driver = new GameDriver(game,
				new Player[] { new RandomPlayer(), new ListPlayer("o", asked, 4) }, 0);
		// The player picks the occupied field 4, so autoMove returns null and the game keeps its
		// one move.
		assertNull(driver.autoMove(), "occupied field");
		assertEquals(1, game.getMoveHistory().length);
		TicTacToe over = play(0, 3, 1, 4, 2);
		// A finished game gives null.
		assertNull(new GameDriver(over, new Player[] { new RandomPlayer(), new RandomPlayer() }, 0)
				.autoMove());
	}
}
