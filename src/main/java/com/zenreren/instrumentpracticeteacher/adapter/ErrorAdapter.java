/*
 * Shows a list of plain strings, one string per row inflated from error_item, reusing rows through
 * a Holder stored in the view tag. The count is cached in size, so a new list must be passed to
 * refreshData for the change to be seen.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;

import java.util.List;

public class ErrorAdapter extends BaseAdapter {
	
	private String TAG = CheckingHomeworkAdapter.class.getSimpleName();
	private List<String> datas;

	//数据条数
	private int size;

	public ErrorAdapter(List<String> datas) {
		MyLog.v(TAG, "ErrorAdapter()");
		this.datas = datas;
		// size is read once here; refreshData updates it along with the list.
		size = datas.size();
	}
	
	//刷新数据
	public void refreshData(List<String> datas) {
		this.datas = datas;
		size = datas.size();
		notifyDataSetChanged();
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
	public View getView(final int position, View contentView, ViewGroup parent) {
		MyLog.v(TAG, "getView() : position = " +position + ", convertView = " +contentView);
		Holder holder;
		// A new row is inflated only when no recycled view is given, so the single TextView is
		// looked up once per row.
		if (null == contentView ) {
			contentView = View.inflate(parent.getContext(), R.layout.error_item,
					null);
			holder = new Holder();
			holder.errorTV = contentView.findViewById(R.id.error);
			contentView.setTag(holder);	
		} else {
			holder = (Holder) contentView.getTag();
		}
		// Each string is shown exactly as stored, without any formatting.
		holder.errorTV.setText(datas.get(position));
		return contentView;
	}
	
	private final class Holder{
		TextView errorTV;
	}
}
