/*
 * Shows a list of monthly income rows and a total line, both from what setData handed in; the
 * adapter reads the fragment's own list, so what it shows is whatever was set before onCreateView
 * ran.
 */
package com.zenreren.instrumentpracticeteacher.fragment.apply;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.entity.ApplyMonthInfo;
import com.zenreren.instrumentpracticeteacher.utils.Const;

import java.util.List;

/**
 * The monthly incomes that can be withdrawn: one row per student's monthly payment, with the total.
 * The counterpart of ApplyTimeFragment for monthly prices.
 */
public class ApplyMonthFragment extends Fragment {
	private List<ApplyMonthInfo> infos;
	private String allMoney;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.apply_list, null);
		ListView listView = view.findViewById(R.id.apply_list);
		listView.setDividerHeight(0);
		listView.setAdapter(new MonthAdapter());
		((TextView) view.findViewById(R.id.money)).setText(getString(R.string.apply_type_money).replace("#", allMoney));
		return view;
	}

	/**
	 * Call before the view is created.
	 */
	public void setData(List<ApplyMonthInfo> monthInfos, String allMoney) {
		// allMoney fills the "#" of apply_type_money, e.g. "350.00" in place of "#"; it must be
		// non-null by onCreateView, since String.replace throws on null.
		infos = monthInfos;
		this.allMoney = allMoney;
	}

	class MonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty, so no rows appear when setData was never called.
			return infos == null ? 0 : infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = View.inflate(getActivity(), R.layout.apply_month_list_item, null);
			}
			// All three texts are overwritten on each call, so a recycled row shows no old values;
			// time_created must be epoch seconds in digits, or Long.parseLong throws, and
			// Const.convert multiplies it by 1000.
			ApplyMonthInfo info = infos.get(position);
			((TextView) view.findViewById(R.id.name)).setText(info.user_name);
			((TextView) view.findViewById(R.id.money)).setText(info.amount);
			((TextView) view.findViewById(R.id.time)).setText(Const.convert(Long.parseLong(info.time_created)));
			return view;
		}
	}
}
