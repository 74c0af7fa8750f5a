/*
 * Static helpers for the drawing table and for stroke data. Database calls go through the
 * application's DAO session and do nothing, or return null, when the application or its session is
 * unavailable. loadPerPenData turns the JSON stroke array held in a SketchInfo's name into
 * DrawPerPen objects. It parses chunks of 100 on separate threads and hands the merged list to a
 * DrawLoadCallback.
 */
package com.oblarel.sketch_book.dao;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.oblarel.sketch_book.bean.SketchInfo;
import com.oblarel.sketch_book.commons.base.SketchPrefs;
import com.oblarel.sketch_book.ui.AppContext;
import com.oblarel.sketch_book.widget.drawpadview.DrawPerPen;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.greendao.query.Query;

public class DrawDbUtils {

    /**
     * 根据文件名进行删除
     * @param picName
     */
    public static void deleteByPicName(String picName) {
        if (AppContext.getInstance() == null ||
                AppContext.getInstance().getDaoSession() == null) {
            return;
        }
        // Rows are deleted in SQL without detaching matching objects from the session's identity
        // scope, so entities already loaded in memory stay as they were.
        AppContext.getInstance().getDaoSession()
                .queryBuilder(SketchInfo.class)
                .where(DrawTableDao.Properties.PicName.eq(picName))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 保存对象到数据库
     * @param obj
     */
    public static void saveObjectToDb(Object obj) {
        try {
            if (AppContext.getInstance() == null ||
                    AppContext.getInstance().getDaoSession() == null) {
                return;
            }
            // The session routes the object by its class to the registered DAO. Any failure is
            // logged and swallowed, so the caller gets no signal.
            AppContext.getInstance().getDaoSession().insertOrReplace(obj);
        } catch (Exception e) {
            String msg = "saveObjectToDb-->" + e.toString();
            Logger.d(msg);
        }
    }

    /**
     * 将笔迹数据按每100条一组在子线程中解析，全部完成后通过回调返回
     * @param drawInfo
     * @param callback
     */
    public static void loadPerPenData(final SketchInfo drawInfo, final DrawLoadCallback callback) {
        // This one list object goes to the callback on every path; it stays empty unless every
        // chunk is parsed.
        final List<DrawPerPen> perPens = new ArrayList<>();
        if (drawInfo == null || TextUtils.isEmpty(drawInfo.getName())) {
            if (callback != null) {
                callback.onPerPenLoaded(drawInfo, perPens);
            }
            return;
        }

        final SketchInfo resolvedDrawInfo;
        // When the name is the path, the strokes were kept in the prefs file named after the path,
        // and the info is reloaded from there.
        if (!TextUtils.isEmpty(drawInfo.getName()) && drawInfo.getName().equals(drawInfo.getPath())) {
            resolvedDrawInfo = SketchPrefs.getPicInfo(AppContext.getInstance(), drawInfo.getPath());
        } else {
            resolvedDrawInfo = drawInfo;
        }

        final JSONArray array;
        try {
            // The name field holds the stroke array as JSON text; text that fails to parse ends
            // the load with the empty list.
            array = JSON.parseArray(resolvedDrawInfo.getName());
        } catch (Exception e) {
            if (callback != null) {
                callback.onPerPenLoaded(resolvedDrawInfo, perPens);
            }
            return;
        }

        int unitLength = 100;
        int totalLength;
        // An empty or "null" text parses to null, which reports an empty list like no chunks.
        totalLength = array == null ? 0 : array.size() / unitLength;
        if (array != null && array.size() % unitLength != 0) {
            totalLength += 1;
        }
        if (totalLength == 0) {
            if (callback != null) {
                callback.onPerPenLoaded(resolvedDrawInfo, perPens);
            }
            return;
        }
        
        // Each chunk's list is created under its index before any thread starts, so each thread
        // only adds to its own entry.
        final Map<Integer, List<DrawPerPen>> listMap = new HashMap<>();
        final int chunkCount = totalLength;
        final AtomicInteger parsedChunks = new AtomicInteger();
        for (int i = 0; i < totalLength; i++) {
            listMap.put(i, new ArrayList<DrawPerPen>());
        }

        for (int i = 0; i < totalLength; i++) {
            final int finalI = i;

            // One thread per chunk. The callback later runs on a worker thread, not on the thread
            // that called this method.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int start = finalI * 100;
                    int end = (finalI +1) *100;
                    for (int j = start; j < end; j++) {
                        if (j < array.size()) {
                            DrawPerPen perPen = array.getObject(j, DrawPerPen.class);
                            listMap.get(finalI).add(perPen);
                        }
                    }
                    // Only the thread that finishes the last chunk delivers, once every chunk has
                    // been parsed.
                    if (parsedChunks.incrementAndGet() == chunkCount) {
                        // Lists are merged by index from 0 upward, so the stroke order of the
                        // array is kept whatever order the threads finished in.
                        for (int j = 0; j < listMap.size(); j++) {
                            perPens.addAll(listMap.get(j));
                        }
                        if (callback != null) {
                            callback.onPerPenLoaded(resolvedDrawInfo, perPens);
                        }
                        listMap.clear();
                        array.clear();
                        System.gc();
                    }
                }
            }).start();
        }
    }

    /**
     * 根据文件名进行查询，查到多条数据时返回第一条
     * @param picName
     * @return
     */
    public static SketchInfo findByPicName(String picName) {
        // Returns null for an empty or null name without querying.
        if (TextUtils.isEmpty(picName)) {
            return null;
        }
        if (AppContext.getInstance() == null ||
                AppContext.getInstance().getDaoSession() == null) {
            return null;
        }
        // The PicName column is filled from the entity's path in DrawTableDao.bindValues, so this
        // matches on the stored path.
        Query<SketchInfo> query = AppContext.getInstance().getDaoSession()
                .queryBuilder(SketchInfo.class)
                .where(DrawTableDao.Properties.PicName.eq(picName))
                .build();
        try {
            // unique() throws when more than one row matches. The fallback then lists all matches
            // and returns the first, or null when there are none.
            return query.unique();
        } catch (Exception e) {
            List<SketchInfo> list = query.list();
            return list == null || list.isEmpty() ? null : list.get(0);
        }
    }

    /**
     * 根据对象进行删除数据库的操作
     * @param o
     */
    public static void deleteObject(Object o) {
        // Deletes by the object's key through the DAO registered for its class; without a session
        // nothing happens.
        if (AppContext.getInstance() != null && AppContext.getInstance().getDaoSession() != null) {
            AppContext.getInstance().getDaoSession().delete(o);
        }
    }

    /**
     * Called at most once per load. drawInfo is the info actually parsed, which can be the one
     * reloaded from prefs rather than the argument.
     */
    public interface DrawLoadCallback {
        void onPerPenLoaded(SketchInfo drawInfo, List<DrawPerPen> perPens);
    }
}
