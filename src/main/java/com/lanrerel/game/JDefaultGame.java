package com.lanrerel.game;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Shows any game as its text (toString); the moves are made in the window's move list. Both seats
 * are taken by players who move by hand, given as RandomPlayers named "player 1", "player 2", ..
 */
public class JDefaultGame implements JGamePlay {

	AutoPlay autoPlay;

	public JDefaultGame(GamePlay game) {
		Player[] players = new Player[game.numberOfPlayers()];
		for (int i = 0; i < players.length; i++)
			players[i] = new RandomPlayer("player " + (i + 1));
		autoPlay = new GameDriver(game, players, 0);
	}

	public String getTitle() {
		return autoPlay.getGame().getClass().getSimpleName();
	}

	public FileFilter getFileFilter() {
		return new FileNameExtensionFilter("saved games (*." + getDefaultFileExtension() + ")",
				getDefaultFileExtension());
	}

	public JMenu getMenu() {
		return null;
	}

	public String getStatusMessage() {
		GamePlay game = autoPlay.getGame();
		if (game.getLegalMoves().length == 0)
			return "game over";
		return autoPlay.getPlayer(game.nextPlayer()).getPlayerName() + " to move";
	}

	public Container getContainer(GameGUI gui) {
		JTextArea text = new JTextArea(autoPlay.getGame().toString());
		text.setFont(new Font(Font.MONOSPACED, Font.BOLD, 16));
		text.setEditable(false);
		JPanel panel = new JPanel();
		panel.add(text);
		return panel;
	}

	public AutoPlay getAutoPlay() {
		return autoPlay;
	}

	public void setGame(AutoPlay game) {
		autoPlay = game;
	}

	/** Takes back all moves of the game and returns it in a new view. */
	public JGamePlay getNewGame() {
		GamePlay game = autoPlay.getGame();
		while (game.undoLastMove() != null)
			;
		return new JDefaultGame(game);
	}

	public String getDefaultFileExtension() {
		return "game";
	}

	public Component getHelp() {
		return null;
	}
}
