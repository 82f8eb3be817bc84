package com.lanrerel.game;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

/**
 * A game window that plays against a game server: when the window opens it asks for the server's
 * host and port. The user moves, then "Request move" gets the server's answer.
 */
public class JPlayerClient extends JGameFrame {
	static final long serialVersionUID = -6153290824773306154L;

	public JPlayerClient(JGamePlay jplay) {
		super(jplay);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				setupRemoteHost();
			}
		});
	}

	/** Asks for the server; on Cancel it can still be set up in the Net menu. */
	void setupRemoteHost() {
		String host = (String) JOptionPane.showInputDialog(this,
				"Enter the game server's hostname", "game server",
				JOptionPane.PLAIN_MESSAGE, null, null, hostname);
		if (host == null)
			return;
		String selected = (String) JOptionPane.showInputDialog(this,
				"Enter the game server's port", "game server",
				JOptionPane.PLAIN_MESSAGE, null, null, "" + GameServer.standardPort);
		if (selected == null)
			return;
		try {
			port = Integer.parseInt(selected.trim());
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(this,
					"port number not recognized - set up the server in the Net menu");
			return;
		}
		hostname = host.trim();
		networkPlayer = new SocketPlayer(hostname, port);
		say("playing against " + networkPlayer.getPlayerName());
	}
}
