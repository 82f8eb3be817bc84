/*
 * Swing chat client that speaks a line-based protocol over one TCP socket. connect opens the
 * socket to the configured host and port, sends the nickname as the first line and starts a daemon
 * reader thread. That thread runs receive, which hands each incoming line to show until the stream
 * ends. send writes typed lines through the same autoflushing writer and echoes them locally. Both
 * threads change Swing components only through SwingUtilities.invokeLater, and send does nothing
 * until connect has set out.
 */
package com.lanrerel.net;

import com.lanrerel.util.Settings;
import com.lanrerel.util.gui.JMainFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Chat client: connects with a nickname to the ChatServer at com.lanrerel.net.chat.host and
 * com.lanrerel.net.chat.port, shows the conversation and sends the lines typed.
 */
public class JChat extends JMainFrame {
	JTextField nickField = new JTextField(System.getProperty("user.name"), 12);
	JButton connectButton = new JButton("connect");
	JTextArea conversation = new JTextArea(20, 50);
	JTextField inputField = new JTextField();
	Socket socket;
	PrintWriter out;
	String nickname;

	public JChat() {
		super("JChat", true, true);
		JPanel top = new JPanel();
		top.add(new JLabel("nickname:"));
		top.add(nickField);
		top.add(connectButton);
		conversation.setEditable(false);
		// Typing stays off until a connection exists; connect enables it, and receive disables it
		// again when the connection ends.
		inputField.setEnabled(false);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(conversation), BorderLayout.CENTER);
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(inputField, BorderLayout.CENTER);
		bottom.add(statusBar, BorderLayout.SOUTH);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		connectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				connect(nickField.getText().trim());
			}
		});
		inputField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				send(inputField.getText());
				inputField.setText("");
			}
		});
		pack();
		setLocationRelativeTo(null);
	}

	/** Connects to the chat server under the nickname and starts showing what others say. */
	void connect(String nickname) {
		if (nickname.length() == 0) {
			say("enter a nickname first");
			return;
		}
		String host = Settings.getProperty("com.lanrerel.net.chat.host");
		int port = Integer.parseInt(Settings.getProperty("com.lanrerel.net.chat.port"));
		try {
			socket = new Socket(host, port);
			out = new PrintWriter(new OutputStreamWriter(
				socket.getOutputStream(), StandardCharsets.UTF_8), true);
			// The server treats the first line as the nickname, so it must go out before any chat
			// line.
			out.println(nickname);
			this.nickname = nickname;
		} catch (IOException ex) {
			say("cannot connect to " + host + ":" + port + ": " + ex.getMessage());
			return;
		}
		// Once connected, the nickname field and connect button are locked, so the button cannot
		// open a second socket from this window.
		nickField.setEnabled(false);
		connectButton.setEnabled(false);
		inputField.setEnabled(true);
		say("connected to " + host + ":" + port + " as " + nickname);
		Thread reader = new Thread("JChat reader") {
			public void run() {
				receive();
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	//shows each line from the server until the connection ends
	void receive() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
				socket.getInputStream(), StandardCharsets.UTF_8));
			// readLine returns null when the server closes its side, which ends the loop normally;
			// a broken connection throws instead.
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				show(line);
			}
			say("the server closed the connection");
		} catch (IOException ex) {
			say("connection lost: " + ex.getMessage());
		}
		// This runs on the reader thread, so the field is disabled through the event queue.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				inputField.setEnabled(false);
			}
		});
	}

	/** Sends a line to the others and shows it in the own conversation. */
	void send(String line) {
		if (out == null || line.length() == 0) return;
		out.println(line);
		// The server relays a line only to the other clients, so the sender's own copy is shown
		// here with the same "nickname: " prefix as relayed lines.
		show(nickname + ": " + line);
	}

	void show(final String line) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				conversation.append(line + "\n");
				conversation.setCaretPosition(conversation.getDocument().getLength());
			}
		});
	}
}
