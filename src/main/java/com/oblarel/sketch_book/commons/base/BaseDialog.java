/*
 * Provides an AppCompatDialog subclass and a generic Builder. The Builder collects window settings
 * (size, gravity, margins, animation, theme) and per-view content keyed by view id: texts,
 * visibilities, backgrounds, images and click listeners. create() builds a new BaseDialog, sets
 * the content view, applies the window attributes and then applies the queued view settings to the
 * content view. setContentView or setContentLayout must be called before create() or show(). The
 * dialog's own setOnDismissListener and setOnCancelListener keep only the first non-null listener.
 */
package com.oblarel.sketch_book.commons.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.oblarel.sketch_book.R;

public class BaseDialog extends androidx.appcompat.app.AppCompatDialog {
    /**
     * Without an explicit theme, R.style.BaseDialogStyle is used.
     */
    public BaseDialog(@NonNull Context context) {
        this(context, R.style.BaseDialogStyle);
    }

    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Registers itself as the view's click listener in the constructor. Each click forwards the
     * owning dialog and the clicked view to the listener, and does nothing when the listener is
     * null. Because the listener is a raw ViewClickListener, the view arrives as whatever type the
     * listener declared, through an unchecked call.
     */
    private static class ClickBinder implements View.OnClickListener {
        private final BaseDialog dialog;
        private final ViewClickListener listener;

        ClickBinder(@NonNull BaseDialog dialog, @NonNull View view, ViewClickListener listener) {
            this.dialog = dialog;
            this.listener = listener;
            view.setOnClickListener(this);
        }

        @Override
        @SuppressWarnings("unchecked")
        public final void onClick(View v) {
            if (listener != null) {
                listener.onViewClick(dialog, v);
            }
        }
    }

    /**
     * Holds the first non-null dismiss listener. Once it is set, later calls, including ones
     * passing null, return early, so the listener can be neither replaced nor cleared. For
     * example, setting A and then B leaves only A registered.
     */
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        if (listener == null || dismissListener != null) return;
        dismissListener = listener;
        super.setOnDismissListener(listener);
    }

    private DialogInterface.OnCancelListener cancelListener;

    @Override
    public void setOnCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        // Same rule as for the dismiss listener: the first non-null cancel listener wins and later
        // calls are ignored.
        if (listener == null || cancelListener != null) return;
        cancelListener = listener;
        super.setOnCancelListener(listener);
    }

    /**
     * V is the type of the clicked view. The dialog passed in is the BaseDialog whose content view
     * contains it.
     */
    public interface ViewClickListener<V extends View> {
        void onViewClick(Dialog dialog, V view);
    }

    public static final class Styles {
        static final int themeBase = 2131755248;
        public static final int themeDefault = themeBase;
        public static final int themeTransparent = 2131755245;
        public static final int themeLight = 16973828;
        public static final int themeNoTitle = 2131755249;
        public static final int themeSheet = 2131755244;
        public static final int themeFull = 2131755246;
        public static final int themeAndroidDialog = 2131755247;
    }

    /**
     * Each setter returns this cast to B, so a subclass declared as Builder<Sub> can chain its own
     * methods after inherited ones. The builder keeps the dialog from its latest create(), which
     * getDialog() and dismiss() act on.
     */
    public static class Builder<B extends Builder> {
        //ui
        private Context context;
        private View contentView;
        /**
         * -1 means no theme was given, and create() then uses the BaseDialog(Context) constructor
         * with its default style.
         */
        private int themeResId = -1;
        /**
         * Null until create() runs; each create() replaces it with a new dialog.
         */
        private BaseDialog dialog;
        //param
        private boolean cancelable = true;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnKeyListener keyListener;
        /**
         * WRAP_CONTENT here doubles as "not set": create() replaces it with the content view's
         * layout-param width or height when those params exist.
         */
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        /**
         * -1 means no animation was chosen. setGravity may pick a slide animation, and create()
         * otherwise falls back to DialogScaleAnim.
         */
        private int animationsResId = -1;
        private int gravity = Gravity.CENTER;
        private int horizontalMargin, verticalMargin;
        //convenient
        private SparseArray<CharSequence> texts = new SparseArray<CharSequence>();
        private SparseArray<Integer> visibilities = new SparseArray<Integer>();
        private SparseArray<Drawable> backgrounds = new SparseArray<Drawable>();
        private SparseArray<Drawable> images = new SparseArray<Drawable>();
        private SparseArray<ViewClickListener> clickListeners = new SparseArray<ViewClickListener>();

        public Builder(Context context) {
            this(context, -1);
        }

        public Builder(@NonNull Context context, @StyleRes int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        /**
         * Searches the content view, so it works only after the content view is set. The cast is
         * unchecked, so a wrong target type fails where the caller uses the result.
         */
        protected <T extends View> T findView(@IdRes int resId) {
            return (T) contentView.findViewById(resId);
        }

        protected BaseDialog getDialog() {
            return dialog;
        }


        protected int getColor(@ColorRes int resId) {
            // Context.getColor exists from API 23. Older versions use Resources.getColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return context.getColor(resId);
            } else {
                return context.getResources().getColor(resId);
            }
        }

        protected Context getContext() {
            return context;
        }

        public String getString(@StringRes int resId) {
            return context.getString(resId);
        }

        protected Drawable getDrawable(@DrawableRes int resId) {
            // Context.getDrawable exists from API 21. Older versions use Resources.getDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return context.getDrawable(resId);
            } else {
                return context.getResources().getDrawable(resId);
            }
        }

        protected Resources getResources() {
            return context.getResources();
        }

        protected boolean isCancelable() {
            return cancelable;
        }

        @SuppressWarnings("unchecked")
        public B setGravity(int gravity) {
            // Converts START and END into LEFT and RIGHT for the current layout direction, so
            // START becomes RIGHT in a right-to-left layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                gravity = Gravity.getAbsoluteGravity(gravity, context.getResources().getConfiguration().getLayoutDirection());
            }
            this.gravity = gravity;
            // Applies only while no animation is chosen. An exact LEFT, TOP, RIGHT or BOTTOM
            // selects the matching slide style; for example, setGravity(Gravity.BOTTOM) selects
            // DialogBottomAnim. Combined values such as BOTTOM|CENTER_HORIZONTAL, or CENTER, match
            // no case and leave the field at -1. Once a style is chosen, whether here or by
            // setWindowAnimations, later setGravity calls keep it.
            if (animationsResId == -1) {
                switch (gravity) {
                    case Gravity.LEFT:
                        animationsResId = R.style.DialogLeftAnim;
                        break;
                    case Gravity.TOP:
                        animationsResId = R.style.DialogTopAnim;
                        break;
                    case Gravity.RIGHT:
                        animationsResId = R.style.DialogRightAnim;
                        break;
                    case Gravity.BOTTOM:
                        animationsResId = R.style.DialogBottomAnim;
                        break;
                }
            }
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setHeight(int height) {
            this.height = height;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setHorizontalMargin(int horizontalMargin) {
            this.horizontalMargin = horizontalMargin;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setVerticalMargin(int verticalMargin) {
            this.verticalMargin = verticalMargin;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setWidth(int width) {
            this.width = width;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setContentView(@NonNull View contentView) {
            this.contentView = contentView;
            return (B) this;
        }

        public B setWindowAnimations(@StyleRes int resId) {
            animationsResId = resId;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setContentLayout(@LayoutRes int resId) {
            // Inflating with a null parent gives the root no layout params. create() then keeps
            // the builder's own width and height.
            return setContentView(LayoutInflater.from(context).inflate(resId, null));
        }

        @SuppressWarnings("unchecked")
        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setVisibility(@IdRes int resId, int visibility) {
            visibilities.put(resId, visibility);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setOnCancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return (B) this;
        }

        /**
         * Needs a prior create() or show(), because that is where dialog is assigned.
         */
        protected void dismiss() {
            dialog.dismiss();
        }

        @SuppressWarnings("unchecked")
        public B setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return (B) this;
        }

        public B setBackgroundRes(@IdRes int resId, @DrawableRes int drawable) {
            // Loads the drawable with Resources.getDrawable(int), without a theme.
            return setBackground(resId, getResources().getDrawable(drawable));
        }

        public B setTextResource(@IdRes int resId, @StringRes int textResId) {
            return setText(resId, getResources().getString(textResId));
        }

        @SuppressWarnings("unchecked")
        public B setOnKeyListener(DialogInterface.OnKeyListener listener) {
            this.keyListener = listener;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setImageDrawable(@IdRes int resId, Drawable drawable) {
            images.put(resId, drawable);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setText(@IdRes int resId, CharSequence text) {
            texts.put(resId, text);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setOnClickListener(@IdRes int resId, ViewClickListener listener) {
            clickListeners.put(resId, listener);
            return (B) this;
        }

        public B setBackgroundResource(@IdRes int resId, @DrawableRes int color) {
            // Does the same as setBackgroundRes.
            return setBackground(resId, getResources().getDrawable(color));
        }

        public B setBackground(@IdRes int resId, Drawable drawable) {
            backgrounds.put(resId, drawable);
            return (B) this;
        }


        /**
         * create() runs outside the try, so a missing content view still throws. Only failures of
         * dialog.show() are caught and printed. The dialog is returned even when it was not shown,
         * including when context is null.
         */
        public BaseDialog show() {
            BaseDialog dialog = create();
            try {
                if (context != null) {
                    dialog.show();
                }
            } catch (Exception e) {
                System.err.println("BaseDialog-->show:" + e.toString());
            }
            return dialog;
        }

        public BaseDialog create() {
            // The content view is the only required setting, and every view lookup below depends
            // on it.
            if (contentView == null) {
                throw new IllegalArgumentException("Dialog layout cannot be empty");
            }
            // Example: with width unset and a content view whose params width is 300, the window
            // width becomes 300. An explicit setWidth(MATCH_PARENT) is kept. The builder fields
            // are overwritten, so a later create() reuses the resolved values.
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            if (params != null) {
                if (width == WindowManager.LayoutParams.WRAP_CONTENT) {
                    width = params.width;
                }
                if (height == WindowManager.LayoutParams.WRAP_CONTENT) {
                    height = params.height;
                }
            }
            // Each call makes a new dialog.
            if (themeResId == -1) {
                dialog = new BaseDialog(context);
            } else {
                dialog = new BaseDialog(context, themeResId);
            }
            // A content view still held by an earlier dialog from this builder is taken out of it.
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            // Must precede getWindow().getAttributes() below, so the window content is in place
            // before its attributes are changed.
            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            // Cancelable dialogs also cancel on a touch outside the window.
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            if (cancelListener != null) {
                // Goes through BaseDialog.setOnCancelListener, which accepts it because the new
                // dialog has no cancel listener yet. The same holds for the dismiss listener
                // below.
                dialog.setOnCancelListener(cancelListener);
            }
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }
            if (animationsResId == -1) {
                // The default is written into the builder field, so later create() calls keep it.
                animationsResId = R.style.DialogScaleAnim;
            }
            WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
            wlp.width = width;
            wlp.height = height;
            wlp.gravity = gravity;
            wlp.windowAnimations = animationsResId;
            wlp.horizontalMargin = horizontalMargin;
            wlp.verticalMargin = verticalMargin;
            // Writes back the modified attributes so the window applies the size, gravity,
            // animation and margins.
            dialog.getWindow().setAttributes(wlp);
            //convenient
            for (int i = 0; i < texts.size(); i++) {
                ((TextView) findView(texts.keyAt(i))).setText(texts.valueAt(i));
            }
            // Every queued id must exist in the content view. findView returns null for an absent
            // id, and the call made on that null throws NullPointerException.
            for (int i = 0; i < visibilities.size(); i++) {
                findView(visibilities.keyAt(i)).setVisibility(visibilities.valueAt(i));
            }

            for (int i = 0; i < backgrounds.size(); i++) {
                // View.setBackground exists from API 16. Older versions use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    findView(backgrounds.keyAt(i)).setBackground(backgrounds.valueAt(i));
                } else {
                    findView(backgrounds.keyAt(i)).setBackgroundDrawable(backgrounds.valueAt(i));
                }
            }
            // Each id must name an ImageView, otherwise the cast throws ClassCastException.
            for (int i = 0; i < images.size(); i++) {
                ((ImageView) findView(images.keyAt(i))).setImageDrawable(images.valueAt(i));

            }

            for (int i = 0; i < clickListeners.size(); i++) {
                // The binder is kept alive only as the view's click listener. Its callbacks
                // receive the dialog created here.
                new ClickBinder(dialog, findView(clickListeners.keyAt(i)), clickListeners.valueAt(i));
            }

            return dialog;
        }
    }
}
