/*
 * Drives the game windows the way a user would: moves are double-clicked in the legal moves list,
 * commands are sent as ActionEvents, and option dialogs are answered by Dialogs threads started
 * before the code that opens them. Most steps run on the event dispatch thread through
 * Dialogs.onEdt, while network waits use Gui.waitFor or a separate thread. Saved games are read
 * back with Java deserialization to check what was written. The class-wide 60-second timeout ends
 * a test that blocks on a dialog or a socket.
 */
package com.lanrerel.game;

import static org.junit.jupiter.api.Assertions.*;

import com.lanrerel.util.Monitor;
import com.lanrerel.util.gui.Gui;
import com.lanrerel.util.logging.Logger;
import com.lanrerel.util.logging.StringBufferLog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The playGame jobs (local, network client, game server) and JNetGame's client and server halves,
 * driven through their windows and dialogs.
 */
@Timeout(60)
class JobsTest {

	static void act(JNetGame frame, String command) {
		// Calls the frame's handler directly with the command string, without going through a menu
		// item.
		frame.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, command));
	}

	/** Double-clicks the move in the frame's legal moves list. */
	static void doubleClick(JNetGame frame, String move) {
		JList list = frame.legalMovesList;
		for (int i = 0; i < list.getModel().getSize(); i++)
			if (list.getModel().getElementAt(i).toString().equals(move))
				list.setSelectedIndex(i);
		assertEquals(move, String.valueOf(list.getSelectedValue()));
		// A MOUSE_CLICKED event with a click count of 2 makes this a double-click.
		list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
	}

	static String status(JNetGame frame) {
		// The status text is taken from the status bar's first component, cast to JLabel.
		return ((JLabel) frame.statusBar.getComponent(0)).getText();
	}

	static String history(JNetGame frame) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < frame.historyList.getModel().getSize(); i++)
			s.append(frame.historyList.getModel().getElementAt(i)).append(';');
		return s.toString();
	}

	static AutoPlay read(File f) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			// Throws ClassCastException if the file holds anything but an AutoPlay.
			return (AutoPlay) in.readObject();
		}
	}

	@Test
	void localGameIsWonUndoneAndSaved(@TempDir File dir) throws Exception {
		// The answering thread starts first because selectJGamePlay waits on its dialog; OK is
		// pressed with no text typed.
		Thread answered = Dialogs.answer(null, "OK");
		JGamePlay jplay = GameUtilities.selectJGamePlay();
		answered.join();
		JGameFrame[] frames = new JGameFrame[1];
		Dialogs.onEdt(() -> frames[0] = new JGameFrame(jplay));
		JGameFrame frame = frames[0];
		Dialogs.onEdt(() -> {
			assertEquals("TicTacToe", frame.getTitle());
			assertEquals("player 1 to move", status(frame));
			// X takes a1, b1 and c1 and wins with the fifth move.
			for (String move : new String[] { "X a1", "O a2", "X b1", "O b2", "X c1" })
				doubleClick(frame, move);
			assertEquals("game over", status(frame));
			assertEquals(0, frame.legalMovesList.getModel().getSize());
			String board = Gui.find(frame.gameFrame.getContentPane(), JTextArea.class).getText();
			assertTrue(board.endsWith("X wins"), board);

			// Undo takes back X c1; the history lists the newest move first.
			act(frame, "Undo Move");
			assertEquals("O b2;X b1;O a2;X a1;", history(frame));
			assertEquals("player 1 to move", status(frame));
		});
		File saved = new File(dir, "tictactoe.game");
		// The file holds the serialized AutoPlay, whose game has the four moves left after undo.
		frame.saveToFile(saved);
		AutoPlay game = read(saved);
		assertEquals(4, game.getGame().getMoveHistory().length);
		assertEquals("player 2", game.getPlayer(1).getPlayerName());
		Dialogs.onEdt(() -> {
			act(frame, "New Game");
			assertEquals("", history(frame));
			// New Game clears the history and frees all nine fields.
			assertEquals(9, frame.legalMovesList.getModel().getSize());
			frame.dispose();
		});
	}

	@Test
	void clientPlaysAgainstAServer(@TempDir File dir) throws Exception {
		int port = Dialogs.freePort();
		Monitor monitor = new Monitor(3);
		SocketPlayerServer server = new SocketPlayerServer(port, new RandomPlayer("computer"),
				monitor, null);
		server.listen();
		server.start();
		// The client asks for the host and then the port, each confirmed with OK.
		Thread answered = Dialogs.answer("localhost", "OK", "" + port, "OK");
		JPlayerClient[] clients = new JPlayerClient[1];
		Dialogs.onEdt(() -> {
			clients[0] = new JPlayerClient(new JDefaultGame(new TicTacToe()));
			clients[0].setVisible(true);
		});
		JPlayerClient client = clients[0];
		answered.join();
		// The connection is made after the dialogs close, so the test waits for networkPlayer to
		// be set.
		Gui.waitFor(() -> client.networkPlayer != null);
		Dialogs.onEdt(() -> {
			doubleClick(client, "X b2");
			act(client, "Request move");
			// After X b2 the server's random player answers with some O move, listed first as the
			// newest.
			assertTrue(history(client).matches("O ..;X b2;"), history(client));
			assertEquals("player 1 to move", status(client));
		});
		// the remote player, which can't be saved, sits in O's seat now
		File saved = new File(dir, "client.game");
		client.saveToFile(saved);
		assertEquals(2, read(saved).getGame().getMoveHistory().length);
		assertSame(client.networkPlayer, client.jplay.getAutoPlay().getPlayer(1));
		monitor.disable();
		Dialogs.onEdt(() -> client.dispose());
	}

	@Test
	void serverAnswersRemoteRequestsAndShowsThemInItsLog() throws Exception {
		int port = Dialogs.freePort();
		StringBuffer log = new StringBuffer();
		// The answering thread supplies the port that startServerWithGUI asks for.
		Thread answered = Dialogs.answer("" + port, "OK");
		GameServer.startServerWithGUI(new Logger(new StringBufferLog(log)));
		answered.join();

		// A game with X on b2 goes to the server, which must answer with an O move.
		GameMove move = new SocketPlayer("localhost", port).selectMove(RulesTest.play(4));
		assertTrue(move.toString().startsWith("O "), "" + move);
		// The log is written on the server's side, so the test waits for the line instead of
		// checking once.
		Gui.waitFor(() -> log.toString().contains("answered with move " + move));
		Frame window = null;
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && f.getTitle().equals("GameServer at port " + port))
				window = f;
		assertNotNull(window);
		JTextArea logArea = Gui.find(window, JTextArea.class);
		Gui.waitFor(() -> logArea.getText().contains("move request from 127.0.0.1"));
		window.dispose();
	}

	@Test
	void serverRefusesAPortItCannotUse() throws Exception {
		Logger logger = new Logger();
		try (ServerSocket busy = new ServerSocket(0)) {
			// The first start gets a port already in use and the second a text that is not a
			// number; both end in IOException.
			Thread answered = Dialogs.answer("" + busy.getLocalPort(), "OK", "port", "OK");
			assertThrows(IOException.class, () -> GameServer.startServerWithGUI(logger));
			assertThrows(IOException.class, () -> GameServer.startServerWithGUI(logger));
			answered.join();
		}
	}

	@Test
	void netGameHalvesRequestAndReturnAMove(@TempDir File dir) throws Exception {
		int port = Dialogs.freePort();
		JNetGame[] frames = new JNetGame[2];
		Dialogs.onEdt(() -> {
			frames[0] = new JNetGame(new TicTacToe());
			frames[1] = new JNetGame(new TicTacToe());
		});
		JNetGame server = frames[0];
		JNetGame client = frames[1];

		// Three dialogs answered in order: the server's port, then the client's host and port.
		Thread answered = Dialogs.answer("" + port, "OK", "localhost", "OK", "" + port, "OK");
		Dialogs.onEdt(() -> act(server, "Server: setup local port .."));
		Dialogs.onEdt(() -> act(server, "Server: start listening"));
		Dialogs.onEdt(() -> act(client, "Client: setup remote host .."));
		answered.join();
		// The test waits until the server's socket exists before checking the status.
		Gui.waitFor(() -> server.playServer.serverSocket != null);
		Dialogs.onEdt(() -> assertTrue(status(server).startsWith(
				"(server listening at port " + port + ") "), status(server)));

		File saved = new File(dir, "before-request.game");
		// With saveOnRequest on, the client writes the game to this file when it asks for a move.
		client.saveOnRequestFile = saved;
		client.saveOnRequest.setState(true);
		// The client asks for the very first move; the request waits for the server's user, so it
		// runs beside the event thread. The server's user loads the game, tries to return a move
		// before making one, then makes one and returns it.
		answered = Dialogs.answer(null, "Yes", null, "OK");
		// The request runs in a FutureTask on its own thread because act blocks until the server
		// returns a move; get below rethrows its failure.
		FutureTask<Object> request = new FutureTask<Object>(() -> {
			act(client, "Request move");
			return null;
		});
		new Thread(request).start();
		// requestPending turns true once the server has the client's request.
		Gui.waitFor(() -> server.requestPending);
		Dialogs.onEdt(() -> {
			assertTrue(status(server).startsWith("(request pending"), status(server));
			act(server, "Return move");
			// Returning before a move is made leaves the request pending.
			assertTrue(server.requestPending);
			doubleClick(server, "X b2");
			act(server, "Return move");
		});
		answered.join();
		// Waits at most ten seconds for the client's request to finish.
		request.get(10, TimeUnit.SECONDS);
		Dialogs.onEdt(() -> {
			assertEquals("X b2;", history(client));
			assertEquals("X b2;", history(server));
			assertFalse(server.requestPending);
		});
		// The file was written before any move was made, so its history is empty.
		assertEquals(0, read(saved).getGame().getMoveHistory().length);
		server.serverMonitor.disable();
		Dialogs.onEdt(() -> {
			server.dispose();
			client.dispose();
		});
	}
}
