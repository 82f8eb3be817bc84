package com.lanrerel.game;

import com.lanrerel.util.Monitor;
import com.lanrerel.util.gui.JMainFrame;
import com.lanrerel.util.logging.JTextComponentLog;
import com.lanrerel.util.logging.Logger;

import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A game server: a computer player answers the move requests of remote players, and a window shows
 * the log.
 */
public class GameServer {

	/** the port offered when the server asks for one */
	static int standardPort = 55513;

	/**
	 * Asks for the port (cancelling ends the program), starts listening there and shows the log.
	 * 
	 * @throws IOException if the port is no number or can't be listened at
	 */
	public static void startServerWithGUI(Logger logger) throws IOException {
		String selected = (String) JOptionPane.showInputDialog(null,
				"Enter local port number for listening:", "game server",
				JOptionPane.PLAIN_MESSAGE, null, null, "" + standardPort);
		if (selected == null) {
			System.out.println("Selection cancelled");
			System.exit(0);
		}
		int port;
		try {
			port = Integer.parseInt(selected.trim());
		} catch (NumberFormatException ex) {
			throw new IOException("port number not recognized: " + selected);
		}
		SocketPlayerServer server = new SocketPlayerServer(port,
				new RandomPlayer("computer player"), new Monitor(3), logger);
		server.listen();

		JTextArea logArea = new JTextArea(20, 50);
		logArea.setEditable(false);
		logger.addWriter(new JTextComponentLog(logArea));
		JMainFrame frame = new JMainFrame(new JScrollPane(logArea));
		frame.setTitle("GameServer at port " + port);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		server.start();
	}
}
