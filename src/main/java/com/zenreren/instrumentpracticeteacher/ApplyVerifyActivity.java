/*
 * Runs the teacher verification form: on creation it loads the teacher's existing application from
 * the server and fills the name, mobile, sex, age, city, instrument and up to four photo slots.
 * Sex is chosen in a bottom popup. Each photo slot opens a camera/gallery popup, and either source
 * then goes through a square crop. `applyAuthAction` posts the fields and photos as one multipart
 * request. The static `applyVerifyActivity`, `FILE_NAME_PREFIX` and `index` carry state across the
 * camera, crop and network callbacks, so the order is: slot click sets `index`, then the camera
 * launch sets the prefix, then the result handler reads both.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.fragment.MineFragment;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.BitmapUtil;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApplyVerifyActivity extends BaseBackActivity {
	private static final String TAG = ApplyVerifyActivity.class.getSimpleName();
	
	/**
	 * Set in `onCreate` and cleared in `onDestroy`; every network callback checks it for null
	 * before touching dialogs or views, so a reply that arrives after the screen is gone is
	 * ignored.
	 */
	public static ApplyVerifyActivity applyVerifyActivity;
	/**
	 * The three request codes let `onActivityResult` tell the gallery result, the camera result
	 * and the crop result apart.
	 */
	private static final int REQUEST_IMAGE = 1;
	private static final int REQUEST_CAMERA_IMAGE = 2;
	private static final int REQUEST_CUT_IMAGE = 3;
	private static final String FILE_NAME_IMAGE_SUFFIX = ".png";
	private static Uri imageUri = null;
	public BitmapUtils bitmapUtils;
	/**
	 * `sex` holds "0" for male and "1" for female. `cid` is the server's city, sent only when no
	 * new city was picked.
	 */
	public String sex, pid,cid, name;
	public String mobile, location, age, instrument;
	/**
	 * Static and replaced by `setOutFileUri` with the current time in milliseconds; the camera
	 * result rebuilds the photo path from it, so it must not change between launching the camera
	 * and handling its result.
	 */
	public static String FILE_NAME_PREFIX = "temp";
	
	private Bitmap bitmap;
	private PopupWindow sexPopupWindow;
	private PopupWindow headPopupWindow;
	
	private String currentInstrument = "";
	/**
	 * "-1" means no instrument is chosen, and then `instrument_id` is left out of the submit
	 * request.
	 */
	private String currentInsId = "-1";
	/**
	 * Photo slot 1 to 4 last clicked; the crop result is stored only into the matching `pathN`,
	 * and any other value drops it.
	 */
	private int index;
	private String cityId;
	
	/**
	 * Local files of newly cropped photos, null until a crop for that slot completes; a non-empty
	 * path wins over the server photo on submit.
	 */
	private String path1;
	private String path2;
	private String path3;
	private String path4;
	
	/**
	 * Photo list from the server's info reply, each map holding a "photo" URL; used to show the
	 * slots and as the fallback upload source.
	 */
	private List<Map<String, Object>> photoArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_verify);
		// The camera's file name and the slot outlive a restart of the app while the camera is open.
		if (savedInstanceState != null) {
			FILE_NAME_PREFIX = savedInstanceState.getString("prefix");
			index = savedInstanceState.getInt("index");
		}
		
		((TextView)findViewById(R.id.title)).setText(R.string.apply_verify);
		findViewById(R.id.back).setOnClickListener(this);
		
		findViewById(R.id.apply).setOnClickListener(this);
		findViewById(R.id.phone_rl).setOnClickListener(this);
		findViewById(R.id.sex_rl).setOnClickListener(this);
		findViewById(R.id.age_rl).setOnClickListener(this);
		findViewById(R.id.location_rl).setOnClickListener(this);
		findViewById(R.id.instrument).setOnClickListener(this);

		findViewById(R.id.add1).setOnClickListener(this);
		findViewById(R.id.add2).setOnClickListener(this);
		findViewById(R.id.add3).setOnClickListener(this);
		findViewById(R.id.add4).setOnClickListener(this);
		
		this.cityId = "-1";
		// Assigned before `getApplyAuth` starts, so its callbacks pass the null check.
		ApplyVerifyActivity.applyVerifyActivity = this;
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.add_photo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.add_photo);
		
		// Loads the existing application as soon as the screen opens; the fields stay empty if the
		// network is unavailable.
		getApplyAuth();
		MobclickAgent.onEvent(context, "TeacherCertification_case");
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the static reference makes any still-pending request callbacks skip their work.
		ApplyVerifyActivity.applyVerifyActivity = null;
		bitmapUtils.clearMemoryCache();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Handles both the screen's own views and the buttons inside both popups, because the
		// popups register this activity as their listener.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.phone_rl:
			Intent intent = new Intent();
			intent.setClass(ApplyVerifyActivity.this, ModifyMobileActivity.class);
			startActivity(intent);
			break;
		case R.id.sex_rl:
			showChangeSexPopWin(v);
			break;
		case R.id.location_rl:
			intent = new Intent();
			intent.setClass(ApplyVerifyActivity.this, ModifyLocationActivity.class);
			startActivity(intent);
			break;
		case R.id.age_rl:
			intent = new Intent();
			intent.setClass(ApplyVerifyActivity.this, ModifyAgeActivtiy.class);
			intent.putExtra("age", age);
			startActivity(intent);
			break;
		case R.id.instrument:
			intent = new Intent();
			intent.setClass(ApplyVerifyActivity.this, VerifyInstrumentActivity.class);
			intent.putExtra("instrument", currentInstrument);
			startActivity(intent);
			break;
		case R.id.add1:
			// The slot is recorded before the source popup opens, since the crop result later
			// relies on it to pick the target.
			index = 1;
			showChangeHeadPopWin(v);
			break;
		case R.id.add2:
			index = 2;
			showChangeHeadPopWin(v);
			break;
		case R.id.add3:
			index = 3;
			showChangeHeadPopWin(v);
			break;
		case R.id.add4:
			index = 4;
			showChangeHeadPopWin(v);
			break;
		case R.id.apply:
			applyAuthAction();
			break;
		case R.id.cancel:
			if (headPopupWindow != null) {
				headPopupWindow.dismiss();
			}
			break;
		case R.id.camero:
			if (headPopupWindow != null) {
				headPopupWindow.dismiss();
			}
			
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			// Returns null when external storage is not mounted; otherwise it also sets a fresh
			// `FILE_NAME_PREFIX` for this shot.
			imageUri = ApplyVerifyActivity.setOutFileUri(1);
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(getImageByCamera, REQUEST_CAMERA_IMAGE);
			break;
		case R.id.alumn:
			if (headPopupWindow != null) {
				headPopupWindow.dismiss();
			}
			Intent getImage = new Intent("android.intent.action.GET_CONTENT");
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/*");
			startActivityForResult(getImage, REQUEST_IMAGE);
			break;
		case R.id.sex_male:
			sex = "0";
			((TextView)findViewById(R.id.sex)).setText(R.string.male);
			if(sexPopupWindow != null){
				sexPopupWindow.dismiss();
			}
			break;
		case R.id.sex_female:
			sex = "1";
			((TextView)findViewById(R.id.sex)).setText(R.string.female);
			if(sexPopupWindow != null){
				sexPopupWindow.dismiss();
			}
			break;
		case R.id.sex_cancel:
			if(sexPopupWindow != null){
				sexPopupWindow.dismiss();
			}
			break;
		default:
			break;
		}
		// Every click, whichever case matched, also reaches the base class handler.
		super.onClick(v);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyLog.v(TAG, "requestCode = "+requestCode);
		MyLog.v(TAG, "resultCode = "+resultCode);
		MyLog.v(TAG, "data = "+data);
		Uri originalUri = null;
		if(data != null){
			originalUri = data.getData();
		}
		// `isExist` becomes false only when the returned Uri's parent directory equals
		// `TeacherConfig.DIR`, e.g. "/DIR/a.png" gives "/DIR"; it is only logged and does not
		// steer the switch.
		boolean isExist = true;
		
		if(originalUri != null){
			String tmpPath = originalUri.getPath().substring(0, originalUri.getPath().lastIndexOf(File.separator));
			if(tmpPath.equalsIgnoreCase(TeacherConfig.DIR)){
				isExist = false;
			}
		}
		MyLog.v(TAG, "isExist = "+isExist);
		 
		switch (requestCode) {
		case REQUEST_IMAGE:
			// A gallery pick sends the chosen Uri straight on to cropping; with no data nothing
			// happens.
			if (data != null) {
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
			break;
		case REQUEST_CAMERA_IMAGE:
			// The camera writes to the file given in `EXTRA_OUTPUT`, so the path is rebuilt from
			// the saved prefix, e.g. prefix "12345" gives DIR/12345.png.
			if (resultCode != RESULT_CANCELED) {
				File temp = new File(TeacherConfig.DIR + File.separator
						+ FILE_NAME_PREFIX + FILE_NAME_IMAGE_SUFFIX);
				Uri uri = Uri.fromFile(temp);
				startPhotoZoom(uri);
			}
			break;
		case REQUEST_CUT_IMAGE:
			// Because the crop intent asks for return-data, the cropped bitmap comes back in the
			// "data" extra rather than as a file.
			if (data != null && resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				bitmap = extras.getParcelable("data");
				
				// Each save uses a new "add" plus milliseconds name, so re-cropping a slot writes
				// a new file and replaces that slot's path.
				if(index == 1){
					path1 = BitmapUtil.saveBitmap(bitmap, TeacherConfig.DIR + File.separator + "add"+String.valueOf(System.currentTimeMillis())+".png");
					bitmapUtils.display(findViewById(R.id.add1), path1);
					
				}else if(index == 2){
					path2 = BitmapUtil.saveBitmap(bitmap, TeacherConfig.DIR + File.separator + "add"+String.valueOf(System.currentTimeMillis())+".png");
					bitmapUtils.display(findViewById(R.id.add2), path2);
				}else if(index == 3){
					path3 = BitmapUtil.saveBitmap(bitmap, TeacherConfig.DIR + File.separator + "add"+String.valueOf(System.currentTimeMillis())+".png");
					bitmapUtils.display(findViewById(R.id.add3), path3);
				}else if(index == 4){
					path4 = BitmapUtil.saveBitmap(bitmap, TeacherConfig.DIR + File.separator + "add"+String.valueOf(System.currentTimeMillis())+".png");
					bitmapUtils.display(findViewById(R.id.add4), path4);
				}
				
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so a recreated activity can still find the camera file and the target slot.
		outState.putString("prefix", FILE_NAME_PREFIX);
		outState.putInt("index", index);
	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		 // The content Uri is resolved to a file path first, and the crop intent receives a file
		 // Uri, or the content Uri itself when it has no file path.
		 String imagePath = Const.getImageAbsolutePath(this,
				 uri);
		 uri = imagePath == null ? uri : Uri.fromFile(new File(imagePath));
		// Requests a 1:1 crop scaled to 300 by 300 pixels, returned as a bitmap in the result
		// extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CUT_IMAGE);
	}

	private void showChangeHeadPopWin(View v) {
		MyLog.v(TAG, "showChangeHeadPopWin()");
		View view = View.inflate(this,
				R.layout.pop_change_head, null);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// Only one photo popup exists at a time; any earlier one is dismissed and dropped first.
		if(headPopupWindow != null){
			headPopupWindow.dismiss();
			headPopupWindow = null;
		}
		
		// A focusable window lets the content view receive the Back key handled below.
		headPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		headPopupWindow.setAnimationStyle(R.style.popupAnimation);
		headPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (headPopupWindow != null && headPopupWindow.isShowing()) {
						headPopupWindow.dismiss();
					}
				}
				// Returning false leaves the Back event unconsumed after dismissing.
				return false;
			}
		});
		// These buttons route to `onClick`, where camera, album and cancel are handled.
		view.findViewById(R.id.camero).setOnClickListener(this);
		view.findViewById(R.id.alumn).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
	}

	public static Uri setOutFileUri(int fileType) {
		Uri imageFilePath = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// A new millisecond prefix gives each capture a distinct file name.
			FILE_NAME_PREFIX = String.valueOf(System.currentTimeMillis());
			String path = TeacherConfig.DIR
					+ File.separator + FILE_NAME_PREFIX;
			
			path += FILE_NAME_IMAGE_SUFFIX;
			File file = new File(path);
			File dir = file.getParentFile();
			// Creates `TeacherConfig.DIR` if it does not exist yet, so the camera has a place to
			// write.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			imageFilePath = Uri.fromFile(file);
		}
		return imageFilePath;
	}
	
	private void showChangeSexPopWin(View v){
		View view = View.inflate(ApplyVerifyActivity.this,
				R.layout.pop_change_sex, null);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// Same single-popup rule as the photo popup; its three buttons set `sex` and the label in
		// `onClick`.
		if(sexPopupWindow != null){
			sexPopupWindow.dismiss();
			sexPopupWindow = null;
		}
		
		sexPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		sexPopupWindow.setAnimationStyle(R.style.popupAnimation);
		sexPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(sexPopupWindow != null && sexPopupWindow.isShowing()){
						sexPopupWindow.dismiss();
					}
				}
				return false;
			}
		});
		view.findViewById(R.id.sex_male).setOnClickListener(this);
		view.findViewById(R.id.sex_female).setOnClickListener(this);
		view.findViewById(R.id.sex_cancel).setOnClickListener(this);
	}
	
	private void applyAuthAction(){
		
		EditText nameEditText = findViewById(R.id.name);
		String nameValue = nameEditText.getText().toString().trim();
		
		// A name that is empty after trimming stops the submit with a dialog before any network
		// check.
		if(nameValue == null || "".equals(nameValue)){
			Const.showDialog(this, null, getResources().getString(R.string.mobile_not_null));
			return;
		}
		
		//判断网络是否可用
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this,R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			return;
		}else{
			RequestParams params = new RequestParams(); //用于发送的参数
			// `tid` comes from the static `MainActivity.uid`; `mobile`, `age` and `sex` are
			// whatever the load or the setters last stored.
			params.addBodyParameter("tid",String.valueOf(MainActivity.uid));// 用户id
			params.addBodyParameter("mobile", mobile);
			params.addBodyParameter("name", nameValue);
			params.addBodyParameter("age", age);
			params.addBodyParameter("sex", sex);
			
			if(!currentInsId.equals("-1")){
				params.addBodyParameter("instrument_id", currentInsId);
			}
			
			// A city picked on this screen replaces the "-1" sentinel and wins; otherwise the
			// server's `cid` is sent back.
			if(!cityId.equals("-1")){
				params.addBodyParameter("city", cityId);
			}else{
				params.addBodyParameter("city", cid);
			}
			
			// For each slot, a newly cropped file replaces the server photo. Otherwise the server
			// photo's cached file from BitmapUtils is sent, if the server returned a photo for
			// that position and it has been downloaded. Slot n always maps to photo[n-1].
			if(path1 != null && !"".equals(path1)){
				params.addBodyParameter("photo[0]", new File(path1));
			}else{
				if(photoArr != null && photoArr.size() > 0 && bitmapUtils.getBitmapFileFromDiskCache((String)photoArr.get(0).get("photo")) != null){
					params.addBodyParameter("photo[0]", bitmapUtils.getBitmapFileFromDiskCache(((String)photoArr.get(0).get("photo"))));
				}
			}
			
			if(path2 != null && !"".equals(path2)){
				params.addBodyParameter("photo[1]", new File(path2));
			}else{
				if(photoArr != null && photoArr.size() > 1 && bitmapUtils.getBitmapFileFromDiskCache((String)photoArr.get(1).get("photo")) != null){
					params.addBodyParameter("photo[1]", bitmapUtils.getBitmapFileFromDiskCache(((String)photoArr.get(1).get("photo"))));
				}
			}
			
			if(path3 != null && !"".equals(path3)){
				params.addBodyParameter("photo[2]", new File(path3));
			}else{
				if(photoArr != null && photoArr.size() > 2 && bitmapUtils.getBitmapFileFromDiskCache((String)photoArr.get(2).get("photo")) != null){
					params.addBodyParameter("photo[2]", bitmapUtils.getBitmapFileFromDiskCache(((String)photoArr.get(2).get("photo"))));
				}
			}
			
			if(path4 != null && !"".equals(path4)){
				params.addBodyParameter("photo[3]", new File(path4));
			}else{
				if(photoArr != null && photoArr.size() > 3 && bitmapUtils.getBitmapFileFromDiskCache((String)photoArr.get(3).get("photo")) != null){
					params.addBodyParameter("photo[3]", bitmapUtils.getBitmapFileFromDiskCache(((String)photoArr.get(3).get("photo"))));
				}
			}
			
			// The dialog is created here but shown only in `onStart` and dismissed in both
			// `onSuccess` and `onFailure`.
			final Dialog dialog = Const.createAnimationDailog(this);
			
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST,TeacherConfig.USER_TEACHER_APPLY_AUTH_URL,params,new RequestCallBack<String>() {
				@Override
		        public void onSuccess(ResponseInfo<String> responseInfo) {
					if(ApplyVerifyActivity.applyVerifyActivity != null){
						dialog.dismiss();
						Map<String, Object> map = JsonUtil.jsonToMap(responseInfo.result);
						String error;
						// "error" may arrive as a string or a number; the number case is cast to
						// `Double` and truncated, so 1.0 becomes "1".
						if(map != null){
							if(map.get("error") instanceof String){
								error = (String)map.get("error");
							}else{
								error = String.valueOf((int)((Double)map.get("error")).doubleValue());
							}
							
							// Only "1" counts as success; a null map leaves the screen open with
							// the dialog already dismissed.
							if(error.equals("1")){
								CustomToast.show(ApplyVerifyActivity.this,R.drawable.toast_right, getString(R.string.apply_success));
								// On success the cached user role is set to "2" so the rest of the
								// app, and the profile's verify row, see the new role without reloading.
								if(MainActivity.userMap != null && !MainActivity.userMap.isEmpty()){
									MainActivity.userMap.remove("role");
									MainActivity.userMap.put("role", "2");
								}
								if(MineFragment.userMap != null){
									MineFragment.userMap.put("role", "2");
								}
								finish();
							}else{
								String errno = (String)map.get("errno");
								// "upload_failed" and any other errno show the same dialog, while
								// "user_not_login" starts the re-login flow instead.
								if("upload_failed".equals(errno)){
									
									Const.showDialog(ApplyVerifyActivity.this, null, getString(R.string.upload_head_failed));
									
								}else if("user_not_login".equals(errno)){
									MainActivity.reLoginAction(ApplyVerifyActivity.applyVerifyActivity);
								}else{
									Const.showDialog(ApplyVerifyActivity.this, null, getString(R.string.upload_head_failed));
								}
							}
						}
					}
		        }	
				
				@Override
				public void onStart() {
					if(ApplyVerifyActivity.applyVerifyActivity != null){
						dialog.show();
					}
				}

				@Override
		        public void onFailure(HttpException error, String msg) {
					if(ApplyVerifyActivity.applyVerifyActivity != null){
						dialog.dismiss();
					}
		        }
			});
		}
	}
	
	/**
	 * The label comes from the mobile string resource with "#" replaced by the number, e.g. "Tel:
	 * #" with "123" shows "Tel: 123".
	 */
	public void setMobile(String mobile){
		this.mobile = mobile;
		((TextView)findViewById(R.id.phone)).setText(getString(R.string.mobile).replace("#", mobile));
	}	
	
	public void setAge(String age){
		this.age = age;
		((TextView)findViewById(R.id.age)).setText(age);
	}
	
	/**
	 * `currentInstrument` is passed to the instrument picker on the next click, and `currentInsId`
	 * is the id sent on submit.
	 */
	public void setInstrument(String instrument, String id){
		this.instrument = instrument;
		this.currentInstrument = instrument;
		this.currentInsId = id;
		((TextView)findViewById(R.id.verify_instrument)).setText(instrument);
	}
	
	/**
	 * Setting `cityId` away from "-1" makes the submit send this id instead of the server's city.
	 */
	public void setLocation(String id, String location){
		this.location = location;
		this.cityId = id;
		((TextView)findViewById(R.id.location)).setText(location);
	}
	
	private void getApplyAuth(){
		String urlString = TeacherConfig.USER_TEACHER_APPLY_AUTH_INFO_URL;
		// Builds a GET URL of the form `USER_TEACHER_APPLY_AUTH_INFO_URL?tid=<uid>`.
		urlString += "?";
		urlString += "tid=";
		urlString += String.valueOf(MainActivity.uid);
		
		//判断网络是否可用
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this,R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			return;
		}else{
			final Dialog dialog = Const.createAnimationDailog(this);
			
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET,urlString,new RequestCallBack<String>() {
				@Override
		        public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					if(ApplyVerifyActivity.applyVerifyActivity != null){
						dialog.dismiss();
						Map<String, Object> map = JsonUtil.jsonToMap(responseInfo.result);
						String error;
						if(map != null){
							if(map.get("error") instanceof String){
								error = (String)map.get("error");
							}else{
								error = String.valueOf((int)((Double)map.get("error")).doubleValue());
							}
							
							// Only a "1" reply fills the form; any other reply leaves the fields
							// as they are.
							if(error.equals("1")){
								name = (String)((Map<String, Object>)map.get("data")).get("true_name");
								((EditText)findViewById(R.id.name)).setText(name);
								mobile = (String)((Map<String, Object>)map.get("data")).get("mobile");
								((TextView)findViewById(R.id.phone)).setText(getString(R.string.mobile).replace("#", mobile));
								
								sex = (String)((Map<String, Object>)map.get("data")).get("sex");
								// A sex value other than "0" or "1" clears the label.
								if(sex.equals("0")){
									((TextView)findViewById(R.id.sex)).setText(R.string.male);
								}else if(sex.equals("1")){
									((TextView)findViewById(R.id.sex)).setText(R.string.female);
								}else{
									((TextView)findViewById(R.id.sex)).setText("");
								}
								
								
								age = (String)((Map<String, Object>)map.get("data")).get("age");
								((TextView)findViewById(R.id.age)).setText(age);
								
								location = (String)((Map<String, Object>)map.get("data")).get("cityname");
								((TextView)findViewById(R.id.location)).setText(location);
								
								ArrayList<Map<String, Object>> insArr = (ArrayList<Map<String, Object>>) ((Map<String, Object>)map.get("data")).get("user_instrument_list");
								// Only the first instrument in the list is applied, through
								// `setInstrument` so the id is kept too.
								if(insArr != null && insArr.size() > 0){
									Map<String, Object> insObj = insArr.get(0);
									setInstrument((String)insObj.get("name"), (String)insObj.get("instrument_id"));
								}
								
								cid = (String)((Map<String, Object>)map.get("data")).get("city");
								
								// "pid" may come back as a number, so it is read as text, parsed
								// and truncated, e.g. "3.0" becomes "3".
								if(((Map<String, Object>)map.get("data")).get("pid") != null){
									pid =String.valueOf((int)Double.parseDouble(String.valueOf(((Map<String, Object>)map.get("data")).get("pid"))));
								}
								
								// Kept for `applyAuthAction`, which sends these photos' cached
								// files for slots the user did not re-crop.
								photoArr = (List<Map<String, Object>>)((Map<String, Object>)map.get("data")).get("photo_arr");
								
								if(photoArr != null){
									int len = photoArr.size();
									// Entries after the fourth have no slot and are not shown.
									for(int i = 0;i < len;i++){
										if(i == 0){
											bitmapUtils.display(findViewById(R.id.add1), (String)photoArr.get(i).get("photo"));
										}else if(i == 1){
											bitmapUtils.display(findViewById(R.id.add2), (String)photoArr.get(i).get("photo"));
										}else if(i == 2){
											bitmapUtils.display(findViewById(R.id.add3), (String)photoArr.get(i).get("photo"));
										}else if(i == 3){
											bitmapUtils.display(findViewById(R.id.add4), (String)photoArr.get(i).get("photo"));
										}
									}
								}
							}else{
								// The errno is read but does not change what the screen shows.
								String errno = (String)map.get("errno");
							}
						}
					}
		        }	
				
				@Override
				public void onStart() {
					if(ApplyVerifyActivity.applyVerifyActivity != null){
						dialog.show();
					}
				}

				@Override
		        public void onFailure(HttpException error, String msg) {
					if(ApplyVerifyActivity.applyVerifyActivity != null){
						dialog.dismiss();
					}
		        }
			});
		}
	}
}
