package com.zenreren.instrumentpracticeteacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.zenreren.instrumentpracticeteacher.ImageBrowsingActivity;
import com.zenreren.instrumentpracticeteacher.entity.ImageUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages come from the ImageView list, while image URLs come from photos by the same index, so
 * the two lists must line up and photos must be at least as long as the list.
 */
public class WorkdetailViewpageAdapter extends PagerAdapter{
	private int id=0;
	private List<ImageView> list;
	private BitmapUtils bitmapUtils=null;
    private ArrayList<String> image_urls = new ArrayList<String>();
	private ArrayList<ImageUrl > photos;
	private Activity context;
	public WorkdetailViewpageAdapter(Activity context,List<ImageView> list,ArrayList<ImageUrl > photos,int id){
		this.context = context;
		this.list=list;
		this.id=id;
		this.photos = photos;
		if(photos!=null){
			image_urls.clear();
			for(int i=0;i<photos.size();i++){
				image_urls.add(photos.get(i).getImage_url());
			}
		}
		bitmapUtils=new BitmapUtils(context);
	}
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the ImageViews themselves, so the view is its own key.
		return view==object;
	}
	//对视图的实例化
	@Override
	public ImageView instantiateItem(View container, final int position) {
		// A null photos list passes the constructor but fails here on the first page shown.
		bitmapUtils.display(list.get(position),photos.get(position).getImage_url());
		((ViewPager)container).addView(list.get(position));
		list.get(position).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					System.out.println("onClick:" + position);
					Intent intent = new Intent(context,ImageBrowsingActivity.class);
					// The full URL list is sent, so the browser can page through every image, not
					// just the tapped one.
					intent.putStringArrayListExtra("urlList", image_urls);
	    			// The browser gets a 1-based position, so page 0 opens as "imagePos" 1.
	    			intent.putExtra("imagePos",position+1);
	    			context.startActivity(intent);
			}
		});
		return list.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View) object);
	}

  }
