/*
 * Base for update prompt dialogs; subclasses decide what cancel and update do through pricancel
 * and refresh. Callers show it through Show(type), which picks button labels for SOFTWAREUPADATE
 * or FORSESOFTWAREUPDATE, shows the dialog and then fills in the notice. Any other type keeps the
 * layout's own labels.
 */
package com.zenreren.instrumentpracticeteacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;

public abstract class UpdateHint extends Dialog implements android.view.View.OnClickListener{
	public static final int SOFTWAREUPADATE = 6;
	public static final int FORSESOFTWAREUPDATE = 7;
	
	/**
	 * Passed to setCanceledOnTouchOutside, so false stops an outside tap from closing the dialog.
	 */
	private boolean isTouchCancel = true;
	private Context context;

	private TextView noticeText;
	private TextView okBtnText;
	private String notice;
	private TextView cancelBtnText;

	public UpdateHint(Context context, boolean isTouchCancel, String notice) {
		super(context, R.style.FunctionDialog);
		MyLog.v("Errorhint", "Errorhint()");
		this.context = context;
		this.isTouchCancel = isTouchCancel;
		this.notice = notice;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyLog.v("Errorhint", "----onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_hint);
		setCanceledOnTouchOutside(isTouchCancel);
		noticeText = findViewById(R.id.dialog_notice_text);
		okBtnText = findViewById(R.id.ok_btn_text);
		cancelBtnText = findViewById(R.id.cancel_btn_text);
		
		findViewById(R.id.dialog_hint_cancel).setOnClickListener(this);
		findViewById(R.id.dialog_hint_refresh).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_hint_cancel:
			// The dialog closes before pricancel runs, while the refresh button leaves closing to
			// the subclass.
			dismiss();
			pricancel();
			break;
		case R.id.dialog_hint_refresh:
			refresh();
			break;
		}
	}
	
	public void Show(int type) {
		MyLog.v("Errorhint", "----type = " + type);
		if (context != null) {
			String okText = null;
			String cancelText = null;
			switch (type) {
			case SOFTWAREUPADATE:
				okText = context.getResources().getString(R.string.soft_update_updatebtn);
				cancelText = context.getResources().getString(R.string.soft_update_later);
				break;
			case FORSESOFTWAREUPDATE:
				okText = context.getResources().getString(R.string.soft_update_updatebtn);
				// The forced case differs from the normal one only in its cancel label.
				cancelText = context.getResources().getString(R.string.update_exit);
				break;
			default:
				break;
			}
			// show() must come before the setText calls, because the text views are only looked up
			// in onCreate, which the first show triggers.
			if (this != null)
				show();
			MyLog.v("Errorhint", "----str = " + notice + ",noticeText = " + noticeText  + ", str1 = " + okText);
			noticeText.setText(notice);
			if (okText != null)
			    okBtnText.setText(okText);
			if (cancelText != null)
			    cancelBtnText.setText(cancelText);
		}
	}
	
	protected abstract void pricancel();
	protected abstract void refresh();
}
