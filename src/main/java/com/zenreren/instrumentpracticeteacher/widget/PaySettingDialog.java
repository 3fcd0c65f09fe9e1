/*
 * Password prompt shown over a BindAccountActivity. With a non-blank password, OK hands it to that
 * activity's gotoPaySetting, clears the field and closes the dialog. A blank entry shows a warning
 * toast and keeps the dialog open.
 */
package com.zenreren.instrumentpracticeteacher.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.BindAccountActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;

public class PaySettingDialog extends Dialog implements android.view.View.OnClickListener {
	private static final String TAG = PaySettingDialog.class.getSimpleName();
	/**
	 * Cast to BindAccountActivity on OK, so the dialog must be created from that activity.
	 */
	private Activity context; 
	private String content;
	
	private TextView contentTV;
	
	public PaySettingDialog(Activity context) {
		super(context, R.style.FunctionDialog);  	
		MyLog.v(TAG, "ScannDialog()");
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyLog.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pay_setting_dialog);
		
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		contentTV = findViewById(R.id.notice_content);
	}
	
	/**
	 * Works only after onCreate has run, i.e. once the dialog has been shown, because contentTV is
	 * looked up there.
	 */
	public void setContent(String content) {
		this.content = content;
		contentTV.setText(content);
	}

	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ok:
			// Trimming makes an entry of only spaces count as empty.
			String psd = ((EditText)findViewById(R.id.password)).getText().toString().trim();
			if (psd != null && !"".equals(psd)) {
				((BindAccountActivity)context).gotoPaySetting(psd);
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
