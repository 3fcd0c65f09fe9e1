/*
 * Supplies the banner pager's pages: each page is the ImageView at the same index in the given
 * list, filled with the image of the advert at that index. Creating a page loads the image,
 * attaches the view to the pager and sets a tap handler that opens the advert's link in
 * WebPageActivity. destroyItem detaches the view again.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.WebPageActivity;
import com.zenreren.instrumentpracticeteacher.entity.SquareAdv;

import java.util.ArrayList;
import java.util.List;

public class BannerViewAdapter extends PagerAdapter {
	private Context context;
	private List<ImageView> list;
	private ArrayList<SquareAdv> squareadvs;

	private BitmapUtils bitmapUtils = null;

	/**
	 * Both lists are read by the same index, so squareadvs must hold at least as many entries as
	 * list.
	 */
	public BannerViewAdapter(Context context, List<ImageView> list, ArrayList<SquareAdv> squareadvs) {
		super();
		this.context = context;
		this.list = list;
		this.squareadvs = squareadvs;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public ImageView instantiateItem(View container, final int position) {
		bitmapUtils.display(list.get(position), squareadvs.get(position).getImage_url());
		((ViewPager) container).addView(list.get(position));
		list.get(position).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("onClick:" + position);
				Intent i = new Intent(context, WebPageActivity.class);
				i.putExtra("title", context.getString(R.string.activity));
				i.putExtra("url", squareadvs.get(position).getUrl());
				i.putExtra("back", true);
				i.putExtra("type", 3);
				// The context is only a Context, not necessarily an Activity, and Android requires
				// this flag to start an activity from a non-Activity context.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		});
		// Returning the view itself is what lets isViewFromObject match a page by identity.
		return list.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

}
