package com.lanrerel.game;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;

/**
 * A player on another machine: selectMove sends the game to a SocketPlayerServer and returns the
 * move it answers with. A failed connection is thrown as an UncheckedIOException.
 */
public class SocketPlayer implements Player {

	String host;
	int port;

	public SocketPlayer(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getPlayerName() {
		return "remote player at " + host + ":" + port;
	}

	public GameMove selectMove(GamePlay game) {
		try (Socket socket = new Socket(host, port)) {
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(game);
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			return (GameMove) in.readObject();
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		} catch (ClassNotFoundException ex) {
			throw new UncheckedIOException(new IOException(ex));
		}
	}
}
