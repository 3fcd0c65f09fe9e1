package com.zenreren.instrumentpracticeteacher.widget;

import android.content.Context;

import com.zenreren.instrumentpracticeteacher.R;

/**
 * Confirm dialog (layout alert_confirm): a title, a message and two buttons, used the same way as
 * AlertDialog: builder(), the setters, then show().
 */
public class ConfirmDialog extends AlertDialog {

	public ConfirmDialog(Context context) {
		super(context);
	}

	@Override
	protected void initXmlId() {
		// Runs inside builder() before inflating, so alert_confirm must hold the same ids as
		// view_alertdialog.
		xml_id = R.layout.alert_confirm;
	}
}
