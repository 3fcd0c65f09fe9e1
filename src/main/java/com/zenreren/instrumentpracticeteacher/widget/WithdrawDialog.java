/*
 * Password prompt for withdrawal. With a non-blank password, OK clears the field and closes the
 * dialog. A blank entry shows a warning toast and keeps the dialog open, and Cancel just closes
 * it.
 */
package com.zenreren.instrumentpracticeteacher.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;

public class WithdrawDialog extends Dialog implements android.view.View.OnClickListener {
	private static final String TAG = WithdrawDialog.class.getSimpleName();
	/**
	 * Used for resources and the warning toast.
	 */
	private Activity context; 
	private String content;
	
	private TextView contentTV;
	
	public WithdrawDialog(Activity context) {
		super(context, R.style.FunctionDialog);  	
		MyLog.v(TAG, "WithdrawDialog()");
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyLog.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.withdraw_dialog);
		
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		contentTV = findViewById(R.id.notice_content);
	}
	
	/**
	 * Works only after onCreate, since contentTV is found there.
	 */
	public void setContent(String content) {
		this.content = content;
		contentTV.setText(content);
	}

	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ok:
			// Trimmed, so spaces alone count as empty.
			String psd = ((EditText)findViewById(R.id.password)).getText().toString().trim();
			if (psd != null && !"".equals(psd)) {
				((EditText)findViewById(R.id.password)).setText("");
				dismiss();
			} else {
				CustomToast.show(context, R.drawable.toast_worning, context.getResources().getString(R.string.please_input_psd));
			}
			break;
			
		case R.id.cancel:
			dismiss();
			break;
		}		
	}
}
