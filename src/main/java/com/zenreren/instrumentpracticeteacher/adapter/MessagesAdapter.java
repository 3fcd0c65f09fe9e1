/*
 * Shows the conversation list, one row per conversation map, with avatar, display name and last
 * message, and opens the chat screen for the tapped row. The name in the row and the name passed
 * to the chat screen follow the same rule: note_name when it is non-null and non-empty, otherwise
 * name. The row count is cached at construction and in refreshData.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zenreren.instrumentpracticeteacher.MessageDetailsActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CircularImage;

import java.util.List;
import java.util.Map;

/**
 * 消息列表
 */
public class MessagesAdapter extends BaseAdapter {
	private String TAG = MessagesAdapter.class.getSimpleName();
	private Activity activity;
	private List<Map<String, Object>> messageData;
	/**
	 * Cached count read by getCount; changes made to the list without refreshData are not
	 * reflected.
	 */
	private int size;
	public BitmapUtils bitmapUtils;

	/**
	 * messageData must be non-null, since its size is read right away.
	 */
	public MessagesAdapter(Activity activity, List<Map<String, Object>> messageData) {
	    MyLog.v(TAG, "MessagesAdapter()");
		this.activity = activity;
		this.messageData = messageData;
		this.size = messageData.size();
		bitmapUtils = new BitmapUtils(activity);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_head);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
	}

	public void refreshData(List<Map<String, Object>> messageData) {
		this.messageData = messageData;
		this.size = messageData.size();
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

		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.message_item, null);
			holder = new Holder();
			holder.headIV = convertView.findViewById(R.id.head);
			holder.nameTV = convertView.findViewById(R.id.name);
			holder.contentTV = convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		String note_name = (String)messageData.get(position).get("note_name");
		// A note name takes precedence. For example, note_name "" with name "X" shows "X", while
		// note_name "Y" shows "Y".
		if(note_name != null && !"".equals(note_name)){
			holder.nameTV.setText(note_name);
		} else {
			holder.nameTV.setText((String)messageData.get(position).get("name"));
		}
		holder.contentTV.setText((String)messageData.get(position).get("last_msg"));
		// The avatar from head_icon loads asynchronously, with the default head while loading and
		// on failure.
		bitmapUtils.display(holder.headIV, (String)messageData.get(position).get("head_icon"));

		// The listener is rebound on each getView, so a recycled row opens the conversation at its
		// current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// 跳转聊天界面
				intent.setClass(activity, MessageDetailsActivity.class);
				// other_uid identifies the chat partner and is passed as to_uid, along with the
				// display name chosen by the same rule as the row title.
				intent.putExtra("to_uid", (String)messageData.get(position).get("other_uid"));
				String note_name = (String)messageData.get(position).get("note_name");
				if(note_name != null && !"".equals(note_name)){
				    intent.putExtra("name", note_name);
				} else {
				    intent.putExtra("name", (String)messageData.get(position).get("name"));
				}
				activity.startActivity(intent);
			}
		});
		
		return convertView;
	}

	private final class Holder {
		CircularImage headIV;
		TextView nameTV;
		TextView contentTV;
	}
}
