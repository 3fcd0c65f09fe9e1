/*
 * Lists homework entries on the community help screen; each row shows a student name, add time,
 * book, course and avatar taken from a server map. A tap anywhere on the row opens
 * CheckHomeworkDetailsActivity with that entry's id, course, status, icon and name. A long press
 * opens a dialog whose positive button calls claimWork on the static HomeworkHelpFragment instance
 * with the work id and position. The row count is cached in size and updated only by the
 * constructor and refreshData.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zenreren.instrumentpracticeteacher.CheckHomeworkDetailsActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.fragment.community.HomeworkHelpFragment;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CircularImage;

import java.util.List;
import java.util.Map;

public class HomeworkHelpAdapter extends BaseAdapter{

	private String TAG = HomeworkHelpAdapter.class.getSimpleName();
	/**
	 * Keys read here are "student_name", "head_icon", "book_name", "courses_name", "add_time",
	 * "work_id" and "status", all expected as Strings.
	 */
	private List<Map<String, Object>> datas;
	private Activity activity; 
	
	//数据条数
	private int size;
	
	public  BitmapUtils bitmapUtils ;

	public HomeworkHelpAdapter(Activity activity, List<Map<String, Object>> datas) {
		MyLog.v(TAG, "BankAdapter()");
		this.activity = activity;
		this.datas = datas;
		size = datas.size();
		// The default head image appears while an avatar loads and when it fails to load.
		bitmapUtils = new BitmapUtils(activity);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyLog.v(TAG, "getView() : position = " +position + ", convertView = " +convertView);
		Holder holder;
		// A new row is inflated only when no recycled view is offered; otherwise the tag's Holder
		// supplies the subviews.
		if (null == convertView ) {
			convertView = View.inflate(parent.getContext(), R.layout.home_help_item,
					null);
			
			holder = new Holder();
			
			holder.headIV = convertView.findViewById(R.id.head);
			holder.nameTV = convertView.findViewById(R.id.name);
			holder.timeTV = convertView.findViewById(R.id.time);
			holder.titleTV = convertView.findViewById(R.id.title);
			holder.contentTV = convertView.findViewById(R.id.content);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Unlike the checking adapters, the book name goes in the title view and the course name
		// in the content view.
		holder.nameTV.setText( (String)datas.get(position).get("student_name"));
		// add_time must be a numeric string, or Long.parseLong throws NumberFormatException.
		holder.timeTV.setText(Const.convert(Long.parseLong((String)datas.get(position).get("add_time"))));
		holder.titleTV.setText( (String)datas.get(position).get("book_name"));
		holder.contentTV.setText( (String)datas.get(position).get("courses_name"));
		
		bitmapUtils.display(holder.headIV, (String)datas.get(position).get("head_icon"));
		
		// Both tap and long-press listeners are created again on each bind, so a recycled row acts
		// on the position it now shows.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDetails(position);
			}
		});
		holder.nameTV.setOnClickListener(new OnClickListener() {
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
		holder.headIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoDetails(position);
			}
		});
		
		//长按事件
		convertView.setOnLongClickListener(new OnLongClickListener() {
			// Each long-press listener returns true, so the tap listener does not also fire when
			// the finger is lifted.
			@Override
			public boolean onLongClick(View v) {
				claimWorkDialog(position);
				return true;
			}
		});
		holder.nameTV.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				claimWorkDialog(position);
				return true;
			}
		});
		holder.timeTV.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				claimWorkDialog(position);
				return true;
			}
		});
		holder.titleTV.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				claimWorkDialog(position);
				return true;
			}
		});
		holder.contentTV.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				claimWorkDialog(position);
				return true;
			}
		});
		holder.headIV.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				claimWorkDialog(position);
				return true;
			}
		});
		return convertView;
	}
	
	//认领作业弹窗
	private void claimWorkDialog(final int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("\u0237\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04b5\ufffd\ufffd");
        builder.setTitle("\ufffd\ufffd\u02be");
        builder.setPositiveButton("\u0237\ufffd\ufffd", new AlertDialog.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                	//认领作业
                	HomeworkHelpFragment.homeworkHelpFragment.claimWork((String)datas.get(position).get("work_id"), position);
                }
          });
          builder.setNegativeButton("\u0221\ufffd\ufffd",  new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
          });
          builder.create().show();
	}
	
	//跳转到详情界面
	private void gotoDetails(int position){
		Intent intent = new Intent();
		intent.setClass(activity, CheckHomeworkDetailsActivity.class);
		intent.putExtra("workId", (String)datas.get(position).get("work_id"));
		intent.putExtra("title", (String)datas.get(position).get("courses_name"));
		intent.putExtra("status", (String)datas.get(position).get("status"));
		intent.putExtra("icon", (String)datas.get(position).get("head_icon"));
		intent.putExtra("name", (String)datas.get(position).get("student_name"));
		
		activity.startActivity(intent);
	}
	
	/**
	 * Caches the row's subviews so that rebinding a recycled row needs no lookups.
	 */
	private final class Holder{
		CircularImage headIV;
		TextView nameTV;
		TextView timeTV;
		TextView titleTV;
		TextView contentTV;
	}
}
