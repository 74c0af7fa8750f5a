/*
 * Shows saved image paths as a four-column grid and keeps that list in step with events and
 * storage. The works list is the shared state. initViews loads it from the FEED_INFO preference as
 * a JSON string array, the event handler adds, removes or refreshes paths, and each change is
 * written back as JSON. A background thread checks a copy of the list against the file system and
 * drops missing paths on the UI thread. Tapping a cell opens HomePicDetailActivity with the whole
 * list. The pop button and the right title action open AvatarPicker, whose results return through
 * onActivityResult.
 */
package com.oblarel.sketch_book.ui.main.device;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.ui.AppContext;
import com.oblarel.sketch_book.ui.AppConstants;
import com.oblarel.sketch_book.ui.draw.FlipPhotoActivity;
import com.oblarel.sketch_book.ui.main.HomePicDetailActivity;
import com.oblarel.sketch_book.ui.main.device.adapter.PictureAdapter;
import com.oblarel.sketch_book.util.AppInfoUtils;
import com.oblarel.sketch_book.util.AvatarPicker;
import com.oblarel.sketch_book.util.FileUtils;
import com.oblarel.sketch_book.util.ImagePathUtils;
import com.oblarel.sketch_book.util.ImageUtils;
import com.oblarel.sketch_book.dao.DrawDbUtils;
import com.oblarel.sketch_book.widget.AutoLoadRecyclerView;
import com.oblarel.sketch_book.widget.CustomGridLayoutManager;
import com.oblarel.sketch_book.widget.OnItemEventListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyWriterWorksActivity extends BaseActivity implements OnItemEventListener {
    @BindView(R.id.my_writer_works_recycler_view)
    AutoLoadRecyclerView mRecyclerView;
    @BindView(R.id.my_writer_works_nothing_tv)
    TextView mNothintTv;

    private PictureAdapter adapter;
    /**
     * Index 0 holds the newest entry. The handlers use this list without a null check, so
     * initViews must create it before any event is delivered.
     */
    private ArrayList<String> works;


    @Override
    public int getLayoutId() {
        return R.layout.activity_my_writer_works;
    }

    public void showAvatarPicker() {
        AvatarPicker avatarPicker = new AvatarPicker(activity);
        avatarPicker.showDialog();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 6002 needs the result Intent to get the image path, so a null Intent
            // returns without opening FlipPhotoActivity. The same code is passed on as imageType.
            if (requestCode == 6002) {
                if (data == null) {
                    return;
                }
                Intent photoIntent = new Intent(context, FlipPhotoActivity.class);
                photoIntent.putExtra("imageType", 6002);
                String path;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    path = ImagePathUtils.getPathFromIntent(data);
                } else {
                    path = ImagePathUtils.getPathFromIntentData(data);
                }
                photoIntent.putExtra("imagePath", path);
                context.startActivity(photoIntent);
            } else if (requestCode == 6001) {
                Intent photoIntent = new Intent(context, FlipPhotoActivity.class);
                photoIntent.putExtra("imageType", 6001);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoIntent.putExtra("imagePath", AvatarPicker.stripFileScheme(AppConstants.cachedPath));
                } else {
                    photoIntent.putExtra("imagePath", AvatarPicker.stripFileScheme(AvatarPicker.stripFileScheme(AppConstants.outputUri.toString())));
                }
                context.startActivity(photoIntent);
            }
        }
    }


    /**
     * EventBus delivers this on the main thread. data[0] names the action and data[1] the path. An
     * action matching none of the three still posts the adapter update and runs the empty-view
     * check.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final String[] data) {
        //增加作品
        if ("PIC_main.add".equals(data[0])) {
            // Adding does not check for duplicates, unlike refresh, so a path posted twice appears
            // twice.
            works.add(0, data[1]);
            AppInfoUtils.putPreference(AppContext.getInstance(), "FEED_INFO", JSON.toJSONString(works));
        //删除作品
        } else if ("PIC_main.delete".equals(data[0])) {
            // Only the first equal path is removed. The file and the database row are deleted on a
            // separate thread, while the preference is rewritten immediately.
            works.remove(data[1]);
            //子线程中删除文件
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ImageUtils.deleteMediaFile(context, data[1]);
                    DrawDbUtils.deleteByPicName(data[1]);
                }
            }).start();
            AppInfoUtils.putPreference(AppContext.getInstance(), "FEED_INFO", JSON.toJSONString(works));
        } else if ("PIC_main.refresh".equals(data[0])) {
            // Refresh puts the path in front only when it is non-empty and not already listed, but
            // it saves the list in every case.
            if (!TextUtils.isEmpty(data[1]) && !works.contains(data[1])) {
                works.add(0, data[1]);
            }
            AppInfoUtils.putPreference(AppContext.getInstance(), "FEED_INFO", JSON.toJSONString(works));
        }
        // The adapter update is queued through the message handler, while the empty-text
        // visibility below changes immediately.
        getMessageHandler().post(new Runnable() {
            @Override
            public void run() {
                adapter.setImages(works);
                adapter.notifyDataSetChanged();
            }
        });
        if (works.size() == 0) {
            mNothintTv.setVisibility(View.VISIBLE);
        } else {
            mNothintTv.setVisibility(View.GONE);
        }
    }

    /**
     * The right title action and the pop button open the same picker.
     */
    @Override
    public void onRightClick(View v) {
        showAvatarPicker();
    }

    @OnClick({R.id.my_writer_works_pop})
    protected void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.my_writer_works_pop) {
            showAvatarPicker();
        }
    }

    @Override
    public void initViews() {
        // recyclerView相关
        mRecyclerView.setLayoutManager(new CustomGridLayoutManager(context,4));
        adapter = new PictureAdapter(activity);
        works = new ArrayList<>();
        //获取sp中保存的作品
        String str = AppInfoUtils.getPreference(AppContext.getInstance().getApplicationContext(), "FEED_INFO");
        // A missing or empty preference, or JSON that parses to null or an empty list, leaves
        // works empty and shows the empty text.
        if (!TextUtils.isEmpty(str)) {
            List<String> worksList = JSON.parseArray(str, String.class);
            if (worksList != null && !worksList.isEmpty()) {
                works.addAll(worksList);
            }
        }
        if (works == null || works.size() == 0) {
            mNothintTv.setVisibility(View.VISIBLE);
        } else {
            mNothintTv.setVisibility(View.GONE);
            // The grid shows the loaded list at once. Entries whose files are gone are removed
            // later by the thread below.
            adapter.setImages(works);
            //子线程移除sp中存在但存储中已不存在的作品
            // The thread reads a copy; works changes only on the UI thread, as in the events.
            final List<String> saved = new ArrayList<>(works);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<String> list = new ArrayList<String>();
                    boolean flag = false;
                    // This collects each path in the copy for which FileUtils.fileExists returns
                    // false. When every file exists, flag stays false and nothing is posted back.
                    for (int i = 0; i < saved.size(); i++) {
                        if (!FileUtils.fileExists(saved.get(i))) {
                            list.add(saved.get(i));
                            flag = true;
                        }
                    }
                    if (flag) {
                         runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // removeAll drops every equal entry, duplicates included. The
                                // shorter list is then saved, and the grid and empty text are
                                // updated together.
                                works.removeAll(list);
                                AppInfoUtils.putPreference(AppContext.getInstance(), "FEED_INFO", JSON.toJSONString(works));
                                if (works.size() == 0) {
                                    mNothintTv.setVisibility(View.VISIBLE);
                                } else {
                                    mNothintTv.setVisibility(View.GONE);
                                }
                                adapter.setImages(works);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }).start();

        }
        // Item clicks go to onItemClick below, and onItemLongClick does nothing.
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent detailIntent = new Intent(context, HomePicDetailActivity.class);
        // A new ArrayList is built because putStringArrayListExtra takes an ArrayList. It holds
        // the list as it was at click time.
        ArrayList<String> list = new ArrayList<>();
        list.addAll(works);
        detailIntent.putStringArrayListExtra("imgStrs", list);
        detailIntent.putExtra("clickPosition", position);
        detailIntent.putExtra("showTitleLayout", true);
        context.startActivity(detailIntent);
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
}
