/*
 * Runs the game screen under Robolectric and checks its loop, movement, block tops, collisions and
 * lane switching. Private GameView fields are read or replaced by reflection. A fixed random
 * source makes block tops predictable, so frames drawn by direct onDraw calls can be checked
 * against exact positions.
 */
package com.lanlero.game1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * JUnit makes a new instance for each test, so every test starts with its own activity and
	 * player position.
	 */
	private MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	private GameView view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

	private static Field feld(Class<?> klasse, String name) throws Exception {
		Field f = klasse.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	// Fixed random: tops alternate between the lowest (2 blocks) and the highest allowed value.
	private void festerZufall() throws Exception {
		feld(GameView.class, "random").set(view, new Random() {
			boolean oben;

			@Override
			public int nextInt(int n) {
				// The flag keeps its value between calls, so draws alternate 0 and n - 1, starting
				// with 0.
				return (oben = !oben) ? 0 : n - 1;
			}
		});
	}

	@Test
	public void startUndLoop() throws Exception {
		assertTrue(view.getHeight() > 0);
		ShadowSurfaceView schatten = shadowOf(view);
		Set<SurfaceHolder.Callback> callbacks = schatten.getFakeSurfaceHolder().getCallbacks();
		Bitmap bild = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		AtomicInteger posts = new AtomicInteger();
		// Robolectric's holder gives no canvas; this one does and counts the posted frames.
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(bild);
			}

			@Override
			public void unlockCanvasAndPost(Canvas c) {
				posts.incrementAndGet();
			}
		};
		// Replacing the shadow's field makes it hand out this holder instead of its own.
		feld(ShadowSurfaceView.class, "fakeSurfaceHolder").set(schatten, holder);
		// Created, destroyed and created again, as when the user leaves the app and comes back.
		for (int runde = 0; runde < 2; runde++) {
			int start = view.playerOberkante;
			posts.set(0);
			for (SurfaceHolder.Callback c : callbacks)
				c.surfaceCreated(holder);
			// Waits for five posted frames but gives up after five seconds, so a loop that never
			// draws fails the assertion instead of hanging.
			for (long ende = System.currentTimeMillis() + 5000; posts.get() < 5
					&& System.currentTimeMillis() < ende;)
				Thread.sleep(5);
			for (SurfaceHolder.Callback c : callbacks)
				c.surfaceDestroyed(holder);
			// The loop thread must already be finished when surfaceDestroyed returns, not merely
			// told to stop.
			assertFalse(((Thread) feld(GameView.class, "theGameLoopThread").get(view)).isAlive());
			assertTrue(posts.get() >= 5);
			// Checked in both rounds, so movement after the second creation shows that a loop ran
			// again.
			assertTrue(view.playerOberkante > start);
		}
	}

	@Test
	public void bilder() throws Exception {
		festerZufall();
		Field oben1 = feld(GameView.class, "hindernisOberkante");
		Field oben2 = feld(GameView.class, "hindernis2Oberkante");
		int hoehe = view.getHeight(), unten = hoehe - 48;
		for (int i = 0; i <= 2 * unten; i++) {
			// Resetting to -1 before each frame means any other value was set in exactly that
			// frame.
			oben1.setInt(view, -1);
			oben2.setInt(view, -1);
			view.onDraw(new Canvas());
			// One pixel per frame: the top reaches unten at frame unten - 1, is back at 0 at frame
			// 2 * unten - 1, then turns to 1.
			assertEquals(i < unten ? i + 1 : i < 2 * unten ? 2 * unten - i - 1 : 1, view.playerOberkante);
			// Turns at the top (frames 0 and 2 * unten) and at the bottom give both blocks new tops.
			boolean wende = i % unten == 0;
			assertEquals(wende ? 100 : -1, oben1.getInt(view));
			assertEquals(wende ? hoehe - 101 : -1, oben2.getInt(view));
		}
	}

	@Test
	public void kollision() throws Exception {
		festerZufall();
		String n = System.lineSeparator();
		PrintStream alt = System.out;
		ByteArrayOutputStream aus = new ByteArrayOutputStream();
		System.setOut(new PrintStream(aus, true));
		try {
			// Down past the first block (tops 100 to 150): touching edges count.
			for (int i = 0; i < 200; i++) {
				view.onDraw(new Canvas());
				int oben = view.playerOberkante;
				// Contact holds at tops 52 and 150 but not at 51 or 151.
				if (oben == 51 || oben == 52 || oben == 150 || oben == 151)
					assertEquals(oben == 52 || oben == 150, view.collisionDetected());
				// Exactly one line has been printed by then, so the message appears once when
				// contact begins.
				if (oben == 52)
					assertEquals("collision" + n, aus.toString());
			}
			assertEquals("collision" + n + "collision over" + n, aus.toString());
			// In the other lane the player passes the block.
			view.playerSpurwechsel();
			// Top 120 lies within the block's span, so only the lane keeps the player clear.
			while (view.playerOberkante != 120)
				view.onDraw(new Canvas());
			assertFalse(view.collisionDetected());
			assertEquals("collision" + n + "collision over" + n, aus.toString());
		} finally {
			System.setOut(alt);
		}
	}

	private void tippe() {
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
	}

	@Test
	public void spurwechsel() {
		tippe();
		// Successive taps toggle the left edge between 0 and 51.
		assertEquals(51, view.playerLinkekante);
		tippe();
		assertEquals(0, view.playerLinkekante);
	}
}
