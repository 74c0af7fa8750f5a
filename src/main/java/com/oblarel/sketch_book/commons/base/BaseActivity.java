/*
 * Base for the app's screens: onCreate registers with EventBus and the activity stack, builds the
 * loading, dialog and message helpers, inflates the layout from getLayoutId (left to subclasses),
 * binds views, then runs the initViews, initListeners, title-bar and initData steps in that order.
 * onDestroy tears the same pieces down. A static count of started instances, shared by every
 * subclass, turns onStart and onStop into app-wide foreground and background callbacks. The
 * remaining methods are helpers for toasts, dialogs, progress indicators, the soft keyboard,
 * status-bar flags, throttled click streams and starting other activities, several of them
 * forwarding to DialogHelper or LoadingController.
 */
package com.oblarel.sketch_book.commons.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.util.ActivityStackUtils;
import com.oblarel.sketch_book.util.ToastUtils;
import com.oblarel.sketch_book.widget.dialog.ConfirmDialog;
import com.oblarel.sketch_book.widget.dialog.ToastDialog;
import com.orhanobut.logger.Logger;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import h.f.a.c.a.ActivityFinisher;
import h.f.a.c.a.ForegroundListener;
import h.f.a.c.a.MessageHandler;
import h.f.a.c.a.ScreenHooks;
import h.f.a.c.a.ToastHandler;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends RxAppCompatActivity implements ActivityFinisher, ToastHandler, ScreenHooks, OnTitleBarListener, ViewTreeObserver.OnGlobalLayoutListener {
    public static final String BT_DISCONNECT_ACTION = "com.oblarel.sketch_book.ui.fragment.MainActivity.BT_DIS_CONN";
    /**
     * An EventBus post of a String[] whose first element equals this value makes onEventMainThread
     * finish every registered instance.
     */
    public static final String UNCAUGHT_EXCEPTION_ACTION = "com.oblarel.sketch_book.commons.base.BaseActivity.UNCAUGHTEXCEPTION_CATCH";
    // Number of started activities, used to detect foreground/background switches
    private static int startedActivityCount;
    /**
     * Single slot shared by showAlertDialog and showAutoDismissDialog: showing a new dialog
     * dismisses the one held here, and onDestroy dismisses and clears it.
     */
    private AlertDialog alertDialog;
    /**
     * Set to this in onCreate, so it is null in any code that runs before onCreate.
     */
    protected BaseActivity activity;
    protected boolean backPressEnabled = false;
    /**
     * getClass is virtual, so this holds the runtime subclass's simple name, not BaseActivity.
     */
    protected String className = getClass().getSimpleName();
    protected Context context;
    private DialogHelper dialogHelper;
    private boolean fullScreen = false;
    protected ImmersionBar immersionBar;
    /**
     * Selects the branch in initImmersionBar: true adds fitsSystemWindows(true), false takes the
     * keyboardEnable branch instead.
     */
    protected boolean immersiveEnabled = false;
    private InputMethodManager inputMethodManager;
    /**
     * Notified only by the instance whose onStart or onStop moves the shared count across its
     * threshold, and only when that instance's own listener is non-null.
     */
    public ForegroundListener foregroundListener;
    protected long lastPressTime = 0;
    /**
     * Created by getLoadingController, which onCreate calls once; onDestroy sets it back to null.
     */
    public LoadingController loadingController;
    /**
     * Made in onCreate and again on demand by getMessageHandler; onDestroy calls destroy on it and
     * clears it.
     */
    private MessageHandler<Message> messageHandler;
    private Unbinder unbinder;

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initViews() {
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Builds the ImmersionBar configuration without applying it; setupTitleBar calls init on the
     * result. Dark status-bar font follows isTranslucentStatusBar, and this activity is added as a
     * global-layout listener on the decor view, so onGlobalLayout runs on layout passes.
     */
    private ImmersionBar initImmersionBar() {
        if (this.immersiveEnabled) {
            this.immersionBar = ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(isTranslucentStatusBar());
        } else {
            this.immersionBar = ImmersionBar.with(this).statusBarDarkFont(isTranslucentStatusBar()).keyboardEnable(false, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        return this.immersionBar;
    }

    public void dismissDialogs() {
        if (this.dialogHelper != null) {
            this.dialogHelper.hideDialog();
        }
    }

    protected void dismissProgress() {
        if (getLoadingController() != null) {
            getLoadingController().hideProgressDialog();
        }
    }

    /**
     * A null handler, for example after onDestroy cleared it, is rebuilt here. If construction
     * throws, the text goes to onLogMessage and the current field value, possibly null, is
     * returned.
     */
    public MessageHandler<Message> getMessageHandler() {
        try {
            if (this.messageHandler == null) {
                this.messageHandler = new ActivityHandler(this);
            }
        } catch (Exception e) {
            onLogMessage("getMessageHandler--->" + e.toString());
        }
        return this.messageHandler;
    }

    @Override
    public int getTitleBarId() {
        return R.id.titleBar;
    }

    @Nullable
    public TitleBar getTitleBar() {
        // instanceof is false for a missing view, so both a non-positive id and a view that is
        // absent or not a TitleBar give null.
        if (getTitleBarId() <= 0 || !(findViewById(getTitleBarId()) instanceof TitleBar)) {
            return null;
        }
        return findViewById(getTitleBarId());
    }

    public LoadingController getLoadingController() {
        if (this.loadingController == null) {
            this.loadingController = LoadingController.create(this);
        }
        return this.loadingController;
    }

    /**
     * Returns the controller of the helper made in onCreate, creating a helper only if none exists
     * yet.
     */
    public DialogController getDialogController() {
        if (this.dialogHelper == null) {
            this.dialogHelper = new DialogHelper(this.activity);
        }
        return this.dialogHelper.getDialogController();
    }

    protected boolean isStatusBarFitEnabled() {
        return true;
    }

    protected boolean isTranslucentStatusBar() {
        return false;
    }

    protected void applyImmersiveUi() {
        // Two ranges: API levels above Honeycomb and below KitKat get the first branch; KitKat and
        // later hide the status and navigation bars, lay content out behind them, keep the bars
        // hidden with IMMERSIVE until the user swipes them in, and make the navigation bar
        // translucent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Does nothing without a focused view. HIDE_NOT_ALWAYS hides only a keyboard that was not
     * forced open.
     */
    public void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        if (this.inputMethodManager == null) {
            this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (currentFocus != null && this.inputMethodManager != null) {
            this.inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Applies the immersion config, then hands the title-bar view to ImmersionBar so it is offset
     * for the status bar. Only a view that really is a TitleBar gets this activity as its
     * listener, which routes its clicks to onLeftClick, onTitleClick and onRightClick.
     */
    protected void setupTitleBar() {
        initImmersionBar().init();
        if (getTitleBarId() > 0) {
            ImmersionBar.setTitleBar(this, new View[]{findView(getTitleBarId())});
            if (findViewById(getTitleBarId()) instanceof TitleBar) {
                ((TitleBar) findViewById(getTitleBarId())).setOnTitleBarListener(this);
            }
        }
    }

    @Override
    protected void attachBaseContext(final Context base) {
        // Wrapping the base context here, before the activity uses it, makes system-service
        // lookups that fall through to the base context hit the override below.
        super.attachBaseContext(new ContextWrapper(base) {
            // Serve the audio service from the application context
            @Override
            public Object getSystemService(String name) {
                // Compares against the string value of Context.AUDIO_SERVICE; every other service
                // name is resolved by the wrapped base context.
                if ("audio".equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }

    public void checkNavigation(View view) {
    }

    public void handleMessage(Message msg) {
    }

    public void onLogMessage(String s) {
    }

    public void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Null gives an empty string; text "  ab " gives "ab".
     */
    public String getTrimmedText(EditText view) {
        if (view == null) {
            return "";
        }
        return view.getText().toString().trim();
    }

    /**
     * Null-safe: both a null list and a list of size zero count as empty.
     */
    public static <T> boolean isListEmpty(List<T> list) {
        return list == null || list.size() == 0;
    }

    /**
     * The light-status-bar bit, for dark status-bar icons, is added only on API 23 and up with
     * darkColor true. Every other case sets the layout-fullscreen bit alone. Each call replaces all
     * visibility flags.
     */
    protected void setStatusBarLightMode(boolean darkColor) {
        if (darkColor) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                this.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else {
            this.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Declared final so subclasses cannot change it; an exception thrown by finish is printed and
     * not rethrown.
     */
    @Override
    public final void finishActivity() {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // finish only schedules teardown, so the focused view is still attached when hideKeyboard
        // runs right after.
        super.finish();
        hideKeyboard();
    }

    public <T extends View> T findView(@IdRes int viewId) {
        // The return type is inferred from the assignment, so asking for the wrong view class
        // fails with ClassCastException at the caller.
        return findViewById(viewId);
    }

    protected void setFullScreenFlag(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setResultAndFinish(int resultCode, Intent data) {
        // The result has to be set before finish for the calling activity to receive it.
        setResult(resultCode, data);
        finish();
    }

    public void finishWithResult(int resultCode) {
        setResultAndFinish(resultCode, null);
    }

    /**
     * Flags 0, unlike the HIDE_NOT_ALWAYS used by hideKeyboard, also hides a keyboard that was
     * forced open; view must not be null.
     */
    public static void hideKeyboardFor(EditText view, Context cAct) {
        ((InputMethodManager) cAct.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void startActivityAndFinish(Class<?> cls) {
        startActivity(new Intent(this, cls));
        finish();
    }

    public Observable<Object> debounceClicksById(@IdRes int resId) {
        // throttleFirst passes the first click and drops the rest within 300 ms, so taps at 0, 100
        // and 350 ms emit at 0 and 350; bindUntilEvent ends the stream at onDestroy.
        return RxView.clicks(findView(resId)).throttleFirst(300, TimeUnit.MILLISECONDS).compose(bindUntilEvent(ActivityEvent.DESTROY));
    }

    @Override
    public void onBackPressed() {
        // super runs first, which normally finishes the activity; dialogs and the progress
        // indicator are dismissed afterwards. onLeftClick also arrives here.
        super.onBackPressed();
        dismissDialogs();
        dismissProgress();
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.activity = this;
        // Needs the @Subscribe method onEventMainThread; onDestroy unregisters, guarded by
        // isRegistered.
        EventBus.getDefault().register(this);
        ActivityStackUtils.addActivity(this);
        getLoadingController();
        this.dialogHelper = new DialogHelper(this);
        this.messageHandler = new ActivityHandler(this);
        // Content must be set before ButterKnife.bind looks up the annotated views, and binding
        // precedes initViews so those fields are already filled there.
        setContentView(getLayoutId());
        this.unbinder = ButterKnife.bind(this);
        initViews();
        initListeners();
        setupTitleBar();
        initData();
        // Runs after setupTitleBar, so any system UI visibility flags set earlier in setup are
        // replaced here.
        setStatusBarLightMode(isTranslucentStatusBar());
        this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onDestroy() {
        // One try wraps every teardown step: the first failure skips the rest of them, is only
        // logged, and super.onDestroy still runs.
        try {
            if (this.messageHandler != null) {
                this.messageHandler.destroy();
            }
            getLoadingController().hideProgressDialog();
            dismissDialogs();
            dismissProgress();
            if (this.alertDialog != null) {
                this.alertDialog.dismiss();
                this.alertDialog = null;
            }
            this.messageHandler = null;
            this.loadingController = null;
            this.inputMethodManager = null;
            // unbinder is assigned in onCreate; unbind resets the fields ButterKnife bound.
            this.unbinder.unbind();
            ActivityStackUtils.removeActivity(this);
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            System.gc();
        } catch (Exception e) {
            Logger.d(e.toString());
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] string) {
        // Every registered BaseActivity receives the same event, so one post finishes all of them;
        // an empty array throws on element 0.
        if (string[0].equals(UNCAUGHT_EXCEPTION_ACTION)) {
            finish();
        }
    }

    @Override
    public void onGlobalLayout() {
    }

    @Override
    public void onLeftClick(View view) {
        onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dialogs, progress and the keyboard are cleared each time the activity leaves the
        // foreground; any failure is only logged.
        try {
            if (this.loadingController != null) {
                this.loadingController.dismissProgressDialog();
            }
            dismissDialogs();
            dismissProgress();
            hideKeyboard();
        } catch (Exception e) {
            Logger.d(e.toString());
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The count is static, so every subclass instance shares it. Example: A starts (1,
        // onForeground), B starts (2), A stops (1), B stops (0, onBackground).
        startedActivityCount++;
        if (1 == startedActivityCount && this.foregroundListener != null) {
            this.foregroundListener.onForeground();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedActivityCount--;
        // Reaching zero means no BaseActivity is started any more; the stopping instance reports
        // it through its own listener.
        if (startedActivityCount == 0 && this.foregroundListener != null) {
            this.foregroundListener.onBackground();
        }
    }

    /**
     * Activity.onTouchEvent gets only touches no view consumed, so a tap on empty space
     * (ACTION_DOWN) hides the keyboard.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is checked for null and for an attached window token before the token is
        // used.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onRightClick(View view) {
    }

    @Override
    public void onTitleClick(View view) {
    }

    @Override
    public void setTheme(int resId) {
        super.setTheme(resId);
        // isFullScreen returns false here, so only a subclass override returning true reaches this
        // branch.
        if (isFullScreen()) {
            // setFlags changes only the bits in the mask. With the FLAG_FULLSCREEN mask only the
            // fullscreen flag is applied, and the translucent status and navigation bits are
            // dropped.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title also goes to the TitleBar view when getTitleBar finds one.
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    // Ignore the system font scale
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // The shared Configuration is changed in place: a system font scale of 1.3 is reset to
        // 1.0, so sp sizes render as at the default scale. With the scale already 1.0 nothing is
        // updated.
        if (!(resources == null || resources.getConfiguration().fontScale == 1.0f)) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    protected void startActivityByClass(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    public void startActivityWithBundle(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void startActivityForResultByClass(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    protected void startActivityForResultWithBundle(Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public Observable<Object> debounceClicks(View view) {
        // Same 300 ms throttle and destroy-bound lifetime as debounceClicksById, for a view the
        // caller already has.
        return RxView.clicks(view).throttleFirst(300, TimeUnit.MILLISECONDS).compose(bindUntilEvent(ActivityEvent.DESTROY));
    }

    public boolean isTextEmpty(EditText editText) {
        if (editText == null) {
            return true;
        }
        // Null and whitespace-only text both count as empty, since "  " trims to "".
        return getTrimmedText(editText).equals("");
    }

    @Override
    public void showLongToast(String string) {
        ToastUtils.showLong(this.activity.getApplicationContext(), string);
    }

    @Override
    public void showShortToast(String string) {
        ToastUtils.showShort(this.activity.getApplicationContext(), string);
    }

    /**
     * The keyboard is shown only when the view accepts focus, as an implicit show.
     */
    public void showKeyboardFor(View view, Context cAct) {
        if (view.requestFocus()) {
            ((InputMethodManager) cAct.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    protected void showAutoDismissDialog(String contentStr, long delaySecond) {
        // Only the previous dialog is dismissed; the field is overwritten right after.
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }
        this.alertDialog = new AlertDialog.Builder(this).setTitle("提示").setIcon(R.mipmap.icon).setMessage(contentStr).create();
        this.alertDialog.show();
        this.alertDialog.setCanceledOnTouchOutside(true);
        // postDelayed reads delaySecond as milliseconds, so 3000 gives three seconds. The runnable
        // dismisses whichever dialog the field holds when it runs, which may be a later one from
        // showAlertDialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BaseActivity.this.alertDialog != null) {
                    BaseActivity.this.alertDialog.dismiss();
                    BaseActivity.this.alertDialog = null;
                }
            }
        }, delaySecond);
    }

    protected void showAlertDialog(String string) {
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }
        // No timer here: the dialog stays until the user cancels it, a later dialog replaces it,
        // or onDestroy clears it.
        this.alertDialog = new AlertDialog.Builder(this).setTitle("提示").setIcon(R.mipmap.icon).setMessage(string).create();
        this.alertDialog.show();
        this.alertDialog.setCanceledOnTouchOutside(true);
    }

    protected void showWarningToast(String toastMsg) {
        new ToastDialog.ToastDialogBuilder(this.activity).setDuration(1000).setMessage(toastMsg).setType(ToastDialog.Type.WARN).show();
    }

    protected void showToastWithDuration(String toastMsg, int duration) {
        new ToastDialog.ToastDialogBuilder(this).setDuration(duration).setMessage(toastMsg).setType(ToastDialog.Type.WARN).show();
    }

    protected void showTypedToast(CharSequence toastMsg, ToastDialog.Type type) {
        new ToastDialog.ToastDialogBuilder(this.activity).setDuration(1000).setMessage(toastMsg).setType(type).show();
    }

    protected void showLoading(String message, boolean cancelable, int timeout) {
        getLoadingController().showProgressDialog(message);
    }

    protected void showMessageDialog(String message, int callbackType) {
        // Both callbacks only dismiss the dialog, so the user can only close it.
        new ConfirmDialog.Builder(this).setTitle("").setMessage(message).setConfirm(getString(R.string.string_ok)).setCancel("").setCancelable(true).setListener(new ConfirmDialog.DialogListener() {
            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    protected void showMessageDialogWithAction(String message, ConfirmDialog.DialogListener dialogListener) {
        // Same dialog as showMessageDialog, but the caller's listener decides what the buttons do.
        new ConfirmDialog.Builder(this).setTitle("").setMessage(message).setConfirm(getString(R.string.string_ok)).setCancel("").setCancelable(true).setListener(dialogListener).show();
    }

    protected void showMessageDialogWithListener(String message, ConfirmDialog.DialogListener dialogListener) {
        // Differs from showMessageDialogWithAction only by labelling the cancel button with
        // string_cancel.
        new ConfirmDialog.Builder(this).setTitle("").setMessage(message).setConfirm(getString(R.string.string_ok)).setCancel(getString(R.string.string_cancel)).setCancelable(true).setListener(dialogListener).show();
    }

    public void showConfirmDialogWithFlag(String title, String message, String positiveText, DialogInterface.OnClickListener onClick1, String negativeText, DialogInterface.OnClickListener onClick2, Boolean cancelable) {
        // Nothing is shown until onCreate has created dialogHelper.
        if (this.dialogHelper != null) {
            this.dialogHelper.showConfirmDialogWithFlag(title, message, positiveText, onClick1, negativeText, onClick2, cancelable);
        }
    }

    public static void setWindowAlpha(Activity activity, float alphaValue) {
        if (activity != null && activity.getWindow() != null) {
            // Alpha covers the whole window, from 0.0 transparent to 1.0 opaque; 0.5 dims it by
            // half. Null activity or window is skipped.
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.alpha = alphaValue;
            activity.getWindow().setAttributes(layoutParams);
        }
    }

    public void showProgressTimed(Activity activity, CharSequence msg, boolean indeterminate, long timeout) {
        // This and the next three progress methods forward to DialogHelper and do nothing while
        // dialogHelper is null.
        if (this.dialogHelper != null) {
            this.dialogHelper.showProgressTimed(activity, msg, indeterminate, timeout);
        }
    }

    public void showProgressCancelable(Activity activity, CharSequence msg, boolean cancelable) {
        if (this.dialogHelper != null) {
            this.dialogHelper.showProgressCancelable(activity, msg, cancelable);
        }
    }

    public void showProgress(Activity activity, CharSequence msg) {
        if (this.dialogHelper != null) {
            this.dialogHelper.showProgress(activity, msg);
        }
    }

    public void showProgressDelayed(Activity activity, CharSequence msg, long timeout) {
        if (this.dialogHelper != null) {
            this.dialogHelper.showProgressDelayed(activity, msg, timeout);
        }
    }
}
