/*
 * Consent screen for the five storage, camera and location runtime permissions. The user can open
 * the service agreement or the privacy policy and toggle the option rows; agreeing checks the
 * permissions and requests any missing ones through AndPermission. Once all are granted, a message
 * of the type read from the launching intent goes to the activity's handler, and handleMessage
 * replaces this screen with MainActivity. A denial builds a dialog wired to RetryDialogListener,
 * which posts the same message on confirm; declining builds one wired to DeclineDialogListener.
 */
package com.oblarel.sketch_book.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.commons.base.BaseActivity;
import com.oblarel.sketch_book.ui.main.MainActivity;
import com.oblarel.sketch_book.ui.main.WebViewActivity;
import com.oblarel.sketch_book.util.AppInfoUtils;
import com.oblarel.sketch_book.widget.dialog.ConfirmDialog;
import com.yanzhenjie.permission.AndPermission;

public class PermissionActivity extends BaseActivity {
    /**
     * These package-private fields are assigned directly by PermissionActivity_ViewBinding from
     * the matching layout ids.
     */
    @BindView(R.id.button_permission_agree)
    TextView tvPerAgree;
    @BindView(R.id.button_permission_unagree)
    TextView tvPerUnAgree;
    @BindView(R.id.rl_permission_1)
    RelativeLayout layoutPer1;
    @BindView(R.id.rl_permission_2)
    RelativeLayout layoutPer2;
    @BindView(R.id.rl_permission_3)
    RelativeLayout layoutPer3;

    /**
     * The what value of the message posted once permissions are in place; it starts at 1, initData
     * replaces it with the intent's msg extra, and RetryDialogListener reads it as well.
     */
    int messageType = 1;

    /**
     * Posts the message with zero delay only when all five permissions are already granted;
     * otherwise it requests them, and the grant callback reruns this check instead of proceeding
     * directly.
     */
    private void checkPermissionsAndProceed() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
              ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getMessageHandler().sendEmptyMessageDelayed(messageType, 0);
        } else {
            AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                    .onGranted(permissions -> {
                        // Rechecking here means the message is sent only from the all-granted
                        // branch above.
                        checkPermissionsAndProceed();
                    })
                    .onDenied(permissions -> {
                        // The cancel label is an empty string; confirming is handled by
                        // RetryDialogListener, which posts the stored message type.
                        new ConfirmDialog.Builder(this)
                            .title(getString(R.string.permission_disagree_title))
                            .message(getString(R.string.permission_denied_warning))
                            .confirmButton(getString(R.string.permission_disagree_confirm))
                            .cancelButton("")
                            .dialogListener(new RetryDialogListener(this))
                            .build();
                    })
                    .start();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_permissions;
    }

    @Override
    public int getTitleBarId() {
        return 0;
    }

    @Override
    public void initData() {
        // A missing msg extra keeps the default of 1.
        messageType = getIntent().getIntExtra("msg", 1);
    }

    @Override
    @SuppressLint("CheckResult")
    public void initListeners() {
        // Each debounced click flips the row's selected state. The rows start selected in
        // initViews, and layoutPer3 has no toggle, so it stays selected.
        debounceClicks(layoutPer1).subscribe(aVoid -> layoutPer1.setSelected(!layoutPer1.isSelected()));
        debounceClicks(layoutPer2).subscribe(aVoid -> layoutPer2.setSelected(!layoutPer2.isSelected()));
        // Tapping decline only builds the dialog with DeclineDialogListener; it requests no
        // permissions.
        debounceClicks(tvPerUnAgree).subscribe(aVoid -> new ConfirmDialog.Builder(this)
                .title(getString(R.string.permission_disagree_title))
                .message(getString(R.string.permission_disagree_msg))
                .confirmButton(getString(R.string.permission_disagree_confirm))
                .cancelButton("")
                .dialogListener(new DeclineDialogListener(this))
                .build());
        debounceClicks(tvPerAgree).subscribe(aVoid -> checkPermissionsAndProceed());
        debounceClicksById(R.id.tv_serve).subscribe(aVoid -> {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.setting_agreement_title));
            // When either AppInfoUtils locale check passes, the _cn asset page is loaded; any
            // other locale gets the _en page in WebViewActivity.
            if (AppInfoUtils.isChinaLocale(activity) || AppInfoUtils.isTaiwanOrHongKongLocale(activity)) {
                bundle.putString("url", "file:///android_asset/serviceAgreement_cn.html");
            } else {
                bundle.putString("url", "file:///android_asset/serviceAgreement_en.html");
            }
            startActivityWithBundle(WebViewActivity.class, bundle);
        });
        // Chooses between the _cn and _en privacy pages with the same locale checks as the service
        // agreement.
        debounceClicksById(R.id.tv_privacy).subscribe(aVoid -> {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.setting_policy_title));
            if (AppInfoUtils.isChinaLocale(activity) || AppInfoUtils.isTaiwanOrHongKongLocale(activity)) {
                bundle.putString("url", "file:///android_asset/privacyPolicy_cn.html");
            } else {
                bundle.putString("url", "file:///android_asset/privacyPolicy_en.html");
            }
            startActivityWithBundle(WebViewActivity.class, bundle);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies before any view of this
        // activity is created.
        this.setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        // All three rows and the agree button start in the selected state.
        this.layoutPer1.setSelected(true);
        this.layoutPer2.setSelected(true);
        this.layoutPer3.setSelected(true);
        this.tvPerAgree.setSelected(true);
    }

    @Override
    public void setTheme (int theme) {
        super.setTheme(theme);
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what is ignored: any posted message, whether from the granted branch or from
        // RetryDialogListener, opens MainActivity through startActivityAndFinish.
        startActivityAndFinish(MainActivity.class);
    }

    @Override
    protected boolean isTranslucentStatusBar() {
        return true;
    }

}
