package com.zenreren.instrumentpracticeteacher.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.ModifyLocationActivity;
import com.zenreren.instrumentpracticeteacher.R;

import java.util.List;
import java.util.Map;

/**
 * The cities of the chosen province ({id, name}); a tap makes the city the chosen one.
 */
public class CityAdapter extends BaseAdapter {
	private final ModifyLocationActivity activity;
	private List<Map<String, Object>> cities;

	public CityAdapter(ModifyLocationActivity activity, List<Map<String, Object>> cities) {
		this.activity = activity;
		this.cities = cities;
	}

	public void refreshData(List<Map<String, Object>> cities) {
		this.cities = cities;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.city_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText((String) cities.get(position).get("name"));
		name.setSelected(position == ModifyLocationActivity.cityIndex);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyLocationActivity.cityIndex = position;
				activity.setSelectedCity();
			}
		});
		return convertView;
	}
}
