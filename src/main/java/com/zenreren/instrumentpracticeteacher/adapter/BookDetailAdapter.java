/*
 * Lists the entries of a book, one title per row. Tapping an entry opens
 * CheckHomeworkDetailsActivity with the entry's "id" as workId, type 1 and the current collected
 * flag. refreshData replaces the list and its cached size, and setCollected changes the flag
 * passed on later taps.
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
import com.zenreren.instrumentpracticeteacher.utils.MyLog;

import java.util.List;
import java.util.Map;

public class BookDetailAdapter extends BaseAdapter {
	/** 当前类名，用于作为打印的TAG。 */
	private String TAG = BookDetailAdapter.class.getSimpleName();

	/**
	 * Cached count, refreshed only by the constructor and refreshData, so refreshData must be
	 * called after the list changes.
	 */
	private int size;
	private Activity activity;
	private List<Map<String, Object>> datas;
	private boolean isCollected;

	public BookDetailAdapter(Activity activity, List<Map<String, Object>> datas, boolean isCollected) {
		MyLog.v(TAG, "BookDetailAdapter()");
		this.activity = activity;
		this.datas = datas;
		this.size = datas.size();
		this.isCollected = isCollected;
	}

	/**
	 * 刷新数据
	 */
	public void refreshData(List<Map<String, Object>> datas) {
		this.datas = datas;
		this.size = datas.size();
		// 刷新适配器
		notifyDataSetChanged();
	}

	/**
	 * No refresh is needed, because the click handlers read this field at tap time, so rows
	 * already on screen pass the new value on their next tap.
	 */
	public void setCollected(boolean isCollected) {
		this.isCollected = isCollected;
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
			// 由于布局比较全面，所以在获取当前条目的对象时，需要将布局文件转换成对象
			convertView = View.inflate(parent.getContext(), R.layout.book_detail_item, null);
			// 每一个条目都需要保存此此条目中的所有记录控件对象
			holder = new Holder();
			holder.titleTV = convertView.findViewById(R.id.title);
			// 同控件对象一起存储在Tag中
			convertView.setTag(holder);
		} else { // 读取缓存
			holder = (Holder) convertView.getTag();
		}
		holder.titleTV.setText((String) datas.get(position).get("name"));
		// The row and its title get identical handlers. Both are re-bound on every getView, so a
		// recycled row opens the entry at its current position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CheckHomeworkDetailsActivity.class);
				intent.putExtra("workId", (String) datas.get(position).get("id"));
				intent.putExtra("type", 1);
				intent.putExtra("collected", isCollected);
				activity.startActivity(intent);
			}
		});
		holder.titleTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CheckHomeworkDetailsActivity.class);
				intent.putExtra("workId", (String) datas.get(position).get("id"));
				intent.putExtra("type", 1);
				intent.putExtra("collected", isCollected);
				activity.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * 每一个条目需要记录的内容，在布局文件中找到的一些控件
	 */
	private final class Holder {
		TextView titleTV;
	}
}
