/*
 * Renders one conversation's messages in reverse of the supplied list order, placing the current
 * user's own messages on the right and others on the left. Each row layout holds both a left and a
 * right bubble, and getView shows one and hides the other by comparing the message's role with
 * MainActivity.uid. The cached size drives both getCount and the reversed index, so the list must
 * be replaced through refreshData whenever it changes.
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
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CircularImage;

import java.util.List;
import java.util.Map;

/**
 * 消息
 */
public class MessageDetailsAdapter extends BaseAdapter {
	private String TAG = MessageDetailsAdapter.class.getSimpleName();
	private Activity activity;
	private List<Map<String, Object>> messageData;
	/**
	 * Cached count. Besides getCount, it drives the reversed index in getView, so it must match
	 * messageData or the index goes out of range.
	 */
	private int size;
	public BitmapUtils bitmapUtils;

	/**
	 * messageData must be non-null, since its size is read right away.
	 */
	public MessageDetailsAdapter(Activity activity, List<Map<String, Object>> messageData) {
	    MyLog.v(TAG, "MessageDetailsAdapter()");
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
			convertView = View.inflate(parent.getContext(), R.layout.message_detail_item, null);
			holder = new Holder();
			holder.timeTV = convertView.findViewById(R.id.time);
			holder.l_headIV = convertView.findViewById(R.id.head_l);
			holder.l_contentTV = convertView.findViewById(R.id.content_l);
			holder.r_headIV = convertView.findViewById(R.id.head_r);
			holder.r_contentTV = convertView.findViewById(R.id.content_r);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// 列表按倒序显示消息，自己发的在右侧
		holder.timeTV.setText(Const.convert(Long.parseLong((String)messageData.get(size - position - 1).get("add_time"))));
		// Each row reads element size - position - 1. With 5 messages, position 0 shows index 4
		// and position 4 shows index 0. role is compared as text with the current uid, and a match
		// selects the right-hand bubble.
		if(((String)messageData.get(size - position - 1).get("role")).equals(String.valueOf(MainActivity.uid))){
			// Both sides are set on every bind because a recycled row may last have shown the
			// other side.
			convertView.findViewById(R.id.rll).setVisibility(View.GONE);
			convertView.findViewById(R.id.rlr).setVisibility(View.VISIBLE);
			holder.r_contentTV.setText((String)messageData.get(size - position - 1).get("last_msg"));
			// The avatar comes from the message's head_icon and loads asynchronously, with the
			// default head as a placeholder and on failure.
			bitmapUtils.display(holder.r_headIV, (String)messageData.get(size - position - 1).get("head_icon"));
		} else {
			convertView.findViewById(R.id.rll).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.rlr).setVisibility(View.GONE);
			// Other senders' text and avatar go into the left bubble, read from the same reversed
			// index.
			holder.l_contentTV.setText((String)messageData.get(size - position - 1).get("last_msg"));
			bitmapUtils.display(holder.l_headIV, (String)messageData.get(size - position - 1).get("head_icon"));
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		return convertView;
	}

	private final class Holder {
		CircularImage l_headIV;
		TextView l_contentTV;
		CircularImage r_headIV;
		TextView r_contentTV;
		TextView timeTV;
	}
}
