/*
 * A variant of this package's AlertDialog that only replaces its layout resource through
 * initXmlId.
 */
package com.zenreren.instrumentpracticeteacher.widget;

import android.content.Context;

import com.zenreren.instrumentpracticeteacher.R;

public class SendEmailDialog_modify extends AlertDialog {

	public SendEmailDialog_modify(Context context) {
		super(context);
	}
	
	@Override
	protected void initXmlId() {
		xml_id = R.layout.view_alertdialog_modify_send;
	}
}
