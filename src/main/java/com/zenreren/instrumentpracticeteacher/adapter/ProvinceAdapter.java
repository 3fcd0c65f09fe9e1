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
 * The provinces of the city picker ({id, name}); a tap marks the province and loads its cities.
 */
public class ProvinceAdapter extends BaseAdapter {
	private final ModifyLocationActivity activity;
	private List<Map<String, Object>> provinces;

	public ProvinceAdapter(ModifyLocationActivity activity, List<Map<String, Object>> provinces) {
		this.activity = activity;
		this.provinces = provinces;
	}

	public void refreshData(List<Map<String, Object>> provinces) {
		this.provinces = provinces;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return provinces.size();
	}

	@Override
	public Object getItem(int position) {
		return provinces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.province_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText((String) provinces.get(position).get("name"));
		name.setSelected(position == ModifyLocationActivity.provinceIndex);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyLocationActivity.provinceIndex = position;
				activity.getcities(String.valueOf(provinces.get(position).get("id")));
			}
		});
		return convertView;
	}
}
