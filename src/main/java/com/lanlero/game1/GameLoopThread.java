/*
 * Runs a drawing loop on its own thread: each pass locks the view's canvas, has the view draw one
 * frame under the holder's lock, posts it, then sleeps, until setRunning(false) clears the
 * volatile flag.
 */
package com.lanlero.game1;

import android.annotation.SuppressLint;
import android.graphics.Canvas;

public class GameLoopThread extends Thread {
	static final long FPS = 20;
	private GameView gameView;
	private volatile boolean isRunning = false;

	public GameLoopThread(GameView theView) {
		this.gameView = theView;
	}

	public void setRunning(boolean run) {
		isRunning = run;
	}

	@SuppressLint("WrongCall")
	@Override
	public void run() {
		long frameTime = 5;
		while (isRunning) {
			Canvas c = null;
			long startTime = System.currentTimeMillis();
			try {
				c = gameView.getHolder().lockCanvas();
				synchronized (gameView.getHolder()) {
					gameView.onDraw(c);
				}
			} finally {
				if (c != null) {
					gameView.getHolder().unlockCanvasAndPost(c);
				}
			}
			// Example: a 3 ms draw leaves 2 ms of sleep; any overrun sleeps 10 ms instead.
			long sleepTime = frameTime - (System.currentTimeMillis() - startTime);
			try {
				if (sleepTime > 0)
					sleep(sleepTime);
				else
					sleep(10);
			} catch (Exception e) {
			}
		}
	}

}
