/*
 * Fills a list with rows for homework that has already been checked, building each row from a map
 * of server fields: course, book, student, time, avatar and a viewed flag. getView reuses inflated
 * rows through a Holder kept in the view's tag, binds the map at that position, and sends taps on
 * every part of the row to gotoDetails. gotoDetails opens HomeworkCheckDetailsActivity with that
 * row's identifiers. The row count is cached in size, so a new list has to go through refreshData,
 * which updates size before telling the list to redraw.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zenreren.instrumentpracticeteacher.HomeworkCheckDetailsActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.widget.CircularImage;

import java.util.List;
import java.util.Map;

public class CheckedHomeworkAdapter extends BaseAdapter{

	private String TAG = CheckedHomeworkAdapter.class.getSimpleName();
	/**
	 * Each map holds String values under keys such as "courses_name", "add_time" and "logo", plus
	 * a Boolean under "is_student_view"; the casts in getView throw if a value has another type.
	 */
	private List<Map<String, Object>> datas;
	private Activity activity; 
	
	//数据条数
	private int size;
	
	public  BitmapUtils bitmapUtils ;
	
	/**
	 * Fixed at construction, so the status badge is hidden on every row or on none.
	 */
	private boolean isSelfHistory;

	public CheckedHomeworkAdapter(Activity activity, List<Map<String, Object>> datas,boolean isSelfHistory) {
		this.activity = activity;
		this.datas = datas;
		this.isSelfHistory = isSelfHistory;
		// The count is read once here; items added to or removed from the same list object are not
		// seen until refreshData runs.
		size = datas.size();
		bitmapUtils = new BitmapUtils(activity);
		// The default head image is shown while an avatar loads and also when loading fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_head);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
	}
	
	//刷新数据
	public void refreshData(List<Map<String, Object>> datas) {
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
		Holder holder;
		// A new row is inflated only when the list has no recycled view to offer; otherwise the
		// Holder saved in the tag spares repeated findViewById calls.
		if (null == contentView ) {
			contentView = View.inflate(parent.getContext(), R.layout.homework_item,
					null);
			
			holder = new Holder();
			
			holder.headIV = contentView.findViewById(R.id.head);
			holder.titleTV = contentView.findViewById(R.id.title);
			holder.contentTV = contentView.findViewById(R.id.content);
			holder.studentTV = contentView.findViewById(R.id.student);
			holder.statusTV = contentView.findViewById(R.id.status);
			holder.timeTV = contentView.findViewById(R.id.time);
			
			contentView.setTag(holder);
		} else {
			holder = (Holder) contentView.getTag();
		}
		holder.titleTV.setText( (String)datas.get(position).get("courses_name"));
		holder.contentTV.setText( (String)datas.get(position).get("book_name"));
		// A non-empty note name takes priority over the account name; for example, note_name ""
		// with name "X" shows "学生:X".
		String note_name = (String)datas.get(position).get("note_name");
		 if (note_name != null && !"".equals(note_name)) {
			 holder.studentTV.setText("学生:" +note_name);
		}else{
			holder.studentTV.setText("学生:" +(String)datas.get(position).get("name"));
		}
		
		// The update time is preferred and add_time is the fallback; either must be a numeric
		// string, or Long.parseLong throws NumberFormatException.
		String update_time = null;
		if (datas.get(position).get("time_updated") != null) {
			update_time = (String)datas.get(position).get("time_updated");
		}
        if (update_time != null && !update_time.equals("")) {
			holder.timeTV.setText(Const.convert(Long.parseLong((String)datas.get(position).get("time_updated"))));			
        }else{
        	holder.timeTV.setText(Const.convert(Long.parseLong((String)datas.get(position).get("add_time"))));
        }
    	bitmapUtils.display(holder.headIV, (String)datas.get(position).get("logo"));
    	// The Boolean is unboxed, so a missing "is_student_view" entry throws
    	// NullPointerException.
    	if(!((Boolean)datas.get(position).get("is_student_view"))){
    		holder.statusTV.setText("未查阅");
    		holder.statusTV.setBackgroundResource(R.xml.selector_yellow_bg);
    	}else {
    		holder.statusTV.setText("已查阅");
    		holder.statusTV.setBackgroundResource(R.xml.selector_blue_bg);
    	}
    	if(isSelfHistory){
    		holder.statusTV.setVisibility(View.GONE);
    	}
		// Listeners are created again on every bind so that the captured position matches the data
		// now shown in a recycled row.
		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDetails(position);
			}
		});
		holder.titleTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDetails(position);
			}
		});
		holder.contentTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDetails(position);
			}
		});
		holder.studentTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDetails(position);
			}
		});
		holder.timeTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDetails(position);
			}
		});
		holder.statusTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDetails(position);
			}
		});
		return contentView;
	}
	
	//跳转到详情界面
	private void gotoDetails(int position){
		Intent intent = new Intent();
		intent.setClass(activity, HomeworkCheckDetailsActivity.class);
		intent.putExtra("workId", (String)datas.get(position).get("work_id"));
		intent.putExtra("title", (String)datas.get(position).get("courses_name"));
		intent.putExtra("status", (String)datas.get(position).get("status"));
		intent.putExtra("icon", (String)datas.get(position).get("logo"));
		intent.putExtra("name", (String)datas.get(position).get("name"));
		intent.putExtra("type_code", "home_see");		
		activity.startActivity(intent);
	}
	
	/**
	 * Caches the row's subviews so that rebinding a recycled row needs no lookups.
	 */
	private final class Holder{
		CircularImage headIV;
		TextView titleTV;
		TextView contentTV;
		TextView studentTV;
		Button statusTV;
		TextView timeTV;
	}
}
