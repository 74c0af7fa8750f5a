/*
 * Shows the splash image fading from full to 0.8 opacity over SPLASH_DURATION_MS, then routes
 * onward. It goes to MainActivity when all five storage, camera and location permissions are
 * granted, or to PermissionActivity when any one is missing. openNextScreen acts only once the
 * animation has both been started and ended, which the two flags record.
 */
package com.oblarel.sketch_book.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.ui.main.MainActivity;

public class SplashActivity extends BaseActivity implements Animation.AnimationListener {
    @BindView(R.id.reOpenApp)
    ImageView reOpenApp;
    private AlphaAnimation fadeAnimation;

    /**
     * Both flags are read in the synchronized openNextScreen; animationStarted is set in initData
     * just before the animation begins, and animationEnded is set in onAnimationEnd.
     */
    private boolean animationEnded = false;
    private boolean animationStarted = false;
    private synchronized void openNextScreen(){
        // The non-short-circuit & reads both booleans, and for booleans it gives the same result
        // as &&.
        if(animationEnded&animationStarted){
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Finishing right after starting MainActivity removes the splash from the back
                    // stack.
                    startActivityByClass(MainActivity.class);
                    finish();
                } else {
                    startActivityAndFinish(PermissionActivity.class);
                }

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public int getTitleBarId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The started splash theme is applied before super.onCreate so it is in effect before the
        // layout is created.
        setTheme(R.style.SplashTheme_started);
        super.onCreate(savedInstanceState);
        applyImmersiveUi();
    }

    @Override
    public void initViews() {

    }
    @Override
    public void initData() {
        // Alpha runs from 1 to 0.8 once, with no repeat, and setFillAfter keeps the final 0.8.
        // With the default 3000 ms, onAnimationEnd fires once after about three seconds.
        fadeAnimation = new AlphaAnimation(1, 0.8f);
        fadeAnimation.setDuration(AppConstants.SPLASH_DURATION_MS);
        fadeAnimation.setRepeatCount(0);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setAnimationListener(this);
        animationStarted = true;
        reOpenApp.startAnimation(fadeAnimation);
    }
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animationEnded = true;
        // Navigation is skipped when the activity is already finishing, though animationEnded
        // stays true.
        if (activity.isFinishing()) {
            return;
        }
        openNextScreen();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    protected void onDestroy() {
        if (reOpenApp != null) {
            // Drops the background drawable so it can be released, before super.onDestroy unbinds
            // the view; System.gc below is only a hint.
            reOpenApp.setBackground(null);
        }
        super.onDestroy();
        System.gc();
    }
}
