/*
 * Wraps a BaseDialog in a DialogFragment. setDialog() injects a prebuilt dialog, which
 * onCreateDialog and getDialog return instead of building one. Both show overloads skip a call
 * when the same tag was shown less than 500 ms earlier; that check uses a static tag and time pair
 * shared by all instances. DialogFragmentBuilder reuses BaseDialog.Builder: its show() creates the
 * dialog and then displays it through a new fragment on the activity's support fragment manager.
 */
package com.oblarel.sketch_book.commons.base;

import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Static, so the repeat check spans every BaseDialogFragment in the process, not just one
     * instance.
     */
    private static String lastTag;
    private static long lastTime;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Returns the injected dialog if there is one. Otherwise it creates a default-styled
        // BaseDialog on getActivity() and caches it.
        if (dialog != null) {
            return dialog;
        }
        return dialog = new BaseDialog(getActivity());
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            if (!isRepeatedCall(tag)) {
                // Exceptions thrown by super.show are printed, not rethrown.
                super.show(manager, tag);
            }
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        if (!isRepeatedCall(tag)) {
            return super.show(transaction, tag);
        } else {
            // -1 stands in for a back-stack id when the call is suppressed.
            return -1;
        }
    }

    protected boolean isRepeatedCall(String tag) {
        // Example: tag "A" shown at 1000 ms and again at 1300 ms counts as repeated (300 < 500).
        // The time is updated on every call, including suppressed ones, so calls every 300 ms keep
        // being suppressed. A null tag throws NullPointerException from tag.equals.
        boolean result = tag.equals(lastTag) && SystemClock.uptimeMillis() - lastTime < 500;
        lastTag = tag;
        lastTime = SystemClock.uptimeMillis();
        return result;

    }

    private BaseDialog dialog;

    public void setDialog(BaseDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public Dialog getDialog() {
        // Returns the injected dialog even before onCreateDialog has run.
        if (dialog != null) {
            return dialog;
        }
        return super.getDialog();
    }


    public static class DialogFragmentBuilder<B extends BaseDialog.Builder> extends BaseDialog.Builder<B> {
        private BaseDialogFragment dialogFragment;

        private BaseActivity activity;

        public DialogFragmentBuilder(BaseActivity activity) {
            super(activity);
            this.activity = activity;
        }

        public DialogFragmentBuilder(BaseActivity activity, int themeResId) {
            super(activity, themeResId);
            this.activity = activity;
        }

        @Override
        protected void dismiss() {
            try {
                // Needs show() to have run, since dialogFragment is assigned there. An
                // IllegalStateException from dismiss() is swallowed.
                dialogFragment.dismiss();
            } catch (IllegalStateException e) {

            }
        }

        /**
         * 这里的异常是不对外抛出的,
         */
        @Override
        public BaseDialog show() {

            BaseDialog dialog = create();
            try {
                dialogFragment = new BaseDialogFragment();
                dialogFragment.setDialog(dialog);
                // The tag is the builder's class name, so two shows from the same builder class
                // within 500 ms display only once.
                dialogFragment.show(getActivity().getSupportFragmentManager(), getTag());
                // Copies the builder's cancelable flag onto the fragment, and DialogFragment
                // applies its own flag to its dialog.
                dialogFragment.setCancelable(isCancelable());
            } catch (Exception e) {
                System.err.println(e.toString());
            }
            return dialog;
        }

        protected BaseActivity getActivity() {
            return activity;
        }

        protected BaseDialogFragment getDialogFragment() {
            return dialogFragment;
        }

        protected String getTag() {
            return getClass().getName();
        }
    }

    public void showFromActivity(BaseActivity activity) {
        try {
            // Tagged with the activity's class name, so rapid repeats from the same activity are
            // suppressed.
            show(activity.getSupportFragmentManager(), activity.getClass().getName());
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    public void showFromFragment(Fragment fragment) {
        try {
            // Uses the manager that the given fragment belongs to, with the fragment's class name
            // as the tag.
            show(fragment.getFragmentManager(), fragment.getClass().getName());
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }
}
