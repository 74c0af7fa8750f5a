/*
 * A popup that lists album folders and is fully built in the constructor. The constructor inflates
 * the layout, sets the title and cancel labels, sizes the window, and fills the list from the
 * given folders, passing the selected index to the adapter. A tap on a row is forwarded by its
 * index to the OnFolderSelectedListener, which must be set with setItemClickListener before the
 * user taps. A touch outside the list's bounds dismisses the popup, and the cancel label both
 * dismisses it and finishes the hosting activity.
 */
package com.oblarel.sketch_book.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.bean.AlbumFolderInfo;
import com.oblarel.sketch_book.ui.scanpic.adapter.AlbumFolderAdapter;

import java.util.ArrayList;

public class FolderPopupWindow extends PopupWindow {
    public OnFolderSelectedListener itemClickListener;
    private ListView folderList;
    private int selectedIndex;
    private Context context;
    private View contentView;
    private int windowWidth;
    private int windowHeight;
    private TextView titleView;
    private TextView cancelView;
    private ArrayList<AlbumFolderInfo> folders;

    @SuppressLint("InflateParams")
    public FolderPopupWindow(final Context context, int windowWidth, int windowHeight, ArrayList<AlbumFolderInfo> folders, int selectedIndex) {
        this.context = context;
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        this.folders = folders;
        this.selectedIndex = selectedIndex;

        contentView = LayoutInflater.from(context).inflate(R.layout.compose_picfolder_pop, null);
        setContentView(contentView);
        titleView = contentView.findViewById(R.id.txt_title);
        cancelView = contentView.findViewById(R.id.txt_right);

        titleView.setText(R.string.album_popwindow_title);
        cancelView.setText(R.string.album_at_right_cancel);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity on the next line, so this popup must be created
                // with an Activity context.
                dismiss();
                ((Activity) context).finish();
            }
        });
        // configureWindow's touch interceptor reads folderList, which setupList assigns next; this
        // works because the interceptor only runs on later touches.
        configureWindow();
        setupList();
        bindListeners();
    }

    // Touches outside the folder list close the popup.
    private void configureWindow() {
        setWidth(windowWidth);
        setHeight(windowHeight);
        setFocusable(true);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                Rect targetRect = new Rect(folderList.getLeft(), folderList.getTop(), folderList.getRight(), folderList.getBottom());
                if (!targetRect.contains((int) x, (int) y)) {
                    dismiss();
                    // Returning true consumes the outside touch after dismissing the popup.
                    return true;
                }
                return false;
            }
        });
    }

    private void bindListeners() {
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The index is the row position in the list, in the order of the folders list the
                // adapter was given.
                itemClickListener.onFolderSelected(index);
            }
        });
    }

    private void setupList() {
        folderList =  contentView.findViewById(R.id.listview);

        AlbumFolderAdapter folderAdapter = new AlbumFolderAdapter(context, folders, selectedIndex);
        folderList.setAdapter(folderAdapter);

        // The list is forced to the full window height passed to the constructor.
        folderList.getLayoutParams().height = windowHeight;
    }

    public void setItemClickListener(OnFolderSelectedListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnFolderSelectedListener {

        void onFolderSelected(int index);

    }
}
