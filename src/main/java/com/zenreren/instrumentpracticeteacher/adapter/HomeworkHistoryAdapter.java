/*
 * Shows homework history entries as list rows of name, content and formatted time, where each
 * entry is a map read by string keys. The activity supplies the list at construction and can swap
 * it through refreshData, which also resets the cached row count and asks the list to redraw.
 * Tapping a row, or any of its three text views, calls gotoDetails, which reads the same map again
 * at that position and opens the homework detail screen.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.CheckHomeworkDetailsActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;

import java.util.List;
import java.util.Map;

/**
 * 作业列表
 */
public class HomeworkHistoryAdapter extends BaseAdapter {
	private String TAG = HomeworkHistoryAdapter.class.getSimpleName();
	private Activity activity;
	private List<Map<String, Object>> datas;
	/**
	 * Row count cached from the list; changes made to the list without calling refreshData are not
	 * seen by getCount.
	 */
	private int size;

	/**
	 * historyData must be non-null, since its size is read right away.
	 */
	public HomeworkHistoryAdapter(Activity activity, List<Map<String, Object>> historyData) {
	    MyLog.v(TAG, "HomeworkHistoryAdapter()");
		this.activity = activity;
		this.datas = historyData;
		this.size = historyData.size();
	}
	
	public void refreshData(List<Map<String, Object>> historyData) {
		this.datas = historyData;
		this.size = historyData.size();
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

		Holder holder = null;

		// A new row is inflated only when there is no recycled view; otherwise the Holder stored
		// in the view's tag is reused, so findViewById runs once per inflated row.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.homework_history_item, null);
			
			holder = new Holder();
			holder.nameTV    = convertView.findViewById(R.id.name);
			holder.contentTV = convertView.findViewById(R.id.content);
			holder.timeTV = convertView.findViewById(R.id.time);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.nameTV.setText((String)datas.get(position).get("book_name"));
		holder.contentTV.setText((String)datas.get(position).get("courses_name"));
		// add_time must be a String holding a whole number, or Long.parseLong throws; the parsed
		// long goes to Const.convert for display.
		holder.timeTV.setText(Const.convert(Long.parseLong((String)datas.get(position).get("add_time"))));

		// Listeners are replaced on every bind, so a recycled row always opens the entry for its
		// current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gotoDetails(position);
			}
		});
		holder.nameTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gotoDetails(position);
			}
		});
		holder.contentTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gotoDetails(position);
			}
		});
		holder.timeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gotoDetails(position);
			}
		});
		
		return convertView;
	}

	private final class Holder {
		TextView nameTV;
		TextView contentTV;
		TextView timeTV;
	}
	
	/**
	 * Builds an explicit intent for the detail screen, with the work id, the course name as title
	 * and the status read as Strings from the row's map, and type fixed at 0.
	 */
	private void gotoDetails(int position){
		// 跳转作业详情
		Intent intent = new Intent();
		intent.setClass(activity, CheckHomeworkDetailsActivity.class);
		intent.putExtra("workId", (String)datas.get(position).get("work_id"));
		intent.putExtra("title", (String)datas.get(position).get("courses_name"));
		intent.putExtra("status", (String)datas.get(position).get("status"));
		intent.putExtra("type", 0);
		activity.startActivity(intent);
	}
}
