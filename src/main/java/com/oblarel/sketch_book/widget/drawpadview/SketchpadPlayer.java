/*
 * Keeps the stroke history behind a sketchpad's undo and redo, and replays recorded strokes onto
 * it. drawnPens and allPens hold what is shown and undonePens holds what undo took away; addPen
 * appends to both shown lists, skipping empty and duplicate pens. Replay needs setupPlayback to
 * compute scale and offsets and to fill the queue before togglePlay starts a background thread.
 * That thread prepares every pen, then feeds the points with delays taken from the recorded
 * durations, polling paused and stopRequested as it goes. restorePens instead lays pens out at
 * once, with no animation.
 */
package com.oblarel.sketch_book.widget.drawpadview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.commons.base.DialogController;
import com.oblarel.sketch_book.ui.AppConstants;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class SketchpadPlayer {
	// user's choosed sketchpad.
	SketchpadView sketchPad = null;
	// strokes currently drawn, undone from the end
	private ArrayList<DrawPerPen> drawnPens = new ArrayList<DrawPerPen>();
	// undone strokes, restored by redo
	private ArrayList<DrawPerPen> undonePens = new ArrayList<DrawPerPen>();
	/**
	 * Every getter alias below returns this same live list, not a copy.
	 */
	private List<DrawPerPen> allPens = new ArrayList<DrawPerPen>();
	// strokes to play back
	private List<DrawPerPen> playbackPens = new ArrayList<>();

	private boolean playing = false;
	/**
	 * Volatile because the playback thread polls it while togglePlay writes it from the caller.
	 */
	private volatile boolean paused = false;
	private boolean running = false;
	/**
	 * speedUp and slowDown double or halve speed between minSpeed 0.25 and maxSpeed 32, and point
	 * delays are divided by it.
	 */
	private double defaultSpeed = 8;
	private double maxSpeed = defaultSpeed * 4;
	private double minSpeed = 0.25;
	private double speed = defaultSpeed;
	/**
	 * scale and the offsets are recomputed by setupPlayback and layoutPens and copied into each
	 * pen before it draws.
	 */
	private float scale = 1;
	private boolean iosMode;
	private float iosRate = 2f;
	private float offsetX;
	private float offsetY;
	private int pressureMax = AppConstants.DEFAULT_PRESSURE_MAX;


	public SketchpadPlayer(SketchpadView v, int speed) {
		this.sketchPad = v;
	}

	public List<DrawPerPen> getAllPens() {
		return allPens;
	}

	public List<DrawPerPen> getStrokes() {
		return getAllPens();
	}

	public List<DrawPerPen> getPenList() {
		return getAllPens();
	}

	public List<DrawPerPen> getDrawPerPens() {
		return getAllPens();
	}

	public boolean isPaused() {
		return paused;
	}


	public boolean isRunning() {
		return running;
	}

	/**
	 * Acts only while playing: from 8 it goes to 16, then 32, and stays at 32. The new value is
	 * shown through the context, which must be a BaseActivity.
	 */
	public void speedUp() {
		if (playing) {
			speed *= 2;
			if (speed > maxSpeed) {
				speed = maxSpeed;
			}
			((BaseActivity)sketchPad.getContext()).showProgress(((BaseActivity) sketchPad.getContext()), sketchPad.getContext().getString(R.string.play_speed_tv)+speed);
		}
	}

	/**
	 * From 8, five halvings reach 0.25, and further calls keep it there.
	 */
	public void slowDown() {
		if (playing) {
			speed /= 2;
			if (speed < minSpeed) {
				speed = minSpeed;
			}
			((BaseActivity)sketchPad.getContext()).showProgress(((BaseActivity)sketchPad.getContext()), sketchPad.getContext().getString(R.string.play_speed_tv)+speed);
		}
	}

	/**
	 * Repaints every pen in allPens over the current canvases without rebuilding them first;
	 * nothing happens when both shown lists are empty.
	 */
	public void redrawAll() {
		if (canUndo() && sketchPad != null) {
			redrawPens(allPens);
			sketchPad.redraw();
		}
	}

	/**
	 * Takes the most recently undone pen and appends it to both shown lists, so the following
	 * addPen finds it already present and adds nothing. The canvases are then cleared and every
	 * drawn pen is repainted on the calling thread.
	 */
	public void redo() {
		if (canRedo() && sketchPad != null) {
			DrawPerPen record = undonePens.get(undonePens.size() - 1);
			drawnPens.add(record);
			allPens.add(record);
			addPen(record);
			undonePens.remove(undonePens.size() - 1);
			sketchPad.rebuildCanvases(false);
			redrawPens(drawnPens);
			sketchPad.redraw();
		}
	}

	/**
	 * Moves the newest drawn pen to undonePens, clears the canvases, then repaints the remaining
	 * pens on a new thread behind a blank progress dialog, which that thread dismisses. The
	 * context must be a BaseActivity.
	 */
	public void undo() {
		if (canUndo() && sketchPad != null) {
			final DrawPerPen record = drawnPens.get(drawnPens.size() - 1);
			undonePens.add(record);
			drawnPens.remove(drawnPens.size() - 1);
			allPens.remove(record);

			sketchPad.rebuildCanvases(false);
			DialogController.showBlankProgress((Activity) sketchPad.getContext());
			new Thread(new Runnable() {
				@Override
				public void run() {
					redrawPens(drawnPens);
					sketchPad.redraw();
					((BaseActivity)sketchPad.getContext()).dismissDialogs();
				}
			}).start();

		}
	}

	/**
	 * Case-sensitive substring checks: an empty model gives 1, "ipad pro" gives 3 and "iphone"
	 * gives 2.
	 */
	private float rateForDevice(String model) {
		if (TextUtils.isEmpty(model)) {
			return 1f;
		} else if (model.contains("plus") || model.contains("x") || model.contains("pro")) {
			return 3f;
		}
		return 2f;
	}

	/**
	 * Leaves the playback queue and the canvases untouched.
	 */
	public void clear() {
		this.undonePens.clear();
		this.drawnPens.clear();
		this.allPens.clear();
	}

	/**
	 * Pens without points are ignored; contains relies on equals, so a pen already held is not
	 * added twice.
	 */
	public void addPen(DrawPerPen pen) {
		if (pen != null) {
			if (pen.getI().size() == 0) {
				return;
			}
			if (!allPens.contains(pen)) {
				allPens.add(pen);
			}
			if (!drawnPens.contains(pen)) {
				drawnPens.add(pen);
			}
		}
	}

	/**
	 * Each call flips running. Playback starts fresh only when it is neither playing nor paused;
	 * on a resume, clearing paused lets the waiting thread carry on. An exception from
	 * startPlayback is logged rather than thrown.
	 */
	public void togglePlay(final RelativeLayout layout, final ProgressBar bar, final ImageView view) {
		running = !running;
		if (running) {
			if (!playing && !paused) {
				speed = defaultSpeed;
				sketchPad.rebuildCanvases(false);
				bar.setProgress(0);
				try {
					startPlayback(layout, bar, view);
				} catch (Exception e) {
					Logger.d(e.toString());
				}
			}
			layout.setVisibility(View.GONE);
			view.setImageResource(R.mipmap.play_pause);
			playing = true;
			paused = false;
		} else {
			view.setImageResource(R.mipmap.play_play);
			layout.setVisibility(View.VISIBLE);
			playing = false;
			paused = true;
		}
	}

	// Fits the recorded canvas size into the screen and queues the pens for playback.
	public void setupPlayback(int pressureMax, String deviceModel, int drawWidth, int drawHeight, int sW, int sH, List<DrawPerPen> pens) {

		// A null or empty list returns early, leaving the previous scale, offsets and queue as
		// they were.
		if (pens == null) {
			return;
		}
		if (pens.isEmpty()) {
			return;
		}

		// A recorded size of zero falls back to the screen size.
		if (drawWidth == 0) {
			drawWidth = sW;
		}
		if (drawHeight == 0) {
			drawHeight = sH;
		}
		// For a 1000x2000 drawing on a 500x800 screen, 500 * 2000 / 1000 = 1000 exceeds 800, so
		// scale is 800 / 2000 = 0.4 and the fitted size is 400x800.
		if (drawWidth >= sW) {
			if (sH < sW * drawHeight / drawWidth) {
				scale = sH * 1f / drawHeight;
			} else {
				scale = sW * 1f / drawWidth;
			}
		} else {
			if (drawHeight < sH || (Math.abs(drawHeight - sH) == 1 )) {

			} else {
				scale = sH * 1f / drawHeight;
			}
			// Recordings narrower than the screen are drawn unscaled.
			scale = 1f;
		}

		// The fitted box is centred: in the example above, offsetX is (500 - 400) / 2 = 50 and
		// offsetY is 0.
		offsetX = (sW - drawWidth * scale) * 1f / 2f;
		offsetY = (sH - drawHeight * scale) * 1f / 2f;

		sketchPad.setBtDrawCanvasWh((int) (drawWidth * scale), (int) (drawHeight * scale));

		playbackPens.clear();
		if (TextUtils.isEmpty(deviceModel)) {
			iosMode = false;
		} else {
			iosMode = isIosDevice(deviceModel);
		}
		iosRate = rateForDevice(deviceModel);
		this.pressureMax = pressureMax;
		playbackPens.addAll(pens);

	}

	public boolean canUndo() {
		return drawnPens.size() > 0 || allPens.size() > 0;
	}

	/**
	 * Matches lowercase substrings only, so "iPhone" gives false.
	 */
	private boolean isIosDevice(String deviceModel) {
		if (TextUtils.isEmpty(deviceModel)) {
			return false;
		}
		return deviceModel.contains("iphone")
				|| deviceModel.contains("ipad")
				|| deviceModel.contains("ipod");
	}

	/**
	 * Checked before each pen and before each move point; when true, the thread returns at once
	 * and skips the flag reset and UI update at the end of the run.
	 */
	private boolean stopRequested = false;

	public void setStopRequested(boolean stopRequested) {
		this.stopRequested = stopRequested;
	}

	/**
	 * Does nothing when the queue is empty or there is no view; all work runs on a new thread.
	 */
	public void startPlayback(final RelativeLayout layout, final ProgressBar bar, final ImageView view) throws Exception {
		if (playbackPens.size() <= 0 || sketchPad == null) {
			return;
		}

		System.gc();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// First pass: totals the point counts for the progress bar and the stroke
				// durations, and resets each pen's drawn state and offsets.
				int maxPointCount = 0;
				long totalDuration = 0;
				DrawPerPen note = null;
				for (int i = 0; i < playbackPens.size(); i++) {
					note = playbackPens.get(i);
					if (note != null) {
						maxPointCount += note.getI().size();
						// A missing duration is the span of the point timestamps: first d 1000 and
						// last d 1750 give 750.
						if (note.getS() == 0) {
							List<PointBt> points = note.getI();
							note.setS(points.get(points.size() - 1).getD() -
									points.get(0).getD());
						}
						totalDuration += note.getS();
						note.s_hasDrawed(false);
						note.setReSizeXy(offsetX, offsetY);
						// Only pens whose draw pressure is still -111 get colour, scale, device,
						// pressure and mode settings and a summed pressure; any other pen just has
						// its path reset.
						if (note.g_DrawPressure() == -111.0F) {
							// A colour without '#' is prefixed, so "ff0000" becomes "#ff0000".
							if (!note.getC().contains("#")) {
								note.setC("#".concat(note.getC()));
							}
							note.s_DrawRate(scale);
							note.s_Ios(iosMode);
							note.s_Pm(pressureMax);
							note.s_DrawMode(1001);
							note.s_IosRate(iosRate);
							note.initPen(note.getT(), note.getW(), note.getC());
							float pressure = 0;
							for (int idx = 0; idx < note.getI().size(); idx++) {
								pressure += note.getI().get(idx).getP();
							}
							// When every point carries DEFAULT_PRESSURE_MAX, the total becomes pressureMax per
							// point, so 10 points give pressureMax * 10.
							if (pressure == AppConstants.DEFAULT_PRESSURE_MAX * note.getI().size()) {
								pressure = pressureMax * note.getI().size();
							}
							note.s_DrawPressure(pressure);
							note.draw(null, null, null, null);
						} else {
							note.g_mPath().reset();
						}
					}
				}

				// short recordings play at normal speed
				if (totalDuration < 60000) {
					// 60000 ms is one minute, so this overrides any speed set earlier, including
					// by speedUp.
					speed = 1;
				}
				bar.setMax(maxPointCount);
				sketchPad.startRefreshThread();
				int passedPt = 0;
				// Second pass: replays the queue in order, advancing the progress bar by one for
				// each point drawn.
				for (int idx = 0; idx < playbackPens.size(); idx++) {
					note = playbackPens.get(idx);
					if (note == null) {
						continue;
					} else if (stopRequested) {
						Thread.interrupted();
						System.gc();
						return;
					}

					// While paused, it polls every millisecond and tells the view not to draw.
					while (paused) {
						try {
							sketchPad.setDoDrawIng(false);
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					sketchPad.setDoDrawIng(true);

					long t0 = System.currentTimeMillis();
					double duration = note.getS();
					double pointCount = note.getI().size();
					// A 900 ms stroke with 30 points gives 30 ms per point at speed 1 and 3 ms at
					// speed 8, since 900 / 240 = 3.75 is truncated; a zero duration gives 0.
					long pointDelay = (long) (duration / (pointCount * speed));

					// Types 1, 2, 4, 5 and 6 are replayed point by point, type 3 runs as a job
					// over a canvas snapshot, and any other type is skipped without moving the
					// progress bar.
					switch (note.getT()) {
						case 1:
						case 2:
						case 4:
						case 5:
						case 6:
							try {
								if (!note.getI().isEmpty()) {
									sketchPad.setDrawPerPen(note);
									// down
									PointBt point0 = note.getI().get(0);
									// Down, move and up all receive the player's pressureMax
									// rather than each point's own pressure.
									note.drawDown(point0.getX(), point0.getY(), pressureMax);
									sketchPad.setDoDrawIng(true);
									// move
									if (note.getI().size() > 1) {
										passedPt += 1;
										bar.setProgress(passedPt);
										if (pointDelay > 0) {
											Thread.sleep(pointDelay);
										}

										// Runs over points 1 to size - 2; the last point is handed
										// to drawUp below.
										for (int ix = 1; ix < note.getI().size() - 1; ix++) {

											while (paused) {
												Thread.sleep(1);
											}
											if (note != null) {
												if (stopRequested) {
													Thread.interrupted();
													System.gc();
													return;
												}

												PointBt point = note.getI().get(ix);
												note.drawMove(point.getX(), point.getY(), pressureMax);
												if (pointDelay > 0) {
													Thread.sleep(pointDelay);
												}
												passedPt += 1;
												bar.setProgress(passedPt);
											}
										}
										// up
										PointBt last = note.getI().get(note.getI().size() - 1);
										note.drawUp(last.getX(), last.getY(), pressureMax);

										note.drawPlay(null, null, sketchPad.getmMarkeCanvas(), sketchPad.getmCanvasFront());
										passedPt += 1;
										bar.setProgress(passedPt);
										addPen(note);
									} else {
										note.s_TouchUp(true);
										note.drawPoint(sketchPad.getmMarkeCanvas(), sketchPad.getmCanvasFront());
										passedPt += 1;
										bar.setProgress(passedPt);
										addPen(note);
										break;
									}
									sketchPad.setDrawPerPen(null);
									// without a per-point delay, wait out the stroke's recorded duration
									if (pointDelay != 0) {
										Thread.sleep(pointDelay);
									} else {
										// With no per-point delay, for example a 20 ms stroke over
										// 30 points, it waits until t0 + 20 / speed, minus the
										// time drawing already took.
										long draw_pause = (long) (note.getS() / speed);
										draw_pause += t0;
										try {
											long sleep = draw_pause - System.currentTimeMillis();
											if (sleep > 0) {
												Thread.sleep(sleep);
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							} catch (InterruptedException e2) {
								e2.printStackTrace();
							}
							break;
						// The first point goes down with its own pressure, and the pen gets a
						// snapshot of the canvas; its listener paints onto the front canvas and
						// records the pen once the job finishes.
						case 3:
							final DrawPerPen pen = note;
							PointBt pt0 = pen.getI().get(0);
							int pressure0 = pt0.getP();
							pen.drawDown(pt0.getX(), pt0.getY(), pressure0);
							pen.setmBitmap((Activity) sketchPad.getContext(), sketchPad.getCanvasSnapshot());
							pen.setFinishedListener(new DrawPerPen.FinishedListener() {
								@Override
								public void onFinished(int[] pixels) {
									pen.draw(null, null, null,
											sketchPad.getmCanvasFront());
									addPen(pen);
									pen.setS(pen.getS());
									pen.setW(pen.getW());

									pen.s_Pixels(null);
									pen.setFinishedListener(null);
									System.gc();
								}
							});
							pen.run();
							passedPt += 1;
							bar.setProgress(passedPt);
							try {
								Thread.sleep(pointDelay);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							break;
					}
				}
				// Normal end of a run: stops the view's refresh thread, clears the temporary mark
				// canvas, redraws and resets the play flags.
				running = false;
				sketchPad.stopRefreshThread();
				sketchPad.setDoDrawIng(false);
				sketchPad.getmMarkeCanvas_temp().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				sketchPad.redraw();
				System.gc();
				playing = false;
				paused = false;
				// The layout and icon changes are posted so they run on the view's UI thread
				// rather than on this worker.
				sketchPad.post(new Runnable() {
					@Override
					public void run() {
						layout.setVisibility(View.VISIBLE);
						view.setImageResource(R.mipmap.play_play);
						System.gc();
					}
				});

			}
		}).start();
	}


	/**
	 * Type 3 pens rerun their job over a fresh snapshot; pens with more than two points are drawn
	 * as paths and all others as points.
	 */
	private void redrawPens(List<DrawPerPen> pens) {

		if (pens == null) {
			return;
		}
		if (pens.isEmpty()) {
			return;
		}

		DrawPerPen pnote = null;
		for (int idx = 0; idx < pens.size(); idx++) {
			pnote = pens.get(idx);
			pnote.s_hasDrawed(false);
			if (3 == pnote.getT()) {
				final DrawPerPen pen = pnote;
				pnote.setmBitmap((Activity) sketchPad.getContext(), sketchPad.getCanvasSnapshot());
				pnote.setFinishedListener(new DrawPerPen.FinishedListener() {
					@Override
					public void onFinished(int[] pixels) {
						pen.draw(null, null, null,
								sketchPad.getmCanvasFront());
						pen.setFinishedListener(null);
						pen.s_Pixels(null);
						System.gc();
					}
				});
				pen.run();
				continue;
			}
			if (pnote.getI().size() > 2) {
				pnote.draw(null, null, sketchPad.getmMarkeCanvas(), sketchPad.getmCanvasFront());
			} else {
				pnote.drawPoint(sketchPad.getmMarkeCanvas(), sketchPad.getmCanvasFront());
			}
		}

	}

	/**
	 * Does nothing without a view; it lays out and draws all the given pens immediately and adds
	 * each one to the history.
	 */
	public void restorePens(int pressureMax, int drawWidth, int drawHeight, int sW, int sH, List<DrawPerPen> pens) {
		if (sketchPad != null) {
			this.pressureMax = pressureMax;
			layoutPens(drawWidth, drawHeight, sW, sH, pens);
			sketchPad.redraw();
		}
	}

	/**
	 * Same as restorePens, as are loadPens and loadPerPens below.
	 */
	public void restoreStrokes(int pressureMax, int drawWidth, int drawHeight, int sW, int sH, List<DrawPerPen> pens) {
		restorePens(pressureMax, drawWidth, drawHeight, sW, sH, pens);
	}

	public void loadPens(int pressureMax, int drawWidth, int drawHeight, int sW, int sH, List<DrawPerPen> pens) {
		restorePens(pressureMax, drawWidth, drawHeight, sW, sH, pens);
	}

	public void loadPerPens(int pressureMax, int drawWidth, int drawHeight, int sW, int sH, List<DrawPerPen> pens) {
		restorePens(pressureMax, drawWidth, drawHeight, sW, sH, pens);
	}

	public boolean canRedo() {
		return undonePens.size() > 0;
	}

	private void layoutPens(int drawWidth, int drawHeight, int sW, int sH, List<DrawPerPen> pens) {
		if (pens == null) {
			return;
		}
		if (pens.isEmpty()) {
			return;
		}
		// Here scaling applies only when the drawing is strictly wider than the screen; an equal
		// or narrower width is drawn at scale 1.
		if (drawWidth > sW) {
			if (sH < sW * drawHeight / drawWidth) {
				scale = sH * 1f / drawHeight;
			} else {
				scale = sW * 1f / drawWidth;
			}
		} else {
			if (drawHeight > sH) {
				scale = sH * 1f / drawHeight;
			}
			scale = 1f;
		}

		offsetX = (sW - drawWidth * scale) * 1f / 2f;
		offsetY = (sH - drawHeight * scale) * 1f / 2f;

		for (int idx = 0; idx < pens.size(); idx++) {
			DrawPerPen pen = pens.get(idx);

			if (!pen.getC().contains("#")) {
				pen.setC("#".concat(pen.getC()));
			}
			pen.initPen(pen.getT(), pen.getW(), pen.getC());
			pen.s_Pm(pressureMax);
			pen.s_DrawRate(scale);
			// The target box sits centred in the view, whose coordinates the pens draw in.
			pen.setReSizeXy(offsetX + (sketchPad.getmViewWith() - sW) / 2f, offsetY + (sketchPad.getmViewHeight() - sH) / 2f);
			switch (pen.getT()) {
				case 1:
				case 2:
				case 4:
				case 5:
				case 6:
					// Points are fed in order, each with its own pressure: the first goes down,
					// the last goes up and finishes the stroke, and the rest are moves. A
					// single-point pen gets only drawDown, because index 0 is checked first.
					for (int ix = 0; ix < pen.getI().size(); ix++) {
						PointBt pt = pen.getI().get(ix);
						if (ix == 0) {
							pen.drawDown(pt.getX(), pt.getY(), pt.getP());
						} else if (ix == pen.getI().size() - 1) {
							pen.drawUp(pt.getX(), pt.getY(), pt.getP());
							pen.drawFinished(sketchPad.getmMarkeCanvas(), sketchPad.getmCanvasFront());
						} else {
							pen.drawMove(pt.getX(), pt.getY(), pt.getP());
						}
					}
					break;
				// Type 3 pens get only their first point here; their job is not run.
				case 3:
					PointBt pt = pen.getI().get(0);
					pen.drawDown(pt.getX(), pt.getY(), pt.getP());
					break;
			}
			// Every laid-out pen enters the history, whatever its type.
			addPen(pen);
		}
	}
}
