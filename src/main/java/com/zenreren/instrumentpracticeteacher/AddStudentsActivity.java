/*
 * Screen for adding a student. It sets up a title bar, puts a NameFragment into the content
 * container, and gives the right-hand button the job of opening ScanActivity. While an instance is
 * alive it is published through the static addStudentsActivity field, which is cleared in
 * onDestroy. It also logs an analytics event each time it is created.
 */
package com.zenreren.instrumentpracticeteacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.fragment.addstudent.NameFragment;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

public class AddStudentsActivity extends FragmentActivity implements View.OnClickListener {
	
	private static final String TAG = AddStudentsActivity.class.getSimpleName();
	private ImageView scan = null;
	/**
	 * Refers to the running instance from the end of onCreate until onDestroy, and is null
	 * otherwise.
	 */
	public static AddStudentsActivity addStudentsActivity = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_student);
		scan = findViewById(R.id.btn_right);
		scan.setImageResource(R.drawable.ic_search_two_code);
		scan.setOnClickListener(this);
		TextView title=findViewById(R.id.title);
		title.setText(R.string.add_student);
		findViewById(R.id.back).setOnClickListener(this);
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Uses replace rather than add, so the container holds only one fragment. This stays true
		// when onCreate runs again after recreation.
		fragmentManager.beginTransaction().replace(R.id.content, new NameFragment()).commit();
		addStudentsActivity = this;
		MobclickAgent.onEvent(AddStudentsActivity.this, "AddmobilePhone_case");
	}
	
	@Override
	protected void onDestroy() {
		addStudentsActivity = null;
		CustomToast.close();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
	          finish();
	          break;
	    // The right button was given the scan-code icon in onCreate, so tapping it opens the
	    // scanner screen.
	    case R.id.btn_right:
	    	  Intent intent = new Intent(AddStudentsActivity.this, ScanActivity.class);
	    	  startActivity(intent);
	    	  break;
		default:
			break;

		}
		
	}

}
