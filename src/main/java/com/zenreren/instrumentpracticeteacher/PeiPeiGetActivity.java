/*
 * Shows the rules for earning the reward points that the server calls saplings, as a scrolling
 * list. onCreate attaches an adapter to an empty list and then calls loadData. loadData fetches
 * the rules with a loading dialog. On success it replaces the shared peiGets field and tells the
 * adapter to redraw. The adapter reads peiGets directly each time, so that field is the only link
 * between the network callback and the list rows.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.PeiPeiGet;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 怎样获得培育币
 */
public class PeiPeiGetActivity extends BaseActivity implements View.OnClickListener {
	private ListView mListView = null;
	/**
	 * Stays null until a response brings at least one rule; the adapter treats null as an empty
	 * list.
	 */
	private List<PeiPeiGet> peiGets = null;
	private MyAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.peipei_get);

		mListView = findViewById(R.id.listview);
		// The adapter is attached before any data arrives, so the list shows zero rows until the
		// response comes back.
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		((TextView) findViewById(R.id.title)).setText(R.string.how_to_get_peipei);
		findViewById(R.id.back).setOnClickListener(this);
		// Called last, after the list and adapter exist, because the success callback notifies the
		// adapter.
		loadData();
	}

	// 从网络获取培育币规则列表
	private void loadData() {
		// One dialog per load: onStart shows it, and both onFailure and onSuccess cancel it before
		// doing anything else.
		final Dialog dialog = Const.createAnimationDailog(this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("role", "1");
		DataRetrieve.get(this, TeacherConfig.USER_SAPLING_RULE, map, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				if (!TextUtils.isEmpty(responseInfo.result)) {
					JSONObject jo;
					try {
						jo = new JSONObject(responseInfo.result);
						// An "error" value of 1 means success here, and any other value goes to
						// the errno branch; a missing key throws JSONException, which the outer
						// catch logs, leaving the list unchanged.
						if (jo.getInt("error") == 1) {
							List<PeiPeiGet> lists = JSON.parseObject(jo.getString("data"),
									new TypeReference<List<PeiPeiGet>>() {
									});
							// A null or empty list keeps the previous rules rather than clearing
							// the screen.
							if (lists != null && lists.size() > 0) {
								peiGets = lists;
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}

							}
						} else {
							// Defaults to "" so that a missing errno skips the comparison below
							// instead of calling equals on null.
							String errno = "";
							try {
								errno = jo.getString("errno");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Only user_not_login triggers an action; other errno values are
							// ignored without a message.
							if (errno.equals("user_not_login")) {
								MainActivity.reLoginAction(PeiPeiGetActivity.this);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returning 0 while peiGets is null means getView is never asked for a row before data
			// exists.
			return peiGets == null ? 0 : peiGets.size();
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
			// Indexes peiGets without a null check, relying on getCount having returned a non-zero
			// size.
			final PeiPeiGet peiPeiGet = peiGets.get(position);
			Holder holder;
			// Inflates and caches the three TextViews only for a new row; recycled rows reuse the
			// Holder stored in the tag.
			if (convertView == null) {
				convertView = View.inflate(PeiPeiGetActivity.this, R.layout.peipei_get_item, null);
				holder = new Holder();
				holder.behave = convertView.findViewById(R.id.behave);
				holder.peipei = convertView.findViewById(R.id.peipei);
				holder.upper_limit = convertView.findViewById(R.id.upper_limit);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.behave.setText(peiPeiGet.name);
			// The sapling value is prefixed with a plus sign, so 5 shows as "+5".
			holder.peipei.setText("+" + peiPeiGet.sapling);
			// A daily limit of "0" shows the none string; any other value replaces "#" in the
			// times_per_day template, e.g. "3" fills the template with 3. times_per_day must not
			// be null, since equals is called on it.
			holder.upper_limit.setText(peiPeiGet.times_per_day.equals("0") ? getString(R.string.none) : getString(
					R.string.times_per_day).replace("#", peiPeiGet.times_per_day));
			return convertView;
		}

		class Holder {
			TextView behave;
			TextView peipei;
			TextView upper_limit;
		}

	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; other ids fall through to default.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}

}
