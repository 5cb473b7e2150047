/*
 * Animates a player bitmap that moves one pixel per frame between the view's top and bottom, next
 * to two obstacle bitmaps that get new random heights whenever the player turns. A game loop
 * thread is started anew on each surface creation and joined on destruction, and it calls onDraw
 * once per frame. Overlap with the first obstacle is checked after drawing.
 */
package com.lanlero.game1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public class GameView extends SurfaceView {
	private Random random = new Random();

	private static final int GEHE_HOCH = -1;
	private static final int GEHE_RUNTER = 1;

	private GameLoopThread theGameLoopThread;
	private SurfaceHolder surfaceHolder;
	private Bitmap player, hindernis, hindernis2;
	public int playerLinkekante;
	public int playerOberkante;
	public int playerUnterkante;
	public int playerRechtekante;
	private int hindernisLinkekante;
	private int hindernis2Linkekante;
	private int hindernisOberkante;
	private int hindernis2Oberkante;
	private int hindernisUnterkante;
	private int hindernis2Unterkante;
	private int hindernisRechtekante;
	private int hindernis2Rechtekante;
	private int stepForward;
	private boolean vertikaleUeberschneidung;
	private boolean horizontaleUeberschneidung;
	private boolean collisionFlag;

	@SuppressLint("WrongCall")
	public GameView(Context context) {
		super(context);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Joining waits until the loop's current frame finishes before the surface goes
				// away; an interrupt simply retries the join.
				boolean retry = true;
				theGameLoopThread.setRunning(false);
				while (retry) {
					try {
						theGameLoopThread.join();
						retry = false;
					} catch (InterruptedException e) {
					}
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// A Thread may be started only once, so each new surface gets a new loop.
				theGameLoopThread = new GameLoopThread(GameView.this);
				theGameLoopThread.setRunning(true);
				theGameLoopThread.start();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});

		player = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		hindernis = BitmapFactory.decodeResource(getResources(),
				R.drawable.block_blue);
		hindernis2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.block_blue);

		// The top starts at 0, so the bottom starts one bitmap height down; both edges then move
		// together by stepForward.
		playerUnterkante = playerOberkante + player.getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.DKGRAY);

		// On the first frame the top is 0, so the player starts moving down and both obstacles are
		// placed.
		if (bmpIstUnten()) {
			stepForward = GEHE_HOCH;
			setObstaclePositions();
		} else if (bmpIstOben()) {
			stepForward = GEHE_RUNTER;
			setObstaclePositions();

		}

		// The obstacles' x positions are fixed every frame: the first at the left edge, the second
		// one bitmap width to its right.
		hindernisLinkekante = 0;
		hindernis2Linkekante = hindernis2.getWidth();

		playerRechtekante = playerLinkekante + player.getWidth();
		hindernisRechtekante = hindernisLinkekante + hindernis.getWidth();
		hindernis2Rechtekante = hindernis2Linkekante + hindernis2.getWidth();
		hindernisUnterkante = hindernisOberkante + hindernis.getHeight();
		
		playerOberkante += stepForward;
		playerUnterkante += stepForward;

		canvas.drawBitmap(player, playerLinkekante, playerOberkante, null);
		canvas.drawBitmap(hindernis, hindernisLinkekante, hindernisOberkante,
				null);
		canvas.drawBitmap(hindernis2, hindernis2.getWidth(),
				hindernis2Oberkante, null);
		
		// collisionFlag holds the previous result, so each message prints once when an overlap
		// starts or ends.
		if(collisionDetected() && !collisionFlag) {
			System.out.println("collision");
			collisionFlag = true;
		} else if (!collisionDetected() && collisionFlag) {
			System.out.println("collision over");
			collisionFlag = false;
		}
	}

	private void setObstaclePositions() {
		hindernisOberkante = createRandomHindernisOberkantePosition();
		hindernis2Oberkante = createRandomHindernisOberkantePosition();
	}

	private int createRandomHindernisOberkantePosition() {
		// The bound is the view height minus two obstacle heights, and results below two heights
		// are raised to two heights. Example: a height of 800 and an obstacle height of 50 give
		// nextInt(700), so tops fall from 100 to 699.
		int randomOberkantePosition = random.nextInt(this.getHeight()
				- (hindernis.getHeight() * 2));
		if (randomOberkantePosition < (hindernis.getHeight() * 2))
			randomOberkantePosition = hindernis.getHeight() * 2;
		return randomOberkantePosition;
	}

	private boolean bmpIstOben() {
		return playerOberkante == 0;
	}

	private boolean bmpIstUnten() {
		return playerOberkante == getHeight() - player.getHeight();
	}

	public boolean collisionDetected() {
		// The comparisons are inclusive, so touching edges count as a collision; only the first
		// obstacle is tested.
		vertikaleUeberschneidung = playerUnterkante >= hindernisOberkante && playerOberkante <= hindernisUnterkante;
		horizontaleUeberschneidung = playerRechtekante >= hindernisLinkekante && playerLinkekante <= hindernisRechtekante;
		return vertikaleUeberschneidung && horizontaleUeberschneidung;
	}

	public void playerSpurwechsel() {
		// Alternates between x=0 and one pixel past the first obstacle's width, just beyond its
		// right edge.
		playerLinkekante = playerLinkekante == 0 ? hindernis.getWidth()+1 : 0;
	}
}
