package com.lanrerel.game;

/**
 * The game window: the game view with the legal moves and the move history, the network client
 * and server halves of JNetGame included.
 */
@SuppressWarnings("deprecation")
public class JGameFrame extends JNetGame {
	static final long serialVersionUID = 2883147562609173034L;

	public JGameFrame(JGamePlay jplay) {
		super(jplay);
	}
}
