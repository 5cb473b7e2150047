/*
 * Fills the screen with a GameView created on startup and sends taps to it.
 */
package com.lanlero.game1;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Shows the game; a tap switches the player's lane.
 */
public class MainActivity extends Activity {
	private GameView gameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameView = new GameView(this);
		setContentView(gameView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the press switches lanes, so a tap with its release switches once; every event is
		// consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			gameView.playerSpurwechsel();
		return true;
	}
}
