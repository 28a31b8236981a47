/*
 * Untitled dialog showing only a progress spinner. Since it cannot be cancelled, code must dismiss
 * it.
 */
package com.jallalin.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 等待框
 *
 */
public class WaitingDialog extends Dialog {
	public WaitingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(new ProgressBar(context));
	}
}
