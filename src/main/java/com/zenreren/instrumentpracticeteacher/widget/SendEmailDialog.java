/*
 * A CheckPasswordDialog subclass with the send-email layout and three buttons. Send reports
 * success through checkResult with a null argument. Modify opens a SendEmailDialog_modify whose
 * send button passes that dialog to checkResult.onCheckOkM. Cancel just closes.
 */
package com.zenreren.instrumentpracticeteacher.widget;

import android.content.Context;
import android.view.View;

import com.zenreren.instrumentpracticeteacher.BaseActivity;
import com.zenreren.instrumentpracticeteacher.R;

public class SendEmailDialog extends CheckPasswordDialog{

	public SendEmailDialog(Context context, CheckResult checkResult) {
		super(context, checkResult);
	}
	
	@Override
	protected void initmView(Context context) {
		super.initmView(context);
	}

	@Override
	protected void inflatemView(Context context) {
		view = View.inflate(context, R.layout.send_email_dialog,
				null);
	}

	@Override
	protected void findView() {
		view.findViewById(R.id.tv_cancel).setOnClickListener(this);
		view.findViewById(R.id.tv_send).setOnClickListener(this);
		view.findViewById(R.id.tv_modify).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for every button before its action runs.
		BaseActivity.hideKeyboard(v);
		switch (v.getId()) {
		case R.id.tv_send:
			checkResult.onCheckOk(null);
			dismiss();
			break;
		case R.id.tv_modify:
			// The modify dialog is shown before this one is dismissed, and its cancel button's
			// listener adds no action of its own.
			final SendEmailDialog_modify alertDialog = new SendEmailDialog_modify(context);
			alertDialog.builder();
			alertDialog.setCancelable(false);
			alertDialog.setMsg("乐谱将发送到以下邮箱");
			alertDialog.setNegativeButton(context.getResources().getString(R.string.cancel), 
					new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			alertDialog.setPositiveButton(context.getResources().getString(R.string.send),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Receives the modify dialog itself rather than null.
							checkResult.onCheckOkM(alertDialog);
						}
					});
			 alertDialog.show();
			 dismiss();
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		}
	}
}
