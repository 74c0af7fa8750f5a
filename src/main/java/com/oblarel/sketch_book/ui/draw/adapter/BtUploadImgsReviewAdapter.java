/*
 * Shows SketchInfo records as upload rows and saves chosen ones as pictures. Each bind uses a
 * record's state and version as a progress bar's maximum and value, and the bar then picks one of
 * three row looks. Only finished rows get click handlers, plus a checkbox that adds or removes the
 * row's thumbnail in selectedBitmaps, keyed by the record's path. saveSelectedRecords and
 * saveLastRecord run on new threads, write each chosen bitmap through ImageUtils, store the record
 * in prefs and the database, and announce it on the EventBus. The context must be a BaseActivity,
 * since the handlers cast it.
 */
package com.oblarel.sketch_book.ui.draw.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.bean.SketchInfo;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.dao.DrawDbUtils;
import com.oblarel.sketch_book.ui.draw.UploadFinishedEditActivity;
import com.oblarel.sketch_book.ui.draw.UploadImgsActivity;
import com.oblarel.sketch_book.ui.draw.UploadShowPicDeatilActivity;
import com.oblarel.sketch_book.util.FileUtils;
import com.oblarel.sketch_book.util.ImageUtils;
import com.oblarel.sketch_book.widget.OnItemEventListener;
import com.oblarel.sketch_book.widget.TextProgressBar;
import com.oblarel.sketch_book.widget.drawpadview.DrawPerPen;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BtUploadImgsReviewAdapter extends RecyclerView.Adapter<BtUploadImgsReviewAdapter.ViewHolderUpload> {
    /**
     * Posted as the only element of a String array just before the edit screen starts, so String[]
     * subscribers can tell this event apart by its first element.
     */
    public static final String EDIT_RECORD_IMG_CLICK_ACTION = "com.vson.Sketch Book AppContext.ui.btDraw.UploadImgsActivity.EDIT_RECORD_IMG_CLICK";

    /**
     * Thumbnails keyed by SketchInfo path; a map passed to the constructor is used itself, so
     * saveLastRecord's re-keying also shows in the caller's map.
     */
    Map<String, Bitmap> bitmaps;

    final List<SketchInfo> items;
    final Context context;

    /**
     * Bitmaps chosen for saving, under the same keys as bitmaps; a value may be null where the
     * checkbox or saveLastRecord added a path missing from bitmaps.
     */
    Map<String, Bitmap> selectedBitmaps = new HashMap<>();

    /**
     * Checkbox changes alter selectedBitmaps only while this is true.
     */
    private boolean selectionMode = false;
    private OnItemEventListener listener;
    //正在编辑的记录位置
    int editingPosition = 0;

    /**
     * Row last opened for editing from its settings icon; 0 until that happens.
     */
    public int getEditingPosition() {
        return editingPosition;
    }

    /**
     * When true, saves post a note-add event carrying noteId and skip the list refresh event;
     * setNoteInfo sets both fields.
     */
    boolean noteMode;
    String noteId;

    /**
     * A null bitmaps argument becomes a new empty map, so later lookups never meet a null map.
     */
    public BtUploadImgsReviewAdapter(Context con, List<SketchInfo> items, Map<String, Bitmap> bitmaps) {
        super();
        this.items = items;
        this.context = con;
        if (bitmaps == null)
            bitmaps = new HashMap<>();

        this.bitmaps = bitmaps;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * All binding happens here; a call with a non-empty payload list leaves the row unchanged.
     */
    @Override
    public void onBindViewHolder(final ViewHolderUpload holder, final int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            // A recycled holder still carries the listener of its previous row, which the
            // setChecked calls below would reach.
            holder.statueCb.setOnCheckedChangeListener(null);
            holder.numTv.setText(String.valueOf(position + 1));
            TextProgressBar progressBar = holder.progressBar;
            // For state 3: version 0 shows waiting, 3 shows saved and 1 shows uploading; state 0
            // with version 0 counts as waiting, because that test comes first.
            progressBar.setMax(items.get(position).getState());
            progressBar.setProgress(items.get(position).getVersion());
            // The progress is read back from the bar, which clamps it to the maximum, so a version
            // above the state also shows saved.
            int progress = progressBar.getProgress();
            if (progress == 0) {
                holder.statueTv.setText(R.string.upload_imgs_waitimg);
                holder.statueCb.setChecked(false);
                holder.statueTv.setVisibility(View.VISIBLE);
                holder.showOKImg.setVisibility(View.INVISIBLE);
            } else if (progress == progressBar.getMax()) {
                holder.statueTv.setText(R.string.upload_imgs_saved);
                holder.statueCb.setChecked(true);
                holder.showOKImg.setVisibility(View.VISIBLE);
                // A missing thumbnail gives null here, which leaves the image view empty.
                holder.showOKImg.setImageBitmap(bitmaps.get(items.get(position).getPath()));
                // Every full bind of a finished row selects it again, matching the box checked
                // above, once its thumbnail exists (until then saveLastRecord selects it).
                if (bitmaps.get(items.get(position).getPath()) != null)
                    selectedBitmaps.put(items.get(position).getPath(), bitmaps.get(items.get(position).getPath()));
                // Opens the detail screen, then after 500 ms posts this row's thumbnail on the
                // EventBus; the bitmap travels by event, not in the Intent.
                holder.showOKImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 兼容性，5.0以上用
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // From API 21 on, the thumbnail is shared with the new screen under
                            // the transition name up_sharedView; older versions start it without a
                            // transition.
                            ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, holder.showOKImg, "up_sharedView");
                            context.startActivity(new Intent(context, UploadShowPicDeatilActivity.class), transitionActivityOptions.toBundle());
                            holder.showOKImg.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The bitmap is looked up when the post runs, using the
                                    // position captured at bind.
                                    EventBus.getDefault().post(bitmaps.get(items.get(position).getPath()));
                                }
                            }, 500);
                        } else {
                            context.startActivity(new Intent(context, UploadShowPicDeatilActivity.class));
                            holder.showOKImg.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(bitmaps.get(items.get(position).getPath()));
                                }
                            }, 500);
                        }
                    }

                });
                // Pen data is loaded off the UI thread, then the edit screen is started and given
                // the pens through the EventBus.
                holder.showOKImgSet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final SketchInfo info = items.get(position);
                        // A record with no name only shows the no-record message for 1500 ms.
                        if (info == null || TextUtils.isEmpty(info.getName())) {
                            ((BaseActivity) context).showProgressDelayed((Activity) context, context.getString(R.string.play_draw_no_record_play), 1500);
                            return;
                        }

                        ((BaseActivity) context).showProgressCancelable((BaseActivity) context, "", true);
                        // loadPerPenData runs on this new thread; each callback path moves to the
                        // UI thread with runOnUiThread before touching dialogs or starting
                        // activities.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DrawDbUtils.loadPerPenData(info, new DrawDbUtils.DrawLoadCallback() {
                                    @Override
                                    public void onPerPenLoaded(SketchInfo info, final List<DrawPerPen> penList) {
                                        // No pens means nothing to replay: the progress dialog
                                        // closes and the same no-record message appears.
                                        if (penList == null || penList.isEmpty()) {
                                            ((BaseActivity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((BaseActivity) context).dismissDialogs();
                                                    ((BaseActivity) context).showProgressDelayed((BaseActivity) context, context.getString(R.string.play_draw_no_record_play), 1500);
                                                }
                                            });
                                            return;
                                        }
                                        ((BaseActivity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((BaseActivity) context).dismissDialogs();

                                                // Type, category and page count go under these exact
                                                // string keys, which the started screen must read
                                                // back by the same strings.
                                                final Intent playDrawIntent = new Intent(context, UploadFinishedEditActivity.class);
                                                playDrawIntent.putExtra("com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.w", info.getType());
                                                playDrawIntent.putExtra("com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.pm", info.getCategory());
                                                playDrawIntent.putExtra("com.oblarel.sketch_book.ui.drawFunctions.PlayDrawActivity.h", info.getPageCount());
                                                // Set before the event is posted, so a subscriber
                                                // reacting to EDIT_RECORD_IMG_CLICK_ACTION can read
                                                // this row through getEditingPosition.
                                                editingPosition = position;
                                                EventBus.getDefault().post(new String[]{EDIT_RECORD_IMG_CLICK_ACTION});
                                                context.startActivity(playDrawIntent);
                                                // The pen list goes out 100 ms after startActivity,
                                                // as an EventBus post rather than an Intent extra.
                                                holder.showOKImg.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        EventBus.getDefault().post(penList);
                                                    }
                                                }, 100);
                                            }
                                        });
                                    }
                                });
                            }
                        }).start();
                    }
                });
                // setListener must have been called before a finished row is tapped, or this line
                // throws NullPointerException.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(v, position);
                    }
                });
                // Installed after the setChecked call above, so binding itself never fires it.
                holder.statueCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!selectionMode) {//仅在选择模式下响应勾选
                            return;
                        }

                        // The containsKey checks make a repeated check or uncheck do nothing; a
                        // check stores whatever bitmaps holds for the path, possibly null.
                        String picName = items.get(position).getPath();
                        if (isChecked && !selectedBitmaps.containsKey(picName)) {
                            selectedBitmaps.put(picName, bitmaps.get(picName));
                        } else if (!isChecked && selectedBitmaps.containsKey(picName)) {
                            selectedBitmaps.remove(picName);
                        }
                    }
                });
            } else {
                // Any progress between 0 and the maximum shows the uploading text, with the box
                // cleared and the thumbnail hidden.
                holder.statueTv.setText(R.string.upload_imgs_uploadimg);
                holder.statueCb.setChecked(false);
                holder.statueTv.setVisibility(View.VISIBLE);
                holder.showOKImg.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Left empty because RecyclerView binds through the overload with payloads above, which does
     * not call this one.
     */
    @Override
    public void onBindViewHolder(ViewHolderUpload holder, int position) {
    }


    @Override
    public ViewHolderUpload onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row isn't attached here; RecyclerView adds it itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_picture, null, false);
        return new ViewHolderUpload(view);
    }


    /**
     * Holds one upload row's views; ButterKnife.bind fills the annotated fields through
     * BtUploadImgsReviewAdapter$ViewHolderUpload_ViewBinding.
     */
    public static class ViewHolderUpload extends RecyclerView.ViewHolder {
        @BindView(R.id.item_upload_pb)
        public TextProgressBar progressBar;
        @BindView(R.id.item_upload_statue_tv)
        public TextView statueTv;
        @BindView(R.id.item_upload_statue_cb)
        public CheckBox statueCb;
        @BindView(R.id.item_upload_show_img)
        public ImageView showOKImg;

        @BindView(R.id.item_upload_num_tv)
        TextView numTv;
        @BindView(R.id.item_upload_show_img_set)
        public ImageView showOKImgSet;

        /**
         * The whole row view, which receives the row tap handler.
         */
        View rootView;

        ViewHolderUpload(View rootView) {
            super(rootView);
            ButterKnife.bind(this, rootView);
            this.rootView = rootView;
        }
    }

    /**
     * Rows already in selectedBitmaps stay there whichever way this is switched.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Finishing an upload and enabling selection are the same switch here.
     */
    public void setUploadDone(boolean uploadDone) {
        setSelectionMode(uploadDone);
    }

    public void setListener(OnItemEventListener listener) {
        this.listener = listener;
    }

    /**
     * Saves every row whose path is in selectedBitmaps and not yet in the database. Afterwards, on
     * the UI thread, it runs runnable if given; otherwise it exits the page or just closes the
     * dialog.
     */
    public void saveSelectedRecords(final BaseActivity activity, final boolean exitAfterSave, final Runnable runnable) {//exitAfterSave表示保存完后是否退出页面
        // The dialog is shown through runOnUiThread, so this method may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showProgressCancelable(activity, activity.getString(R.string.upload_imgs_saving), false);
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < items.size(); ++i) {
                    String picName = items.get(i).getPath();
                    if (!selectedBitmaps.containsKey(picName)) {
                        continue;
                    }

                    // A path starting with / is looked up as is; a bare name such as sketch1
                    // becomes the app DCIM directory plus /sketch1.png.
                    String testPath = picName.startsWith("/") ? picName : FileUtils.getDcimAppDirectory() + "/" + picName + ".png";
                    if (DrawDbUtils.findByPicName(testPath) != null) {//已经保存过该图片，不重复保存
                        continue;
                    }

                    // The file is written under the bare name, and the returned path is used by
                    // the prefs cache and the events that follow.
                    String pathName = ImageUtils.saveBitmapToPictures(context, picName, selectedBitmaps.get(picName));
                    SketchInfo info = items.get(i);
                    info.setPath(pathName);

                    SketchPrefs.saveCachePicInfo(activity, info.getUuid(), info.getType(),
                            info.getPageCount(),
                            info.getName(), pathName, info.getCategory());

                    // Note mode posts the saved path, bare name and noteId; otherwise the main
                    // list gets an add event.
                    if (noteMode) {
                        EventBus.getDefault().post(new String[]{"PIC_main.NOTE_PIC_ADD_ITEM", pathName, picName, noteId});
                    } else {
                        EventBus.getDefault().post(new String[]{"PIC_main.add", pathName, "btRecordModeAdd"});
                    }

                    // The database copy takes the saved path as its name, and that name stays on
                    // the record in memory; only the path is set back, so this row's map keys
                    // still match.
                    info.setName(info.getPath());
                    DrawDbUtils.saveObjectToDb(info);
                    info.setPath(picName);//恢复为图片名
                }

                // Runs even if nothing was saved, so the runnable, exit or dialog close always
                // happens.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!noteMode)
                            EventBus.getDefault().post(new String[]{"PIC_main.refresh", ""});

                        if (runnable != null) {
                            activity.dismissDialogs();
                            activity.getMessageHandler().post(runnable);
                        } else {
                            // With no runnable and exitAfterSave true, activity must be an
                            // UploadImgsActivity, or this cast throws ClassCastException.
                            if (exitAfterSave)
                                ((UploadImgsActivity) activity).exitPage(exitAfterSave);
                            else
                                activity.dismissDialogs();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Saves only the last row, selecting it first, then moves its thumbnail to the saved path.
     * runnable is posted to the activity's handler from the worker thread, and no dialog is shown
     * or closed.
     */
    public void saveLastRecord(final BaseActivity activity, final Runnable runnable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no rows, only runnable runs, through the UI thread.
                if (items.isEmpty()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (runnable != null) {
                                activity.getMessageHandler().post(runnable);
                            }
                        }
                    });

                    return;
                }

                int lastIndex = items.size() - 1;

                String picName = items.get(lastIndex).getPath();

                // Selects the last row even outside selection mode, taking its bitmap from
                // bitmaps, possibly null.
                if (!selectedBitmaps.containsKey(picName))
                    selectedBitmaps.put(picName, bitmaps.get(picName));

                String testPath = picName.startsWith("/") ? picName : FileUtils.getDcimAppDirectory() + "/" + picName + ".png";
                // An already saved record skips the write but still gets the refresh and runnable
                // below.
                if (DrawDbUtils.findByPicName(testPath) == null) {
                    String pathName = ImageUtils.saveBitmapToPictures(context, picName, selectedBitmaps.get(picName));

                    SketchInfo info = items.get(lastIndex);
                    info.setPath(pathName);

                    SketchPrefs.saveCachePicInfo(activity, info.getUuid(), info.getType(),
                            info.getPageCount(),
                            info.getName(), pathName, info.getCategory());

                    if (noteMode) {
                        EventBus.getDefault().post(new String[]{"PIC_main.NOTE_PIC_ADD_ITEM", pathName, picName, noteId});
                    } else {
                        EventBus.getDefault().post(new String[]{"PIC_main.add", pathName, "btRecordModeAdd"});
                    }

                    info.setName(info.getPath());
                    DrawDbUtils.saveObjectToDb(info);
                    // Unlike saveSelectedRecords, the record keeps the saved path, so both maps
                    // move the entry from the bare name, say sketch1, to the returned path to stay
                    // findable.
                    bitmaps.put(pathName, bitmaps.get(picName));
                    selectedBitmaps.put(pathName, selectedBitmaps.get(picName));

                    //清除原来picName记录
                    selectedBitmaps.remove(picName);
                    bitmaps.remove(picName);
                }

                // This refresh event is posted from the worker thread.
                if (!noteMode)
                    EventBus.getDefault().post(new String[]{"PIC_main.refresh", ""});

                if (runnable != null)
                    activity.getMessageHandler().post(runnable);
            }
        }).start();
    }

    /**
     * Call this before saving; the two values decide which event each save posts.
     */
    public void setNoteInfo(boolean noteMode, String noteId) {
        this.noteMode = noteMode;
        this.noteId = noteId;
    }

}
