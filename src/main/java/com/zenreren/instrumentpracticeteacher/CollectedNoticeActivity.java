/*
 * Shows a notice screen that only its back view closes. When the screen is destroyed, it also
 * finishes the CheckHomeworkDetailsActivity instance held in that class's static field, so both
 * screens leave the stack together.
 */
package com.zenreren.instrumentpracticeteacher;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.zenreren.instrumentpracticeteacher.utils.MyLog;

public class CollectedNoticeActivity extends BaseBackActivity implements OnClickListener {

	private static final String TAG = CollectedNoticeActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.collect_notice);
		findViewById(R.id.back).setOnClickListener(this);
	}

	/**
	 * Because super is not called, the system back key leaves this screen open.
	 */
	@Override
	public void onBackPressed() {
		MyLog.v(TAG, "onBackPressed()");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if(CheckHomeworkDetailsActivity.checkHomeworkDetailsActivity != null){
			CheckHomeworkDetailsActivity.checkHomeworkDetailsActivity.finish();
		}
		super.onDestroy();
	}
	
}
