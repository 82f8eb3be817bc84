package com.lanrerel.net;

import com.lanrerel.util.gui.JMainFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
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
 * Instant messenger: listens on a port of its own for messages from other messengers and sends
 * messages to the host and port the user gives. A message names the port its sender listens on,
 * so the receiver can answer.
 */
public class JMessenger extends JMainFrame {
	ServerSocket serverSocket;
	JTextField hostField = new JTextField("localhost", 12);
	JTextField portField = new JTextField(6);
	JTextArea messages = new JTextArea(15, 50);
	JTextArea messageField = new JTextArea(4, 50);
	JButton sendButton = new JButton("send");

	/**
	 * Opens a free port for incoming messages; the title shows it.
	 */
	public JMessenger() throws IOException {
		super("JMessenger", true, true);
		serverSocket = new ServerSocket(0);
		setTitle("JMessenger - listening on port " + serverSocket.getLocalPort());
		JPanel top = new JPanel();
		top.add(new JLabel("to host:"));
		top.add(hostField);
		top.add(new JLabel("port:"));
		top.add(portField);
		messages.setEditable(false);
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(new JScrollPane(messageField), BorderLayout.CENTER);
		bottom.add(sendButton, BorderLayout.EAST);
		bottom.add(statusBar, BorderLayout.SOUTH);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(messages), BorderLayout.CENTER);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		sendButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				try {
					send(hostField.getText().trim(), Integer.parseInt(portField.getText().trim()),
						messageField.getText());
					messageField.setText("");
				} catch (NumberFormatException ex) {
					say("enter the port of the receiver");
				} catch (IOException ex) {
					say("cannot send: " + ex.getMessage());
				}
			}
		});
		Thread listener = new Thread("JMessenger:" + serverSocket.getLocalPort()) {
			public void run() {
				listen();
			}
		};
		listener.setDaemon(true);
		listener.start();
		pack();
		setLocationRelativeTo(null);
		say("listening on port " + serverSocket.getLocalPort());
	}

	/** Sends the text to the messenger at host:port and shows it in the own list. */
	void send(String host, int port, String text) throws IOException {
		try (Socket socket = new Socket(host, port)) {
			PrintWriter out = new PrintWriter(new OutputStreamWriter(
				socket.getOutputStream(), StandardCharsets.UTF_8));
			out.println(serverSocket.getLocalPort());
			out.print(text);
			out.flush();
		}
		show("to " + host + ":" + port + "> " + text);
	}

	//takes one message per connection: the sender's port, then the text
	void listen() {
		while (true) {
			try (Socket socket = serverSocket.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), StandardCharsets.UTF_8));
				String port = in.readLine();
				StringWriter text = new StringWriter();
				in.transferTo(text);
				show("from " + socket.getInetAddress().getHostAddress() + ":" + port + "> " + text);
			} catch (IOException ex) {
				if (serverSocket.isClosed()) return;
				say("receiving failed: " + ex.getMessage());
			}
		}
	}

	void show(final String line) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				messages.append(line + "\n");
				messages.setCaretPosition(messages.getDocument().getLength());
			}
		});
	}

	public void dispose() {
		super.dispose();
		try {
			serverSocket.close();
		} catch (IOException ex) {
			say(ex.getMessage());
		}
	}
}
