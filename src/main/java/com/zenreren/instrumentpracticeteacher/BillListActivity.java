/*
 * Shows a paged list of bill records from the server, and the user's cash balance read from the
 * shared user map in MainActivity. A header pull resets page to 0 and clears the list before
 * loadData runs. A footer pull increments page first, so loadData asks for LIMIT rows at offset
 * page * LIMIT, appends them, and steps page back when a reply brings no rows, an error or bad
 * JSON. refreshData instead requests every page loaded so far in one call and replaces the list;
 * it runs from the onApply and onReject callbacks. Both loads share the bills list, the page
 * counter and the pull view, whose header or footer is closed once each reply is handled.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenreren.instrumentpracticeteacher.adapter.BillListAdapter;
import com.zenreren.instrumentpracticeteacher.adapter.InvideListAdapter;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.Bill;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单流水
 * 
 */
public class BillListActivity extends BaseBackActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, InvideListAdapter.OnHandlerBind {

	private ListView mListView = null;

	/**
	 * Zero-based index of the last page requested; loadData turns it into an offset, so page 2
	 * asks for rows 20 to 29.
	 */
	private int page = 0;
	private final int LIMIT = 10;
	private BillListAdapter adapter = null;
	/**
	 * Stays null until the first successful reply creates it, and is then reused and filled in
	 * place by both loads.
	 */
	private ArrayList<Bill> bills = null;
	private PullToRefreshView pullToRefreshView = null;
	private TextView balance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_list);
		balance = findViewById(R.id.balance);
		// Shows the cached balance at once; the profile reload below may replace it.
		setBalanceValue();
		( (TextView) findViewById(R.id.title)).setText(R.string.bill_list);
		findViewById(R.id.back).setOnClickListener(this);
		pullToRefreshView = findViewById(R.id.pull_refresh_view);
		mListView = findViewById(R.id.listView);
		// bills is still null here, so the adapter only gets rows through refreshData calls after
		// a reply arrives.
		adapter = new BillListAdapter(this, bills);
		mListView.setAdapter(adapter);
		mListView.setDividerHeight(0);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		loadData();
		// Fetches the profile again and reapplies the balance when that finishes, so the cash
		// value shown follows the newer profile.
		MainActivity.getUserProfile(MainActivity.mainActivity, new MyAccountActivity.MainActiviyRefreshCallBack() {

			@Override
			public void ReFreshEnd() {
				setBalanceValue();
			}
		});
	}

	private void setBalanceValue() {
		// The map entry under "cash" must be a String, or the cast throws ClassCastException.
		balance.setText((String) MainActivity.userMap.get("cash"));
	}

	private void loadData() {
		HashMap<String, String> params = new HashMap<String, String>();
		// With page 3 and LIMIT 10 this sends offset 30 and limit 10.
		params.put("offset", String.valueOf(page * LIMIT));
		params.put("limit", String.valueOf(LIMIT));
		// The pull that asked for this page is closed at the end, even after page is stepped back.
		final int loadingPage = page;

		final Dialog dialog = Const.createAnimationDailog(this);
		DataRetrieve.get(BillListActivity.this, TeacherConfig.BILL_GET_LIST, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// page 0 means a header pull, anything higher a footer pull, whose page++ is undone.
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				if (loadingPage == 0) {
					pullToRefreshView.onHeaderRefreshComplete();
				} else {
					pullToRefreshView.onFooterRefreshComplete();
					page--;
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				if (dialog.isShowing()) {
					dialog.cancel();
				}

				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject jsonObj = new JSONObject(responseInfo.result);
						// A value of 1 in "error" is the success case here; any other value goes
						// to the errno branch.
						if (jsonObj.getInt("error") == 1) {
							if (bills == null) {
								bills = new ArrayList<Bill>();
							}
							// The "data" field is parsed by fastjson into Bill objects; the
							// TypeReference keeps the list's element type.
							List<Bill> result = JSON.parseObject(jsonObj.getString("data"), new TypeReference<List<Bill>>() {});

							if (result != null && result.size() > 0) {
								bills.addAll(result);
								adapter.refreshData(bills);
							} else {
								// No rows means the end was reached, so page returns to the last
								// page that had rows and the next footer pull asks for the same
								// offset again.
								page--;
								CustomToast.show(BillListActivity.this, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
							}
						} else {
							page--;
							// Starts empty so the equals check below works even when the reply has
							// no errno key.
							String errNo = "";
							try {
								errNo = jsonObj.getString("errno");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errNo.equals("user_not_login")) {
								MainActivity.reLoginAction(BillListActivity.this);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						page--;
					}
				}

				// Uses the captured page, since page may have been decremented above.
				if (loadingPage == 0) {
					pullToRefreshView.onHeaderRefreshComplete();
				} else {
					pullToRefreshView.onFooterRefreshComplete();
				}
			}
		});
	}

	private void refreshData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("offset", String.valueOf(0));
		// Covers all pages seen so far from the start: with page 2 this asks for offset 0 and
		// limit 30.
		params.put("limit", String.valueOf((page + 1) * LIMIT));

		final Dialog dialog = Const.createAnimationDailog(this);
		DataRetrieve.get(BillListActivity.this, TeacherConfig.BILL_GET_LIST, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				if (page == 0) {
					pullToRefreshView.onHeaderRefreshComplete();
				} else {
					pullToRefreshView.onFooterRefreshComplete();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.e("TAG", responseInfo.result);
				if (dialog.isShowing()) {
					dialog.cancel();
				}

				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject jsonObj = new JSONObject(responseInfo.result);
						if (jsonObj.getInt("error") == 1) {
							if (bills == null) {
								bills = new ArrayList<Bill>();
							}
							List<Bill> result = JSON.parseObject(jsonObj.getString("data"), new TypeReference<List<Bill>>() {});

							if (result != null && result.size() > 0) {
								// The reply holds every row shown so far, so it replaces them.
								bills.clear();
								bills.addAll(result);
								adapter.refreshData(bills);
							} else {
								// An empty reply here means there are no bills at all, hence a
								// different message than loadData's end-of-list toast.
								page--;
								CustomToast.show(BillListActivity.this, R.drawable.toast_worning, getResources().getString(R.string.no_bill_data));
							}
						} else {
							page--;
							String errNo = "";
							try {
								errNo = jsonObj.getString("errno");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errNo.equals("user_not_login")) {
								MainActivity.reLoginAction(BillListActivity.this);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						page--;
						MyLog.e("TAG", "\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3");
					}
				}

				if (page == 0) {
					pullToRefreshView.onHeaderRefreshComplete();
				} else {
					pullToRefreshView.onFooterRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Advanced before loading so loadData computes the next offset; a failed or empty load
		// steps it back.
		page++;
		loadData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clearing before the load makes the first page replace the old rows instead of being
		// appended after them.
		page = 0;
		if (bills != null) {
			bills.clear();
		}
		loadData();
	}

	@Override
	public void onApply() {
		// RESULT_OK tells the caller that something changed.
		setResult(RESULT_OK);
		// Reloads every row shown so far in one request so the changed records appear without
		// losing the scroll depth.
		refreshData();
	}

	@Override
	public void onReject() {
		refreshData();
	}

}
