package com.lanrerel.game;

import static com.lanrerel.util.gui.Gui.find;
import static com.lanrerel.util.gui.Gui.ready;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * What the game tests share: answering the option dialogs the program opens, as a user would,
 * and running code on the event dispatch thread.
 */
class Dialogs {

	/**
	 * Answers the next dialogs in turn from a background thread: each pair is the text to type
	 * into the dialog's field (null for none) and the button to press. Join the thread to wait.
	 */
	static Thread answer(String... textAndButton) {
		Thread t = new Thread(() -> {
			try {
				for (int i = 0; i < textAndButton.length; i += 2)
					answerOne(textAndButton[i], textAndButton[i + 1]);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	static void answerOne(String text, String button) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && ready(w)
						&& find((Container) w, JOptionPane.class) != null) {
					onEdt(() -> {
						if (text != null)
							find((Container) w, JTextField.class).setText(text);
						for (AbstractButton b : buttons((Container) w))
							if (b.getText().equals(button))
								b.doClick();
					});
					return;
				}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog to press " + button + " in");
	}

	static java.util.List<AbstractButton> buttons(Container c) {
		java.util.List<AbstractButton> list = new java.util.ArrayList<AbstractButton>();
		for (Component x : c.getComponents()) {
			if (x instanceof AbstractButton)
				list.add((AbstractButton) x);
			if (x instanceof Container)
				list.addAll(buttons((Container) x));
		}
		return list;
	}

	interface Task {
		void run() throws Exception;
	}

	static void onEdt(Task task) throws Exception {
		Exception[] thrown = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				task.run();
			} catch (Exception ex) {
				thrown[0] = ex;
			}
		});
		if (thrown[0] != null)
			throw thrown[0];
	}

	/** Returns a port free on this machine. */
	static int freePort() throws java.io.IOException {
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
