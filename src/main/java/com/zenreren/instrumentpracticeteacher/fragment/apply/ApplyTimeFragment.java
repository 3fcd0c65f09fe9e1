/*
 * Shows a list of ApplyTimesInfo rows, each with an amount and a count, under a line with the
 * total money. setData must be called before the view is created, because onCreateView puts
 * allMoney into the header text and the adapter reads infos.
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
import com.zenreren.instrumentpracticeteacher.entity.ApplyTimesInfo;

import java.util.List;

public class ApplyTimeFragment extends Fragment {

	private ListView mListView = null;
	private TextView applyMoney = null ;
	private List<ApplyTimesInfo> infos = null;
	private MyAdapter mAdapter = null ;
	private String allMoney ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.apply_list, null);
		mListView = view.findViewById(R.id.apply_list);
		// A divider height of 0 removes the line between rows.
		mListView.setDividerHeight(0);
		applyMoney = view.findViewById(R.id.money);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		// Every "#" in the string resource is replaced with the total passed to setData.
		applyMoney.setText(getString(R.string.apply_type_money).replace("#", allMoney));

		return view;
	}

	public void setData(List<ApplyTimesInfo> timesInfos, String allMoney) {
		infos = timesInfos;
		this.allMoney = allMoney;
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list gives zero rows, so the list can be shown before any data is set.
			return infos == null ? 0 : infos.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads rows straight from infos, so nothing is returned here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Holder holder = null;
			ApplyTimesInfo info = infos.get(position);
			// A new row view is inflated only when there is none to recycle, and its holder is
			// kept in the tag so later binds skip findViewById.
			if (view == null) {
				holder = new Holder();
				view = View.inflate(getActivity(), R.layout.apply_time_list_item, null);
				holder.money = view.findViewById(R.id.money);
				holder.time = view.findViewById(R.id.time);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			holder.money.setText(info.amount);
			holder.time.setText(info.count);
			return view;
		}

		class Holder {
			public TextView money;
			public TextView time;
		}
	}



}
