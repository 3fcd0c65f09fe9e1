/*
 * Renders chat messages as left or right bubbles, each with an avatar, a time and the text. Each
 * call inflates a fresh layout rather than reusing convertView, because the two sides use
 * different layouts with different view ids. Messages whose from_uid is -1 go on the left with the
 * message's own avatar; all others go on the right with the avatar stored in MainActivity.userMap
 * under head_icon.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zenreren.instrumentpracticeteacher.MainActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.entity.Messages;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CircularImage;

import java.text.SimpleDateFormat;
import java.util.List;

public class MessagesListAdapter extends BaseAdapter {
	private String TAG = MessagesListAdapter.class.getSimpleName();
	private List<Messages> messages;
	public BitmapUtils bitmapUtils;
	private Activity activity;
	/**
	 * Formats times as month-day hour:minute in the default time zone; one instance serves every
	 * row.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

	public MessagesListAdapter(Activity activity, List<Messages> messages) {
		MyLog.v(TAG, "StudentsAdapter()");
		this.activity = activity;
		this.messages = messages;
		bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.icon);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon);
	}

	public void refreshData(List<Messages> messages) {
		this.messages = messages;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so refreshData may be passed null.
		return messages == null ? 0 : messages.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Messages info = messages.get(position);

		View convert = null;
		MyLog.e("TAG", "====" + info.head_icon);
		// from_uid 为 -1 的消息显示在左侧
		if (Integer.parseInt(info.from_uid) == -1) {
			MyLog.e(TAG, position + "++++left");
			convert = View
					.inflate(activity, R.layout.message_list_left_item, null);

			CircularImage headIV = convert
					.findViewById(R.id.head);
			TextView date = convert.findViewById(R.id.date);
			TextView message = convert.findViewById(R.id.message);
			// 显示消息
			bitmapUtils.display(headIV, info.head_icon);
			// time_created is in seconds and is multiplied by 1000 to give milliseconds; for
			// example, "60" becomes 60000, one minute after the epoch.
			date.setText(format.format(Long.parseLong(info.time_created) * 1000));
			message.setText(info.content);
		} else {
			MyLog.e(TAG, position + "++++right");
			convert = View.inflate(activity, R.layout.message_list_right_item,
					null);

			// The right-hand layout uses its own ids with a _right suffix, and its avatar is the
			// current user's from userMap rather than the message's head_icon.
			CircularImage headIV = convert
					.findViewById(R.id.head_right);
			TextView date = convert.findViewById(R.id.date_right);
			TextView message = convert
					.findViewById(R.id.message_right);

			// 显示消息
			bitmapUtils.display(headIV,
					(String) MainActivity.userMap.get("head_icon"));
			date.setText(format.format(Long.parseLong(info.time_created) * 1000));
			message.setText(info.content);
		}
		return convert;
	}

}
