package com.lanrerel.game;

import com.lanrerel.util.Monitor;
import com.lanrerel.util.logging.Level;
import com.lanrerel.util.logging.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Answers the move requests of SocketPlayers with the moves of a local player, one request at a
 * time. For each request the monitor gets three objects in turn: a description of the request
 * (slot 0), the game and the move answered. The server stops when the monitor is disabled.
 */
public class SocketPlayerServer extends Thread {

	int port;
	Player player;
	Monitor monitor;
	Logger logger; // may be null
	ServerSocket serverSocket;

	public SocketPlayerServer(int port, Player player, Monitor monitor, Logger logger) {
		super("SocketPlayerServer at port " + port);
		this.port = port;
		this.player = player;
		this.monitor = monitor;
		this.logger = logger;
	}

	public Player getPlayer() {
		return player;
	}

	/** Opens the port; run() does it itself when this was not called before. */
	void listen() throws IOException {
		serverSocket = new ServerSocket(port);
		serverSocket.setSoTimeout(500);
	}

	@Override
	public void run() {
		try {
			if (serverSocket == null)
				listen();
			log(Level.NORMAL, "listening at port " + port);
			while (!monitor.disabled()) {
				try (Socket socket = serverSocket.accept()) {
					answer(socket);
				} catch (SocketTimeoutException ex) {
					// look at the monitor again
				} catch (IOException | ClassNotFoundException ex) {
					log(Level.FAILURE, "request failed: " + ex);
				}
			}
			serverSocket.close();
			log(Level.NORMAL, "stopped listening at port " + port);
		} catch (IOException ex) {
			log(Level.FAILURE, "can't listen at port " + port + ": " + ex);
		}
	}

	void answer(Socket socket) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
		GamePlay game = (GamePlay) in.readObject();
		String request = "move request from " + socket.getInetAddress().getHostAddress()
				+ " for player " + (game.nextPlayer() + 1) + " after "
				+ game.getMoveHistory().length + " moves";
		log(Level.NORMAL, request + ":\n" + game);
		monitor.setObject(request);
		monitor.setObject(game);
		GameMove move = player.selectMove(game);
		monitor.setObject(move);
		ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
		out.writeObject(move);
		out.flush();
		log(Level.NORMAL, "answered with move " + move);
	}

	void log(Level level, String text) {
		if (logger != null)
			logger.log(this, level, text);
		else
			System.out.println("[SocketPlayerServer] " + text);
	}
}
