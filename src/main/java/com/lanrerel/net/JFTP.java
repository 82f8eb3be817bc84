/*
 * Swing front end for an FTP session held in one FTPClient field. The connect button builds a new
 * client, logs in, switches to passive mode and binary transfers, and lists the working directory.
 * The up button, double clicks on entries ending in "/", download and upload then all act on that
 * same client. listFolder marks folders with a trailing "/", and the click handler and download
 * rely on that mark to tell folders from files. check turns failed commands into IOExceptions
 * carrying the server's reply, and the button handlers show any exception in a dialog.
 */
package com.lanrerel.net;

import com.lanrerel.util.gui.JMainFrame;
import com.lanrerel.util.gui.Menus;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP client: connects to a host with user and password, lists the remote folder, changes
 * folder (double click, or "up"), downloads the selected file and uploads a local one.
 */
public class JFTP extends JMainFrame {
	JTextField hostField = new JTextField("localhost", 12);
	JTextField portField = new JTextField("21", 5);
	JTextField userField = new JTextField("anonymous", 10);
	JPasswordField passwordField = new JPasswordField(10);
	JLabel folderLabel = new JLabel(" ");
	DefaultListModel<String> files = new DefaultListModel<String>();
	JList<String> fileList = new JList<String>(files);
	FTPClient ftp;

	public JFTP() {
		super("JFTP", true, true);
		JPanel top = new JPanel();
		top.add(new JLabel("host:"));
		top.add(hostField);
		top.add(new JLabel("port:"));
		top.add(portField);
		top.add(new JLabel("user:"));
		top.add(userField);
		top.add(new JLabel("password:"));
		top.add(passwordField);
		top.add(button("connect", new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				try {
					// Integer.parseInt throws NumberFormatException on a bad port; it is caught
					// with the other exceptions and shown in the dialog.
					connect(hostField.getText().trim(), Integer.parseInt(portField.getText().trim()),
						userField.getText(), new String(passwordField.getPassword()));
				} catch (Exception ex) {
					Menus.showExceptionDialog(JFTP.this, ex);
				}
			}
		}));
		JPanel buttons = new JPanel();
		buttons.add(button("up", new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				changeFolder("..");
			}
		}));
		buttons.add(button("download", new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				download();
			}
		}));
		buttons.add(button("upload", new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				upload();
			}
		}));
		fileList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent ev) {
				String name = fileList.getSelectedValue();
				// Only a double click on a folder entry opens it; the trailing "/" added by
				// listFolder is cut off to get the real name, e.g. "docs/" becomes "docs".
				if (ev.getClickCount() == 2 && name != null && name.endsWith("/"))
					changeFolder(name.substring(0, name.length() - 1));
			}
		});
		JPanel center = new JPanel(new BorderLayout());
		center.add(folderLabel, BorderLayout.NORTH);
		center.add(new JScrollPane(fileList), BorderLayout.CENTER);
		center.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(center, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(null);
	}

	static JButton button(String text, ActionListener action) {
		JButton button = new JButton(text);
		button.addActionListener(action);
		return button;
	}

	/**
	 * Logs in and lists the remote folder.
	 *
	 * @throws IOException with the server's answer if it refuses the connection or the login
	 */
	void connect(String host, int port, String user, String password) throws IOException {
		// A previous session is dropped first, so reconnecting does not leave the old control
		// connection open.
		if (ftp != null && ftp.isConnected()) ftp.disconnect();
		ftp = new FTPClient();
		ftp.connect(host, port);
		// A refused greeting and a failed login both end in a disconnect and an exception holding
		// the server's last reply; the || order makes login run only after a positive greeting.
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(user, password)) {
			String answer = ftp.getReplyString().trim();
			ftp.disconnect();
			throw new IOException(answer);
		}
		// Passive mode lets the client open the data connections, and binary type keeps file bytes
		// unchanged in both directions.
		ftp.enterLocalPassiveMode();
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		say("connected to " + host + " as " + user);
		listFolder();
	}

	//shows the remote folder: sub folders end with "/"
	void listFolder() throws IOException {
		files.clear();
		for (FTPFile f : ftp.listFiles()) {
			files.addElement(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		folderLabel.setText(ftp.printWorkingDirectory());
	}

	void changeFolder(String name) {
		if (ftp == null) return;
		try {
			// ".." from the up button goes to the parent folder; if the change fails, the list
			// keeps its old contents.
			check(ftp.changeWorkingDirectory(name));
			listFolder();
		} catch (Exception ex) {
			Menus.showExceptionDialog(this, ex);
		}
	}

	//the server's answer as an exception when a command failed
	void check(boolean done) throws IOException {
		if (!done) throw new IOException(ftp.getReplyString().trim());
	}

	/** Copies the remote file into the local file. */
	void download(String name, File target) throws IOException {
		boolean done;
		try (OutputStream out = new FileOutputStream(target)) {
			done = ftp.retrieveFile(name, out);
		}
		// The stream has already created the local file, so a failed transfer removes it before
		// check reports the reply.
		if (!done) target.delete();
		check(done);
		say("downloaded " + name + " to " + target);
	}

	/** Copies the local file into the remote folder under its own name. */
	void upload(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			// The remote file gets only the local file's name, so it lands in the current remote
			// folder.
			check(ftp.storeFile(file.getName(), in));
		}
		say("uploaded " + file);
		listFolder();
	}

	void download() {
		String name = fileList.getSelectedValue();
		// Folder entries end with "/", so they are refused here just like an empty selection.
		if (ftp == null || name == null || name.endsWith("/")) {
			say("select a file to download");
			return;
		}
		JFileChooser chooser = new JFileChooser();
		// The save dialog starts with the remote name as the suggested file.
		chooser.setSelectedFile(new File(name));
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
		try {
			download(name, chooser.getSelectedFile());
		} catch (Exception ex) {
			Menus.showExceptionDialog(this, ex);
		}
	}

	void upload() {
		if (ftp == null) {
			say("connect first");
			return;
		}
		JFileChooser chooser = new JFileChooser();
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
		try {
			upload(chooser.getSelectedFile());
		} catch (Exception ex) {
			Menus.showExceptionDialog(this, ex);
		}
	}
}
