package com.zenreren.instrumentpracticeteacher;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenreren.instrumentpracticeteacher.fragment.MineFragment;

/**
 * The user center that the square's header opens: the teacher's profile and menu (MineFragment).
 */
public class UserCenterActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_activity);
		// Added only on a fresh start. After re-creation MineFragment is already restored, and
		// replacing it would build another.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.content, new MineFragment()).commit();
		}
	}
}
