/*
 * Hosts two tab fragments in one container and switches between them with hide and show, driven by
 * a radio group. It also turns results for request codes 6001 and 6002 into a FlipPhotoActivity
 * start carrying an image path. Leaving the app takes two back-key presses: the first shows a hint
 * and the second exits the process.
 */
package com.oblarel.sketch_book.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.commons.base.BaseFragment;
import com.oblarel.sketch_book.ui.AppConstants;
import com.oblarel.sketch_book.ui.draw.FlipPhotoActivity;
import com.oblarel.sketch_book.ui.main.about.AboutFragment;
import com.oblarel.sketch_book.ui.main.device.DevicesFragment;
import com.oblarel.sketch_book.util.AvatarPicker;
import com.oblarel.sketch_book.util.ImagePathUtils;

/**
 * Describe:主界面
 */

public class MainActivity extends BaseActivity {


    @BindView(R.id.main_rbs)
    RadioGroup rgs;
    /**
     * Index 0 is the devices tab and index 1 the about tab, matching the mapping in the radio
     * listener.
     */
    private BaseFragment[] fragments;
    private int currentIndex = 0;

    @Override
    public void initViews() {
        fragments = new BaseFragment[]{
                new DevicesFragment(),
                new AboutFragment()
        };
        // Only the starting fragment is added here; the other is added the first time it is
        // switched to.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragments[currentIndex]).show(fragments[currentIndex]).commit();

        rgs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // Any checked id other than main_device maps to index 1.
                int index = checkedId == R.id.main_device ? 0 : 1;
                switchFragment(index);
            }
        });
    }

    /**
     * Does nothing when index equals currentIndex. When the target fragment is already added, only
     * hide and show are applied, so onPause, onStart and onResume are called by hand. currentIndex
     * changes only after commit returns; if any step throws, the error is logged and the old index
     * is kept.
     */
    public void switchFragment(int index) {
        if (index != currentIndex) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            try {
                transaction.hide(fragments[currentIndex]);
                fragments[currentIndex].onPause();
                if (fragments[index].isAdded()) {
                    fragments[index].onStart();
                    fragments[index].onResume();
                } else {
                    transaction.add(R.id.fragment_container, fragments[index]);
                }
                transaction.show(fragments[index]);
                transaction.commit();
                currentIndex = index;
            } catch (Exception e) {
                onLogMessage(e.toString());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }


    @Override
    public int getTitleBarId() {
        return 0;
    }


    @Override
    public void initData() {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * The body skips super, so no view or fragment state is written to outState.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Any result other than RESULT_OK is ignored for both request codes.
        if (resultCode != RESULT_OK)
            return;

        Intent intent;
        switch (requestCode) {
            case 6001:

                intent = new Intent(this, FlipPhotoActivity.class);
                intent.putExtra("imageType", 6001);

                // From Android N the path comes from AppConstants.cachedPath; below N it comes
                // from the outputUri string passed twice through AvatarPicker.stripFileScheme.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    intent.putExtra("imagePath", AvatarPicker.stripFileScheme(AppConstants.cachedPath));
                } else {
                    intent.putExtra("imagePath", AvatarPicker.stripFileScheme(AvatarPicker.stripFileScheme(AppConstants.outputUri.toString())));
                }

                startActivity(intent);
                break;
            case 6002:
                // A 6002 result with no data intent is dropped, because the path is read from that
                // intent.
                if (result == null)
                    return;
                intent = new Intent(this, FlipPhotoActivity.class);
                intent.putExtra("imageType", 6002);
                // From KitKat the path is resolved with getPathFromIntent; older versions use
                // getPathFromIntentData.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    intent.putExtra("imagePath", ImagePathUtils.getPathFromIntent(result));
                } else {
                    intent.putExtra("imagePath", ImagePathUtils.getPathFromIntentData(result));
                }
                startActivity(intent);
                break;
        }

    }

    /**
     * Back-key presses counted by onKeyDown: 0 shows the exit hint and 1 exits.
     */
    private int exitPressCount = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (exitPressCount) {
                case 0:
                    showToast(getString(R.string.main_at_exit_app_hint));
                    exitPressCount += 1;
                    break;
                case 1:
                    // onBackPressed and the transition run before System.exit(0) ends the whole
                    // process.
                    onBackPressed();
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    System.exit(0);
                    break;
            }
            // The back key is consumed on every press, so the default back handling never runs
            // from here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
