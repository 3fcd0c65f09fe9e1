/*
 * Shows bills, one row each with description, signed amount and time, reusing row views through a
 * Holder kept in the view's tag. refreshData swaps in a new list and notifies the list view, which
 * then calls getCount and getView again.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.entity.Bill;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;

import java.text.SimpleDateFormat;
import java.util.List;

public class BillListAdapter extends BaseAdapter {
	/** 当前类名，用于作为打印的TAG。 */
	private String TAG = BillListAdapter.class.getSimpleName();

	private Activity activity;
	private List<Bill> bills;
	public BitmapUtils bitmapUtils;
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

	public BillListAdapter(Activity activity, List<Bill> bills) {
		MyLog.v(TAG, "StudentsAdapter()");
		this.activity = activity;
		this.bills = bills;
		bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_head);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
	}

	/**
	 * 刷新数据
	 */
	public void refreshData(List<Bill> bills) {
		this.bills = bills;
		// 刷新适配器
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be created or refreshed before any bills
		// exist.
		return bills == null ? 0 : bills.size();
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
		Bill info = bills.get(position);
		Holder holder;
		if (convertView == null) {
			// 由于布局比较全面，所以在获取当前条目的对象时，需要将布局文件转换成对象
			convertView = View.inflate(parent.getContext(), R.layout.bill_item, null);
			// 每一个条目都需要保存此此条目中的所有记录控件对象
			holder = new Holder();
			holder.content = convertView.findViewById(R.id.content);
			holder.money = convertView.findViewById(R.id.bill_money);
			holder.date = convertView.findViewById(R.id.date);
			// 同控件对象一起存储在Tag中
			convertView.setTag(holder);
		} else { // 读取缓存
			holder = (Holder) convertView.getTag();
		}
		// A bill whose is_checkout is "1" uses the check-out template in the balance colour, and
		// any other value uses the income template. In both cases the template's "#" is replaced
		// by the amount.
		if (info.is_checkout.equals("1")) {
			holder.money.setTextColor(activity.getResources().getColor(R.color.balance_text));
			holder.money.setText(activity.getString(R.string.bill_check_out).replace("#", info.amount));
		} else {
			holder.money.setTextColor(activity.getResources().getColor(R.color.main_bg));
			holder.money.setText(activity.getString(R.string.bill_income).replace("#", info.amount));
		}

		holder.content.setText(info.desc);
		// Time fields are numeric strings in seconds, multiplied by 1000 for the millisecond
		// formatter, e.g. "60" becomes 60000. time_updated wins over time_created, and a
		// non-numeric value makes parseLong throw.
		if (info.time_updated != null && !info.time_updated.equals("")) {
			holder.date.setText(format.format(Long.parseLong(info.time_updated) * 1000));
		} else if (!TextUtils.isEmpty(info.time_created)) {
			holder.date.setText(format.format(Long.parseLong(info.time_created) * 1000));
		} else {
			// Clearing the date matters because a recycled row could otherwise keep the previous
			// bill's time. Every field is written on each call for the same reason.
			holder.date.setText("");
		}

		return convertView;
	}

	/**
	 * Bill List Item的内容
	 */
	private final class Holder {
		TextView content;
		TextView money;
		TextView date;
	}

}
