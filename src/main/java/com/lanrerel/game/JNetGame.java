/*
 * A Swing frame that shows a turn-based game in three internal windows (board, legal moves,
 * newest-first move history) and lets two running copies trade moves over sockets. As a client,
 * "Request move" installs a SocketPlayer for the side to move and asks the game driver to
 * auto-move. As a server, a SocketPlayerServer serves an InterceptPlayer built around
 * playerMonitor, and this frame is registered as that monitor's task. run() asks the user, loads
 * the received game and sets requestPending, until "Return move" stores the newest move in
 * playerMonitor and raises its test flag. Every repaint() rebuilds all views from the current game
 * state.
 */
package com.lanrerel.game;

import com.lanrerel.util.Monitor;
import com.lanrerel.util.Settings;
import com.lanrerel.util.gui.CloseButton;
import com.lanrerel.util.gui.Menus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

@Deprecated
class JNetGame extends JFrame implements ActionListener, Runnable, GameGUI {
	static final long serialVersionUID = -4331903118244987761L;

	/**
	 * Game wrapper behind every view; "New Game" replaces it, so code must always read this field
	 * rather than keep its own reference.
	 */
	JGamePlay jplay;
	JInternalFrame gameFrame;
	JInternalFrame legalMovesFrame;
	JInternalFrame historyFrame;
	/**
	 * Replaced on every redraw; the double-click handler reads this field, so it always sees the
	 * list currently on screen.
	 */
	JList legalMovesList;
	JList historyList;

	JFileChooser fileChooser;
	JFileChooser bookChooser;
	JToolBar statusBar;

	String hostname = "localhost"; // remote hostname (for client)
	int port;                      // remote server port number (for client)
	int serverPort;                // local server port number (for playServer)
	SocketPlayerServer playServer; // server that listens for requests
	/**
	 * Created during server setup and shared with the InterceptPlayer; the frame answers a request
	 * by storing a move (or null) here and setting test.
	 */
	Monitor playerMonitor;
	/**
	 * Enabled when listening starts; run() shows its object at index 0 in the confirmation prompt.
	 */
	Monitor serverMonitor;
	SocketPlayer networkPlayer;    // play by network; talks to remote server
	boolean requestPending;        // true if a request to move was received

	/**
	 * Disabled once listening starts; the handler also ignores the command while the server is
	 * alive.
	 */
	JMenuItem listenMenu;
	JMenuItem serverSetupMenu;
	/**
	 * When ticked, the game is written to saveOnRequestFile before each "Request move" and "Return
	 * move"; ticking it with no file chosen is undone.
	 */
	JCheckBoxMenuItem saveOnRequest;
	/**
	 * Stays null until a file is picked through "select save file"; it is only stored there and
	 * written later by saveToFile.
	 */
	File saveOnRequestFile;

	public static void main(String[] args) {
		// The frame is built around whichever JGamePlay GameUtilities.selectJGamePlay returns.
		JNetGame jframe = new JNetGame(GameUtilities.selectJGamePlay());
		jframe.setVisible(true);
	}

	/** Creates a JNetGame frame for the specified game */
	public JNetGame(GamePlay game) {
		// A plain GamePlay is wrapped in a JDefaultGame so the rest of the frame deals only with
		// JGamePlay.
		this(new JDefaultGame(game));
	}

	/** Creates a JNetGame frame for the specified JGamePlay */
	public JNetGame(JGamePlay jplay) {
		super("JNetGame Application");
		setTitle(jplay.getTitle());
		setIconImage(new ImageIcon(Settings.getResource(
				"com/lanrerel/resource/image/ha_icon.gif")).getImage());
		System.out.println("Starting Quentin's JNetGame Application ..");

		// Must be assigned before getMenu(), which asks jplay for its menu and title.
		this.jplay = jplay;
		setJMenuBar(getMenu());
		// Created once and reused; it must exist before drawAllWindows(), whose updateStatusBar
		// call refills it.
		statusBar = new JToolBar();

		fileChooser = new JFileChooser();
		// The game's file filter is optional; without one the chooser shows only its default
		// filters.
		if (jplay.getFileFilter() != null)
			fileChooser.addChoosableFileFilter(jplay.getFileFilter());
		bookChooser = new JFileChooser();
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		drawAllWindows();
	}

	/**
	 * Every item uses its label as the action command that actionPerformed compares against, so
	 * renaming a label without changing the matching string there silently disables the item.
	 */
	JMenuBar getMenu() {
		JMenuBar menuBar = new JMenuBar();
		JMenu gameMenu = new JMenu("Game");
		gameMenu.setMnemonic(KeyEvent.VK_G);
		menuBar.add(gameMenu);
		JMenuItem item = new JMenuItem("Undo Move");
		item.addActionListener(this);
		item.setMnemonic(KeyEvent.VK_U);
		gameMenu.add(item);
		item = new JMenuItem("New Game");
		item.addActionListener(this);
		item.setMnemonic(KeyEvent.VK_N);
		gameMenu.add(item);
		item = new JMenuItem("Save Game ..");
		item.addActionListener(this);
		item.setMnemonic(KeyEvent.VK_S);
		gameMenu.add(item);
		item = new JMenuItem("Close");
		item.addActionListener(this);
		item.setMnemonic(KeyEvent.VK_C);
		gameMenu.add(item);
		item = new JMenuItem("Exit");
		item.addActionListener(this);
		item.setMnemonic(KeyEvent.VK_X);
		gameMenu.add(item);

		// A game may supply its own menu; it is placed between Game and Options only when present.
		JMenu specialMenu = jplay.getMenu();
		if (specialMenu != null)
			menuBar.add(specialMenu);

		JMenu optionMenu = new JMenu("Options");
		saveOnRequest = new JCheckBoxMenuItem(
				"save game before each network request");
		saveOnRequest.addActionListener(this);
		optionMenu.add(saveOnRequest);
		item = new JMenuItem("select save file");
		item.addActionListener(this);
		optionMenu.add(item);
		menuBar.add(optionMenu);
		optionMenu.setMnemonic(KeyEvent.VK_O);

		JMenu netMenu = new JMenu("Net");
		netMenu.setMnemonic(KeyEvent.VK_N);
		menuBar.add(netMenu);
		item = new JMenuItem("Client: setup remote host ..");
		item.addActionListener(this);
		netMenu.add(item);
		// Kept in a field so it can be disabled once a server has been configured.
		serverSetupMenu = new JMenuItem("Server: setup local port ..");
		serverSetupMenu.addActionListener(this);
		netMenu.add(serverSetupMenu);
		listenMenu = new JMenuItem("Server: start listening"); // start listening
		listenMenu.addActionListener(this);
		netMenu.add(listenMenu);

		JMenu winMenu = new JMenu("Window");
		winMenu.setMnemonic(KeyEvent.VK_W);
		menuBar.add(winMenu);
		item = new JMenuItem("Redraw Windows");
		item.addActionListener(this);
		item.setMnemonic(KeyEvent.VK_W);
		winMenu.add(item);
		winMenu.add(Menus.createLookAndFeelMenu(this));

		JMenu helpMenu = new JMenu("Help");
		helpMenu.setMnemonic(KeyEvent.VK_H);
		helpMenu.add(Menus.createAboutBoxMenuItem(this));
		item = new JMenuItem("General help");
		item.addActionListener(this);
		helpMenu.add(item);
		item = new JMenuItem(jplay.getTitle() + " help");
		// The label varies with the game title, so a fixed command is set for actionPerformed to
		// match.
		item.setActionCommand("Game specific help");
		item.addActionListener(this);
		helpMenu.add(item);
		menuBar.add(helpMenu);
		return menuBar;
	}

	JToolBar getToolBar() {
		JToolBar tools = new JToolBar();
		tools.add(new JLabel("    Client: "));
		// These button labels double as the "Request move" and "Return move" commands.
		tools.add(makeButton("Request move", KeyEvent.VK_Q));
		tools.add(new JLabel("    Server: "));
		tools.add(makeButton("Return move", KeyEvent.VK_R));
		tools.setVisible(true);
		return tools;
	}

	/**
	 * Prefixes the message with server state while the listener is alive; for example, port 4000
	 * with no pending request gives "(server listening at port 4000) " followed by the game's
	 * status message.
	 */
	void updateStatusBar(String statusText) {
		if (playServer != null && playServer.isAlive()) {
			if (requestPending)
				statusText = "(request pending: make move & return) "
						+ statusText;
			else
				statusText = "(server listening at port " + serverPort + ") "
						+ statusText;
		}

		// Hiding, clearing and re-adding the label before showing the bar again makes the toolbar
		// lay itself out with the new text.
		statusBar.setVisible(false);
		statusBar.removeAll();
		statusBar.add(new JLabel(statusText));
		statusBar.setVisible(true);
		statusBar.repaint();
	}

	/**
	 * Replaces the whole content pane with a fresh desktop, so both the constructor and "Redraw
	 * Windows" reset every internal window to its default position and the frame to 600x400 at
	 * (100, 100).
	 */
	public void drawAllWindows() {
		JPanel panel = new JPanel();
		setContentPane(panel);
		panel.setLayout(new BorderLayout());
		panel.add(getToolBar(), BorderLayout.NORTH);
		updateStatusBar(jplay.getStatusMessage());
		panel.add(statusBar, BorderLayout.SOUTH);
		JDesktopPane desktop = new JDesktopPane();
		panel.add(desktop, BorderLayout.CENTER);
		desktop.setBackground(Color.lightGray);
		setSize(600, 400);
		setLocation(new Point(100, 100));

		// Stored in the field, not a local, because the double-click listener reads
		// legalMovesList.
		legalMovesList = getLegalMovesList();
		legalMovesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		legalMovesFrame = new JInternalFrame("LegalMoves", true, true, true,
				true);
		legalMovesFrame.setContentPane(new JScrollPane(legalMovesList));
		legalMovesFrame.pack();
		legalMovesFrame.setLocation(380, 60);
		legalMovesFrame.setVisible(true);
		desktop.add(legalMovesFrame);

		historyList = getHistoryList();
		historyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		historyFrame = new JInternalFrame("MoveHistory", true, true, true, true);
		historyFrame.setContentPane(new JScrollPane(historyList));
		historyFrame.pack();
		historyFrame.setLocation(340, 30);
		historyFrame.setVisible(true);
		desktop.add(historyFrame);

		gameFrame = new JInternalFrame("Game Representation", true, true, true,
				true);
		// The game view is built with this frame, which implements GameGUI, as its argument.
		gameFrame.setContentPane(jplay.getContainer(this));
		gameFrame.pack();
		gameFrame.setLocation(0, 0);
		gameFrame.setVisible(true);
		desktop.add(gameFrame);
	}

	JButton makeButton(String titleAction, int key) {
		JButton myButton = new JButton(titleAction);
		myButton.setActionCommand(titleAction);
		myButton.setMnemonic(key);
		myButton.addActionListener(this);
		// Zero margins keep the toolbar buttons compact.
		myButton.setMargin(new Insets(0, 0, 0, 0));
		return myButton;
	}

	/** Refreshes all game views before repainting the frame */
	@Override
	public void repaint() {
		// redraw() uses gameFrame and the other internal frames, so it depends on drawAllWindows()
		// having created them; action handlers just change the game and call repaint().
		redraw();
		super.repaint();
	}

	/** Rebuilds the contents of the game, move and history windows */
	void redraw() {
		// New list and container instances replace the old ones instead of updating them in place.
		gameFrame.setContentPane(jplay.getContainer(this));
		gameFrame.repaint();
		legalMovesList = getLegalMovesList();
		legalMovesFrame.setContentPane(new JScrollPane(legalMovesList));
		legalMovesFrame.repaint();
		historyList = getHistoryList();
		historyFrame.setContentPane(new JScrollPane(historyList));
		historyFrame.repaint();
		updateStatusBar(jplay.getStatusMessage());
	}

	JList getLegalMovesList() {
		DefaultListModel model = new DefaultListModel();
		// Moves are added in the order getLegalMoves returns them.
		GameMove[] moves = this.jplay.getAutoPlay().getGame().getLegalMoves();
		for (int i = 0; i < moves.length; i++) {
			model.add(i, moves[i]);
		}
		JList list = new JList(model);
		MouseListener mouseListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					say("Legal Move double-clicked");
					GameMove m = (GameMove) legalMovesList.getSelectedValue();

					// The selected move goes straight to the game; the following repaint()
					// rebuilds this list, the history and the board.
					if (JNetGame.this.jplay.getAutoPlay().getGame()
							.makeMove(m)) {
						say("Legal Move performed");
					} else
						complain("Legal Move could not be executed");

					repaint();
				}
			}
		};
		list.addMouseListener(mouseListener);
		// The twenty-character prototype fixes the cell width, so the window size does not depend
		// on how the moves print.
		list.setPrototypeCellValue("12345678901234567890");
		return list;
	}

	JList getHistoryList() {
		DefaultListModel model = new DefaultListModel();
		GameMove[] moves = this.jplay.getAutoPlay().getGame().getMoveHistory();
		// Filled backwards so the newest move comes first; a history a, b, c is shown as c, b, a.
		for (int i = moves.length - 1; i >= 0; i--) {
			model.addElement(moves[i]);
		}
		JList list = new JList(model);
		list.setPrototypeCellValue("12345678901234567890");
		return list;
	}

	public Frame getFrame() {
		return this;
	}

	/**
	 * Dispatches on the action command string. The Exit and Close branches have no return, but no
	 * later branch matches their commands.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Exit")) {
			if (requestPending) {
				JOptionPane.showMessageDialog(this,
						"answer to request first");
				return;
			}
			say("Exit Menu selected");
			say("bye bye");
			System.exit(0);
		}
		if (e.getActionCommand().equals("Close")) {
			if (requestPending) {
				JOptionPane.showMessageDialog(this,
						"answer to request first");
				return;
			}
			say("Close Menu selected");
			say("bye bye");
			dispose();
		}
		if (e.getActionCommand().equals("New Game")) {
			if (requestPending) {
				JOptionPane.showMessageDialog(this,
						"answer to request first");
				return;
			}
			say("New Game Menu selected");
			// getNewGame returns a replacement wrapper; repaint() then rebuilds every view from
			// it.
			jplay = jplay.getNewGame();
			repaint();
			return;
		} else if (e.getActionCommand().equals("Save Game ..")) {
			say("Save Game Menu selected");
			int chosen = fileChooser.showSaveDialog(this);

			if (chosen == JFileChooser.APPROVE_OPTION) {
				File f = fileChooser.getSelectedFile();
				// An extension is appended only when the name has no dot and the game has a
				// default extension; with extension "gam", "match" becomes "match.gam" while
				// "match.txt" is kept as typed.
				if (f.getName().indexOf('.') == -1
						&& jplay.getDefaultFileExtension() != null)
					f = new File(f.getAbsolutePath() + "."
							+ jplay.getDefaultFileExtension());
				saveToFile(f);
			} else
				say("file save cancelled by user");

			return;
		} else if (e.getActionCommand().equals("Undo Move")) {
			say("Back Button pressed");
			say("move taken back: "
					+ jplay.getAutoPlay().getGame().undoLastMove());
			repaint();
			return;
		} else if (e.getActionCommand().equals("Redraw Windows")) {
			say("Redraw Windows Menu selected");
			// Unlike repaint(), this recreates the windows themselves, so their positions are
			// reset.
			drawAllWindows();
			return;
		} else if (e.getActionCommand().equals("Return move")) {
			if (!requestPending) {
				JOptionPane.showMessageDialog(this, "no request active");
				return;
			}
			// Only checks that the history is non-empty; whatever move is newest is sent.
			if (jplay.getAutoPlay().getGame().getMoveHistory().length == 0) {
				JOptionPane.showMessageDialog(this, "make a move first");
				return;
			}
			if (saveOnRequest.getState())
				saveToFile(saveOnRequestFile);
			say("sending last move to " + hostname + " at port " + port);
			// Sends the newest entry of the move history, which is the move just made locally.
			playerMonitor.setObject(jplay.getAutoPlay().getGame()
					.getMoveHistory()[jplay.getAutoPlay().getGame()
					.getMoveHistory().length - 1]);
			playerMonitor.test = true;
			requestPending = false;
			repaint();
			return;
		} else if (e.getActionCommand().equals("Request move")) {
			if (requestPending) {
				JOptionPane.showMessageDialog(this,
						"answer to request first");
				return;
			}
			if (networkPlayer == null) {
				JOptionPane.showMessageDialog(this,
						"setup remote host first");
				return;
			}
			if (saveOnRequest.getState())
				saveToFile(saveOnRequestFile);
			say("waiting for the server to respond with a move ..");
			try {
				// The side to move now gets the network player; the player it replaces is not
				// restored here, so later auto-moves for that side also go over the network.
				jplay.getAutoPlay().changePlayer(jplay.getAutoPlay().getGame()
						.nextPlayer(), networkPlayer);
				// A null result from autoMove is reported as an illegal reply.
				if (jplay.getAutoPlay().autoMove() != null) {
					Toolkit.getDefaultToolkit().beep();
					say("move successfully performed");
				} else {
					Toolkit.getDefaultToolkit().beep();
					JOptionPane
							.showMessageDialog(this, "returned move was NOT legal");
					complain("move could NOT be sucessfully applied");
				}
			} catch (Throwable ex) {
				Toolkit.getDefaultToolkit().beep();
				JOptionPane.showMessageDialog(this,
						"connection didn't work out");
				complain("some exception was caught; didn't work out");
			}
			repaint();
			return;
		} 
		
		else if (e.getActionCommand().equals("Server: start listening")) {
			if (playServer == null) {
				JOptionPane.showMessageDialog(this, "setup local port first");
				return;
			}
			if (playServer.isAlive())
				return;
			listenMenu.setEnabled(false);
			say("listening on port " + serverPort
					+ " for a selectMove() requests");
			// The frame becomes the player monitor's task before the server thread starts, so
			// run() is in place before any request can arrive.
			playerMonitor.setTask(this);
			serverMonitor.enable();
			playServer.start();
			repaint();
			return;
		} 
		
		else if (e.getActionCommand().equals("Client: setup remote host ..")) {
			if (requestPending) {
				JOptionPane.showMessageDialog(this,
						"answer to request first");
				return;
			}
			say("configuring SocketPlayer");
			String selected = JOptionPane.showInputDialog(this,
					"Enter remote hostname", "SocketPlayer setup",
					JOptionPane.PLAIN_MESSAGE);

			// Cancelling the hostname prompt keeps the previous host, port and SocketPlayer.
			if (selected == null)
				return;
			hostname = selected;
			selected = JOptionPane.showInputDialog(this,
					"Enter remote port", "SocketPlayer setup", JOptionPane.PLAIN_MESSAGE);
			try {
				// Cancelling the port prompt passes null, which parseInt rejects with
				// NumberFormatException, so it aborts as well; the new hostname is already stored
				// by then.
				port = Integer.parseInt(selected);
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this,
						"port number not recognized - action aborted");
				return;
			}
			// A new SocketPlayer replaces any earlier one each time the setup completes.
			networkPlayer = new SocketPlayer(hostname, port);
		} 
		
		else if (e.getActionCommand().equals("Server: setup local port ..")) {
			if (requestPending) {
				JOptionPane.showMessageDialog(this,
						"answer to request first");
				return;
			}
			// The server can be configured only once; its menu item is disabled below.
			if (playServer != null) {
				JOptionPane.showMessageDialog(this,
						"server already configured");
				return;
			}
			say("configuring server port");
			String selected = JOptionPane.showInputDialog(this,
					"Enter local port number for listening:", "server port setup",
					JOptionPane.PLAIN_MESSAGE);

			try {
				// A cancelled or non-numeric entry returns without a message and leaves no server.
				serverPort = Integer.parseInt(selected);
			} catch (NumberFormatException ex) {
				return;
			}
			playerMonitor = new Monitor();
			GamePlay myGame = jplay.getAutoPlay().getGame();
			// The InterceptPlayer keeps the current game, which run() later reads back as
			// player.game.
			Player serverPlayer = new InterceptPlayer(myGame, playerMonitor);
			serverMonitor = new Monitor(3);
			playServer = new SocketPlayerServer(serverPort, serverPlayer,
					serverMonitor, null);
			serverSetupMenu.setEnabled(false);
		} 
		
		else if (e.getActionCommand().equals(
				"save game before each network request")
				&& saveOnRequest.getState() && saveOnRequestFile == null) {
			JOptionPane.showMessageDialog(this, "select a file first");
			saveOnRequest.setState(false);
			return;
		} 
		
		else if (e.getActionCommand().equals("select save file")) {
			// A fresh chooser without the game's file filter, separate from fileChooser.
			JFileChooser fchooser = new JFileChooser();
			int chosen = fchooser.showSaveDialog(this);
			if (chosen == JFileChooser.APPROVE_OPTION) {
				File f = fchooser.getSelectedFile();
				if (f.getName().indexOf('.') == -1
						&& jplay.getDefaultFileExtension() != null)
					f = new File(f.getAbsolutePath() + "."
							+ jplay.getDefaultFileExtension());
				saveOnRequestFile = f;
			} else
				say("cancelled by user");
			return;
		} 
		
		else if (e.getActionCommand().equals("General help")) {
			say("Menu 'General help' selected; displayin help box");
			JDialog dialog = new JDialog(this, "General help", false);
			dialog.getContentPane().add(new JNetGameHelpText(), BorderLayout.CENTER);
			dialog.getContentPane()
					.add(new CloseButton(dialog), BorderLayout.SOUTH);
			dialog.pack();
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			return;
		}
		
		else if (e.getActionCommand().equals("Game specific help")) {
			say("Menu 'Game specific help' selected; displayin help box");
			JDialog dialog = new JDialog(this, jplay.getTitle() + " help",
					false);
			// Games without their own help get a fallback label.
			Component help = jplay.getHelp();
			if (help == null)
				help = new JLabel("Sorry, no game specific help available.");
			dialog.getContentPane().add(help, BorderLayout.CENTER);
			dialog.getContentPane()
					.add(new CloseButton(dialog), BorderLayout.SOUTH);
			dialog.pack();
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			return;
		}
	}

	public JGamePlay getJGamePlay() {
		return jplay;
	}

	/**
	 * Undo and redo requests from the game view are always refused.
	 */
	public boolean requestGUIUndoMove() {
		return false;
	}

	public boolean requestGUIRedoMove() {
		return false;
	}

	/**
	 * Game-view counterpart of the legal-moves double-click: it applies the move, repaints on
	 * success and reports the result to the caller.
	 */
	public boolean requestGUIMove(GameMove move) {
		say("GUIMove requested");
		if (jplay.getAutoPlay().getGame().makeMove(move)) {
			say("Legal Move performed");
			repaint();
			return true;
		} else {
			complain("Legal Move could not be executed");
			return false;
		}
	}

	void saveToFile(File f) {
		try {
			FileOutputStream saveFile = new FileOutputStream(f);
			// Each player is swapped for a RandomPlayer with the same name before the AutoPlay is
			// written, and the originals, remembered from changePlayer's return values, are put
			// back afterwards.
			ObjectOutputStream s = new ObjectOutputStream(saveFile);
			// prepare for Serializable status:
			Player[] players = new Player[jplay.getAutoPlay().getGame()
					.numberOfPlayers()];
			for (int i = 0; i < players.length; i++)
				players[i] = jplay.getAutoPlay().changePlayer(
						i,
						new RandomPlayer(jplay.getAutoPlay().getPlayer(i)
								.getPlayerName()));
			s.writeObject(jplay.getAutoPlay()); // take snapshot of current GameDriver
			s.close();
			// undo serialzability adaptment:
			for (int i = 0; i < players.length; i++)
				jplay.getAutoPlay().changePlayer(i, players[i]);
			say("File saved");
		} catch (Exception ex) {
			complain("Sorry, saving the Game didn't work out; Details follow:");
			// Failures are only logged to stderr; the caller is not told.
			complain(ex.getMessage());
			ex.printStackTrace();
		}
	}

	public void run() {
		say("processing incoming request ..");
		Toolkit.getDefaultToolkit().beep();
		// Shows the request and waits for a yes or no.
		int response = JOptionPane
				.showConfirmDialog(this, "Do you want to load the network game?\n("
						+ serverMonitor.getObject(0) + ")",
						"Incoming Network Request", JOptionPane.YES_NO_OPTION);
		if (response == JOptionPane.YES_OPTION) {
			// The cast holds because server setup always builds the server around an
			// InterceptPlayer.
			InterceptPlayer player = (InterceptPlayer) playServer.getPlayer();
			// Each seat of the received game gets a RandomPlayer in a new GameDriver, which
			// becomes the local game; the user then moves by hand and answers with "Return move".
			Player[] players = new Player[player.game.numberOfPlayers()];
			for (int i = 0; i < player.game.numberOfPlayers(); i++)
				players[i] = new RandomPlayer();
			AutoPlay netGame = new GameDriver(player.game, players, 0);
			jplay.setGame(netGame);
			say("game loaded from network; make your move and then respond");
			requestPending = true;
			repaint();
		} else {
			say("request cancelled; sending a null move back");
			// A declined request is answered with a null move, again stored before the flag is
			// set.
			playerMonitor.setObject(null);
			playerMonitor.test = true;
		}
	}

	public void say(String text) {
		// Progress messages go to stdout; complain() sends errors to stderr.
		System.out.println("[JNetGame Message:] " + text);
	}

	void complain(String text) {
		System.err.println("[JNetGame Error:] " + text);
	}

	/**
	 * Static help panel: a 20-row, 40-column text area inside a scroll pane, shown by the "General
	 * help" dialog.
	 */
	static class JNetGameHelpText extends JScrollPane {
		static final long serialVersionUID = 7146584783458762685L;

		JNetGameHelpText() {
			super(getText());
		}

		static JTextArea getText() {
			String s = "Quentin's JNetGame instructions\n\n";
			s += "\n";
			s += "one of these days ..\n";
			s += "\n";
			s += "For more information, select the the 'About' menu option\n";
			s += "in the help menu or choose game specific help.";
			JTextArea txt = new JTextArea(s);
			txt.setRows(20);
			txt.setColumns(40);
			return txt;
		}
	}

}
