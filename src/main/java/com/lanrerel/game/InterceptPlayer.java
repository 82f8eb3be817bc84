package com.lanrerel.game;

import com.lanrerel.util.Monitor;

/**
 * A player whose moves are made elsewhere, e.g. by the user of a window. selectMove hands the game
 * over through the monitor, runs the monitor's task and waits until the other side sets the
 * monitor's test flag; the move is the monitor's object then.
 */
public class InterceptPlayer implements Player {

	GamePlay game; // the game of the latest request
	Monitor monitor;

	public InterceptPlayer(GamePlay game, Monitor monitor) {
		this.game = game;
		this.monitor = monitor;
	}

	public String getPlayerName() {
		return "intercepted player";
	}

	public GameMove selectMove(GamePlay game) {
		this.game = game;
		monitor.test = false;
		monitor.runTask();
		try {
			while (!monitor.test)
				Thread.sleep(100);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			return null;
		}
		return (GameMove) monitor.getObject(0);
	}
}
