package com.zenreren.instrumentpracticeteacher.adapter;

import com.zenreren.instrumentpracticeteacher.ModifyLocationActivity;
import com.zenreren.instrumentpracticeteacher.R;

import java.util.List;
import java.util.Map;

/**
 * The provinces of the city picker; a tap marks the province and loads its cities.
 */
public class ProvinceAdapter extends PlaceAdapter {

	public ProvinceAdapter(ModifyLocationActivity activity, List<Map<String, Object>> provinces) {
		super(activity, provinces, R.layout.province_item);
	}

	@Override
	protected int chosenIndex() {
		return ModifyLocationActivity.provinceIndex;
	}

	@Override
	protected void choose(int position) {
		ModifyLocationActivity.provinceIndex = position;
		// The province index is set before its cities load. The id is passed as text through
		// String.valueOf.
		activity.getcities(String.valueOf(places.get(position).get("id")));
	}
}
