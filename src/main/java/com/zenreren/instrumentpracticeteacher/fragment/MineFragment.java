/*
 * Shows the signed-in teacher's profile page. It fetches the profile over HTTP by
 * MainActivity.uid, keeps it in the static userMap and a JSON copy in the "user" preferences, then
 * fills the header, the certified-instrument slots and a fixed menu list from that map. Changing
 * the avatar runs as a chain of activity results: popup, then camera or picker, then the crop
 * activity, a saved PNG and a multipart upload, with onActivityResult routing each step by request
 * code. The camera file name lives in the static FILE_NAME_PREFIX: setOutFileUri sets it, the
 * camera result reads it back, and it survives instance-state saves. userMap must be filled by
 * getUserProfile before initView, initUserInfo, the adapter or the grow-up button read it.
 */
package com.zenreren.instrumentpracticeteacher.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.LogUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.zenreren.instrumentpracticeteacher.AboutUsActivity;
import com.zenreren.instrumentpracticeteacher.ApplyVerifyActivity;
import com.zenreren.instrumentpracticeteacher.HomeworkHelpActivity;
import com.zenreren.instrumentpracticeteacher.LoginActivity;
import com.zenreren.instrumentpracticeteacher.MainActivity;
import com.zenreren.instrumentpracticeteacher.MyAccountActivity;
import com.zenreren.instrumentpracticeteacher.MyMessagesActivity;
import com.zenreren.instrumentpracticeteacher.QuestionResponseActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.SettingsActivity;
import com.zenreren.instrumentpracticeteacher.StudentsListActivity;
import com.zenreren.instrumentpracticeteacher.TwoCodeActivity;
import com.zenreren.instrumentpracticeteacher.WebPageActivity;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.Instrument;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.BitmapUtil;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineFragment extends AbsFragment implements OnClickListener,
		OnItemClickListener {

	private static final String TAG = MineFragment.class.getSimpleName();
	/**
	 * Request codes for the picker, camera and crop steps of the avatar chain. onActivityResult
	 * also handles the literal 1001 from the settings screen, so a new code must not reuse any of
	 * these values.
	 */
	private static final int REQUEST_IMAGE = 1;
	private static final int REQUEST_CAMERA_IMAGE = 2;
	private static final int REQUEST_CUT_IMAGE = 3;
	/**
	 * Holds the camera output Uri from setOutFileUri. The camera result branch rebuilds the file
	 * path from FILE_NAME_PREFIX and does not read this field.
	 */
	private static Uri imageUri = null;

	private static final String FILE_NAME_IMAGE_SUFFIX = ".png";

	/**
	 * Stays "temp" until the first camera launch, when setOutFileUri replaces it with the current
	 * millisecond time. The camera result rebuilds DIR/prefix.png from it, so changing it between
	 * launch and result sends the crop to a different file.
	 */
	public static String FILE_NAME_PREFIX = "temp";
	private PopupWindow headPopupWindow;
	/**
	 * Path of the last cropped avatar written by BitmapUtil.saveBitmap. uploadHeadAction attaches
	 * it as "photo" only when it is non-null and non-empty.
	 */
	private String headPath;
	/**
	 * Four fixed slots for certified instruments; initView fills at most four, and any further
	 * certified instruments get no slot.
	 */
	private LinearLayout ll_item_01, ll_item_02, ll_item_03, ll_item_04;
	private TextView tv_item_01, tv_item_02, tv_item_03, tv_item_04;
	/**
	 * Cropped bitmap taken from the crop result; onDestroy recycles it.
	 */
	private Bitmap bitmap;
	/**
	 * Static, so it outlives this instance and is null until the first successful profile fetch.
	 * Each successful fetch replaces it.
	 */
	public static Map<String, Object> userMap;// 用户信息Map

	public BitmapUtils bitmapUtils;

	private ListView mContentList;

	/**
	 * textRes, imgRes and classes are parallel by position: index i gives a row's label, icon and
	 * target activity. textRes and imgRes have nine entries and classes has eight, because the
	 * last row (clear cache) is handled in onItemClick without an activity, so reordering one
	 * array means reordering all three.
	 */
	private int[] textRes = new int[] { R.string.my_verify, R.string.my_two_code,
			R.string.my_students, R.string.my_account, R.string.my_messages, R.string.my_feed_back,
			R.string.about_us, R.string.my_history_home_work, R.string.clear_cache };

	private int[] imgRes = new int[] { R.drawable.ic_my_verify,
			R.drawable.ic_two_code_user_center, R.drawable.ic_my_students,
			R.drawable.ic_my_account, R.drawable.ic_my_messages, R.drawable.ic_my_feed_back,
			R.drawable.ic_about_us, R.drawable.ic_my_history_home_work, R.drawable.ic_clear_cache };

	private Class<?>[] classes = new Class[] { ApplyVerifyActivity.class,
			TwoCodeActivity.class, StudentsListActivity.class, MyAccountActivity.class,
			MyMessagesActivity.class, QuestionResponseActivity.class, AboutUsActivity.class, HomeworkHelpActivity.class};

	private boolean usePointSys = true;
	private MyAdapter adapter;// list adapter
	private boolean isShowSharePop = true;
	/**
	 * Certified instruments taken from the profile; initView rebuilds this list on each call.
	 */
	private List<Instrument> mInstruments_certificated = new ArrayList<>();

	/**
	 * Static handle on the live instance: init sets it and onDestroy clears it, so it is null
	 * whenever no instance is alive.
	 */
	public static MineFragment mineFragment;

	@Override
	protected int getViewId() {
		return R.layout.fragment_mine;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera's file name outlives a restart of the app while the camera is open.
		if (savedInstanceState != null) {
			FILE_NAME_PREFIX = savedInstanceState.getString("prefix");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Key must match the one read in onCreate, which restores the camera file prefix.
		outState.putString("prefix", FILE_NAME_PREFIX);
	}

	@Override
	protected void init() {
		MyLog.v(TAG, "init()");
		mineFragment = this;
		// When logged out, the not-logged-in overlay covers the page, but the views below are
		// still bound and getUserProfile still runs.
		if (!MainActivity.isLogin) {
			findViewById(R.id.not_login_page).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.goto_login_notice))
					.setText(getResources().getString(
							R.string.goto_login_mine_notice));
			findViewById(R.id.goto_login).setOnClickListener(this);
			findViewById(R.id.back).setOnClickListener(this);
		}

		ll_item_01 = (LinearLayout) findViewById(R.id.ll_item_01);
		ll_item_02 = (LinearLayout) findViewById(R.id.ll_item_02);
		ll_item_03 = (LinearLayout) findViewById(R.id.ll_item_03);
		ll_item_04 = (LinearLayout) findViewById(R.id.ll_item_04);
		tv_item_01 = (TextView) findViewById(R.id.tv_item_01);
		tv_item_02 = (TextView) findViewById(R.id.tv_item_02);
		tv_item_03 = (TextView) findViewById(R.id.tv_item_03);
		tv_item_04 = (TextView) findViewById(R.id.tv_item_04);

		mContentList = (ListView) findViewById(R.id.content_list);
		mContentList.setOnItemClickListener(this);
		// Same BitmapUtils serves the avatar display and the clear-cache row, so clearing it drops
		// the cached avatar too.
		bitmapUtils = new BitmapUtils(getActivity());
		findViewById(R.id.two_dimension_code).setOnClickListener(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_head);// 默认背景图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);// 加载失败图片

		findViewById(R.id.head).setOnClickListener(this);
		// The request is asynchronous, and initView runs only on success. Until then the list has
		// no adapter and userMap may be null.
		getUserProfile();
	}

	/**
	 * 更新UI
	 */
	public void initView() {
		// A new adapter is made on each successful fetch so the rows re-read the current userMap.
		adapter = new MyAdapter();
		mContentList.setAdapter(adapter);// 设置adapter
		initUserInfo();// 初始化用户信息
		// Assumes data holds "instrument_apply_list" as a list of maps. An entry counts as
		// certified when the string form of its is_accept equals "1".
		ArrayList<Map<String, Object>> minstruments_Certification = (ArrayList<Map<String, Object>>) userMap
				.get("instrument_apply_list");
		// Cleared first so repeated fetches do not add the same instruments twice.
		mInstruments_certificated.clear();
		for (int i = 0; i < minstruments_Certification.size(); i++) {
			Map<String, Object> instrument = minstruments_Certification.get(i);
			if ("1".equals(instrument.get("is_accept").toString())) {
				Instrument instrument_ = new Instrument();
				instrument_.setId(instrument.get("instrument_id").toString());
				instrument_.setName(instrument.get("name").toString());
				mInstruments_certificated.add(instrument_);
			}
		}

		// Index 0 to 3 goes to slots 1 to 4. This loop only switches slots to visible and never
		// hides one.
		for (int i = 0; i < mInstruments_certificated.size(); i++) {
			if (i == 0) {
				ll_item_01.setVisibility(View.VISIBLE);
				tv_item_01.setText(mInstruments_certificated.get(i).getName());
			}
			if (i == 1) {
				ll_item_02.setVisibility(View.VISIBLE);
				tv_item_02.setText(mInstruments_certificated.get(i).getName());
			}
			if (i == 2) {
				ll_item_03.setVisibility(View.VISIBLE);
				tv_item_03.setText(mInstruments_certificated.get(i).getName());
			}
			if (i == 3) {
				ll_item_04.setVisibility(View.VISIBLE);
				tv_item_04.setText(mInstruments_certificated.get(i).getName());
			}
		}
	}

	/**
	 * 获取用户信息
	 */
	public void getUserProfile() {
		// Builds the query by appending; for uid 42 the result is USER_PROFILE_URL followed by
		// "?uid=42". The base URL therefore must not already carry a query.
		String url = TeacherConfig.USER_PROFILE_URL;
		url = url + "?";
		url = url + "uid=" + String.valueOf(MainActivity.uid);
		// The loading dialog is shown in onStart and dismissed in both onSuccess and onFailure.
		final Dialog dialog = Const.createAnimationDailog(activity);
		XutilsHttpClient.getInstance(activity).send(HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.v(TAG, responseInfo.result);
						dialog.dismiss();
						// The activity field comes from the base class. The null check skips
						// parsing when the fragment is no longer attached.
						if (activity != null) {
							Map<String, Object> resultMap = JsonUtil
									.jsonToMap(responseInfo.result);
							if (resultMap != null) {
								String error;
								// The server's "error" arrives either as a String or as a number
								// read as a Double. A number is truncated to int, so 1.0 becomes
								// "1". Any other type would throw ClassCastException on the cast.
								if (resultMap.get("error") instanceof String)
									error = (String) resultMap.get("error");
								else {
									error = String
											.valueOf((int) ((Double) resultMap
													.get("error")).doubleValue());
								}
								// "1" marks success; on success "data" holds the profile.
								if (error.equals("1")) {
									userMap = (Map<String, Object>) resultMap
											.get("data");// 用户信息
									if (activity != null) {
										SharedPreferences userSP = activity
												.getSharedPreferences("user",
														Context.MODE_PRIVATE);
										LogUtil.log.e("TAG",
												JsonUtil.objectToJson(userMap));
										// Caches the same JSON under "user_JSON". commit writes
										// synchronously before initView runs.
										userSP.edit()
												.putString(
														"user_JSON",
														JsonUtil.objectToJson(userMap))
												.commit();
									}
									// Must follow the userMap assignment, because initView and the
									// adapter read userMap immediately.
									initView();
								} else {
									// On any error other than user_not_login nothing is shown.
									if ("user_not_login".equals(resultMap.get("errno")))
										MainActivity.reLoginAction(activity);
								}
							}
						}
					}

					@Override
					public void onStart() {
						dialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						// Only dismisses the dialog; no message is shown and nothing is retried.
						if (activity == null)
							return;
					}

				});
	}

	/**
	 * 初始化用户信息
	 */
	public void initUserInfo() {
		// Shows default_head while loading and when loading fails, as configured in init.
		bitmapUtils.display(findViewById(R.id.head),
				(String) userMap.get("head_icon"));

		findViewById(R.id.top_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.name)).setText((String) userMap
				.get("name"));

		((TextView) findViewById(R.id.title)).setText(R.string.self_center);
		// peipei arrives as a JSON number (Double), is truncated to int and replaces "#" in
		// pei_pei_id; 12.0 shows as "12". A missing key throws NullPointerException on unboxing.
		double peipeiCount = (Double) userMap.get("peipei");
		int peipei = (int) peipeiCount;
		((TextView) findViewById(R.id.peipei_miao)).setText(getString(
				R.string.pei_pei_id).replace("#", "" + peipei));// 设置佩朋
		((ImageView) findViewById(R.id.btn_right))
				.setImageResource(R.drawable.ic_my_grew_up);
		((ImageView) findViewById(R.id.btn_right)).setPadding(0, 0, 0, 0);
		// The right button opens the growth web page; see the btn_right case in onClick.
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

	}

	@Override
	public void onResume() {
		// Rechecked on each resume because the login state can change in other screens. The
		// adapter refresh re-reads the current userMap.
		if (MainActivity.isLogin)
			findViewById(R.id.not_login_page).setVisibility(View.GONE);
		else {
			findViewById(R.id.not_login_page).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.goto_login_notice))
					.setText(getResources().getString(
							R.string.goto_login_mine_notice));
			findViewById(R.id.goto_login).setOnClickListener(this);
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Clears the static handle so no destroyed instance stays reachable.
		mineFragment = null;
		if (bitmap != null) {
			// Frees the cropped bitmap's pixel memory; the field is nulled so later code cannot
			// touch the recycled bitmap.
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().finish();
			break;
		case R.id.btn_right:
			// Builds the MY_GROW URL through DataRetrieve from uid and the profile name.
			// WebPageActivity gets type 2, an empty title and back set to true.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", String.valueOf(MainActivity.uid));
			map.put("name", (String) userMap.get("name"));
			String url = DataRetrieve.getUrl(TeacherConfig.MY_GROW, map);
			Intent i = new Intent(getActivity(), WebPageActivity.class);
			i.putExtra("type", 2);
			i.putExtra("title", "");
			i.putExtra("url", url);
			i.putExtra("back", true);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			break;
		case R.id.cancel:
			if (headPopupWindow != null)
				headPopupWindow.dismiss();
			break;
		case R.id.top_layout:
			if(MainActivity.isLogin){
				Intent intent = new Intent();
				intent.setClass(getActivity(), SettingsActivity.class);
				// The result comes back as 1001, where onActivityResult re-runs initUserInfo
				// whatever the result code.
				startActivityForResult(intent, 1001);
			}
			break;
		case R.id.two_dimension_code:
			Intent intent = new Intent(getActivity(), TwoCodeActivity.class);
			startActivity(intent);
			break;
		case R.id.goto_login:
			Intent intent_login = new Intent();
			intent_login.setClass(getActivity(), LoginActivity.class);
			startActivity(intent_login);
			break;
		// start 上传头像 ----------------------------------------------------------------
		case R.id.head:
			// Opens the popup, whose camera, album and cancel buttons route back into this method.
			showChangeHeadPopWin(v);
			break;
		case R.id.camero:
			/* 调用相机 */
			if (headPopupWindow != null)
				headPopupWindow.dismiss();
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			// When external storage is not mounted this is null, and the camera then receives a
			// null EXTRA_OUTPUT.
			imageUri = MineFragment.setOutFileUri(1);
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(getImageByCamera, REQUEST_CAMERA_IMAGE);
			break;
		case R.id.alumn:
			/* 从相册中取图片 */
			if (headPopupWindow != null)
				headPopupWindow.dismiss();

			// Lets any app that offers openable images answer; the chosen Uri comes back under
			// REQUEST_IMAGE.
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/*");
			startActivityForResult(getImage, REQUEST_IMAGE);
			break;
		// end 上传头像 ----------------------------------------------------------------
		default:
			break;
		}

	}

	/**
	 * Copies the stream into memory one byte at a time until read returns -1. The caller keeps
	 * ownership of is and must close it.
	 */
	private byte[] InputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		byte imgdata[] = null;
		while ((ch = is.read()) != -1) {
			bytestream.write(ch);
		}
		imgdata = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyLog.v(TAG, "requestCode = " + requestCode);
		MyLog.v(TAG, "resultCode = " + resultCode);
		MyLog.v(TAG, "data = " + data);
		Uri originalUri = null;
		if (data != null) {
			originalUri = data.getData();
		}
		boolean isExist = true;
		// isExist becomes false when the returned Uri's folder equals TeacherConfig.DIR. For
		// DIR/123.png, the substring up to the last separator is DIR. The flag is only logged.
		if ((originalUri != null)
				&&(originalUri.getPath()
						.substring(0,
								originalUri.getPath().lastIndexOf(File.separator))
						.equalsIgnoreCase(TeacherConfig.DIR))) {
			isExist = false;
		}
		MyLog.v(TAG, "isExist = " + isExist);
		switch (requestCode) {
		// Picker result; data is null when the user backs out, and then no crop starts.
		case REQUEST_IMAGE: {
			if (data != null) {
				// 获得图片来自相册
				startPhotoZoom(data.getData());
			}
			break;
		}
		case REQUEST_CAMERA_IMAGE: {
			// The camera writes to the EXTRA_OUTPUT file and may return no data. The path is
			// rebuilt from FILE_NAME_PREFIX: prefix "12345" gives DIR/12345.png.
			if (resultCode != Activity.RESULT_CANCELED) {
				File file = new File(TeacherConfig.DIR + File.separator + FILE_NAME_PREFIX
						+ FILE_NAME_IMAGE_SUFFIX);
				Uri uri = Uri.fromFile(file);
				startPhotoZoom(uri);
			}
			break;
		}
		case REQUEST_CUT_IMAGE:
			MyLog.v(TAG, "REQUEST_CUT_IMAGE data = " + data);
			// Because return-data was requested, the crop returns the bitmap in the extras under
			// "data".
			if (data != null && resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				bitmap = extras.getParcelable("data");
				// Saved under a fresh millisecond name so each crop gets its own file. The
				// returned path is used both for local display and for the upload.
				headPath = BitmapUtil.saveBitmap(bitmap, TeacherConfig.DIR + File.separator
						+ System.currentTimeMillis() + FILE_NAME_IMAGE_SUFFIX);
				bitmapUtils.display(findViewById(R.id.head),
						headPath);

				try {
					// The new avatar is shown locally before the upload result is known, so a
					// failed upload still leaves it on screen.
					uploadHeadAction();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case 1001:
			// Returning from settings refreshes the header from the current userMap; it does not
			// fetch again.
			initUserInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * 截图
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		MyLog.v(TAG,
				"startPhotoZoom(Uri uri):uri:::::::::::::::::::"
						+ uri);
		// The crop activity is given a file Uri, so content Uris from the gallery are first turned
		// into an absolute path; one without a path is handed on as it is.
		String imagePath = Const.getImageAbsolutePath(getActivity(), uri);
		MyLog.v(TAG, "imagePath = " + imagePath);
		Uri path = imagePath == null ? uri : Uri.fromFile(new File(imagePath));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(path, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// Makes the crop put the bitmap itself into the result, which the REQUEST_CUT_IMAGE branch
		// reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CUT_IMAGE);
	}

	/** 显示修改头像的PopupWindow */
	private void showChangeHeadPopWin(View v) {
		MyLog.v(TAG, "showChangeHeadPopWin()");
		View view = View.inflate(getActivity(), R.layout.pop_change_head, null);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// Dismisses any earlier popup before replacing it, so only one is ever on screen.
		if (headPopupWindow != null) {
			headPopupWindow.dismiss();
			headPopupWindow = null;
		}
		// Focusable so the popup takes key events. The OnKeyListener below closes it on back and
		// returns false, so the event still reaches other handlers.
		headPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		headPopupWindow.setAnimationStyle(R.style.popupAnimation);
		headPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (headPopupWindow != null)
						&& headPopupWindow.isShowing()) {
					headPopupWindow.dismiss();
				}
				return false;
			}
		});

		// The popup buttons reuse the fragment's onClick, matched by view id.
		view.findViewById(R.id.camero).setOnClickListener(this);
		view.findViewById(R.id.alumn).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
	}

	/**
	 * fileType is not read. Returns null when external storage is not mounted. Otherwise it stores
	 * a new millisecond prefix in FILE_NAME_PREFIX, creates DIR if missing and returns the Uri of
	 * DIR/prefix.png.
	 */
	public static Uri setOutFileUri(int fileType) {
		Uri uri;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			uri = null;
		} else {
			/** 保存Camera拍摄照片和从相册裁剪照片位置 */
			FILE_NAME_PREFIX = String.valueOf(System.currentTimeMillis());
			String filePath = TeacherConfig.DIR + File.separator + FILE_NAME_PREFIX;

			filePath += FILE_NAME_IMAGE_SUFFIX;
			File out = new File(filePath);
			File outDir = out.getParentFile();
			if (!outDir.exists()) {
				outDir.mkdirs();
			}

			uri = Uri.fromFile(out);
		}
		return uri;
	}

	/**
	 * 上传头像到服务器
	 * 
	 * @throws IOException
	 */
	private void uploadHeadAction() throws IOException {
		MyLog.v(TAG, "uploadHeadAction()");
		// With no network it shows a toast and returns before building the request.
		if (!XutilsHttpClient.isNetWorkAvaiable(getActivity())) {
			CustomToast.show(getActivity(), R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", String.valueOf(MainActivity.uid));
		// With no saved crop path, only uid is posted.
		if (headPath != null && !"".equals(headPath)) {
			File file = new File(headPath);
			params.addBodyParameter("photo", file);
		}
		final Dialog dialog = Const.createAnimationDailog(getActivity());

		XutilsHttpClient.getInstance(getActivity()).send(HttpMethod.POST,
				TeacherConfig.USER_UPDATE_HEAD_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (getActivity() == null)
							return;
						else {
							dialog.dismiss();
							Map<String, Object> resultMap = JsonUtil
									.jsonToMap(responseInfo.result);
							if (resultMap != null) {
								String error;
								// Same String-or-Double handling of "error" as in getUserProfile.
								if (resultMap.get("error") instanceof String)
									error = (String) resultMap.get("error");
								else {
									error = String
											.valueOf((int) ((Double) resultMap
													.get("error")).doubleValue());
								}
								if (error.equals("1")) {
									CustomToast
											.show(MineFragment.this.getActivity(),
													R.drawable.toast_right,
													getString(R.string.upload_head_success));
								} else {
									String errorInfo = (String) resultMap
											.get("errno");
									// Error codes other than the two handled are ignored.
									if ("upload_failed".equals(errorInfo)) {
										Const.showDialog(
												MineFragment.this.getActivity(),
												null,
												getString(R.string.upload_head_failed));
									} else if ("user_not_login".equals(errorInfo))
										MainActivity
												.reLoginAction(MineFragment.this.getActivity());
								}
							}
						}
					}

					@Override
					public void onStart() {
						if (getActivity() == null)
							return;
						else
							dialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() == null)
							return;
						else
							dialog.dismiss();
					}
				});
	}

	/**
	 * One row per textRes entry; getItem returns null, so rows are read by position only. Rows are
	 * reused through the Holder tag.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return textRes.length;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(getActivity(),
						R.layout.mine_list_item, null);
				holder.icon = convertView.findViewById(R.id.icon);
				holder.title = convertView.findViewById(R.id.title);
				holder.point = convertView
						.findViewById(R.id.point);
				holder.accountItem = convertView
						.findViewById(R.id.account_item);
				holder.peipeiMiao = convertView
						.findViewById(R.id.peipei_miao);
				holder.balance = convertView
						.findViewById(R.id.balance);
				holder.verify = convertView
						.findViewById(R.id.right_text);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The optional views are reset to GONE on each bind, so a reused row does not keep the
			// extras of the row it showed before.
			holder.point.setVisibility(View.GONE);
			holder.accountItem.setVisibility(View.GONE);
			holder.verify.setVisibility(View.GONE);

			holder.icon.setImageResource(imgRes[position]);
			holder.title.setText(textRes[position]);
			switch (position) {
			case 0:
				holder.verify.setVisibility(View.VISIBLE);

				// role must be a String. "1", "2" and "3" pick the no, pending and verified
				// labels.
				if (((String) userMap.get("role")).equals("1")) {
					holder.verify.setText(R.string.no_verify);
				} else if (((String) userMap.get("role")).equals("2")) {
					holder.verify.setText(R.string.need_verify);
				} else if (((String) userMap.get("role")).equals("3")) {
					holder.verify.setText(R.string.has_verify);
				}
				break;
			case 3:
				// The account row puts sapling and cash into the "#" of their templates. Both
				// values must be Strings for the casts to work.
				holder.accountItem.setVisibility(View.VISIBLE);
				holder.peipeiMiao.setText(getString(R.string.pei_pei_miao)
						.replace("#", (String) userMap.get("sapling")));
				holder.balance.setText(getString(R.string.balance).replace(
						"#", (String) userMap.get("cash")));
				break;
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 最后一项（清除缓存）不跳转，清除图片缓存
		if (position == textRes.length - 1) {
			bitmapUtils.clearCache();
			CustomToast.show(getActivity(), R.drawable.toast_right, "缓存已清除");
			return;
		}
		Intent intent = new Intent(getActivity(), classes[position]);
		startActivity(intent);
	}

	/**
	 * Caches the row's child views so getView skips findViewById on reuse.
	 */
	class Holder {
		ImageView icon;
		TextView title;
		TextView verify;// 认证信息
		ImageView point;
		LinearLayout accountItem;
		TextView peipeiMiao;
		TextView balance;
	}
}
