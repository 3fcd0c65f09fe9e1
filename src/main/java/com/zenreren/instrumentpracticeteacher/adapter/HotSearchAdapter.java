/*
 * Backs the list of hot search words. Each row shows a word from the list given to the
 * constructor, and a tap hands that word to CoursesSearchActivity.hotSearchAction.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.CoursesSearchActivity;
import com.zenreren.instrumentpracticeteacher.R;

import java.util.List;

/**
 * The hot search words of the book search; a tap searches for the word.
 */
public class HotSearchAdapter extends BaseAdapter {
	private final CoursesSearchActivity activity;
	/**
	 * Held as passed in; getCount and every row read it on each call.
	 */
	private final List<String> words;

	public HotSearchAdapter(CoursesSearchActivity activity, List<String> words) {
		this.activity = activity;
		this.words = words;
	}

	@Override
	public int getCount() {
		return words.size();
	}

	@Override
	public Object getItem(int position) {
		return words.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so the text and the listener are set again on every bind
		// below.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.hot_item, null);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(words.get(position));
		// A new listener on each bind captures this row's position and replaces the one left from
		// the row's earlier word.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.hotSearchAction(words.get(position));
			}
		});
		return convertView;
	}
}
