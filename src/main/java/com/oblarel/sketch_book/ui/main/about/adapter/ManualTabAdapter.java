/*
 * Supplies the single tab of the manual screen's ScrollIndicator. The tab is a tab_top view titled
 * with the manual string and sized from its measured text width. getTabView reuses convertView
 * when one is given and recomputes the width on every call.
 */
package com.oblarel.sketch_book.ui.main.about.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.util.DisplayUtil;
import com.oblarel.sketch_book.widget.scrollIndicator.ScrollIndicator;

public class ManualTabAdapter extends ScrollIndicator.TabAdapter {
    private final Activity activity;

    public ManualTabAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View createTabView(int position, View convertView, ViewGroup parent) {
        return new TextView(activity);
    }

    @Override
    public View getTabView(int position, View convertView, ViewGroup parent) {
        View tab = null;
        if (convertView == null) {
            tab = activity.getLayoutInflater().inflate(R.layout.tab_top, parent, false);
        } else {
            tab = convertView;
        }

        // The cast requires the root of tab_top to be a TextView.
        TextView tabText = (TextView) tab;
        if (position == 0) {
            tabText.setText(activity.getString(R.string.manual_title_tv_0));
        }

        int textWidth = measureTextWidth(tabText);
        //根据文字宽度设置标签宽度
        int itemWidth = (int) (1.3f * textWidth) + DisplayUtil.dpToPx(activity.getApplicationContext(), 60);

        tabText.setWidth(itemWidth);

        return tab;
    }

    /**
     * Returns the right edge of the text's tight bounds, that is the left offset plus the width,
     * or 0 for a null view.
     */
    private int measureTextWidth(TextView textView) {
        if (textView == null) {
            return 0;
        }
        Rect bounds = new Rect();
        String text = textView.getText().toString();
        Paint paint = textView.getPaint();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.left + bounds.width();
    }


    @Override
    public int getItemPosition(Object object) {
        return -1;
    }


    @Override
    public int getCount() {
        return 1;
    }
}
