/*
 * Routes every dialog and toast through runOnUiThread on the activity the helper was made for.
 * Most show calls first run dismissAll and ask the front BaseActivity from CurrentActivityHolder
 * to close its own dialogs. They then build a Dialog from progress_custom or view_my_dialog, fill
 * its views and show it. Two timed variants post a delayed close on the BaseActivity's message
 * handler, which acts only if the slot still holds their dialog by toString tag. The static
 * helpers reach the activity's own controller through BaseActivity.getDialogController.
 */
package com.oblarel.sketch_book.commons.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.oblarel.sketch_book.R;
import com.oblarel.sketch_book.util.ImageUtils;

import java.lang.ref.WeakReference;

/**
 * Shows progress spinners, custom dialogs, builder alerts and toasts for one activity. The two
 * dialog slots are static, so at most one dialog of each kind is tracked app-wide. Any instance's
 * dismissAll closes dialogs opened through another instance. Every show method first clears the
 * slots, so a new dialog replaces the previous one rather than stacking on it.
 */
public class DialogController {
    /**
     * Held weakly so a helper kept past its activity does not keep that activity alive. Every
     * method dereferences it without a null check before posting, so calls must happen while the
     * activity still exists.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Replaced on each showToast call; only the latest toast is referenced.
     */
    private Toast toast;
    /**
     * Slot for the dialog from showBuilderDialog; dismissAll clears it together with
     * currentDialog.
     */
    private static AlertDialog alertDialog;
    /**
     * Slot shared by the progress and custom dialogs; whichever show method ran last owns it.
     */
    private static Dialog currentDialog;

    /**
     * The activity supplies the UI thread every method posts to, and the window that the custom
     * and builder dialogs are created on.
     */
    public DialogController(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Builds a fresh helper rather than using the activity's controller. Because the slots are
     * static, it still replaces any dialog shown through another helper. isCancelable must be
     * non-null: it is unboxed when applied, and a null stops the dialog from appearing without any
     * error reaching the caller.
     */
    public static void showDialog(
            Activity activity,
            String title,
            String message,
            String positiveButton,
            View.OnClickListener positiveListener,
            String negativeButton,
            View.OnClickListener negativeListener,
            Boolean isCancelable) {
        // The temporary helper is dropped after this call; the dialog stays reachable through the
        // static currentDialog, so any helper's dismissAll still closes it.
        new DialogController(activity)
                .showCustomDialog(
                        title, message,
                        positiveButton, positiveListener,
                        negativeButton, negativeListener, isCancelable);
    }

    /**
     * The activity must be a BaseActivity, otherwise the cast throws on the caller's thread. The
     * OK button closes everything in the shared slots, not only this message.
     */
    public static void showMessage(Activity activity, String message) {
        DialogController dialogHelper = ((BaseActivity) activity).getDialogController();
        // The empty title hides the title row, and false keeps an outside touch from closing the
        // message, so it normally ends through OK.
        dialogHelper.showCustomDialogWithButtons("", message, activity.getString(R.string.string_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click arrives on the UI thread, so dismissAll runs inline and both slots are
                // null when this returns.
                dialogHelper.dismissAll();
            }
        }, false);
    }

    /**
     * The listener replaces the default close action, so tapping OK does not close the message
     * unless the listener dismisses it.
     */
    public static void showMessageWithAction(Activity activity, String message, View.OnClickListener onClickListener) {
        DialogController dialogHelper = ((BaseActivity) activity).getDialogController();
        // A null onClickListener hides the button bar entirely, leaving only the back key or a
        // dismissAll to close the message.
        dialogHelper.showCustomDialogWithButtons("", message, activity.getString(R.string.string_ok), onClickListener, false);
    }

    /**
     * An empty button text and a null listener hide the button bar, so this message has no buttons
     * and is closed by the timer.
     */
    public static void showTimedMessage(Activity activity,final String message, final long hideAfter) {
        DialogController dialogHelper = ((BaseActivity) activity).getDialogController();
        dialogHelper.showCustomDialogWithButtons("", message, "", null, false);
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one. hideAfter is in milliseconds. When it fires, dismissAll closes whatever
        // holds the shared slots then, even a dialog shown after this message.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        dialogHelper.dismissAll();
                    }
                },
                hideAfter);
    }
    /**
     * An empty message hides the text view, leaving only the spinner, and the user cannot cancel
     * it.
     */
    public static void showBlankProgress(Activity activity) {
        // Nothing closes this spinner automatically; it stays until a later dismissAll or another
        // show method replaces it.
        DialogController dialogHelper = ((BaseActivity) activity).getDialogController();dialogHelper.showProgress(activity, "", false);
    }

    /**
     * Like showProgress, but it always builds a new dialog and closes it after hideAfter
     * milliseconds. context must be a BaseActivity because the timer is posted on its message
     * handler. With any other context the cast fails after the dialog is shown, so the dialog gets
     * no timeout.
     */
    public void showProgressTimed(Context context, final CharSequence message, final boolean cancelable, final long hideAfter) {
        // All building happens inside the posted runnable, so when called from a background thread
        // this method returns before the dialog exists.
        activityRef.get().runOnUiThread(
                new Runnable() {
                    public void run() {
                        try {
                            // Existing dialogs must be closed before the slot is overwritten,
                            // otherwise the old one would stay on screen with nothing left to
                            // dismiss it. dismissAll runs synchronously here since this code is
                            // already on the UI thread.
                            dismissAll();
                            // Asks whichever activity is now in front to close its dialogs through
                            // dismissDialogs. That activity may differ from the one in
                            // activityRef.
                            if (CurrentActivityHolder.getInstance().getCurrentActivity() instanceof BaseActivity) {
                                ((BaseActivity) CurrentActivityHolder.getInstance().getCurrentActivity()).dismissDialogs();
                            }
                            // Built on context, not on the activity in activityRef, so context
                            // decides which window shows it. Because it is always new, the tag
                            // taken after show belongs to this call's dialog.
                            currentDialog = new Dialog(context, R.style.Custom_Progress);
                            currentDialog.setTitle("");
                            // progress_custom must hold the _message text view and the
                            // spinnerImageView looked up later; a missing id gives null, and its
                            // first use throws into the catch.
                            currentDialog.setContentView(R.layout.progress_custom);
                            currentDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                            WindowManager.LayoutParams windowParams = currentDialog.getWindow().getAttributes();
                            // Dims the content behind the dialog to 20 percent; 0 would leave it
                            // undimmed, 1 fully dark.
                            windowParams.dimAmount = 0.2f;
                            // Passes the edited attributes back so the window applies both the
                            // centre gravity and the dim amount.
                            currentDialog.getWindow().setAttributes(windowParams);
                            // TextUtils.isEmpty treats null and an empty string alike, so either
                            // one hides the text view.
                            if (TextUtils.isEmpty(message)) {
                                currentDialog.findViewById(R.id._message).setVisibility(View.GONE);
                            } else {
                                TextView _message = currentDialog.findViewById(R.id._message);
                                _message.setVisibility(View.VISIBLE);
                                _message.setText(message);
                            }
                            // With cancelable false, neither the back key nor an outside touch
                            // closes it; only the timer or dismissAll does.
                            currentDialog.setCancelable(cancelable);
                            currentDialog.show();
                            // only the dialog shown here is dismissed when the delay runs out
                            final String tag = currentDialog.toString();
                            ((BaseActivity) context)
                                    .getMessageHandler()
                                    .postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    // Runs later on the UI thread, so by then the slot
                                                    // may hold another dialog or be null. The tag is the
                                                    // default toString with its identity hash, so a
                                                    // newer dialog is left on screen and in the slot.
                                                    if (currentDialog != null) {
                                                        if (currentDialog.isShowing()) {
                                                            if (currentDialog.toString().equals(tag)) {
                                                                currentDialog.dismiss();
                                                                // Clearing the slot keeps a later dismissAll from
                                                                // touching the closed dialog.
                                                                currentDialog = null;
                                                            }
                                                        }
                                                    }
                                                }
                                            },
                                            hideAfter);
                        } catch (Exception ex) {
                            // The exception is only turned into a string and dropped, so the
                            // caller never sees an error.
                            ex.toString();
                        }
                    }
                });
    }

    /**
     * Shows a progress dialog with an optional message. It stays up until dismissAll runs or, when
     * cancelable, the user cancels it.
     */
    public void showProgress(Context context, final CharSequence message, final boolean cancelable) {
        activityRef.get().runOnUiThread(
                new Runnable() {
                    public void run() {
                        try {
                            dismissAll();
                            if (CurrentActivityHolder.getInstance().getCurrentActivity() instanceof BaseActivity) {
                                ((BaseActivity) CurrentActivityHolder.getInstance().getCurrentActivity()).dismissDialogs();
                            }
                            // After the synchronous dismissAll above the slot is null, so this
                            // branch normally builds a new dialog.
                            if (currentDialog == null) {
                                currentDialog = new Dialog(context, R.style.Custom_Progress);
                                currentDialog.setTitle("");
                                currentDialog.setContentView(R.layout.progress_custom);
                                currentDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                                WindowManager.LayoutParams windowParams = currentDialog.getWindow().getAttributes();
                                windowParams.dimAmount = 0.2f;
                                currentDialog.getWindow().setAttributes(windowParams);
                            }
                            // Both branches set visibility so a reused dialog never keeps the
                            // previous call's message state.
                            if (TextUtils.isEmpty(message)) {
                                currentDialog.findViewById(R.id._message).setVisibility(View.GONE);
                            } else {
                                TextView _message = currentDialog.findViewById(R.id._message);
                                _message.setVisibility(View.VISIBLE);
                                _message.setText(message);
                               }
                            // When cancelable, the back key or an outside touch closes the dialog,
                            // but the slot keeps pointing at it. The next dismissAll sees
                            // isShowing false, skips dismiss and only clears the slot.
                            currentDialog.setCancelable(cancelable);
                            currentDialog.show();
                        } catch (Exception ex) {
                            ex.toString();
                        }
                    }
                });
    }

    /**
     * Shows only the message, with no spinner, and closes it after a fixed one second. An empty
     * message still hides the text view, leaving an empty box.
     */
    public void showProgressAutoDismiss(Context context, @NonNull final CharSequence message) {
        activityRef.get().runOnUiThread(
                new Runnable() {
                    public void run() {
                        try {
                            dismissAll();
                            if (CurrentActivityHolder.getInstance().getCurrentActivity() instanceof BaseActivity) {
                                ((BaseActivity) CurrentActivityHolder.getInstance().getCurrentActivity()).dismissDialogs();
                            }
                            if (currentDialog == null) {
                                currentDialog = new Dialog(context, R.style.Custom_Progress);
                                currentDialog.setTitle("");
                                currentDialog.setContentView(R.layout.progress_custom);
                                currentDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                                WindowManager.LayoutParams windowParams = currentDialog.getWindow().getAttributes();
                                windowParams.dimAmount = 0.2f;
                                currentDialog.getWindow().setAttributes(windowParams);
                            }
                            if (TextUtils.isEmpty(message)) {
                                currentDialog.findViewById(R.id._message).setVisibility(View.GONE);
                            } else {
                                TextView _message = currentDialog.findViewById(R.id._message);
                                _message.setVisibility(View.VISIBLE);
                                _message.setText(message);
                               }

                            // Hiding the spinner turns the progress layout into a plain message
                            // box.
                            currentDialog.findViewById(R.id.spinnerImageView).setVisibility(View.GONE);
                            // Always cancelable whatever the caller wants, so the user can close
                            // it with back or an outside touch before the second is up.
                            currentDialog.setCancelable(true);
                            currentDialog.show();

                            ((BaseActivity) context)
                                    .getMessageHandler()
                                    .postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            // Closes whatever holds the shared slots after 1000
                                            // ms, including any dialog shown by another call in
                                            // the meantime. Unlike the timed variants, there is no
                                            // tag check.
                                            dismissAll();
                                        }
                                    },
                                    1000L);
                        } catch (Exception ex) {
                            ex.toString();
                        }
                    }
                });
    }
    /**
     * Message-only dialog that closes itself after autoCloseInMiliseconds, unless a newer dialog
     * has replaced it by then.
     */
    public void showProgressWithTimeout(Context context, @NonNull final CharSequence message, final long autoCloseInMiliseconds) {
        // The whole sequence below, the cancel, the inline dismissAll and the new dialog, runs in
        // one step on the UI thread with no other dialog code in between.
        activityRef.get().runOnUiThread(
                new Runnable() {
                    public void run() {
                        try {
                            // cancel() notifies any cancel listener of the old dialog before it
                            // goes away; dismissAll below then clears the slots.
                            if(currentDialog != null && currentDialog.isShowing()) {
                                currentDialog.cancel();
                                currentDialog.dismiss();
                            }
                            // The slot still holds the cancelled dialog here; dismissAll finds it
                            // no longer showing, so it only clears the slots.
                            dismissAll();
                            if (CurrentActivityHolder.getInstance().getCurrentActivity() instanceof BaseActivity) {
                                ((BaseActivity) CurrentActivityHolder.getInstance().getCurrentActivity()).dismissDialogs();
                            }
                            // Always a fresh dialog, so the tag taken after show identifies this
                            // call's dialog and not a reused one.
                            currentDialog = new Dialog(context, R.style.Custom_Progress);
                            currentDialog.setTitle("");
                            currentDialog.setContentView(R.layout.progress_custom);
                            currentDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                            WindowManager.LayoutParams windowParams = currentDialog.getWindow().getAttributes();
                            windowParams.dimAmount = 0.2f;
                            currentDialog.getWindow().setAttributes(windowParams);
                            if (TextUtils.isEmpty(message)) {
                                currentDialog.findViewById(R.id._message).setVisibility(View.GONE);
                            } else {
                                TextView _message = currentDialog.findViewById(R.id._message);
                                _message.setVisibility(View.VISIBLE);
                                _message.setText(message);
                            }
                            // As in showProgressAutoDismiss there is no spinner. Being cancelable,
                            // it can also be closed with the back key before the timeout.
                            currentDialog.findViewById(R.id.spinnerImageView).setVisibility(View.GONE);
                            currentDialog.setCancelable(true);
                            currentDialog.show();
                            // only the dialog shown here is dismissed when the timeout runs out
                            final String tag = currentDialog.toString();

                            ((BaseActivity) context)
                                    .getMessageHandler()
                                    .postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    // If the user already closed it with back, isShowing
                                                    // is false, so nothing happens and the slot keeps
                                                    // the closed dialog until the next dismissAll.
                                                    if (currentDialog != null) {
                                                        if (currentDialog.isShowing()) {
                                                            if (currentDialog.toString().equals(tag)) {
                                                                currentDialog.dismiss();
                                                                currentDialog = null;
                                                            }
                                                        }
                                                    }
                                                }
                                            },
                                            autoCloseInMiliseconds);
                        } catch (Exception ex) {
                            ex.toString();
                        }
                    }
                });
    }
    /**
     * Never closes on an outside touch; see showBuilderDialog for the remaining cancel rules.
     */
    public void showAlert(
            String title,
            String message,
            String positiveButton,
            DialogInterface.OnClickListener positiveListener,
            String negativeButton,
            DialogInterface.OnClickListener negativeListener) {
        // The listeners are DialogInterface.OnClickListener, so overload resolution picks the
        // AlertDialog form, not the custom layout.
        showBuilderDialog(
                title, message,
                positiveButton, positiveListener,
                negativeButton, negativeListener, false);
    }

    /**
     * The form the screens call, with View listeners that close the dialog themselves.
     */
    public void showBuilderDialog(String title, String message, String positiveButton, View.OnClickListener positiveListener, String negativeButton, View.OnClickListener negativeListener, Boolean isCancelable) {
        // Despite the name, the View listener types route this to showCustomDialog, which uses
        // view_my_dialog and the currentDialog slot, not alertDialog.
        showCustomDialog(title, message, positiveButton, positiveListener, negativeButton, negativeListener, isCancelable);
    }

    /**
     * A null message or button text keeps what the layout defines, and a button whose text is null
     * gets no listener. The title and its divider are made visible only for a non-empty title.
     */
    public void showCustomDialog(
            final String title,
            final String message,
            final String positiveButton,
            final View.OnClickListener positiveListener,
            final String negativeButton,
            final View.OnClickListener negativeListener,
            final Boolean isCancelable) {
        activityRef.get()
                .runOnUiThread(
                        new Runnable() {
                            public void run() {
                                try {
                                    if (activityRef == null) {
                                        return ;
                                    }
                                    dismissAll();
                                    if (CurrentActivityHolder.getInstance().getCurrentActivity() instanceof BaseActivity) {
                                        ((BaseActivity) CurrentActivityHolder.getInstance().getCurrentActivity()).dismissDialogs();
                                    }
                                    // Built on the helper's own activity, not on the current
                                    // activity from CurrentActivityHolder, whose dialogs were only
                                    // closed above.
                                    currentDialog = new Dialog(activityRef.get(), R.style.MyDialog);
                                    // view_my_dialog must contain every id looked up below; a
                                    // missing one yields null, and its use throws into the catch.
                                    currentDialog.setContentView(R.layout.view_my_dialog);
                                    Window window = currentDialog.getWindow();
                                    WindowManager.LayoutParams windowParams = window.getAttributes();
                                    window.setGravity(Gravity.CENTER);
                                    window.setAttributes(windowParams);
                                    // isCancelable is unboxed here; a null throws, and the catch
                                    // below drops the dialog before it is shown.
                                    currentDialog.setCanceledOnTouchOutside(isCancelable);
                                    TextView msg = currentDialog.findViewById(R.id.dialog_content_tv);
                                    TextView btn_ok = currentDialog.findViewById(R.id.dialog_ok_tv);
                                    TextView btn_cancel = currentDialog.findViewById(R.id.dialog_cancel_tv);
                                    // Nothing here hides the title row for an empty title, so in
                                    // that case it keeps the layout's own visibility.
                                    if (!TextUtils.isEmpty(title)) {
                                        TextView dialog_title = currentDialog.findViewById(R.id.dialog_title_tv);
                                        dialog_title.setVisibility(View.VISIBLE);
                                        currentDialog.findViewById(R.id.dialog_title_div_img).setVisibility(View.VISIBLE);
                                        dialog_title.setText(title);
                                    }
                                    if (message != null) {
                                        msg.setText(message);
                                    }
                                    // Nothing in this method closes the dialog on a tap; the
                                    // listener must call dismissAll itself. A non-null text with a
                                    // null listener leaves a button that does nothing.
                                    if (positiveButton != null) {
                                        btn_ok.setText(positiveButton);
                                        btn_ok.setOnClickListener(positiveListener);
                                    }
                                    if (negativeButton != null) {
                                        btn_cancel.setText(negativeButton);
                                        btn_cancel.setOnClickListener(negativeListener);
                                    }

                                    currentDialog.show();
                                } catch (Exception ex) {
                                    ex.toString();
                                }
                            }
                        });
    }

    /**
     * Single-button variant: the cancel button and middle divider are always hidden. A null
     * positiveListener hides the whole button bar, which is how showTimedMessage shows a message
     * without buttons.
     */
    public void showCustomDialogWithButtons(
            final String title,
            final String message,
            final String positiveButton,
            final View.OnClickListener positiveListener,
            final Boolean isCancelable) {
        activityRef.get()
                .runOnUiThread(
                        new Runnable() {
                            public void run () {
                                try {
                                    dismissAll();
                                    if (CurrentActivityHolder.getInstance().getCurrentActivity() instanceof BaseActivity) {
                                        ((BaseActivity) CurrentActivityHolder.getInstance().getCurrentActivity()).dismissDialogs();
                                    }
                                    currentDialog = new Dialog(activityRef.get(), R.style.MyDialog);
                                    currentDialog.setContentView(R.layout.view_my_dialog);
                                    Window window = currentDialog.getWindow();
                                    WindowManager.LayoutParams windowParams = window.getAttributes();
                                    window.setGravity(Gravity.CENTER);
                                    window.setAttributes(windowParams);
                                    // false only stops outside touches. setCancelable is never
                                    // called, so the dialog keeps its default and the back key can
                                    // still close it.
                                    currentDialog.setCanceledOnTouchOutside(isCancelable);
                                    TextView msg = currentDialog.findViewById(R.id.dialog_content_tv);
                                    TextView btn_ok = currentDialog.findViewById(R.id.dialog_ok_tv);
                                    LinearLayout btsLayout = currentDialog.findViewById(R.id.dialog_bts);
                                    ImageView btsLayout_header = currentDialog.findViewById(R.id.dialog_bts_img);
                                    ImageView middle_layout = currentDialog.findViewById(R.id.dialog_middle_tv);
                                    TextView btn_cancel = currentDialog.findViewById(R.id.dialog_cancel_tv);

                                    TextView dialog_title = currentDialog.findViewById(R.id.dialog_title_tv);
                                    // The title row is hidden explicitly when the title is empty,
                                    // so passing "" gives no title.
                                    if (!TextUtils.isEmpty(title)) {
                                        dialog_title.setVisibility(View.VISIBLE);
                                        currentDialog.findViewById(R.id.dialog_title_div_img).setVisibility(View.VISIBLE);
                                        dialog_title.setText(title);
                                    } else {
                                        // Only the title text is hidden; the divider below it
                                        // keeps its layout visibility.
                                        dialog_title.setVisibility(View.GONE);

                                    }

                                    if (message != null) {
                                        msg.setText(message);
                                    }
                                    // Text and listener are set only for non-null text, but the
                                    // visibility of the button bar depends on the listener alone.
                                    if (positiveButton != null) {
                                        btn_ok.setText(positiveButton);
                                        btn_ok.setOnClickListener(positiveListener);
                                    }

                                    // For showTimedMessage's empty text and null listener, the
                                    // button text is set to an empty string, but the bar is hidden
                                    // anyway, so the empty button is never seen.
                                    if (positiveListener == null) {
                                        btsLayout_header.setVisibility(View.GONE);
                                        btsLayout.setVisibility(View.GONE);
                                    } else {
                                        btsLayout.setVisibility(View.VISIBLE);
                                        btsLayout_header.setVisibility(View.VISIBLE);
                                    }

                                    btn_cancel.setVisibility(View.GONE);
                                    middle_layout.setVisibility(View.GONE);
                                    currentDialog.show();
                                } catch (Exception ex) {
                                    ex.toString();
                                }
                            }
                        });
    }

    /**
     * Like showCustomDialog, but a non-null imagePath replaces the message text with an image
     * loaded through ImageUtils. Here the title is shown for any non-null value, even an empty
     * string.
     */
    public void showCustomDialogWithImage(
            final String title,
            final String message,
            final String imagePath,
            final String positiveButton,
            final View.OnClickListener positiveListener,
            final String negativeButton,
            final View.OnClickListener negativeListener,
            final Boolean isCancelable) {
        activityRef.get()
                .runOnUiThread(
                        new Runnable() {
                            public void run() {
                                try {
                                    if (activityRef == null) {
                                        return ;
                                    }
                                    dismissAll();
                                    if (CurrentActivityHolder.getInstance().getCurrentActivity() instanceof BaseActivity) {
                                        ((BaseActivity) CurrentActivityHolder.getInstance().getCurrentActivity()).dismissDialogs();
                                    }
                                    currentDialog = new Dialog(activityRef.get(), R.style.MyDialog);
                                    currentDialog.setContentView(R.layout.view_my_dialog);
                                    Window window = currentDialog.getWindow();
                                    WindowManager.LayoutParams windowParams = window.getAttributes();
                                    window.setGravity(Gravity.CENTER);
                                    window.setAttributes(windowParams);
                                    currentDialog.setCanceledOnTouchOutside(isCancelable);
                                    TextView msg = currentDialog.findViewById(R.id.dialog_content_tv);
                                    TextView btn_ok = currentDialog.findViewById(R.id.dialog_ok_tv);
                                    TextView btn_cancel = currentDialog.findViewById(R.id.dialog_cancel_tv);
                                    if (title != null) {
                                        TextView dialog_title = currentDialog.findViewById(R.id.dialog_title_tv);
                                        dialog_title.setVisibility(View.VISIBLE);
                                        currentDialog.findViewById(R.id.dialog_title_div_img).setVisibility(View.VISIBLE);
                                        dialog_title.setText(title);
                                    }
                                    if (message != null) {
                                        msg.setText(message);
                                    }
                                    // The bitmap is loaded on the UI thread before show(). If
                                    // loading throws, the catch below drops the dialog.
                                    if (imagePath != null) {
                                        ImageView iv_image = currentDialog.findViewById(R.id.dialog_content_img);
                                        // With an image path the message text is set but never
                                        // visible, and the content divider appears only in this
                                        // case.
                                        msg.setVisibility(View.GONE);
                                        iv_image.setVisibility(View.VISIBLE);
                                        currentDialog.findViewById(R.id.dialog_content_div_img).setVisibility(View.VISIBLE);
                                        iv_image.setImageBitmap(ImageUtils.loadSampledBitmap(imagePath, 200, 300));
                                    }
                                    if (positiveButton != null) {
                                        btn_ok.setText(positiveButton);
                                        btn_ok.setOnClickListener(positiveListener);
                                    }
                                    if (negativeButton != null) {
                                        btn_cancel.setText(negativeButton);
                                        btn_cancel.setOnClickListener(negativeListener);
                                    }
                                    currentDialog.show();
                                } catch (Exception ex) {
                                    ex.toString();
                                }
                            }
                        });
    }

    /**
     * Like showCustomDialogWithImage, but with a drawable resource instead of a file. Only show()
     * is guarded here, so an exception while building the dialog, such as from a null
     * isCancelable, reaches the UI thread.
     */
    public void showCustomDialogWithIconRes(
            final String title,
            final String message,
            final int imageResource,
            final String positiveButton,
            final View.OnClickListener positiveListener,
            final String negativeButton,
            final View.OnClickListener negativeListener,
            final Boolean isCancelable ) {
        activityRef.get()
                .runOnUiThread(
                        new Runnable() {
                            public void run() {
                                if (activityRef == null) {
                                    return;
                                }
                                dismissAll();
                                if (CurrentActivityHolder.getInstance().getCurrentActivity() instanceof BaseActivity) {
                                    ((BaseActivity) CurrentActivityHolder.getInstance().getCurrentActivity()).dismissDialogs();
                                }
                                currentDialog = new Dialog(activityRef.get(), R.style.MyDialog);
                                currentDialog.setContentView(R.layout.view_my_dialog);
                                Window window = currentDialog.getWindow();
                                WindowManager.LayoutParams windowParams = window.getAttributes();
                                window.setGravity(Gravity.CENTER);
                                window.setAttributes(windowParams);
                                currentDialog.setCanceledOnTouchOutside(isCancelable);
                                TextView msg = currentDialog.findViewById(R.id.dialog_content_tv);
                                TextView btn_ok = currentDialog.findViewById(R.id.dialog_ok_tv);
                                TextView btn_cancel = currentDialog.findViewById(R.id.dialog_cancel_tv);
                                if (title != null) {
                                    TextView dialog_title = currentDialog.findViewById(R.id.dialog_title_tv);
                                    dialog_title.setVisibility(View.VISIBLE);
                                    currentDialog.findViewById(R.id.dialog_title_div_img).setVisibility(View.VISIBLE);
                                    dialog_title.setText(title);
                                }
                                if (message != null) {
                                    msg.setText(message);
                                }
                                // 0 is never a valid resource id, so it serves as the no-image
                                // value.
                                if (imageResource != 0) {
                                    ImageView iv_image = currentDialog.findViewById(R.id.dialog_content_img);
                                    msg.setVisibility(View.GONE);
                                    iv_image.setVisibility(View.VISIBLE);
                                    currentDialog.findViewById(R.id.dialog_content_div_img).setVisibility(View.VISIBLE);
                                    iv_image.setImageResource(imageResource);
                                }
                                if (positiveButton != null) {
                                    btn_ok.setText(positiveButton);
                                    btn_ok.setOnClickListener(positiveListener);
                                }
                                if (negativeButton != null) {
                                    btn_cancel.setText(negativeButton);
                                    btn_cancel.setOnClickListener(negativeListener);
                                 }
                                 try {
                                    currentDialog.show();
                                 }
                                 catch (Exception ex){
                                     ex.toString();
                                 }
                            }
                        });
    }

    /**
     * Alert built with AlertDialog.Builder and tracked in alertDialog rather than currentDialog.
     * Unlike the other show methods, it does not close the current BaseActivity's dialogs.
     * dismissAll is called before posting; from a background thread both runnables are queued in
     * that order, so the old dialogs still close first.
     */
    public void showBuilderDialog(
            String title,
            String message,
            String positiveButton,
            DialogInterface.OnClickListener positiveListener,
            String negativeButton,
            DialogInterface.OnClickListener negativeListener,
            final Boolean isCancelable) {
        dismissAll();
        activityRef.get()
                .runOnUiThread(new Runnable() {
                    public void run() {
                        if (activityRef == null) {
                            return ;
                        }
                        // No theme id is passed, so the builder uses the activity's default alert
                        // dialog theme rather than MyDialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
                        // A null title, message or button text leaves that part out of the alert
                        // entirely, unlike the custom layouts, where null keeps the layout's text.
                        if (title != null) {
                            builder.setTitle(title);
                        }
                        if (message != null) {
                            // getDimension already returns pixels, so the size is set with
                            // COMPLEX_UNIT_PX to avoid scaling it a second time.
                            TextView textView = new TextView(activityRef.get());
                            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            textView.setTextColor(Color.BLACK);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityRef.get().getResources().getDimension(R.dimen.txt_size_18px));
                            textView.setGravity(Gravity.CENTER);
                            textView.setText(message);
                            builder.setView(textView);
                        }
                        if (positiveButton != null) {
                            // A null listener still adds the button; tapping it just closes the
                            // alert.
                            builder.setPositiveButton(positiveButton, positiveListener);
                        }
                        if (negativeButton != null) {
                            builder.setNegativeButton(negativeButton, negativeListener);
                        }
                        // show() creates and shows in one step, so the slot never holds an alert
                        // that is not yet shown.
                        alertDialog = builder.show();
                        // setCancelable(false) comes last, so back presses and outside touches are
                        // both ignored whatever isCancelable says. The dialog closes through its
                        // buttons, which AlertDialog dismisses on click, or through dismissAll.
                        alertDialog.setCanceledOnTouchOutside(isCancelable);
                        alertDialog.setCancelable(false);
                    } });

    }

    /**
     * duration goes to Toast.setDuration, normally Toast.LENGTH_SHORT or LENGTH_LONG. The layout
     * must contain a TextView with id android.R.id.message.
     */
    public void showToast(final String message, final int duration) {
        // The toast is built on the UI thread, so this can be called from any thread while the
        // activity exists.
        activityRef.get()
                .runOnUiThread(
                        new Runnable() {
                            public void run() {
                                // Earlier toasts are not cancelled; each call shows its own, and
                                // the field keeps only the newest.
                                toast = new Toast(activityRef.get());
                                LayoutInflater inflater =
                                        LayoutInflater.from(activityRef.get());
                                // Inflated with a null parent, so the layout root's own layout
                                // parameters are ignored.
                                View layout = inflater.inflate(R.layout.view_transient_notification, null);
                                TextView text = layout.findViewById(android.R.id.message);
                                text.setText(message);
                                toast.setView(layout);
                                toast.setDuration(duration);
                                // Centred on screen with no offset, replacing the toast's default
                                // position near the bottom.
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
    }

    /**
     * Closes both tracked dialogs and clears both slots. Called on the UI thread, the work runs
     * immediately; from any other thread it is queued.
     */
    public void dismissAll() {
        // The show methods rely on the inline case: right after this call on the UI thread both
        // slots are null, so they can overwrite currentDialog safely.
        activityRef.get()
                .runOnUiThread(
                        new Runnable() { public void run() {
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                                alertDialog = null;
                            }
                            // Only a showing dialog is dismissed; a cancelled or already dismissed
                            // one is just dropped from the slot by the finally block.
                            if (currentDialog != null) {
                                try {
                                    if (currentDialog.isShowing()) {
                                        // Stops the spinner's animation and drops its drawable
                                        // before the dialog is closed.
                                        ProgressBar pb = currentDialog.findViewById(R.id.spinnerImageView);
                                        // findViewById returns null for a layout without that id,
                                        // and the cleanup is then skipped.
                                        if (pb != null) {
                                            pb.clearAnimation();
                                            pb.setIndeterminateDrawable(null);
                                        }
                                        // A dialog created with a theme wraps its context, so the
                                        // base context is the activity passed in. For any other
                                        // context the cast throws, and the slots are still
                                        // cleared.
                                        Context context = ((ContextWrapper) currentDialog.getContext()).getBaseContext();
                                        if (context instanceof Activity) {
                                            // Dismissing a dialog whose activity is finishing or
                                            // destroyed can throw because its window is already
                                            // gone. Such a dialog is only dropped from the slot.
                                            if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                                                currentDialog.dismiss();
                                            }
                                        } else {
                                            // A base context that is not an activity has no
                                            // finishing state to check, so the dialog is dismissed
                                            // directly.
                                            currentDialog.dismiss();
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.toString();
                                } finally {
                                    // Runs on every path, so a failed dismiss never leaves a stale
                                    // dialog in either slot.
                                    alertDialog = null;
                                    currentDialog = null;
                                }
                            } } });
    }
}
