/*
 * Confirmation dialog for adding a student, showing the student's head icon and "name:phone" text.
 * OK runs the caller's OnClickOk callback and then closes the dialog. Cancel re-runs the static
 * ScannFragment instance's onResume, when one exists, and closes.
 */
package com.zenreren.instrumentpracticeteacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.entity.AddStudentInfo;
import com.zenreren.instrumentpracticeteacher.fragment.addstudent.ScannFragment;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;

public class ScannDialog extends Dialog implements android.view.View.OnClickListener {
	private static final String TAG = ScannDialog.class.getSimpleName();
	private Context context;
	private String phone;
	/**
	 * Read in onCreate for its head_icon and name, so it must not be null.
	 */
	private AddStudentInfo content;
	
	private OnClickOk onClickOk = null;
	private CircularImage headView = null;
	private BitmapUtils bitmapUtils = null;
	private TextView contentTV;
	
	public ScannDialog(Context context, String phone, AddStudentInfo content, OnClickOk onClickOk) {
		super(context, R.style.FunctionDialog);  	
		MyLog.v(TAG, "ScannDialog()");
		this.context = context;
		this.phone = phone;
		this.content = content;
		this.onClickOk = onClickOk;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyLog.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scann_dialog);
		
		bitmapUtils = new BitmapUtils(context);
		headView = findViewById(R.id.head);
		
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		contentTV = findViewById(R.id.notice_content);
		
		// BitmapUtils loads the icon into headView in the background.
		bitmapUtils.display(headView, content.head_icon);
		// For name A and phone 555 the text reads "A:555".
		contentTV.setText(content.name + ":" + phone);
	}

	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ok:
			// The callback runs while the dialog is still showing, and dismiss follows it.
			onClickOk.onClickOk();
			dismiss();
			break;
			
		case R.id.cancel:
			// Skipped when no fragment instance is held in the static field.
			if (ScannFragment.scannFragment != null)
				ScannFragment.scannFragment.onResume();
			dismiss();
			break;
		}		
	}
	
	public interface OnClickOk {
		public void onClickOk();
	}
}
