/*
 * Lets the user pick a city by province for the apply-verify screen. onCreate resets the static
 * provinceIndex and cityIndex to -1 and requests the province list. On success it fills the
 * province list and at once requests the cities for province id "1". getcities replaces cityData
 * and the city adapter and resets cityIndex to -1 on each successful load, and setSelectedCity
 * refreshes the city list and label from cityIndex. Save passes the chosen city's id and name to
 * ApplyVerifyActivity.applyVerifyActivity when one exists, then closes.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.adapter.CityAdapter;
import com.zenreren.instrumentpracticeteacher.adapter.ProvinceAdapter;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;

import java.util.List;
import java.util.Map;

public class ModifyLocationActivity extends BaseBackActivity {

	private static final String TAG = ModifyLocationActivity.class
			.getSimpleName();

	/**
	 * Public static handle to the live instance, set in onCreate and cleared in onDestroy; the
	 * network callbacks skip all UI work once it is null.
	 */
	public static ModifyLocationActivity modifyLocationActivity;

	private ListView provinceListView;
	private ListView cityListView;

	private ProvinceAdapter provinceAdapter;
	private CityAdapter cityAdapter;

	private List<Map<String, Object>> provinceData;
	private List<Map<String, Object>> cityData;

	/**
	 * Positions into provinceData and cityData, where -1 means nothing is chosen; because they are
	 * static, they are shared across instances and reset on each onCreate.
	 */
	public static int provinceIndex;
	public static int cityIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.modify_location);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.selected).setOnClickListener(this);
		findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_right).setOnClickListener(this);
		((TextView) findViewById(R.id.btn_right)).setText(R.string.save);
		((TextView) findViewById(R.id.title)).setText(R.string.choose_city);

		modifyLocationActivity = this;
		provinceListView = findViewById(R.id.province_list);
		cityListView = findViewById(R.id.city_list);

		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			// Reset before loading so that a selection left from an earlier visit is not reused.
			provinceIndex = -1;
			cityIndex = -1;
			getProvinces();
		}
	}

	@Override
	protected void onDestroy() {
		modifyLocationActivity = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ModifyLocationActivity.this.finish();
			break;
		case R.id.selected:
			// Each tap toggles the selecting panel between shown and gone.
			if (findViewById(R.id.selecting).getVisibility() == View.GONE) {
				findViewById(R.id.selecting).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.selecting).setVisibility(View.GONE);
			}
			break;
		case R.id.btn_right:
			// With no city chosen, a warning toast is shown and the screen stays open; the early
			// return also skips super.onClick.
			if (cityIndex == -1) {
				CustomToast.show(ModifyLocationActivity.this, R.drawable.toast_worning,
						"\ufffd\ufffd\u0461\ufffd\ufffd\ufffd\ufffd\u0423\ufffd");
				return;
			}
			if(ApplyVerifyActivity.applyVerifyActivity != null){
				// For example, with cityIndex 2 the id and name fields of the third entry in
				// cityData are passed on.
				ApplyVerifyActivity.applyVerifyActivity.setLocation((String)cityData.get(cityIndex).get("id"), (String)cityData.get(cityIndex).get("name"));
			}
			ModifyLocationActivity.this.finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * Requests the province list (the URL ends in a bare ?) and expects data.list to be a list of
	 * maps; a null list leaves the province view empty and no cities are requested.
	 */
	private void getProvinces() {
		if (!XutilsHttpClient
				.isNetWorkAvaiable(ModifyLocationActivity.this)) {
			CustomToast.show(
					ModifyLocationActivity.this,
					R.drawable.toast_worning,
					getResources().getString(
							R.string.please_check_network));
		} else {
			String urlString = TeacherConfig.CITY_GET_PROVINCES_URL;
			urlString += "?";
			final Dialog dialog = Const
					.createAnimationDailog(ModifyLocationActivity.this);
			XutilsHttpClient.getInstance(ModifyLocationActivity.this)
					.send(HttpRequest.HttpMethod.GET, urlString,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									MyLog.v(TAG, responseInfo.result);

									if (modifyLocationActivity != null) {
										dialog.dismiss();
										Map<String, Object> resultMap = JsonUtil
												.jsonToMap(responseInfo.result);
										if (resultMap != null) {
											// error may be a string or a number; a numeric 1.0
											// becomes "1" through the int cast, matching the
											// string form.
											String error;
											if (resultMap.get("error") instanceof String) {
												error = (String) resultMap
														.get("error");
											} else {
												error = String
														.valueOf(((int) ((Double) resultMap
																.get("error"))
																.doubleValue()));
											}
											MyLog.v(TAG, "error = " + error);
											if (error.equals("1")) {
												@SuppressWarnings("unchecked")
												Map<String, Object> data = (Map<String, Object>) resultMap.get("data");
												provinceData = (List<Map<String, Object>>) data.get("list");
												if (provinceData != null) {
													provinceAdapter = new ProvinceAdapter(
															ModifyLocationActivity.this,provinceData);
													provinceListView
															.setAdapter(provinceAdapter);
													// Preloads the cities for province id "1" so the
													// city list is filled before the user picks a
													// province.
													getcities("1");
												}
											} else {
												if (((String) resultMap
														.get("errno"))
														.equals("user_not_login")) {
													MainActivity
															.reLoginAction(modifyLocationActivity);
												}
											}
										}
									}
								}

								@Override
								public void onStart() {
									MyLog.v(TAG, "onStart()");
									if (modifyLocationActivity != null) {
										dialog.show();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									MyLog.v(TAG, "onFailure() : msg = " + msg);
									if (modifyLocationActivity != null) {
										dialog.dismiss();
									}
								}
							});
		}
	}

	/**
	 * Redraws the city list and shows the name at cityIndex in the selected_city label; cityIndex
	 * must hold a valid position in cityData when this runs, because -1 makes the lookup throw.
	 */
	public void setSelectedCity() {
		if (cityAdapter != null && cityData != null) {
			cityAdapter.refreshData(cityData);
			((TextView) findViewById(R.id.selected_city)).setText((String) cityData.get(cityIndex).get("name"));
		}
	}
	
	/**
	 * Public entry for loading a province's cities; the id is sent as the province query
	 * parameter.
	 */
	public void getcities(String provinceId) {
		MyLog.v(TAG, "getcities() : provinceId = " + provinceId);
		if (!XutilsHttpClient
				.isNetWorkAvaiable(ModifyLocationActivity.this)) {
			CustomToast.show(
					ModifyLocationActivity.this,
					R.drawable.toast_worning,
					getResources().getString(
							R.string.please_check_network));
		} else {
			String urlString = TeacherConfig.CITY_GET_CITIES_URL;
			urlString += "?";
			urlString += "province=" + provinceId;
			MyLog.v(TAG, "url = " + urlString);
			// Redraws the province list with its current data before the request goes out; this is
			// skipped if the provinces have not loaded yet.
			if(provinceAdapter != null && provinceData != null){
				provinceAdapter.refreshData(provinceData);
			}
			final Dialog dialog = Const
					.createAnimationDailog(ModifyLocationActivity.this);
			XutilsHttpClient.getInstance(ModifyLocationActivity.this)
					.send(HttpRequest.HttpMethod.GET, urlString,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									MyLog.v(TAG, responseInfo.result);

									if (modifyLocationActivity != null) {
										dialog.dismiss();
										Map<String, Object> resultMap = JsonUtil
												.jsonToMap(responseInfo.result);
										if (resultMap != null) {
											String error;
											if (resultMap.get("error") instanceof String) {
												error = (String) resultMap
														.get("error");
											} else {
												error = String
														.valueOf(((int) ((Double) resultMap
																.get("error"))
																.doubleValue()));
											}
											MyLog.v(TAG, "error = " + error);
											if (error.equals("1")) {
												@SuppressWarnings("unchecked")
												Map<String, Object> data = (Map<String, Object>) resultMap.get("data");
												cityData = (List<Map<String, Object>>) data.get("list");
												if (cityData != null) {
													// A new city list makes the old position
													// meaningless, so the selection is cleared and Save
													// refuses until a city is chosen again.
													cityIndex = -1;
													cityAdapter = new CityAdapter(
															ModifyLocationActivity.this,cityData);
													cityListView
															.setAdapter(cityAdapter);
												}
											} else {
												// Other failures are only logged; an errno of
												// "user_not_login" sends the user to log in again.
												if (((String) resultMap
														.get("errno"))
														.equals("user_not_login")) {
													MainActivity
															.reLoginAction(modifyLocationActivity);
												}
											}
										}
									}
								}

								@Override
								public void onStart() {
									MyLog.v(TAG, "onStart()");
									if (modifyLocationActivity != null) {
										dialog.show();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									MyLog.v(TAG, "onFailure() : msg = " + msg);
									if (modifyLocationActivity != null) {
										dialog.dismiss();
									}
								}
							});
		}
	}
}
