/*
 * Shows one student and routes to the screens that edit them. Each row opens its screen with the
 * student's sid as "to_uid". The edit screens call setStudentNote or setPrice on the static
 * studentActivity, and each call updates both the held StudentInfo and its labels. The static
 * reference is set only after a valid info arrives, and is cleared on destroy only if it still
 * points to this screen.
 */
package com.zenreren.instrumentpracticeteacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zenreren.instrumentpracticeteacher.entity.StudentInfo;
import com.zenreren.instrumentpracticeteacher.widget.CircularImage;

/**
 * One student's page (the "info" extra, a StudentInfo): name, remark name and prices, with rows that
 * open the remark name, the notes, the prices and the homework history. Those screens update it
 * through the static studentActivity while it is open.
 */
public class StudentActivity extends BaseBackActivity {
	/**
	 * Cleared only by the instance it holds, so a newer student screen keeps its reference when an
	 * older one is destroyed.
	 */
	public static StudentActivity studentActivity;
	private StudentInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student);
		info = (StudentInfo) getIntent().getSerializableExtra("info");
		// Without the extra, the screen closes before studentActivity is set, so no edit screen
		// can reach it.
		if (info == null) {
			finish();
			return;
		}
		studentActivity = this;
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.beizhu).setOnClickListener(this);
		findViewById(R.id.student_remark).setOnClickListener(this);
		findViewById(R.id.defined_price).setOnClickListener(this);
		findViewById(R.id.history_record).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(info.name);
		((TextView) findViewById(R.id.name)).setText(info.name);
		((TextView) findViewById(R.id.phone)).setText(info.mobile);
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
		bitmapUtils.display((CircularImage) findViewById(R.id.head), info.head_icon);
		// The setters also write into info, so later taps pass on the current values.
		setStudentNote(info.note_name);
		setPrice(info.price, info.price_month);
	}

	@Override
	protected void onDestroy() {
		if (studentActivity == this) {
			studentActivity = null;
		}
		super.onDestroy();
	}

	public void setStudentNote(String note) {
		// A null note shows as an empty label.
		info.note_name = note;
		((TextView) findViewById(R.id.text_modify)).setText(note == null ? "" : note);
	}

	public void setPrice(String price, String priceMonth) {
		info.price = price;
		info.price_month = priceMonth;
		((TextView) findViewById(R.id.time_price)).setText(getString(R.string.time_price).replace("#", price));
		((TextView) findViewById(R.id.month_price)).setText("0".equals(priceMonth) || priceMonth == null
				? getString(R.string.month_price_not_set) : getString(R.string.month_price).replace("#", priceMonth));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("to_uid", info.sid);
		switch (v.getId()) {
		case R.id.beizhu:
			intent.setClass(this, ModifyStudentNoteActivity.class);
			// The remark-name screen starts from the note name, or from the real name when the
			// note is null or empty.
			intent.putExtra("name", info.note_name == null || "".equals(info.note_name) ? info.name : info.note_name);
			startActivity(intent);
			break;
		case R.id.student_remark:
			intent.setClass(this, StudentRemarkActivity.class);
			startActivity(intent);
			break;
		case R.id.defined_price:
			intent.setClass(this, DefinePriceActivity.class);
			// The current prices go along, so the price screen opens with them.
			intent.putExtra("price", info.price);
			intent.putExtra("price_month", info.price_month);
			startActivity(intent);
			break;
		case R.id.history_record:
			intent.setClass(this, HistoryHomeworkActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		// The back id reaches the base class, which closes the screen.
		super.onClick(v);
	}
}
