package com.lanrerel.game;

import java.awt.Frame;

/**
 * The window a game view is shown in; the view hands the user's moves to it.
 */
public interface GameGUI {

	Frame getFrame();

	JGamePlay getJGamePlay();

	/** Makes the move in the game and redraws; returns whether the move was made. */
	boolean requestGUIMove(GameMove move);

	boolean requestGUIUndoMove();

	boolean requestGUIRedoMove();

	/** Tells the user something. */
	void say(String text);

	void drawAllWindows();
}
