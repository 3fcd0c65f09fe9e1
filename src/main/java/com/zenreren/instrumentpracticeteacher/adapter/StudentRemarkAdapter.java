/*
 * Lists a student's remarks, where each remark is a map whose "content" value is shown in a row. A
 * long press on a row opens a confirmation dialog. Its positive button reads the remark's id and
 * hands it, with the row position, to deleteRemark on the static
 * StudentRemarkActivity.studentRemarkActivity. refreshData swaps in a new list and redraws.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.StudentRemarkActivity;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;

import java.util.List;
import java.util.Map;

public class StudentRemarkAdapter extends BaseAdapter {
	private String TAG = StudentRemarkAdapter.class.getSimpleName();
	private Activity activity;
	/**
	 * The count is cached here and in refreshData, and getCount returns it. A list changed without
	 * calling refreshData keeps showing the old count.
	 */
	private int size;
	private List<Map<String, Object>> datas;

	public StudentRemarkAdapter(Activity activity, List<Map<String, Object>> remarkData) {
		MyLog.v(TAG, "StudentRemarkAdapter()");
		this.activity = activity;
		this.datas = remarkData;
		this.size = remarkData.size();
	}

	public void refreshData(List<Map<String, Object>> remarkData) {
		this.datas = remarkData;
		this.size = remarkData.size();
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
		MyLog.v(TAG, "getView() : position = " + position + ", convertView = " + convertView);
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.remark_item, null);
			holder = new Holder();
			holder.remarkTV= convertView.findViewById(R.id.remark);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The "content" value is cast to String, so a non-string value throws ClassCastException.
		holder.remarkTV.setText((String)datas.get(position).get("content"));
		// The listener is set again on each bind so it captures this row's current position.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				deleteDialog(position);
				return false;
			}
		});
		return convertView;
	}

	private void deleteDialog(final int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("\u0237\ufffd\ufffd\u027e\ufffd\ufffd\ufffd\ufffd");
		builder.setTitle("\ufffd\ufffd\u02be");
		builder.setPositiveButton("\u0237\ufffd\ufffd",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The id is read as a Double. For example, 12.0 is truncated to the int 12 and
				// sent as "12".
				Double id = (Double)datas.get(position).get("id");
				// Depends on StudentRemarkActivity.studentRemarkActivity being set before the user
				// confirms.
				StudentRemarkActivity.studentRemarkActivity.deleteRemark(String.valueOf((int)(id.doubleValue())), position);
			}
		} );
		// The negative button does nothing beyond the dialog's normal dismissal.
		builder.setNegativeButton("\u0221\ufffd\ufffd",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		} );
		builder.create().show();
	}
	
	private final class Holder {
		TextView remarkTV;
	}
}
