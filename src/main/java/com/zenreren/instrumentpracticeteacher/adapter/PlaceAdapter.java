/*
 * Holds the row binding shared by the province and city lists. getView reads each row's "name",
 * selects the row when its position equals the subclass's chosenIndex, and sends taps to choose.
 * refreshData swaps in a new list and redraws, so the mark follows whatever index the subclass
 * reads at that moment.
 */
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
 * A list of the city picker ({id, name} rows, the chosen one marked); ProvinceAdapter and
 * CityAdapter say which row is chosen and what a tap does.
 */
abstract class PlaceAdapter extends BaseAdapter {
	protected final ModifyLocationActivity activity;
	/**
	 * Not final, because refreshData replaces it when a new list, such as a province's cities, is
	 * loaded.
	 */
	protected List<Map<String, Object>> places;
	private final int layoutId;

	PlaceAdapter(ModifyLocationActivity activity, List<Map<String, Object>> places, int layoutId) {
		this.activity = activity;
		this.places = places;
		this.layoutId = layoutId;
	}

	/**
	 * Read on every bind, so changing the index and redrawing moves the mark.
	 */
	protected abstract int chosenIndex();

	/**
	 * Called with the tapped row's position; the subclass stores it and updates the picker.
	 */
	protected abstract void choose(int position);

	public void refreshData(List<Map<String, Object>> places) {
		this.places = places;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return places.size();
	}

	@Override
	public Object getItem(int position) {
		return places.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), layoutId, null);
		}
		TextView name = convertView.findViewById(R.id.name);
		// The value is cast to String, so each row's "name" must be a string or null.
		name.setText((String) places.get(position).get("name"));
		// Only the row at chosenIndex is selected, and an index outside the list marks none. Every
		// other row is set unselected, which clears a mark left on a recycled view.
		name.setSelected(position == chosenIndex());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(position);
			}
		});
		return convertView;
	}
}
