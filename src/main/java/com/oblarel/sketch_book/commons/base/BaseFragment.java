/*
 * Sets up fragments hosted by a BaseActivity. onCreateView inflates getLayoutId(), binds views
 * with ButterKnife and forwards root touches to the activity. onActivityCreated then sets
 * activity, the loading helper and a FragmentHandler, runs initView, initListeners and initData,
 * and marks the fragment created. The visibility hint then drives lazyLoad() or onInvisible().
 * onDestroyView destroys the handler, clears the references and unbinds. The remaining helpers
 * give throttled Rx click streams that end at DESTROY, toasts, trimmed text checks and activity
 * launching.
 */
package com.oblarel.sketch_book.commons.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.IdRes;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.oblarel.sketch_book.widget.dialog.ToastDialog;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle3.android.FragmentEvent;

import h.f.a.c.a.FragmentHooks;
import h.f.a.c.a.MessageHandler;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Base fragment that requires a BaseActivity host. It inflates and binds the layout, owns a
 * message handler, and calls loadData() at most once, when getUserVisibleHint() holds after creation.
 */
public abstract class BaseFragment extends com.trello.rxlifecycle3.components.support.RxFragment implements FragmentHooks {
    /**
     * Assigned in onActivityCreated and set to null in onDestroyView. The methods that use it
     * (showToast, openActivity, openActivityForResult, showToastDialog) need a live view.
     */
    protected BaseActivity activity;
    private MessageHandler<Message> handler;
    /**
     * Set just before loadData() runs and never reset, including across onDestroyView.
     */
    protected boolean dataLoaded;
    /**
     * Set only at the end of onActivityCreated and never cleared in this class.
     */
    protected boolean created;
    protected LayoutInflater inflater;
    /**
     * Recomputed in onActivityCreated() after construction.
     */
    protected String simpleName = getClass().getSimpleName();
    public LoadingController helper;
    private View rootView;
    private Unbinder unbinder;

    public MessageHandler<Message> getHandler() {
        return handler;
    }

    /**
     * Built on first use. If activity is not set yet it is taken from getActivity() by casting to
     * BaseActivity.
     */
    public LoadingController getHelper() {
        if (helper == null) {
            if (activity == null) {
                activity = (BaseActivity) getActivity();
            }
            helper = LoadingController.create(activity);
        }
        return helper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Each touch on the root goes to activity.onTouchEvent. Returning false leaves the event
        // unconsumed, so the normal touch handling of the root still runs.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                activity.onTouchEvent(event);
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        simpleName = getClass().getSimpleName();
        // The host must be a BaseActivity, otherwise onActivityCreated throws RuntimeException.
        if (!(getActivity() instanceof BaseActivity)) {
            throw new RuntimeException("不是BaseActivity的实例");
        }
        activity = (BaseActivity) getActivity();
        getHelper();
        // onDestroyView sets handler to null, so a recreated view gets a new FragmentHandler here.
        if (handler == null) {
            handler = new FragmentHandler(this);
        }
        // initView(), initListeners() and initData() run before created is set, so lazyLoad()
        // cannot fire from inside them.
        initView();
        initListeners();
        initData();
        created = true;
        // Covers a setUserVisibleHint(true) that arrived before creation, when lazyLoad() was
        // still a no-op.
        if (getUserVisibleHint()) {
            lazyLoad();
        }

    }


    /**
     * Does nothing before onActivityCreated() completes, and runs loadData() at most once, since dataLoaded is
     * never reset.
     */
    protected void lazyLoad() {
        if (created && dataLoaded == false) {
            dataLoaded = true;
            loadData();
        }
    }

    public <T extends View> T findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    public Observable<Object> clicks(final View v) {
        // throttleFirst passes the first click and drops others within 300 ms. Example: clicks at
        // 0, 100 and 350 ms emit at 0 and 350. The stream completes at FragmentEvent.DESTROY.
        return RxView.clicks(v).throttleFirst(300, TimeUnit.MILLISECONDS).compose(bindUntilEvent(FragmentEvent.DESTROY));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every false hint calls onInvisible(), even before creation.
        if (getUserVisibleHint()) {
            lazyLoad();
        } else {
            onInvisible();
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onDestroyView() {
        // Pending messages are dropped before the references are cleared. Afterwards activity and
        // getHandler() are null; getHelper() rebuilds helper only while getActivity() is available.
        if (handler != null) {
            handler.destroy();
        }
        activity = null;
        rootView = null;
        helper = null;
        handler = null;
        // unbinder is assigned in onCreateView, so this relies on that having run.
        unbinder.unbind();
        super.onDestroyView();
    }

    private boolean resumePending = false;

    @Override
    public void onPause() {
        super.onPause();
        if (resumePending) {
            resumePending = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isVisible()) {
            resumePending = true;
        }
    }

    protected void onInvisible() {

    }

    public void showToast(String content) {
        // Uses the application context of activity, so activity must still be set.
        Toast.makeText(activity.getApplicationContext(), content, Toast.LENGTH_SHORT).show();
    }

    public void handleMessage(Message msg) {

    }

    protected void openActivity(Class<?> intentClass) {
        Intent intent = new Intent(activity, intentClass);
        startActivity(intent);
    }

    public void openActivity(Class<?> intentClass, Bundle extras) {
        Intent intent = new Intent();
        intent.setClass(activity, intentClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    protected void loadData() {
    }

    protected void onTextEvent(String str) {

    }


    public Observable<Object> clicks(@IdRes int clickable) {
        // Looks up the view in rootView, which is null after onDestroyView.
        return clicks(findViewById(clickable));
    }

    public Observable<Object> clicksDebounced(@IdRes int clickable, long time) {
        // Same as clicks(), but with a caller-given window in milliseconds.
        return RxView.clicks(findViewById(clickable)).throttleFirst(time, TimeUnit.MILLISECONDS).compose(bindUntilEvent(FragmentEvent.DESTROY));
    }

    public String getTextTrimmed(EditText editText) {
        // Returns "" for null and trims surrounding whitespace: "  a " gives "a".
        return editText == null ? "" : editText.getText().toString().trim();
    }

    public boolean isTextEmpty(EditText editText) {
        // null and whitespace-only input both count as empty.
        return editText == null ? true : getTextTrimmed(editText).equals("");
    }

    public static <T> boolean isNullOrEmpty(List<T> list) {
        return list == null || list.size() == 0;
    }

    protected void showToastDialog(CharSequence content, ToastDialog.Type type) {
        // Shows a ToastDialog of the given type with the message, setting its duration to 1000.
        new ToastDialog.ToastDialogBuilder(activity).setDuration(1000).setMessage(content).setType(type).show();
    }

    @Override
    public int getTitleBarId() {
        return 0;
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData() {
    }

    protected void openActivityForResult(Class<?> intentClass, int requestCode) {
        Intent intent = new Intent(activity, intentClass);
        startActivityForResult(intent, requestCode);
    }

    protected void openActivityForResult(Class<?> intentClass, int requestCode, Bundle extras) {
        Intent intent = new Intent(activity, intentClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }

}
