package com.lanrerel.game;

import java.util.Arrays;

import javax.swing.JOptionPane;

/**
 * Lets the user choose one of the known games.
 */
public class GameUtilities {

	/** Asks which game to play; cancelling ends the program. */
	public static JGamePlay selectJGamePlay() {
		JGamePlay[] games = { new JDefaultGame(new TicTacToe()) };
		String[] titles = new String[games.length];
		for (int i = 0; i < games.length; i++)
			titles[i] = games[i].getTitle();
		String selection = (String) JOptionPane.showInputDialog(null,
				"choose a game", "select game", JOptionPane.PLAIN_MESSAGE, null,
				titles, titles[0]);
		if (selection == null) {
			System.out.println("Selection cancelled");
			System.exit(0);
		}
		return games[Arrays.asList(titles).indexOf(selection)];
	}
}
