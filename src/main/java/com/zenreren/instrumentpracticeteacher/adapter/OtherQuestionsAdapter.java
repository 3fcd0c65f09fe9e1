/*
 * Binds a list of question records to list rows, where each record is a string-keyed map. Each row
 * shows the content, the asker's name, the reply count, an avatar and up to three photo
 * thumbnails. getView reuses rows through a Holder tag. It gives each row a click listener that
 * opens OtherQuestionDetailsActivity with the question's fields as extras. The row count is cached
 * in size, so a changed list must be passed through refreshData.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zenreren.instrumentpracticeteacher.OtherQuestionDetailsActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CircularImage;

import java.util.List;
import java.util.Map;

public class OtherQuestionsAdapter extends BaseAdapter {

	private Activity activity ;
	private List<Map<String,Object>> datas ;
	private String TAG = OtherQuestionsAdapter.class.getSimpleName() ;
	/**
	 * Row count returned by getCount; it is set only in the constructor and refreshData.
	 */
	private int size ;
	
	public BitmapUtils bitmapUtilsHead ;
	public BitmapUtils bitmapUtilsImg ;
	
	public OtherQuestionsAdapter(Activity activity , List<Map<String,Object>> datas){
		MyLog.v(TAG, "OtherQuestionsAdapter()");
		this.activity = activity ;
		this.datas = datas ;
		size = datas.size() ;
		bitmapUtilsHead = new BitmapUtils(activity);
		bitmapUtilsHead.configDefaultLoadingImage(R.drawable.default_head);
		bitmapUtilsHead.configDefaultLoadFailedImage(R.drawable.default_head);
		bitmapUtilsImg = new BitmapUtils(activity);
	}
	
	public void refreshData(List<Map<String,Object>> datas){
		this.datas = datas ;
		size = datas.size() ;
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
		MyLog.v(TAG, "getView() : position = "+position+", convertView = "+convertView);
		
		Holder holder ;
		if (convertView==null) {
			convertView = View.inflate(parent.getContext(), R.layout.other_question_item, null);
			
			holder = new Holder();
			holder.contentTV = convertView.findViewById(R.id.content);
			holder.studentIcon = convertView.findViewById(R.id.student_icon);
			holder.studentName = convertView.findViewById(R.id.student_name);
			holder.numTV = convertView.findViewById(R.id.num);
			holder.img1 = convertView.findViewById(R.id.img1);
			holder.img2 = convertView.findViewById(R.id.img2);
			holder.img3 = convertView.findViewById(R.id.img3);
			convertView.setTag(holder);
		}else {
			// A recycled row keeps the previous row's thumbnails, so all three are hidden before
			// this row's photos are shown.
			holder = (Holder)convertView.getTag();
			holder.img1.setVisibility(View.GONE);
			holder.img2.setVisibility(View.GONE);
			holder.img3.setVisibility(View.GONE);
		}
		
		// type is only logged here; the click listener passes it on as an extra.
		String type = ((String)datas.get(position).get("type"));
		MyLog.v(TAG, "type = "+type);
		
		holder.contentTV.setText((String)datas.get(position).get("content"));
		String noteName = (String)datas.get(position).get("note_name") ;
		if(noteName!=null&&!"".equals(noteName)){
			// A non-empty note_name replaces the name and is shown after a fixed prefix.
			holder.studentName.setText("\u0467\ufffd\ufffd:"+noteName);
		}else{
			holder.studentName.setText((String)datas.get(position).get("name"));
		}
		
		holder.numTV.setText((String)datas.get(position).get("reply_num"));
		bitmapUtilsHead.display(holder.studentIcon, (String)datas.get(position).get("head_icon"));
        
        // photo_arr is a list of maps whose photo key holds an image URL; if the list is absent,
        // all thumbnails stay hidden.
        List<Map<String, Object>> photoArr = (List<Map<String, Object>>)datas.get(position).get("photo_arr");
        if(photoArr!=null){
        	 int size = photoArr.size();
         	
        	 // The first three photos get a thumbnail each.
        	 for(int i = 0 ; i < size ; i++){
         		if (i==0) {
         			holder.img1.setVisibility(View.VISIBLE);
         			// Thumbnails load through bitmapUtilsHead, so they show default_head while
         			// loading or if loading fails.
         			bitmapUtilsHead.display(holder.img1, (String)photoArr.get(i).get("photo"));
         		}else if (i==1) {
         			holder.img2.setVisibility(View.VISIBLE);
         			bitmapUtilsHead.display(holder.img2, (String)photoArr.get(i).get("photo"));
         		}else if (i==2) {
         			holder.img3.setVisibility(View.VISIBLE);
         			bitmapUtilsHead.display(holder.img3, (String)photoArr.get(i).get("photo"));
         		}
         	 }
        }
		
		
		// The listener is set on every bind, so a recycled row opens the question it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity,OtherQuestionDetailsActivity.class);
				intent.putExtra("id", (String)datas.get(position).get("id"));
				intent.putExtra("content", (String)datas.get(position).get("content"));
				
				// The name extra is note_name without the display prefix, or name when note_name
				// is null or empty.
				String noteName = (String)datas.get(position).get("note_name") ;
				if(noteName!=null&&!"".equals(noteName)){
					intent.putExtra("name", noteName);
				}else{
					intent.putExtra("name", (String)datas.get(position).get("name"));
				}
				
				intent.putExtra("time", (String)datas.get(position).get("add_time"));
				intent.putExtra("icon", (String)datas.get(position).get("head_icon"));
				intent.putExtra("type", (String)datas.get(position).get("type"));
				// A question without photos sends an empty array rather than no extra; a two-photo
				// question sends an array of length 2.
				int len = photoArr != null ? photoArr.size() : 0 ;
				String imgs[] = new String[len];
				for(int i = 0 ; i < len ; i++){
					imgs[i] = (String)photoArr.get(i).get("photo");
				}
				intent.putExtra("photo_arr", imgs);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Child views of one row, found once when the row is inflated.
	 */
	private final class Holder{
		TextView contentTV ;
		TextView studentName ;
		TextView numTV ;
		CircularImage studentIcon ;
		ImageView img1 ;
		ImageView img2 ;
		ImageView img3 ;
	}
}
