/*
 * Feedback screen with a single text field. Its right title action trims the text and shows the
 * hint as a toast when nothing is left.
 */
package com.oblarel.sketch_book.ui.main.about;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseActivity;

public class FeedBackActivity extends BaseActivity {

    @BindView(R.id.question_feedback_et)
    EditText contentEt;

    @Override
    public void onRightClick(View v) {
        // Trimming first means input made only of spaces counts as empty and shows the hint.
        String content = contentEt.getText().toString().trim();
        if (TextUtils.isEmpty(content))
            Toast.makeText(this, getString(R.string.feed_back_hint_tv), Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    public void initViews() {

    }
}
