/*
 * Runs a drawing screen over an image given as a stream extra, restoring any strokes saved for
 * that image path and caching the stroke list as JSON in SketchPrefs every 30 seconds while
 * editing. initData loads the record through DrawDbUtils on worker threads and hands results back
 * to the UI thread. Saving goes from saveDrawing through SaveDrawTask on a worker to
 * SaveSuccessRunnable and PostSaveRunnable on the UI thread, which then finishes or restarts
 * autosave. Pen colour, size and alpha come back from the settings screens as int[] EventBus
 * events. filePath, the stroke flags and the single autosave Timer are shared by these paths.
 */
package com.oblarel.sketch_book.ui.draw;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.bean.SketchInfo;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.commons.base.DialogController;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.dao.DrawDbUtils;
import com.oblarel.sketch_book.ui.AppConstants;
import com.oblarel.sketch_book.util.ImageUtils;
import com.oblarel.sketch_book.widget.drawpadview.DrawPerPen;
import com.oblarel.sketch_book.widget.drawpadview.SketchpadView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FlipDrawActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnLongClickListener {
	
	@BindView(R.id.draw_image)
	SketchpadView mImageView;
	/**
	 * Image drawn under the strokes when no strokes were saved; taken from
	 * ImageUtils.getSharedImage, else decoded from filePath.
	 */
	private Bitmap mEditBitmap;
	@BindView(R.id.draw_fun_rgs)
	RadioGroup mFunRgs;
	@BindView(R.id.draw_eraser_img)
	ImageView eraserImage;
	@BindView(R.id.draw_undo_image)
	ImageView mUndoImage;
	
	/**
	 * True only when initData found a non-empty stroke list; it gates playback, the delayed
	 * autosave start and which branch saveDrawing takes.
	 */
	private boolean hasCachedStrokes = false;
	String filePath = null;// 编辑的图片
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_flip_draw;
	}
	
	@Override
	public int getTitleBarId() {
		return 0;
	}
	
	private boolean isPlayPending = false;
	/**
	 * Stroke count at load time; onBackPressed compares the live count against it to decide
	 * whether to ask about saving.
	 */
	private int savedStrokeCount = 0;
	/**
	 * Set by onCheckedChanged, which a radio button reports before its click, so a click that
	 * changes the pen only switches type and a click on the already-checked pen opens its
	 * settings.
	 */
	private boolean penSetPending = false;
	
	@Override
	protected boolean isTranslucentStatusBar() {
		return true;
	}
	
	/**
	 * 自动保存的TImer
	 */
	private Timer autoSaveTimer = null;
	
	/**
	 * Nulling the field matters because a cancelled java.util.Timer rejects new tasks, so the next
	 * autoSaveDrawWork must build a fresh one.
	 */
	private void cancelAutoSaveTimer() {
		onLogMessage("cancelAutoSaveTimer---->" );
		if (autoSaveTimer != null) {
			autoSaveTimer.cancel();
			autoSaveTimer = null;
		}
	}
	
	/**
	 * Starts the autosave timer: first run at once, then every 30000 ms.
	 * saveDrawing cancels it and PostSaveRunnable calls this again.
	 */
	public void autoSaveDrawWork() {
		onLogMessage("autoSaveDrawWork---->" );
		if (autoSaveTimer == null) {
			autoSaveTimer = new Timer();
		}
		// TimerTask runs on the Timer's own thread, so the view is read only after hopping to the
		// UI thread.
		autoSaveTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// onDestroy nulls mImageView and cancels the timer, so a tick can still arrive
						// after that. The strokes, canvas size and path are read here on the UI thread,
						// which alone changes them, so the worker neither races the drawing nor touches
						// the view.
						if (autoSaveTimer == null || mImageView == null) {
							return;
						}
						final List<DrawPerPen> list = new ArrayList<DrawPerPen>(mImageView.getmUndoRedoStack().getDrawPerPens());
						final int canvasWidth = mImageView.getCanvasWith();
						final int canvasHeight = mImageView.getCanvasHeight();
						final String path = filePath;
						new Thread(new Runnable() {
							@Override
							public void run() {
								// An empty stroke list writes nothing, leaving any earlier cache
								// entry in place.
								if (list.size() > 0) {
									long totalSize = 0;
									for (int j = 0; j < list.size(); j++) {
										// Total size is the sum of every stroke's getS(); strokes
										// of 10 and 25 give 35.
										totalSize = totalSize + list.get(j).getS();
									}
									SketchInfo sketchInfo = new SketchInfo(canvasWidth, canvasHeight, totalSize, path, path, AppConstants.DEFAULT_PRESSURE_MAX);
									// DisableCircularReferenceDetect makes fastjson write repeated
									// objects in full instead of as $ref references.
									SketchPrefs.savePicInfo(context, "sketch_book_DRAW_CACHE_FLIP_DRAW_FILE", sketchInfo.getUuid(), canvasWidth, canvasHeight, JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect), path, AppConstants.DEFAULT_PRESSURE_MAX);
								}
							}
							
						}).start();
					}
				});
			}
		}, 0, 30000);
	}
	
	@Override
	public void onBackPressed() {
		// With 12 strokes loaded, 12 now leaves straight away and 13 shows the dialog; undoing
		// back to 12 also skips it.
		if (mImageView.getmUndoRedoStack().getDrawPerPens().size() > 0 && savedStrokeCount != mImageView.getmUndoRedoStack().getDrawPerPens().size()) {
			final DialogController dialog = new DialogController(activity);
			dialog.showBuilderDialog("", getString(R.string.upload_imgs_save_hint), getString(R.string.string_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismissAll();
					// saveDrawing(true, ...) finishes the activity itself once the save completes.
					saveDrawing(true, false);
					cancelAutoSaveTimer();
				}
			}, getString(R.string.string_cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismissAll();
					cancelAutoSaveTimer();
					activity.finish();
				}
			}, false);
		} else {
			cancelAutoSaveTimer();
			activity.finish();
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// fun1 selects type 4 and fun2 type 1, and a pen chosen while erasing stays in eraser
		// mode: type 5 becomes 6, type 6 becomes 5.
		switch (checkedId) {
			case R.id.draw_fun1:
				penSetPending = true;
				if (5 == mImageView.getmStrokeType()) {
					mImageView.setStrokeType(6, false);
				} else {
					mImageView.setStrokeType(4, false);
				}
				break;
			case R.id.draw_fun2:
				penSetPending = true;
				if (6 == mImageView.getmStrokeType()) {
					mImageView.setStrokeType(5, false);
				} else {
					mImageView.setStrokeType(1, false);
				}
				break;
			
		}
		
	}
	
	@Override
	public void onConfigurationChanged(final Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is dropped so later callbacks, which check mImageView for null, stop touching
		// it.
		if (mImageView != null) {
			mImageView.reset();
			mImageView = null;
		}
		cancelAutoSaveTimer();
		System.gc();
	}
	
	/**
	 * Each event is a pair {code, value}; codes are compared against the constants of the colour
	 * and pen settings screens.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(int[] array) {
		if (array[0] == DrawAddColorHSVActivity.EVENT_COLOR_CHANGED) {
			applyStrokeColor(array[1]);
		} else if (array[0] == DrawPenSetActivity.EVENT_ALPHA_CHANGED) {
			mImageView.setMarkePenAplha(array[1]);
		} else if (array[0] == DrawPenSetActivity.EVENT_SIZE_CHANGED) {
			mImageView.setStrokeSize(array[1], mImageView.getmStrokeType());
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		if (v.getId() == R.id.draw_eraser_img) {//橡皮
			final DialogController dialog = new DialogController(activity);
			dialog.showBuilderDialog("", getString(R.string.bt_draw_clear_tv), getString(R.string.string_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mImageView != null) {
						mImageView.clearAll();
					}
					dialog.dismissAll();
				}
			}, getString(R.string.string_cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismissAll();
				}
			}, false);
		}
		// Returning true consumes the long press, so the ordinary click that would toggle the
		// eraser is not fired.
		return true;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Posting defers the rebuild until the view has been laid out again.
		mImageView.post(new Runnable() {
			@Override
			public void run() {
				mImageView.rebuildCanvases(true);
			}
		});
	}
	
	@OnClick({R.id.draw_eraser_img, R.id.draw_save_image, R.id.draw_dismiss_image, R.id.draw_play_image, R.id.bt_draw_add_color_image, R.id.draw_undo_image, R.id.draw_fun1, R.id.draw_fun2})
	protected void onViewClick(View v) {
		switch (v.getId()) {
			case R.id.bt_draw_add_color_image:
				Intent intent = new Intent(context, DrawAddColorHSVActivity.class);
				intent.putExtra("currentDrawColor", mImageView.getmStrokeColor());
				context.startActivity(intent);
				break;
			case R.id.draw_dismiss_image:
				// lastPressTime of 0 means idle; presses within the 1000 ms until the reset are
				// ignored.
				if (lastPressTime == 0) {
					lastPressTime = System.currentTimeMillis();
					onBackPressed();
					getMessageHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							lastPressTime = 0;
						}
					}, 1000);
				}
				break;
			case R.id.draw_save_image:
				if (lastPressTime == 0) {
					lastPressTime = System.currentTimeMillis();
					saveDrawing(true, false);
					getMessageHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							lastPressTime = 0;
						}
					}, 1000);
				}
				break;
			case R.id.draw_play_image:
				// Playback needs strokes loaded at start and a non-empty stack; otherwise a hint
				// shows for 1500 ms.
				if (hasCachedStrokes && !mImageView.getmUndoRedoStack().getDrawPerPens().isEmpty()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							final List<DrawPerPen> list = mImageView.getmUndoRedoStack().getDrawPerPens();
							final List<DrawPerPen> perPenList = new ArrayList<DrawPerPen>();
							for (int i = 0; i < list.size(); i++) {
								// Builds a new DrawPerPen from each stroke's fields, so the list
								// handed to the player holds its own objects.
								DrawPerPen perPen = new DrawPerPen(1, list.get(i).getW(), list.get(i).getS(), list.get(i).getC(), list.get(i).getI(), mImageView.getPressureMax());
								perPenList.add(perPen);
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									isPlayPending = true;
									Intent intent = new Intent(context, PlayDrawActivity.class);
									intent.putExtra("com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.w", mImageView.getCanvasWith());
									intent.putExtra("com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.pm", mImageView.getPressureMax());
									intent.putExtra("com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.h", mImageView.getCanvasHeight());
									context.startActivity(intent);
									// The snapshot and strokes are posted 500 ms after the start;
									// a plain EventBus post is lost by any subscriber not yet
									// registered.
									getMessageHandler().postDelayed(new Runnable() {
										@Override
										public void run() {
											EventBus.getDefault().post(mImageView.getFinalCanvasSnapshot());
											EventBus.getDefault().post(perPenList);
										}
									}, 500);
								}
							});
						}
					}).start();
					
				} else {
					showProgressDelayed(activity, getString(R.string.play_draw_no_record_play), 1500);
				}
				break;
			case R.id.draw_eraser_img://橡皮
				// 1 and 4 are the two pens, 5 and 6 their eraser modes
				switch (mImageView.getmStrokeType()) {
					case 6:
						eraserImage.setImageResource(R.mipmap.btn_eraser_off);
						mImageView.setStrokeType(4, false);
						break;
					case 4:
						eraserImage.setImageResource(R.mipmap.btn_eraser_on);
						mImageView.setStrokeType(6, false);
						break;
					case 5:
						eraserImage.setImageResource(R.mipmap.btn_eraser_off);
						mImageView.setStrokeType(1, false);
						break;
					case 1:
						eraserImage.setImageResource(R.mipmap.btn_eraser_on);
						mImageView.setStrokeType(5, false);
						break;
				}
				
				break;
			case R.id.draw_fun1://绘画笔
				// Opens settings only for a click that did not just change the checked pen, then
				// clears the flag for the next click.
				if (!penSetPending) {
					intent = new Intent(context, DrawPenSetActivity.class);
					intent.putExtra("penType", true);
					intent.putExtra("penColor", mImageView.getmStrokeColor());
					// The marker pen sends size and alpha; the plain pen below sends only colour
					// and size.
					intent.putExtra("penSize", mImageView.getmMarkeDrawPenSize());
					intent.putExtra("penAlpha", mImageView.getMarkePenAplha());
					context.startActivity(intent);
				}
				penSetPending = false;
				break;
			case R.id.draw_fun2://画笔
				if (!penSetPending) {
					intent = new Intent(context, DrawPenSetActivity.class);
					intent.putExtra("penColor", mImageView.getmStrokeColor());
					intent.putExtra("penSize", mImageView.getmDrawPenSize());
					context.startActivity(intent);
				}
				penSetPending = false;
				break;
			case R.id.draw_undo_image:
				// Undo is disabled for 500 ms so rapid taps run at most one undo per interval.
				mUndoImage.setEnabled(false);
				getMessageHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mUndoImage != null) {
							mUndoImage.setEnabled(true);
						}
					}
				}, 500);
				mImageView.undo();
				break;
			
		}
	}
	
	@Override
	public void initData() {
		applyStrokeColor(Color.BLACK);
		eraserImage.setOnLongClickListener(this);
		mFunRgs.setOnCheckedChangeListener(this);
		filePath = getIntent().getParcelableExtra(Intent.EXTRA_STREAM).toString();
		showProgressCancelable(activity, "", true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The record is looked up by the image path; when its name equals its path the
				// strokes were kept in SketchPrefs, matching SaveDrawTask's over-100-stroke branch
				// that passes the path twice.
				SketchInfo sketchInfo = DrawDbUtils.findByPicName(filePath);
				if (sketchInfo != null) {
					if (!TextUtils.isEmpty(sketchInfo.getName()) && sketchInfo.getName().equals(sketchInfo.getPath())) {
						sketchInfo = SketchPrefs.getPicInfo(context, sketchInfo.getPath());
					}
					// The record's category supplies the pressure maximum, as SaveDrawTask stores
					// getPressureMax() there.
					mImageView.setPressureMax(sketchInfo.getCategory());
				}
				// Called even when no record exists, passing null through to the loader.
				DrawDbUtils.loadPerPenData(sketchInfo, new DrawDbUtils.DrawLoadCallback() {
					@Override
					public void onPerPenLoaded(final SketchInfo info, final List<DrawPerPen> perPenList) {
						
						if (mImageView == null) {
							return;
						}
						// The shared image is read on the callback's thread before switching to
						// the UI thread.
						mEditBitmap = ImageUtils.getSharedImage(FlipDrawActivity.this);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Without strokes only the base image is shown and the progress
								// dialog closes at once.
								if (perPenList.isEmpty() || perPenList.size() <= 0) {
									dismissDialogs();
									hasCachedStrokes = false;
									if (mEditBitmap == null) {
										mEditBitmap = BitmapFactory.decodeFile(filePath);
									}
									if (mEditBitmap != null) {
										mImageView.setEditBitmap(mEditBitmap);
									}
									
								} else {
									hasCachedStrokes = true;
									// The saved record's type and page count carry the canvas
									// width and height the strokes were drawn at.
									final int canvasWidth = info.getType();
									final int canvasHeight = info.getPageCount();
									savedStrokeCount = perPenList.size();
									//当前画布的宽高
									mImageView.setBtDrawCanvasWh(canvasWidth, canvasHeight);
									mImageView.setDrawMode(1001);
									new Thread(new Runnable() {
										@Override
										public void run() {
											// Strokes are loaded with both the saved and current
											// canvas sizes on a worker thread, and the progress
											// dialog closes when they are in.
											mImageView.getmUndoRedoStack().loadPerPens(mImageView.getPressureMax(), canvasWidth, canvasHeight, mImageView.getCanvasWith(), mImageView.getCanvasHeight(), perPenList);
											dismissDialogs();
										}
									}).start();
								}
								// Autosave starts 3 s after load and only for sessions that began
								// with saved strokes.
								if (hasCachedStrokes) {
									if (mImageView != null) {
										mImageView.postDelayed(new Runnable() {
											@Override
											public void run() {
												// Skipped once onDestroy dropped the view, so no timer outlives the screen.
												if (mImageView != null) {
													autoSaveDrawWork();
												}
											}
										}, 3000);
									}
								}
							}
						});
					}
				});
			}
		}).start();
	}
	
	private void applyStrokeColor(int color) {
		mImageView.setStrokeColor(color);
	}
	
	/**
	 * Takes the final snapshot, stops autosave, writes the picture and points filePath at the new
	 * file before the stroke data is stored, so the record references the saved picture.
	 */
	private void saveDrawing(final boolean finishAfter, boolean flag) {
		final Bitmap snapshot = mImageView.getFinalCanvasSnapshot();
		cancelAutoSaveTimer();
		filePath = ImageUtils.saveBitmapToPictures(this, ImageUtils.createImageFileName(), snapshot);
		// Tells subscribers a picture was added, as {"PIC_main.add", path}.
		EventBus.getDefault().post(new String[]{"PIC_main.add", filePath});
		if (hasCachedStrokes) {
			new Thread(new SaveDrawTask(FlipDrawActivity.this, snapshot, finishAfter)).start();
		} else {
			showProgress(activity, getString(R.string.save_success));
			mImageView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Without strokes nothing else uses the snapshot, so it is recycled after the
					// 1 s success message.
					snapshot.recycle();
					if (finishAfter) {
						finish();
					}
				}
			}, 1000);
		}
	}

	/**
	 * Static nested classes keep an explicit activity reference; the task runs on a worker and
	 * ends by posting SaveSuccessRunnable to the UI thread.
	 */
	static class SaveDrawTask implements Runnable {
		final FlipDrawActivity activity;
		final Bitmap bitmap;
		final boolean finishAfter;
		// Copied on the UI thread that builds this task, so drawing on during the save cannot race it.
		final List<DrawPerPen> list;
		
		SaveDrawTask(FlipDrawActivity activity, Bitmap bitmap, boolean finishAfter) {
			this.activity = activity;
			this.bitmap = bitmap;
			this.finishAfter = finishAfter;
			this.list = new ArrayList<DrawPerPen>(activity.mImageView.getmUndoRedoStack().getDrawPerPens());
		}
		
		@Override
		public void run() {
			SketchInfo sketchInfo;
			long totalSize = 0;
			for (int j = 0; j < list.size(); j++) {
				totalSize = totalSize + list.get(j).getS();
			}
			// Over 100 strokes the JSON goes to the SketchPrefs cache and the record carries the
			// path twice; 100 or fewer puts the JSON into the record itself.
			if (list.size() > 100) {
				sketchInfo = new SketchInfo(activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(), totalSize, activity.filePath, activity.filePath, activity.mImageView.getPressureMax());
				SketchPrefs.saveCachePicInfo(activity.context, sketchInfo.getUuid(), activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(), JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect), activity.filePath, activity.mImageView.getPressureMax());
			} else {
				sketchInfo = new SketchInfo(activity.mImageView.getCanvasWith(), activity.mImageView.getCanvasHeight(), totalSize, JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect), activity.filePath, activity.mImageView.getPressureMax());
			}
			// The record is saved to the database before the UI is told, so a finish that follows
			// comes after storage.
			DrawDbUtils.saveObjectToDb(sketchInfo);
			activity.runOnUiThread(new SaveSuccessRunnable(this, sketchInfo));
		}
	}

	/**
	 * Runs on the UI thread: shows the success message, then schedules PostSaveRunnable 1000 ms
	 * later on the view.
	 */
	static class SaveSuccessRunnable implements Runnable {
		final SaveDrawTask saveTask;
		final SketchInfo sketchInfo;
		
		SaveSuccessRunnable(SaveDrawTask saveTask, SketchInfo sketchInfo) {
			this.saveTask = saveTask;
			this.sketchInfo = sketchInfo;
		}
		
		@Override
		public void run() {
			saveTask.activity.showProgress(saveTask.activity.activity, saveTask.activity.getString(R.string.flip_draw_update_pic_success));
			saveTask.activity.mImageView.postDelayed(new PostSaveRunnable(this), 1000);
		}
	}

	static class PostSaveRunnable implements Runnable {
		final SaveSuccessRunnable successRunnable;
		
		PostSaveRunnable(SaveSuccessRunnable successRunnable) {
			this.successRunnable = successRunnable;
		}
		
		@Override
		public void run() {
			// The bitmap is the snapshot from saveDrawing, recycled only now that the save is
			// done.
			if (successRunnable.saveTask.bitmap != null) {
				successRunnable.saveTask.bitmap.recycle();
			}
			if (successRunnable.saveTask.finishAfter) {
				// Before finishing, the autosave cache entry for this record's uuid is rewritten
				// with empty stroke JSON and the new path.
				SketchPrefs.savePicInfo(successRunnable.saveTask.activity.context, "sketch_book_DRAW_CACHE_FLIP_DRAW_FILE", successRunnable.sketchInfo.getUuid(), successRunnable.saveTask.activity.mImageView.getCanvasWith(), successRunnable.saveTask.activity.mImageView.getCanvasHeight(), "", successRunnable.saveTask.activity.filePath, successRunnable.sketchInfo.getCategory());
				successRunnable.saveTask.activity.finish();
			} else {
				// When not finishing, editing continues, so autosave is restarted since
				// saveDrawing cancelled it.
				successRunnable.saveTask.activity.autoSaveDrawWork();
			}
		}
	}
}
