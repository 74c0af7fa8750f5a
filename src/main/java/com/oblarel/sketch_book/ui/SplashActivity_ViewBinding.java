/*
 * Binds the splash image view from the window's decor view into SplashActivity.reOpenApp and nulls
 * it again on unbind; a missing or mistyped view makes the binding throw.
 */
package com.oblarel.sketch_book.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;

public class SplashActivity_ViewBinding implements Unbinder {
	private SplashActivity target;

	@UiThread
	public SplashActivity_ViewBinding(SplashActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public SplashActivity_ViewBinding(SplashActivity target, View source) {
		this.target = target;

		target.reOpenApp = Utils.findRequiredViewAsType(source, R.id.reOpenApp, "field 'reOpenApp'", ImageView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		SplashActivity target = this.target;
		// Unbinding twice throws, because target is cleared on the first call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.reOpenApp = null;
	}
}
