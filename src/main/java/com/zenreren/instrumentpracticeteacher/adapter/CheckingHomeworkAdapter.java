/*
 * Backs the list of homework that is still being checked. Rows are built from server maps and show
 * course, book, student, add time, avatar and a submitted or not-submitted badge. A tap opens
 * HomeworkCheckDetailsActivity with type_code "home_check". A long press opens a confirmation
 * dialog; on confirm, unless the item's status is "3", it asks the static CheckingHomeworkFragment
 * instance to delete the work by id and position. The row count is cached in size, so after the
 * fragment changes its data it must call refreshData for rows to appear or disappear.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zenreren.instrumentpracticeteacher.HomeworkCheckDetailsActivity;
import com.zenreren.instrumentpracticeteacher.MainActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.fragment.checkhomework.CheckingHomeworkFragment;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CircularImage;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;

import java.util.List;
import java.util.Map;

public class CheckingHomeworkAdapter extends BaseAdapter{

	private String TAG = CheckingHomeworkAdapter.class.getSimpleName();
	/**
	 * Each map is read for String values such as "work_id", "status" and "add_time", and for a
	 * Boolean "is_student_submit".
	 */
	private List<Map<String, Object>> datas;
	private Activity activity; 
	
	//数据条数
	private int size;
	
	public  BitmapUtils bitmapUtils ;

	public CheckingHomeworkAdapter(Activity activity, List<Map<String, Object>> datas) {
		this.activity = activity;
		this.datas = datas;
		size = datas.size();
		// Images load through a BitmapUtils built on the static MainActivity.mainActivity rather
		// than on the activity passed in, so this adapter depends on that field being set when it
		// is constructed.
		bitmapUtils = new BitmapUtils(MainActivity.mainActivity);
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
		// Returns the cached count rather than datas.size(), so the two agree only after the
		// constructor or refreshData has run.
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
		// A new row is inflated only when no recycled view is offered; otherwise the Holder stored
		// in the tag is reused.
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
		String note_name = (String)datas.get(position).get("note_name");
		 // Shows the note name first, then the account name, and hides the student line when both
		 // are empty; VISIBLE is set again in each showing branch because a recycled row may have
		 // been hidden earlier.
		 if (note_name != null && !"".equals(note_name)) {
			 holder.studentTV.setVisibility(View.VISIBLE);
			 holder.studentTV.setText("学生:" +note_name);
		}else{
			 // TextUtils.isEmpty treats null and "" alike, so a missing name also becomes "" and
			 // the line is hidden.
			 String name = TextUtils.isEmpty((String)datas.get(position).get("name")) ? "" :
				 (String)datas.get(position).get("name");
			if (!"".equals(name)) {
				holder.studentTV.setVisibility(View.VISIBLE);
				holder.studentTV.setText("学生:" +name);	
			}else{
				holder.studentTV.setVisibility(View.GONE);
			}
		}		
		MyLog.v(TAG, "time = " + (String)datas.get(position).get("add_time"));
		// Only add_time is used here; it must be a numeric string, or Long.parseLong throws.
		holder.timeTV.setText(Const.convert(Long.parseLong((String)datas.get(position).get("add_time"))));
		bitmapUtils.display(holder.headIV, (String)datas.get(position).get("logo"));
		// Unboxing a missing "is_student_submit" entry throws NullPointerException.
		if((Boolean)datas.get(position).get("is_student_submit")){
			holder.statusTV.setText("已提交");
    		holder.statusTV.setBackgroundResource(R.xml.selector_blue_bg);
		}else{
			holder.statusTV.setText("未提交");
    		holder.statusTV.setBackgroundResource(R.xml.selector_yellow_bg);
		}
		// Listeners are rebuilt on each bind so that the captured position follows the row's
		// current data after recycling.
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
		
		// Returning true consumes the long press, so the click listener does not also fire on
		// release.
		contentView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				deleteDialog(position);
				return true;
			}
		});
		holder.titleTV.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				deleteDialog(position);
				return true;
			}
		});
		holder.contentTV.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				deleteDialog(position);
				return true;
			}
		});
		holder.studentTV.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				deleteDialog(position);
				return true;
			}
		});
		holder.timeTV.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				deleteDialog(position);
				return true;
			}
		});
		holder.headIV.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				deleteDialog(position);
				return false;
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
		intent.putExtra("type_code", "home_check");
		activity.startActivity(intent);
	}
	
	/**
	 * Nothing is changed until the user confirms; the status is read when the button is pressed,
	 * from whatever datas holds at that moment.
	 */
	private void deleteDialog(final int index){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("确定忽略吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new AlertDialog.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Status "3" only shows a warning toast and deletes nothing; for example, status
				// "2" instead calls deleteWork(work_id, index). A missing status throws
				// NullPointerException on equals.
				if(((String)datas.get(index).get("status")).equals("3")){
					CustomToast.show(activity, R.drawable.toast_worning, "您的学生还未完成该作业，请完成后进行忽略！");
				}else{
					// The fragment is reached through a static field; when that field is null,
					// confirming does nothing.
					if(CheckingHomeworkFragment.checkingHomeworkFragment != null){
						CheckingHomeworkFragment.checkingHomeworkFragment.deleteWork((String)datas.get(index).get("work_id"), index);
					}
				}
			}
		});
		
		// The cancel button has no action of its own and simply closes the dialog.
		builder.setNegativeButton("取消", new AlertDialog.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		builder.create().show();
	}
	
	private final class Holder{
		CircularImage headIV;
		TextView titleTV;
		TextView contentTV;
		TextView studentTV;
		Button statusTV;
		TextView timeTV;
	}
}
