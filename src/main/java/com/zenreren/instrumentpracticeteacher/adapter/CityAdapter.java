package com.zenreren.instrumentpracticeteacher.adapter;

import com.zenreren.instrumentpracticeteacher.ModifyLocationActivity;
import com.zenreren.instrumentpracticeteacher.R;

import java.util.List;
import java.util.Map;

/**
 * The cities of the chosen province; a tap makes the city the chosen one.
 */
public class CityAdapter extends PlaceAdapter {

	public CityAdapter(ModifyLocationActivity activity, List<Map<String, Object>> cities) {
		super(activity, cities, R.layout.city_item);
	}

	@Override
	protected int chosenIndex() {
		// The chosen city is the static index on ModifyLocationActivity, which that screen shares.
		return ModifyLocationActivity.cityIndex;
	}

	@Override
	protected void choose(int position) {
		// The index is set before setSelectedCity, so the activity reads the new city.
		ModifyLocationActivity.cityIndex = position;
		activity.setSelectedCity();
	}
}
