package com.zenreren.instrumentpracticeteacher;

import android.view.View;

/**
 * A screen with a title bar whose back button (R.id.back) closes it; subclasses pass their other
 * clicks on with super.onClick.
 */
public class BaseBackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Only the back button is handled here. Other clicks do nothing unless a subclass handles them
	 * before calling super.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
