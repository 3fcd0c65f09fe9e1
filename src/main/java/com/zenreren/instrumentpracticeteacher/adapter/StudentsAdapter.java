/*
 * Lists students, each row with an avatar, a display name, a per-lesson price and a monthly price.
 * Tapping a row opens StudentActivity with that row's StudentInfo. A null list is treated as
 * empty, and refreshData replaces the list and recomputes the cached count before redrawing.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.StudentActivity;
import com.zenreren.instrumentpracticeteacher.entity.StudentInfo;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CircularImage;

import java.util.List;

public class StudentsAdapter extends BaseAdapter {
	private String TAG = StudentsAdapter.class.getSimpleName();
	protected Activity activity;
	/**
	 * Set up once with default_head as both the loading and the failure image, so getView only
	 * calls display.
	 */
	public BitmapUtils bitmapUtils;
	/**
	 * getCount returns this cached value, not the list's live size. It is 0 when the list is null.
	 */
	private int size;
	protected List<StudentInfo> studentData;

	public StudentsAdapter(Activity activity, List<StudentInfo> studentData) {
		MyLog.v(TAG, "StudentsAdapter()");
		this.activity = activity;
		this.studentData = studentData;
		this.size = studentData == null ? 0 : studentData.size();

		bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_head);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);

	}

	public void refreshData(List<StudentInfo> studentData) {
		this.studentData = studentData;
		this.size = studentData == null ? 0 : studentData.size();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Read before the null check on convertView because both binding and the click target use
		// it.
		StudentInfo info = studentData.get(position);

		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.student_item, null);
			holder = new Holder();
			holder.headIV = convertView.findViewById(R.id.head);
			holder.nameTV = convertView.findViewById(R.id.name);
			holder.timePrice = (TextView) convertView
					.findViewById(R.id.time_price);
			holder.monthPrice = (TextView) convertView
					.findViewById(R.id.month_price);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A non-empty note name wins over the real name. TextUtils.isEmpty treats both null and ""
		// as empty.
		String noteName = info.note_name;
		if (TextUtils.isEmpty(noteName)) {
			holder.nameTV.setText(info.name);
		} else {
			holder.nameTV.setText(noteName);
		}
		// price_month is parsed only to test for zero. "0" or "0.00" shows the not-set string,
		// while "150" puts "150" in place of "#" in month_price. A null or non-numeric value makes
		// parseDouble throw.
		double d = Double.parseDouble(info.price_month);
		// The "#" placeholder in the time_price resource is replaced with the price string as
		// stored.
		holder.timePrice.setText(activity.getString(R.string.time_price)
				.replace("#", info.price));
		holder.monthPrice
				.setText(d == 0 ? activity
						.getString(R.string.month_price_not_set) : activity
						.getString(R.string.month_price).replace("#",
								info.price_month));

		bitmapUtils.display(holder.headIV, info.head_icon);
		// A new listener is made on each bind so the tap goes to the position this view currently
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gotoStudent(position);
			}
		});
		return convertView;
	}

	/**
	 * Looks up the entry again by position and passes the whole StudentInfo under "info", which
	 * must be Serializable or Parcelable for putExtra.
	 */
	protected void gotoStudent(int position) {
		StudentInfo info = studentData.get(position);
		Intent intent = new Intent();
		intent.setClass(activity, StudentActivity.class);
		intent.putExtra("info", info);

		activity.startActivity(intent);
	}

	private final class Holder {
		CircularImage headIV;
		TextView nameTV;
		TextView timePrice;
		TextView monthPrice;
	}
}
