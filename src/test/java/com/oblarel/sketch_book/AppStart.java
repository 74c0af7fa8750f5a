/*
 * Walks the app from its launcher activity in one Robolectric test. start() resolves the launcher
 * class, builds each activity in turn and keeps every one in a list. waitForNextActivity advances
 * the main looper and checks all kept activities for the next start. BridgeActivity is answered
 * with every permission granted, other activities are printed and drawn to a PNG by screenshot(),
 * and PermissionActivity gets one simulated Agree tap when it starts nothing on its own.
 */
package com.oblarel.sketch_book;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.oblarel.sketch_book.ui.PermissionActivity;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The README's start command (`mvn test -Dtest=AppStart`, with `-Dgranted=true` for a user who has
 * already granted the permissions). Android here is Robolectric: it launches the manifest's
 * launcher activity, lets time pass, and follows each activity the app starts, printing each one
 * and saving a screenshot of it under target/screens/. It does the host's part only: the user taps
 * Agree on the permission screen, and grants the permissions when the app asks for them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Granted up front only with -Dgranted=true, so the app finds them already held.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads a system property and is true only for the text "true",
        // ignoring case; an absent property gives false.
        if (Boolean.getBoolean("granted")) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first launcher match; a manifest with no launcher activity makes get(0) throw.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Intent intent = launcher.setClassName(app, info.activityInfo.name);
        File screens = new File("target/screens");
        screens.mkdirs();
        List<Activity> started = new ArrayList<>();
        boolean agreed = false;
        // At most eight activities are followed, so activities that keep starting one another
        // cannot loop forever; a null intent ends the walk sooner.
        for (int step = 1; intent != null && step <= 8; step++) {
            // setup() drives the new activity through create, start and resume; passing the intent
            // lets its extras reach the activity.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Kept so that every later wait also watches earlier activities, since any of them may
            // start the next one.
            started.add(activity);
            if (activity instanceof BridgeActivity) {
                // The system's permission prompt: the user grants what the app asks for.
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                // Granting on the application before the callback means permission checks made
                // during it find the permissions held, matching the all-granted results.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                System.out.println("granted: " + String.join(", ", request.requestedPermissions));
            } else {
                System.out.println("reached: " + activity.getClass().getName());
                // The step prefix keeps the files in launch order; step 2 gives 2-<simple class
                // name>.png.
                screenshot(activity, new File(screens, step + "-" + activity.getClass().getSimpleName() + ".png"));
            }
            intent = waitForNextActivity(started);
            // Runs once only: if the permission screen starts nothing, Agree is tapped and the
            // wait repeats; a second empty wait ends the loop.
            if (intent == null && activity instanceof PermissionActivity && !agreed) {
                agreed = true;
                System.out.println("tap: Agree");
                activity.findViewById(R.id.button_permission_agree).performClick();
                intent = waitForNextActivity(started);
            }
        }
    }

    /** Lets up to ten seconds of the app's time pass until one of its activities starts another. */
    private static Intent waitForNextActivity(List<Activity> started) throws InterruptedException {
        // 200 rounds of 50 ms on the looper clock make the ten seconds.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Activity activity : started) {
                // getNextStartedActivity removes the intent it returns, so each start is reported
                // once.
                Intent next = shadowOf(activity).getNextStartedActivity();
                // The system's own permission prompt is the host's part: BridgeActivity answers it.
                if (next != null && next.getComponent() != null) {
                    return next;
                }
            }
            // AndPermission hands the answer back through a thread of its own.
            Thread.sleep(5);
        }
        // A null return ends the loop in start().
        return null;
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1x1, because createBitmap rejects a zero width or
        // height, as an unmeasured view reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }
}
