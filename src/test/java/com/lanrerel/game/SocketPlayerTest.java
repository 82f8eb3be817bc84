package com.lanrerel.game;

import static org.junit.jupiter.api.Assertions.*;

import com.lanrerel.util.Monitor;
import com.lanrerel.util.gui.Gui;

import java.io.UncheckedIOException;

import org.junit.jupiter.api.Test;

/**
 * A SocketPlayer asking a SocketPlayerServer for moves on the loopback address.
 */
class SocketPlayerTest {

	/** A player that takes the first legal move, or none when told to. */
	static class FirstMovePlayer implements Player {
		boolean refuse;

		public String getPlayerName() {
			return "first";
		}

		public GameMove selectMove(GamePlay game) {
			return refuse ? null : game.getLegalMoves()[0];
		}
	}

	@Test
	void serverAnswersEachRequestWithItsPlayersMove() throws Exception {
		int port = Dialogs.freePort();
		FirstMovePlayer first = new FirstMovePlayer();
		Monitor monitor = new Monitor(3);
		SocketPlayerServer server = new SocketPlayerServer(port, first, monitor, null);
		server.start();
		SocketPlayer remote = new SocketPlayer("localhost", port);
		TicTacToe game = RulesTest.play(0);
		Gui.waitFor(() -> server.serverSocket != null);

		assertEquals("O b1", remote.selectMove(game).toString());
		assertEquals(1, game.getMoveHistory().length, "the client's game is left as it was");
		game.makeMove(new TicTacToe.Move(1, 1));
		assertEquals("X c1", remote.selectMove(game).toString());
		// three objects a request: the newest request's description is in slot 0 again
		assertTrue(monitor.getObject(0).toString().endsWith("for player 1 after 2 moves"),
				"" + monitor.getObject(0));
		assertEquals(2, ((GamePlay) monitor.getObject(1)).getMoveHistory().length);
		assertEquals("X c1", monitor.getObject(2).toString());

		first.refuse = true;
		assertNull(remote.selectMove(game));

		monitor.disable();
		server.join(3000);
		assertFalse(server.isAlive(), "a disabled monitor stops the server");
		assertThrows(UncheckedIOException.class, () -> remote.selectMove(game));
	}
}
