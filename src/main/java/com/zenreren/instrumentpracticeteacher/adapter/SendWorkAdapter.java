/*
 * Binds a list of student maps to rows showing avatar, name, per-lesson price and monthly price.
 * Clicking a row opens a SendWorkDialog for that student. Rows are reused through a Holder tag.
 * The row count is cached in size, so a changed list must go through refreshData.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CircularImage;
import com.zenreren.instrumentpracticeteacher.widget.SendWorkDialog;

import java.util.List;
import java.util.Map;

public class SendWorkAdapter extends BaseAdapter {

	private int size ;
	private Activity activity ;
	private String TAG = SendWorkAdapter.class.getSimpleName() ;
	private List<Map<String,Object>> studentData ;
	
	public BitmapUtils bitmapUtils ;
	
	public SendWorkAdapter(Activity activity , List<Map<String,Object>> studentData){
		MyLog.v(TAG, "SendWorkAdapter()");
		this.activity = activity ;
		this.studentData = studentData ;
		size = studentData.size() ;
		
		bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_head);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
	}
	
	public void refreshData(List<Map<String,Object>> studentData){
		this.studentData = studentData ;
		size = studentData.size() ;
		this.notifyDataSetChanged();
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
		Holder holder ;
		if (convertView==null) {
			convertView = View.inflate(parent.getContext(), R.layout.student_item, null);
			
			holder = new Holder();
			holder.headIV = convertView.findViewById(R.id.head);
			holder.nameTV = convertView.findViewById(R.id.name);
			holder.timePriceTV = convertView.findViewById(R.id.time_price);
			holder.monthPriceTV = convertView.findViewById(R.id.month_price);
			convertView.setTag(holder);
		}else {
			holder = (Holder)convertView.getTag();
		}
		
		// A non-empty note_name is shown in place of the student's name, here with no prefix.
		String noteName = (String)studentData.get(position).get("note_name") ;
		if(noteName!=null&&!"".equals(noteName)){
			holder.nameTV.setText(noteName);
		}else{
			holder.nameTV.setText((String)studentData.get(position).get("name"));
		}
		
		
		String price = (String)studentData.get(position).get("price");
		String monthPrice = (String)studentData.get(position).get("price_month");
		
		bitmapUtils.display(holder.headIV, (String)studentData.get(position).get("head_icon"));
		
		// Each price string fills the # placeholder in its label resource.
		holder.timePriceTV.setText(activity.getString(R.string.time_price).replace("#", price));
		// When the per-lesson price is "0", the monthly label gets the text 未设置 in place of # and
		// has 元 removed, whatever price_month holds.
		if ("0".equals(price)) {
			holder.monthPriceTV.setText(activity.getString(R.string.month_price).replace("#",("0".equals(price))?"未设置":price).replace("元", ""));
		}else {
			holder.monthPriceTV.setText(activity.getString(R.string.month_price).replace("#",monthPrice));
		}
		
		// The listener is set on each bind, so a recycled row sends work to the student it now
		// shows. setSid is called after show, so the dialog is already on screen when it gets the
		// sid.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendWorkDialog sendWorkDialog = new SendWorkDialog(activity);
				sendWorkDialog.show();
				sendWorkDialog.setSid((String)studentData.get(position).get("sid"));
			}
		});
		return convertView;
	}

	private final class Holder{
		TextView nameTV ;
		TextView monthPriceTV ;
		TextView timePriceTV ;
		CircularImage headIV ;
	}
}
