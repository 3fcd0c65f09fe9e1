/*
 * Edits an age value passed in the "age" intent extra and hands it back to the apply-verify
 * screen. Save trims the field, refuses empty text with a dialog, then calls
 * ApplyVerifyActivity.applyVerifyActivity.setAge and closes; back closes without saving.
 */
package com.zenreren.instrumentpracticeteacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;

public class ModifyAgeActivtiy extends BaseBackActivity {

	private static final String TAG = ModifyAgeActivtiy.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.modify_age);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_right).setOnClickListener(this);
		((TextView) findViewById(R.id.btn_right)).setText(R.string.save);
		((TextView) findViewById(R.id.title)).setText(R.string.modify_age);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			((EditText) findViewById(R.id.modify_et)).setText(intent
					.getStringExtra("age"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ModifyAgeActivtiy.this.finish();
			break;
		case R.id.btn_right:
			String content = ((EditText) findViewById(R.id.modify_et)).getText()
					.toString().trim();
			MyLog.v(TAG, "content = " + content);
			// Empty or all-whitespace input returns here, so the screen stays open and
			// super.onClick is skipped for this click.
			if (content == null || "".equals(content)) {
				Const.showDialog(
						ModifyAgeActivtiy.this,
						null,
						ModifyAgeActivtiy.this.getResources().getString(
								R.string.mobile_not_null));
				return;
			}
			// Requires ApplyVerifyActivity.applyVerifyActivity to be set, since it is used with no
			// null check.
			ApplyVerifyActivity.applyVerifyActivity.setAge(content);
			ModifyAgeActivtiy.this.finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
}
