/*
 * Binds a list of reply records to list rows, where each record is a string-keyed map, and lets a
 * logged-in user like a reply. getView fills a cached Holder with the replier's name, role label,
 * instrument badges, time, content, like count and up to three photo thumbnails. It also wires the
 * like controls to goodAction. goodAction posts the like through XutilsHttpClient. On success it
 * updates both the row's views and the backing map, so a later rebind shows the liked state. The
 * row count is cached in size, so a changed list must be passed through refreshData before the
 * list view sees it.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.GalleryUrlActivity;
import com.zenreren.instrumentpracticeteacher.LoginActivity;
import com.zenreren.instrumentpracticeteacher.MainActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.Instrument;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.utils.ResourcePool;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.zenreren.instrumentpracticeteacher.widget.RoundedImageView1;
import com.zenreren.instrumentpracticeteacher.widget.VerifyView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OtherQuestionReplyAdapter extends BaseAdapter {

	private Activity activity ;
	private List<Map<String,Object>> datas ;
	/**
	 * Maps each type key found in applied_types to its Instrument; taken from the ResourcePool
	 * singleton in the constructor.
	 */
	private Map<String,Instrument> iMap = null ;
	private String TAG = OtherQuestionReplyAdapter.class.getSimpleName() ;
	/**
	 * Row count returned by getCount; it is set only in the constructor and refreshData, not read
	 * live from datas.
	 */
	private int size ;
	
	/**
	 * Loads avatars and shows default_head while loading and when loading fails; bitmapUtilsImg
	 * loads photo thumbnails with no placeholder set here.
	 */
	public BitmapUtils bitmapUtilsHead ;
	public BitmapUtils bitmapUtilsImg ;
	
	public OtherQuestionReplyAdapter(Activity activity , List<Map<String,Object>> datas){
		MyLog.v(TAG, "OtherQuestionReplyAdapter()");
		this.activity = activity ;
		this.datas = datas ;
		size = datas.size() ;
		iMap = ResourcePool.getInstance().getiMap() ;
		
		bitmapUtilsHead = new BitmapUtils(activity);
		bitmapUtilsHead.configDefaultLoadingImage(R.drawable.default_head);
		bitmapUtilsHead.configDefaultLoadFailedImage(R.drawable.default_head);
		bitmapUtilsImg = new BitmapUtils(activity);
	}
	
	/**
	 * Swaps in the new list and recounts it; notifyDataSetChanged makes the list view call getView
	 * again for the visible rows.
	 */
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
		// getView does not use this and reads datas by position directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder ;
		// A new row is inflated once and its child views are kept in a Holder tag, so a recycled
		// row skips the findViewById lookups.
		if (convertView==null) {
			convertView = View.inflate(parent.getContext(), R.layout.other_question_replay_item, null);
        	
        	holder = new Holder() ;
        	holder.verifyViews = new ArrayList<VerifyView>();
        	holder.verifyViews.add((VerifyView)convertView.findViewById(R.id.verify1));
        	holder.verifyViews.add((VerifyView)convertView.findViewById(R.id.verify2));
        	holder.verifyViews.add((VerifyView)convertView.findViewById(R.id.verify3));
        	holder.verifyViews.add((VerifyView)convertView.findViewById(R.id.verify4));
        	
        	holder.headIV = convertView.findViewById(R.id.head);
        	holder.nameTV = convertView.findViewById(R.id.name);
        	holder.instrumentTV = convertView.findViewById(R.id.instrument);
        	holder.timeTV = convertView.findViewById(R.id.time);
        	holder.contentTV = convertView.findViewById(R.id.content);
        	holder.verifyTV = convertView.findViewById(R.id.verify);
        	holder.goodIV = convertView.findViewById(R.id.good_iv);
        	holder.goodLL = convertView.findViewById(R.id.good);
        	holder.numTV = convertView.findViewById(R.id.good_num);
        	holder.img1 = convertView.findViewById(R.id.img1);
        	holder.img2 = convertView.findViewById(R.id.img2);
        	holder.img3 = convertView.findViewById(R.id.img3);
			
        	convertView.setTag(holder);
		}else {
        	// A recycled row still shows the previous row's photos, so all three thumbnails are
        	// hidden here and only the ones this row needs are shown again below.
        	holder = (Holder)convertView.getTag() ;
        	holder.img1.setVisibility(View.GONE);
        	holder.img2.setVisibility(View.GONE);
        	holder.img3.setVisibility(View.GONE);
		}
		
		String type = ((String)datas.get(position).get("applied_types"));
		if (TextUtils.isEmpty(type)) {
			type = "" ;
		}
		
		// Every badge starts INVISIBLE, which keeps its layout space, so a recycled row shows no
		// instrument left over from an earlier row.
		for(int i = 0 ; i < holder.verifyViews.size() ; i++){
			holder.verifyViews.get(i).setVisibility(View.INVISIBLE);
		}
        
        if (iMap!=null&&!iMap.isEmpty()) {
        	// Each comma-separated type is shown in the badge slot of the same index. Only four
        	// slots exist, so types past the fourth are not shown.
        	String types[] = type.split(",") ;
       	 	for(int i = 0 ; i < types.length && i < holder.verifyViews.size() ; i++){
       	 		String t = types[i] ;
       	 		// A type with no Instrument entry leaves its own slot invisible. For applied_types
       	 		// "a,x,b" with only a and b known, the first and third badges show and the second
       	 		// stays blank.
       	 		if (iMap.containsKey(t)) {
       	 			holder.verifyViews.get(i).setVisibility(View.VISIBLE);
       	 			holder.verifyViews.get(i).setInstrument(iMap.get(t).name);
				}
       	 	}
        }

		// Role codes "1", "2" and "3" select the unverified, waiting and verified label, each with
		// its own background colour; any other value leaves verifyTV unchanged.
		String role = (String) datas.get(position).get("role");
		if (role.equals("1")) {
			holder.verifyTV.setText(R.string.verify_teacher_no);
			holder.verifyTV.setBackgroundColor(activity.getResources().getColor(R.color.gray));
		}else if (role.equals("2")) {
			holder.verifyTV.setText(R.string.waiting_verify);
			holder.verifyTV.setBackgroundColor(activity.getResources().getColor(R.color.login_btn));
		}else if (role.equals("3")) {
			holder.verifyTV.setText(R.string.verify_teacher_yes);
			holder.verifyTV.setBackgroundColor(activity.getResources().getColor(R.color.home_yellow));
		}
		
		// A non-empty note_name is shown after a fixed prefix in place of the replier's own name.
		String noteName = (String)datas.get(position).get("note_name") ;
		if(noteName!=null&&!"".equals(noteName)){
			holder.nameTV.setText("\u0467\ufffd\ufffd:"+noteName);
		}else{
			holder.nameTV.setText((String)datas.get(position).get("name"));
		}
		// add_time holds a number as text; it is parsed to long and formatted by Const.convert.
		holder.timeTV.setText(Const.convert(Long.parseLong((String)datas.get(position).get("add_time"))));
		holder.numTV.setText((String)datas.get(position).get("good_num"));
		holder.contentTV.setText((String)datas.get(position).get("content"));

        bitmapUtilsHead.display(holder.headIV,(String)datas.get(position).get("head_icon"));
        
        
        //添加图片点击事件
        List<Map<String, Object>> photoArr = (List<Map<String, Object>>)datas.get(position).get("photo_arr");
        if(photoArr!=null){
            
            // Every photo URL is collected, not only the first three, so the gallery can page
            // through all of them even though only three thumbnails exist.
            ArrayList<String> imgs = new ArrayList<String>();
        	for(int i = 0 ; i < photoArr.size() ; i++){
        		imgs.add((String)photoArr.get(i).get("photo"));
        	}
        	
        	int size = photoArr.size();
        	 
        	 for(int i = 0 ; i < size ; i++){
         		String url = (String)photoArr.get(i).get("photo");
         		// Each thumbnail's listener opens GalleryUrlActivity with the full imgs list and
         		// its own index as current, so tapping the second thumbnail passes 1. The
         		// listeners are set again on each bind, so they always point at this row's list.
         		if (i==0) {
         			holder.img1.setVisibility(View.VISIBLE);
         			bitmapUtilsImg.display(holder.img1,url);
        			holder.img1.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					Intent intent = new Intent();
        					intent.setClass(activity,GalleryUrlActivity.class);
        					
        					intent.putStringArrayListExtra("imgs", imgs);
        					intent.putExtra("current", 0);

        					activity.startActivity(intent);
        				}
        			});
         		}else if (i==1) {
         			holder.img2.setVisibility(View.VISIBLE);
         			bitmapUtilsImg.display(holder.img2, (String)photoArr.get(i).get("photo"));
         			holder.img2.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					Intent intent = new Intent();
        					intent.setClass(activity,GalleryUrlActivity.class);
        					
        					intent.putStringArrayListExtra("imgs", imgs);
        					intent.putExtra("current", 1);

        					activity.startActivity(intent);
        				}
        			});
         		}else if (i==2) {
         			holder.img3.setVisibility(View.VISIBLE);
         			bitmapUtilsImg.display(holder.img3, (String)photoArr.get(i).get("photo"));
         			holder.img3.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					Intent intent = new Intent();
        					intent.setClass(activity,GalleryUrlActivity.class);
        					
        					intent.putStringArrayListExtra("imgs", imgs);
        					intent.putExtra("current", 2);

        					activity.startActivity(intent);
        				}
        			});
         		}
         	 }
        }
		
		// An is_good of "0" means not yet liked, so both the like container and its icon call
		// goodAction; any other value shows the liked icon with no listener.
		if(((String)datas.get(position).get("is_good")).equals("0")){
			holder.goodIV.setBackgroundResource(R.drawable.good);
			// a recycled row may have been disabled after an earlier like
			holder.goodLL.setEnabled(true);
			holder.goodIV.setEnabled(true);
			holder.goodLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goodAction(position,holder);
				}
			});
			
			holder.goodIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goodAction(position,holder);
				}
			});
		}else{
			holder.goodIV.setBackgroundResource(R.drawable.good_2);
			// drop listeners left over from another row
			holder.goodLL.setOnClickListener(null);
			holder.goodIV.setOnClickListener(null);
		}
		return convertView;
	}

    /**
     * 点赞
     */
    private void goodAction(final int position , final Holder holder) {
		// Without a login the user is sent to LoginActivity and no request is made.
		if (!MainActivity.isLogin()) {
			Intent intent = new Intent(activity,LoginActivity.class);
			activity.startActivity(intent);
		}else if (!XutilsHttpClient.isNetWorkAvaiable(activity)) {
			CustomToast.show(activity, R.drawable.toast_worning,
					activity.getResources().getString(R.string.please_check_network));
		}else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("reply_id", (String)datas.get(position).get("reply_id"));
			params.addBodyParameter("uid", String.valueOf(MainActivity.uid));
			
			// The loading dialog is shown in onStart and dismissed in onSuccess or onFailure.
			final Dialog dialog = Const.createAnimationDailog(activity);
			
			XutilsHttpClient.getInstance(activity)
			.send(HttpRequest.HttpMethod.POST, 
					TeacherConfig.QUESTION_OTHER_GOOD_REPLY_URL, 
					params, 
					new RequestCallBack<String>() {
				
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.v(TAG, responseInfo.result);
						if (activity!=null) {
							dialog.dismiss();
							Map<String,Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
							if (resultMap!=null) {
								String error = null ;
								// The error field is handled either as a String or, in the other
								// branch, as a Double number. For example, 1.0 becomes "1" through
								// intValue.
								if(resultMap.get("error") instanceof String){
									error = (String)resultMap.get("error") ;
								}else{
									error = String.valueOf(((Double)resultMap.get("error")).intValue()) ; 
								}
								
								MyLog.v(TAG, "error = "+error);
								// An error of "1" means the like was accepted. Both controls are
								// disabled so the like cannot be sent again from this row, and the
								// icon switches to the liked image.
								if (error.equals("1")) {
									holder.goodLL.setClickable(false);
									holder.goodLL.setEnabled(false);
									holder.goodIV.setClickable(false);
									holder.goodIV.setEnabled(false);
									holder.goodIV.setBackgroundResource(R.drawable.good_2);
									// good_num is parsed through Double, so "3" and "3.0" both
									// give 3, which is then shown and stored as "4".
									int goodnum = (int)Double.parseDouble(String.valueOf(datas.get(position).get("good_num")))+1 ;
									holder.numTV.setText(String.valueOf((int)Double.parseDouble(String.valueOf(datas.get(position).get("good_num")))+1));
									
									// The backing map is updated so that when the row is rebound,
									// getView shows the liked icon and the new count rather than
									// the values first loaded.
									datas.get(position).remove("is_good");
									datas.get(position).put("is_good", "1");
									datas.get(position).remove("good_num");
									datas.get(position).put("good_num", String.valueOf(goodnum));
								}else if("user_not_login".equals(resultMap.get("errno"))){
									MainActivity.reLoginAction(activity);
								}
							}
						}
					}

					@Override
					public void onStart() {
						MyLog.v(TAG, "onStart()");
						if (activity!=null) {
							dialog.show();
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.v(TAG, "onFailure() : msg = "+msg);
						if (activity!=null) {
							dialog.dismiss();
						}
					}
			});
		}
	}
    
	/**
	 * Holds the child views of one inflated row so getView can rebind them without searching the
	 * layout again; verifyViews keeps the four badge slots in order.
	 */
	private final class Holder{
		TextView contentTV ;
		TextView nameTV ;
		TextView instrumentTV ;
		TextView timeTV ;
		TextView verifyTV ;
		ImageView headIV ;
		ImageView goodIV ;
		LinearLayout goodLL ;
		TextView numTV ;
		RoundedImageView1 img1 ;
		RoundedImageView1 img2 ;
		RoundedImageView1 img3 ;
		List<VerifyView> verifyViews ;
	}
}
