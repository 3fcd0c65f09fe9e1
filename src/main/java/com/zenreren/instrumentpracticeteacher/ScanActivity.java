package com.zenreren.instrumentpracticeteacher;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.fragment.addstudent.ScannFragment;

/**
 * Adds a student by scanning their QR code (ScannFragment), opened from the add-student screen.
 */
public class ScanActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the add_student layout.
		setContentView(R.layout.add_student);
		((TextView) findViewById(R.id.title)).setText(R.string.scanner);
		// the scan button with its label
		((View) findViewById(R.id.btn_right).getParent()).setVisibility(View.GONE);
		findViewById(R.id.back).setOnClickListener(this);
		// After re-creation the fragment manager restores ScannFragment itself, and adding another
		// here would create a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.content, new ScannFragment()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view with this listener, so any click closes the screen.
		finish();
	}
}
