package com.lanrerel.game;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenu;
import javax.swing.filechooser.FileFilter;

/**
 * A game with its view.
 */
public interface JGamePlay {

	String getTitle();

	/** Returns the filter for saved games, or null for none. */
	FileFilter getFileFilter();

	/** Returns the game's own menu, or null for none. */
	JMenu getMenu();

	String getStatusMessage();

	/** Returns the view of the game, shown in the given window. */
	Container getContainer(GameGUI gui);

	AutoPlay getAutoPlay();

	/** Replaces the game being played. */
	void setGame(AutoPlay game);

	/** Returns the same kind of game at its start. */
	JGamePlay getNewGame();

	/** Returns the extension of saved games, or null for none. */
	String getDefaultFileExtension();

	/** Returns the help on the game, or null for none. */
	Component getHelp();
}
