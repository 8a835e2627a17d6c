/*
 * A Dialog that keeps its Context, using the panel theme unless the caller passes another theme.
 */
package com.quabevik.aqua.launcher.view;

import android.app.Dialog;
import android.content.Context;

import com.quabevik.aqua.launcher.buzzhome.R;

public class PanelDialog extends Dialog {

	public Context context;

	public PanelDialog(Context context) {
		super(context, R.style.Theme_PanelDialog);
		this.context = context;
	}

	public PanelDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
}
