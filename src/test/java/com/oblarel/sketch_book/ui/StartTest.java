/*
 * Tests the start-up path: splash routing by permission state, the permission screen's agree, deny
 * and disagree branches with its policy links, and tab switching on the main screen. nextAfter
 * polls one activity for the intent it starts next. agree() taps Agree and then plays the system
 * prompt itself, building BridgeActivity from the started intent and answering it with one chosen
 * result. fragments() filters the main screen's fragments down to its tabs.
 */
package com.oblarel.sketch_book.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseFragment;
import com.oblarel.sketch_book.ui.main.MainActivity;
import com.oblarel.sketch_book.ui.main.WebViewActivity;
import com.oblarel.sketch_book.ui.main.about.AboutFragment;
import com.oblarel.sketch_book.ui.main.device.DevicesFragment;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Granting all five makes the splash route to MainActivity instead of PermissionActivity.
     */
    static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private static Intent nextAfter(android.app.Activity activity, long millis) throws InterruptedException {
        // Moves the looper in 50 ms steps up to millis; the short real sleep lets work from other
        // threads arrive between steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The system's own permission prompt is the host's, not an activity of the app.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(5);
        }
        // Callers that call getComponent() on a null result fail with a NullPointerException
        // rather than an assertion message.
        return null;
    }

    @Test
    public void splashRoutesByPermissionsAfterTheFade() throws Exception {
        SplashActivity fresh = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With nothing granted, the splash must start PermissionActivity within 2000 ms.
        assertEquals(PermissionActivity.class.getName(), nextAfter(fresh, 2000).getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SplashActivity granted = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A fresh splash after granting gets a wider 4000 ms window.
        assertEquals(MainActivity.class.getName(), nextAfter(granted, 4000).getComponent().getClassName());
    }

    /** Agree on the permission screen; the user answers the system prompt with the given result. */
    private static PermissionActivity agree(int result) throws Exception {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        activity.findViewById(R.id.button_permission_agree).performClick();
        // Agree must start BridgeActivity, which hosts the system prompt.
        Intent bridge = nextAfter(activity, 2000);
        assertEquals(BridgeActivity.class.getName(), bridge.getComponent().getClassName());
        BridgeActivity prompt = Robolectric.buildActivity(BridgeActivity.class, bridge).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        // The application holds the permissions only when they are granted, so a denial leaves
        // later checks failing as well.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // Every requested permission receives the same result.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return activity;
    }

    @Test
    public void agreeWithThePermissionsGrantedReachesMain() throws Exception {
        PermissionActivity activity = agree(PackageManager.PERMISSION_GRANTED);
        assertEquals(MainActivity.class.getName(), nextAfter(activity, 3000).getComponent().getClassName());
    }

    @Test
    public void aDenialShowsItsDialogWhoseButtonStillGoesOn() throws Exception {
        PermissionActivity activity = agree(PackageManager.PERMISSION_DENIED);
        // Polls up to 60 rounds of 50 ms, about three seconds, until a dialog is showing.
        for (int i = 0; i < 60 && !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); i++) {
            nextAfter(activity, 50);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_denied_warning), ((TextView) dialog.findViewById(R.id.dialog_content_tv)).getText().toString());
        // Even after a denial, OK on the warning dialog still moves on to MainActivity.
        dialog.findViewById(R.id.dialog_ok_tv).performClick();
        assertEquals(MainActivity.class.getName(), nextAfter(activity, 1000).getComponent().getClassName());
    }

    @Test
    public void disagreeShowsItsDialogAndTheLinksOpenTheLocalePages() throws Exception {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        activity.findViewById(R.id.button_permission_unagree).performClick();
        // idle() runs a dialog show that may have been posted to the looper.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_disagree_msg), ((TextView) dialog.findViewById(R.id.dialog_content_tv)).getText().toString());
        dialog.findViewById(R.id.dialog_ok_tv).performClick();
        // OK closes the disagree dialog, and the permission screen stays.
        assertTrue(!dialog.isShowing());

        activity.findViewById(R.id.tv_privacy).performClick();
        Intent web = nextAfter(activity, 500);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(activity.getString(R.string.setting_policy_title), web.getStringExtra("title"));
        // The default English locale selects the _en page.
        assertEquals("file:///android_asset/privacyPolicy_en.html", web.getStringExtra("url"));

        // Only activities built after the qualifier change see the zh-rCN locale, so a new one is
        // built to get the _cn page.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        PermissionActivity chinese = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        chinese.findViewById(R.id.tv_serve).performClick();
        Intent agreement = nextAfter(chinese, 500);
        assertEquals(chinese.getString(R.string.setting_agreement_title), agreement.getStringExtra("title"));
        assertEquals("file:///android_asset/serviceAgreement_cn.html", agreement.getStringExtra("url"));
    }

    private static List<Fragment> fragments(MainActivity activity) {
        List<Fragment> tabs = new ArrayList<>();
        // Only BaseFragment instances count as tabs, in the order the fragment manager lists them.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                tabs.add(fragment);
            }
        }
        return tabs;
    }

    @Test
    public void mainTabsSwitchFragmentsAndTheFirstBackShowsTheExitHint() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments(activity).get(0) instanceof DevicesFragment);

        activity.findViewById(R.id.main_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening About adds a second fragment and hides the first instead of replacing it.
        assertEquals(2, fragments(activity).size());
        assertTrue(fragments(activity).get(0).isHidden());
        assertTrue(fragments(activity).get(1) instanceof AboutFragment);

        // The first back press shows the exit hint toast instead of finishing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.main_at_exit_app_hint), ShadowToast.getTextOfLatestToast());
    }
}
