package com.lanrerel.net;

import com.lanrerel.util.gui.JMainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;

/**
 * Small web browser: an address field, the page (HTML or text) with working links, and back and
 * forward through the pages seen.
 */
public class JWebBrowser extends JMainFrame {
	JTextField addressField = new JTextField(40);
	JEditorPane page = new JEditorPane();
	JButton backButton = new JButton("back");
	JButton forwardButton = new JButton("forward");
	List<URL> history = new ArrayList<URL>();
	int current = -1;

	public JWebBrowser() {
		super("JWebBrowser", true, true);
		page.setEditable(false);
		page.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent ev) {
				if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED && ev.getURL() != null)
					open(ev.getURL());
			}
		});
		addressField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				String address = addressField.getText().trim();
				if (address.indexOf("://") < 0) address = "http://" + address;
				try {
					open(new URL(address));
				} catch (MalformedURLException ex) {
					say("not an address: " + address);
				}
			}
		});
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				go(current - 1);
			}
		});
		forwardButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				go(current + 1);
			}
		});
		JPanel top = new JPanel(new BorderLayout());
		JPanel buttons = new JPanel();
		buttons.add(backButton);
		buttons.add(forwardButton);
		top.add(buttons, BorderLayout.WEST);
		top.add(addressField, BorderLayout.CENTER);
		getContentPane().add(top, BorderLayout.NORTH);
		JScrollPane scroller = new JScrollPane(page);
		scroller.setPreferredSize(new Dimension(700, 500));
		getContentPane().add(scroller, BorderLayout.CENTER);
		updateButtons();
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Shows the page and makes it the newest in the history; pages ahead of it are dropped. A page
	 * that can't be loaded leaves the history as it is.
	 */
	void open(URL url) {
		if (!load(url)) return;
		history.subList(current + 1, history.size()).clear();
		history.add(url);
		current = history.size() - 1;
		updateButtons();
	}

	//shows the history's page at index
	void go(int index) {
		if (index < 0 || index >= history.size()) return;
		current = index;
		updateButtons();
		load(history.get(index));
	}

	//loads the page, or shows and says why it can't be loaded
	boolean load(URL url) {
		addressField.setText(url.toString());
		try {
			// Below an HTML page the next one would load in the background, which swallows a
			// failure; so its stream is opened here.
			((AbstractDocument) page.getDocument()).setAsynchronousLoadPriority(-1);
			page.setPage(url);
			say(url.toString());
			return true;
		} catch (IOException ex) {
			page.setContentType("text/plain");
			page.setText("cannot open " + url + ": " + ex);
			say("cannot open " + url);
			return false;
		}
	}

	void updateButtons() {
		backButton.setEnabled(current > 0);
		forwardButton.setEnabled(current < history.size() - 1);
	}
}
