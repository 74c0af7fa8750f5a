/*
 * Finds the version text and portrait image for AboutFragment and sends clicks on five setting
 * rows to onViewClick, each through its own debouncing listener. onViewClick then tells the rows
 * apart by view id. The row views are stored only so unbind can remove their listeners. There is
 * no one-argument constructor, because a fragment's root view must be supplied by the caller.
 */
package com.oblarel.sketch_book.ui.main.about;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;

public class AboutFragment_ViewBinding implements Unbinder {
    private AboutFragment target;
    private View viewAgreement;
    private View viewInstruction;
    private View viewPrivacyPolicy;
    private View viewSupport;
    private View viewUnbound;

    /**
     * Every lookup is required, so a layout missing any of these ids or holding a view of the
     * wrong type fails here.
     */
    @UiThread
    public AboutFragment_ViewBinding(AboutFragment target, View source) {
        this.target = target;
        View view;
        target.about_app_ver = Utils.findRequiredViewAsType(source, R.id.setting_app_ver, "field 'about_app_ver'", TextView.class);
        target.loginImg = Utils.findRequiredViewAsType(source, R.id.about_portrait_img, "field 'loginImg'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.setting_instruction_layout, "method 'onViewClick'");
        this.viewInstruction = view;
        // Each debouncing listener ignores repeat taps until its reset runs, so one tap opens only
        // one screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_agreement_layout, "method 'onViewClick'");
        this.viewAgreement = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_privacy_policy_layout, "method 'onViewClick'");
        this.viewPrivacyPolicy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_support_layout, "method 'onViewClick'");
        this.viewSupport = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_unbound_layout, "method 'onViewClick'");
        this.viewUnbound = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AboutFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so a second call throws rather than detaching listeners from
        // views that were already cleared.
        this.target = null;

        target.about_app_ver = null;
        target.loginImg = null;

        // Removing each listener drops the anonymous class's reference to the fragment, so the row
        // views no longer keep it reachable.
        this.viewInstruction.setOnClickListener(null);
        this.viewInstruction = null;
        this.viewAgreement.setOnClickListener(null);
        this.viewAgreement = null;
        this.viewPrivacyPolicy.setOnClickListener(null);
        this.viewPrivacyPolicy = null;
        this.viewSupport.setOnClickListener(null);
        this.viewSupport = null;
        this.viewUnbound.setOnClickListener(null);
        this.viewUnbound = null;
    }
}
