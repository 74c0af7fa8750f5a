// Stand-in for the outside title-bar library (not served by any registry here): a bar with a
// back button on the left, the title in the middle and an optional action on the right.
// Layout attributes: app:title, app:rightTitle.
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblarel.sketch_book.R;

public class TitleBar extends FrameLayout {
    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        // Only the title and rightTitle attributes are read from the layout in this stub, and the
        // left button is the plain text "<". The library's TitleBar also reads other attributes,
        // such as its left icon, and shows a back arrow by default.
        leftView = addText("<", Gravity.START | Gravity.CENTER_VERTICAL);
        titleView = addText(array.getString(R.styleable.TitleBar_title), Gravity.CENTER);
        rightView = addText(array.getString(R.styleable.TitleBar_rightTitle), Gravity.END | Gravity.CENTER_VERTICAL);
        array.recycle();
        setBackgroundColor(Color.WHITE);
    }

    private TextView addText(CharSequence text, int gravity) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setTextSize(17);
        view.setPadding(30, 20, 30, 20);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public TextView getRightView() {
        return rightView;
    }

    public void setOnTitleBarListener(final OnTitleBarListener listener) {
        leftView.setOnClickListener(listener::onLeftClick);
        titleView.setOnClickListener(listener::onTitleClick);
        rightView.setOnClickListener(listener::onRightClick);
    }
}
