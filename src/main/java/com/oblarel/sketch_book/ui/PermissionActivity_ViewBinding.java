/*
 * Binds the five views of the permission layout into PermissionActivity's fields and clears them
 * again in unbind. The one-argument constructor searches the window's decor view.
 * findRequiredViewAsType throws if a view is missing or has the wrong type, so the layout ids and
 * these lookups must stay in step.
 */
package com.oblarel.sketch_book.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oblarel.sketch_book.R;

public class PermissionActivity_ViewBinding implements Unbinder {
	private PermissionActivity target;

	@UiThread
	public PermissionActivity_ViewBinding(PermissionActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public PermissionActivity_ViewBinding(PermissionActivity target, View source) {
		this.target = target;

		target.layoutPer1 = Utils.findRequiredViewAsType(source, R.id.rl_permission_1, "field 'layoutPer1'", RelativeLayout.class);
		target.layoutPer2 = Utils.findRequiredViewAsType(source, R.id.rl_permission_2, "field 'layoutPer2'", RelativeLayout.class);
		target.layoutPer3 = Utils.findRequiredViewAsType(source, R.id.rl_permission_3, "field 'layoutPer3'", RelativeLayout.class);
		target.tvPerUnAgree = Utils.findRequiredViewAsType(source, R.id.button_permission_unagree, "field 'tvPerUnAgree'", TextView.class);
		target.tvPerAgree = Utils.findRequiredViewAsType(source, R.id.button_permission_agree, "field 'tvPerAgree'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		PermissionActivity target = this.target;
		// A second unbind throws because target is nulled by the first; clearing the fields lets
		// the activity's views be released.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.layoutPer1 = null;
		target.layoutPer2 = null;
		target.layoutPer3 = null;
		target.tvPerUnAgree = null;
		target.tvPerAgree = null;
	}
}
