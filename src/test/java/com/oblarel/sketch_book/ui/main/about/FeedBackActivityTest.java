/*
 * Checks under Robolectric that the feedback screen's title-bar right button answers
 * whitespace-only text with a hint toast and accepts real text without any toast.
 */
package com.oblarel.sketch_book.ui.main.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.oblarel.sketch_book.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void emptyTextShowsTheHintAndTextDoesNothing() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText text = activity.findViewById(R.id.question_feedback_et);
        // Three spaces must be treated the same as no text at all.
        text.setText("   ");
        activity.getTitleBar().getRightView().performClick();
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());

        // Clearing the recorded toasts means the null check below sees only what the second click
        // produced.
        ShadowToast.reset();
        text.setText("Nice app");
        activity.getTitleBar().getRightView().performClick();
        assertNull(ShadowToast.getLatestToast());
    }
}
