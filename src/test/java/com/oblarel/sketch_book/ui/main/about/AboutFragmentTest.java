/*
 * Checks the about tab: it opens the main screen, taps the about tab, finds the AboutFragment
 * among the attached fragments, and taps each row to check the intent it starts. Agreement and
 * privacy open the in-app web screen on local asset pages, English by default and Chinese for the
 * zh-rTW locale, while support opens an external page.
 */
package com.oblarel.sketch_book.ui.main.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.ui.main.MainActivity;
import com.oblarel.sketch_book.ui.main.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {
    private MainActivity host;
    private AboutFragment fragment;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.findViewById(R.id.main_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Keeps the AboutFragment among the attached tabs; if none is found, fragment stays null
        // and the tests fail on their first use of it.
        for (Fragment tab : host.getSupportFragmentManager().getFragments()) {
            if (tab instanceof AboutFragment) {
                fragment = (AboutFragment) tab;
            }
        }
    }

    private Intent click(int id) {
        fragment.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the intent the tap started, or null if it started none.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void showsVersionAndOpensEachRow() {
        TextView version = fragment.getView().findViewById(R.id.setting_app_ver);
        // Checks the version text the fragment shows.
        assertEquals("Version 1.0.6", version.getText().toString());

        assertEquals(ManualActivity.class.getName(), click(R.id.setting_instruction_layout).getComponent().getClassName());

        Intent agreement = click(R.id.setting_agreement_layout);
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("User agreement", agreement.getStringExtra("title"));
        assertEquals("file:///android_asset/serviceAgreement_en.html", agreement.getStringExtra("url"));

        Intent privacy = click(R.id.setting_privacy_policy_layout);
        assertEquals("Privacy policy", privacy.getStringExtra("title"));
        assertEquals("file:///android_asset/privacyPolicy_en.html", privacy.getStringExtra("url"));

        Intent support = click(R.id.setting_support_layout);
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals("https://support.vendor.example/", support.getDataString());

        assertEquals(BoundedDeviceActivity.class.getName(), click(R.id.setting_unbound_layout).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void taiwanLocaleGetsChinesePages() {
        assertEquals("file:///android_asset/serviceAgreement_cn.html", click(R.id.setting_agreement_layout).getStringExtra("url"));
        assertEquals("file:///android_asset/privacyPolicy_cn.html", click(R.id.setting_privacy_policy_layout).getStringExtra("url"));
    }
}
