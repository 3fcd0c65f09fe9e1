/*
 * Shows a list of evaluations, each row with the content text, a user name and an avatar. The
 * avatar is loaded through BitmapUtils with default_head as the placeholder. Rows are recycled
 * through a Holder kept in each view's tag.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.entity.Evaluation;

import java.util.ArrayList;

public class WordEvaAdapter extends BaseAdapter {
	/**
	 * Held by reference. getCount reads its size on every call, so items added to the caller's
	 * list appear after notifyDataSetChanged.
	 */
	private ArrayList<Evaluation> evaluations;
	private BitmapUtils bitmapUtils = null;
	private Context context;

	public WordEvaAdapter(Context context, ArrayList<Evaluation> evaluations) {
		this.context = context;
		// One BitmapUtils per adapter, reused for every row's avatar.
		bitmapUtils = new BitmapUtils(context);
		this.evaluations = evaluations;
	}

	@Override
	public int getCount() {
		return evaluations.size();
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
		Holder holder;

		// Inflates only when there is no view to recycle. The Holder caches lookups for later
		// binds.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.lv_work_eva_item, null);
			holder = new Holder();
			holder.tv_eva_content = (TextView) convertView
					.findViewById(R.id.tv_eva_content);
			holder.tv_name = convertView.findViewById(R.id.tv_name);
			holder.iv_square_icon = (ImageView) convertView
					.findViewById(R.id.iv_square_icon);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_eva_content.setText(evaluations.get(position).getContent());
		holder.tv_name.setText(evaluations.get(position).getUser_name());

		// The defaults are set again before each display call, so default_head shows while loading
		// and on failure.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_head);
		bitmapUtils.display(holder.iv_square_icon, evaluations.get(position)
				.getUser_head_icon());

		return convertView;
	}

	/**
	 * Holds one row's child views.
	 */
	private final class Holder {
		TextView tv_eva_content;
		TextView tv_name;
		ImageView iv_square_icon;
	}
}
