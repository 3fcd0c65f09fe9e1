/*
 * Edits the mobile number of the open verification request. The field is prefilled from
 * ApplyVerifyActivity's static instance. On save the number is checked for being non-empty and
 * well formed, written back through setMobile, and the screen closes.
 */
package com.zenreren.instrumentpracticeteacher;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.RegUtil;

/**
 * Screen for the mobile number of the verification request. On save it hands the number straight
 * to ApplyVerifyActivity, as the age and city screens do.
 */
public class ModifyMobileActivity extends BaseBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_mobile);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_right).setOnClickListener(this);
		((TextView) findViewById(R.id.btn_right)).setText(R.string.save);
		((TextView) findViewById(R.id.title)).setText(R.string.modify_mobile);
		// When no verification screen is open, the field starts empty.
		if (ApplyVerifyActivity.applyVerifyActivity != null) {
			((EditText) findViewById(R.id.modify_et)).setText(ApplyVerifyActivity.applyVerifyActivity.mobile);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_right) {
			String mobile = ((EditText) findViewById(R.id.modify_et)).getText().toString().trim();
			// trim has already removed spaces, so an entry of only spaces also counts as empty.
			if ("".equals(mobile)) {
				Const.showDialog(this, null, getString(R.string.mobile_not_null));
				return;
			}
			// RegUtil.isMobileNO decides the format. A failing number shows a dialog and keeps the
			// screen open.
			if (!RegUtil.isMobileNO(mobile)) {
				Const.showDialog(this, null, "手机号格式不正确");
				return;
			}
			ApplyVerifyActivity.applyVerifyActivity.setMobile(mobile);
			finish();
		}
		// Passed on so that the back button still closes the screen.
		super.onClick(v);
	}
}
