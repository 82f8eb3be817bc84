package com.lanrerel.net;

import com.lanrerel.util.Settings;
import com.lanrerel.util.gui.JMainFrame;
import com.lanrerel.util.logging.JTextComponentLog;
import com.lanrerel.util.logging.Level;
import com.lanrerel.util.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Chat server: relays each line a client sends to every other client. A client's first line is
 * its nickname; the others see its lines as "nickname: text", and are told when it joins or leaves.
 */
public class ChatServer extends Thread {
	ServerSocket serverSocket;
	Logger logger;
	List<Client> clients = new CopyOnWriteArrayList<Client>();

	/** Opens the port; clients are accepted once the thread is started. */
	public ChatServer(int port, Logger logger) throws IOException {
		super("ChatServer:" + port);
		this.logger = logger;
		serverSocket = new ServerSocket(port);
		setDaemon(true);
	}

	/**
	 * Starts a server on the port com.lanrerel.net.chat.port, in a window that shows who joins
	 * and what is said. Closing the window ends the program.
	 */
	public static void startServerWithGUI(Logger logger) throws IOException {
		int port = Integer.parseInt(Settings.getProperty("com.lanrerel.net.chat.port"));
		ChatServer server = new ChatServer(port, logger);
		JTextArea area = new JTextArea(20, 50);
		area.setEditable(false);
		logger.addWriter(new JTextComponentLog(area));
		JMainFrame frame = new JMainFrame(new JScrollPane(area), true, false);
		frame.setTitle("ChatServer - port " + port);
		frame.setDefaultCloseOperation(JMainFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		server.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void run() {
		logger.log(this, Level.NORMAL, "chat server listening on port " + getPort());
		while (true) {
			Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException ex) {
				if (!serverSocket.isClosed()) logger.log(this, ex);
				return;
			}
			new Client(socket).start();
		}
	}

	//sends the line to every client except the sender
	void broadcast(String line, Client sender) {
		logger.log(this, Level.NORMAL, line);
		for (Client c : clients) {
			if (c != sender) c.out.println(line);
		}
	}

	class Client extends Thread {
		Socket socket;
		PrintWriter out;
		String nickname;

		Client(Socket socket) {
			super("chat client " + socket.getRemoteSocketAddress());
			this.socket = socket;
			setDaemon(true);
		}

		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), StandardCharsets.UTF_8));
				out = new PrintWriter(new OutputStreamWriter(
					socket.getOutputStream(), StandardCharsets.UTF_8), true);
				nickname = in.readLine();
				if (nickname == null) return;
				clients.add(this);
				broadcast(nickname + " joined", this);
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					broadcast(nickname + ": " + line, this);
				}
			} catch (IOException ex) {
				logger.log(this, Level.WARNING, nickname + ": " + ex);
			} finally {
				close();
				if (clients.remove(this)) broadcast(nickname + " left", this);
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ex) {
				logger.log(this, ex);
			}
		}
	}
}
