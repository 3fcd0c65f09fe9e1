/*
 * Drives a two-page teacher sign-up screen held in a ViewFlipper: page 0 takes phone, SMS code and
 * password, and page 1 takes name, avatar and instruments. The verify button asks the server for a
 * code and keeps the MD5 hash it returns, then starts a 60-second countdown whose ticks travel
 * from a static Timer through the static mHandler back to the button. Advancing past page 0
 * requires the typed code's MD5 to match that hash. The avatar goes popup, then camera or gallery,
 * then the crop activity, then a saved PNG whose path is uploaded by registerAction. The static
 * registerActivity reference, set in onCreate and cleared in onDestroy, lets the callbacks and
 * handler skip UI work once the screen is gone.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.avos.avoscloud.AVInstallation;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.BitmapUtil;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseBackActivity {
	
	static final String TAG = RegisterActivity.class.getSimpleName();
	
	private ViewFlipper vf;
	private PopupWindow headPopupWindow;
	/**
	 * Uri handed to the camera as its output target; rewritten each time the camera option is
	 * chosen.
	 */
	private static Uri imageUri = null;
	/**
	 * Mutable and static: setOutFileUri replaces it with the current millisecond time, and the
	 * camera result rebuilds the photo path from it, so it must still hold the value used when the
	 * camera was launched.
	 */
	public static String FILE_NAME_PREFIX = "temp";
	private static final String FILE_NAME_IMAGE_SUFFIX = ".png";
	/**
	 * Request codes told apart in onActivityResult: gallery pick, camera shot, then crop.
	 */
	private static final int REQUEST_IMAGE = 1;//图片文件REQUEST
	private static final int REQUEST_CAMERA_IMAGE = 2;//相机拍摄图片
	private static final int REQUEST_CUT_IMAGE = 3;
	/**
	 * The `what` value of each countdown tick message sent to mHandler.
	 */
	private static final int VERIFY_TIMER = 0;
	/**
	 * The four instrument flags are flipped by their image buttons and combined into the "type"
	 * parameter in registerAction.
	 */
	private boolean selectPiano;//钢琴
	private boolean selectViolin;//小提琴
	private boolean selectAccordion;//手风琴
	private boolean selectZheng;//古筝
	/**
	 * Set only after a successful crop; while empty, registration is sent without a photo.
	 */
	private String headPath;//图片路径
	public BitmapUtils bitmapUtils;
	/**
	 * Shared with the static handler and the network callbacks, which treat null as "screen
	 * destroyed" and then skip dialogs and view updates.
	 */
	static RegisterActivity registerActivity;
	Button verifyBtn;
	/**
	 * Seconds left in the code countdown; while above zero, further code requests are ignored.
	 * Being static, it survives the instance and is reset in onDestroy.
	 */
	public static int time = 0;
	static Timer timer;
	/**
	 * Hash of the SMS code as sent by the server; until a code request succeeds it is null, so the
	 * page-0 check cannot pass.
	 */
	private String codeMd5;
	/**
	 * Cropped avatar returned by the crop activity; recycled in onDestroy.
	 */
	private Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		
		setContentView(R.layout.register);
		
		// Published before any request can start, so callbacks and handler ticks find a live
		// instance.
		registerActivity = this;
		// The camera's file name outlives a restart of the app while the camera is open.
		if (savedInstanceState != null) {
			FILE_NAME_PREFIX = savedInstanceState.getString("prefix");
		}
		
		vf = findViewById(R.id.vf);
		// Always opens on the phone-verification page.
		vf.setDisplayedChild(0);
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.verify_phone).setOnClickListener(this);
		findViewById(R.id.verify_phone_next).setOnClickListener(this);
		findViewById(R.id.write_info).setOnClickListener(this);
		findViewById(R.id.write_info_next).setOnClickListener(this);
		findViewById(R.id.verify).setOnClickListener(this);
		
		findViewById(R.id.head_image).setOnClickListener(this);
		findViewById(R.id.piano).setOnClickListener(this);
		findViewById(R.id.violin).setOnClickListener(this);
		findViewById(R.id.accordion).setOnClickListener(this);
		findViewById(R.id.zheng).setOnClickListener(this);
		
		findViewById(R.id.ok_next).setOnClickListener(this);
		
		verifyBtn = findViewById(R.id.verify);
		
		selectPiano = false;
		selectViolin = false;
		selectAccordion = false;
		selectZheng = false;
		
		/** xutils BitmapUtils初始化*/
		bitmapUtils = new BitmapUtils(this);
		// The same placeholder is shown while the avatar loads and if loading fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.touxiang);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.touxiang);
	}
	
	@Override
	protected void onDestroy() {
		// Cleared first so callbacks or ticks arriving during teardown take their "activity gone"
		// path.
		registerActivity = null;
		if(timer != null) {
			timer.cancel();
		}
		// Resetting the static counter keeps a later instance's verify button from staying blocked
		// by a countdown that has been cancelled.
		time = 0;
		
		if(bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
				
		if(bitmapUtils != null) {
			bitmapUtils.clearMemoryCache();
		}
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Cases that return early skip the super.onClick call at the end of the method.
		switch(v.getId()) {
			case R.id.back:
				finish();
				break;
				
			// Checks phone, code and password in that order, reporting only the first empty one,
			// before checking the code itself.
			case R.id.ok:
				String mobile = ((EditText)findViewById(R.id.phone)).getText().toString().trim();
				MyLog.v(TAG, "mobile = " + mobile);
				if(mobile == null || "".equals(mobile)) {
					Const.showDialog(RegisterActivity.this, null, getResources().getString(R.string.mobile_not_null));
					return;
				}
				
				String code = ((EditText)findViewById(R.id.verify_code)).getText().toString().trim();
				MyLog.v(TAG, "code = " + code);
				if(code == null || "".equals(code)) {
					Const.showDialog(RegisterActivity.this, null, getResources().getString(R.string.code_not_null));
					return;
				}
				
				String password = ((EditText)findViewById(R.id.set_psd)).getText().toString().trim();
				MyLog.v(TAG, "password = ***");
				if(password == null || "".equals(password)) {
					Const.showDialog(RegisterActivity.this, null, getResources().getString(R.string.psd_not_null));
					return;
				}
				
				// The typed code is checked only locally, by comparing its hash with the one the
				// server returned; a String never equals null, so this fails until a code has been
				// requested.
				String enCodeCode = Const.getMD5Str(code);
				if(!enCodeCode.equals(codeMd5)) {
					Const.showDialog(this, null, getString(R.string.get_md5_fail));
					return;
				}
				
				vf.setDisplayedChild(1);
				break;
				
			case R.id.cancel:
				if(headPopupWindow != null) {
					headPopupWindow.dismiss();
				}
				break;
				
			// A tap during the countdown is dropped, so a new code cannot be requested before it
			// runs out.
			case R.id.verify:
				if(time > 0) {
					return;
				}
				
				checkMobileCode();
				
				break;
				
			case R.id.camero:
				if(headPopupWindow != null) {
					headPopupWindow.dismiss();
				}
				/** 用相机拍摄图片*/
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				// Creates a fresh timestamp file name and its directory; when external storage is
				// not mounted this returns null and the camera gets no output Uri.
				imageUri = RegisterActivity.setOutFileUri(1);
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(getImageByCamera, REQUEST_CAMERA_IMAGE);
				break;
				
			case R.id.alumn:
				if(headPopupWindow != null) {
					headPopupWindow.dismiss();
				}
				// Opens a picker for any openable image; the chosen Uri comes back under
				// REQUEST_IMAGE.
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		        getImage.addCategory(Intent.CATEGORY_OPENABLE);
		        getImage.setType("image/*");
		        startActivityForResult(getImage, REQUEST_IMAGE);
				break;
				
			case R.id.piano:
				// Each instrument button toggles its flag and swaps between the plain image and
				// its "_d" selected image.
				if(selectPiano) {
					selectPiano = false;
					((ImageView)findViewById(R.id.piano)).setBackgroundResource(R.drawable.gangqin);
				} else {
					selectPiano = true;
					((ImageView)findViewById(R.id.piano)).setBackgroundResource(R.drawable.gangqin_d);
				}
				break;
				
			case R.id.violin:
				if(selectViolin) {
					selectViolin = false;
					((ImageView)findViewById(R.id.violin)).setBackgroundResource(R.drawable.xiaotiqin);
				} else {
					selectViolin = true;
					((ImageView)findViewById(R.id.violin)).setBackgroundResource(R.drawable.xiaotiqin_d);
				}
				break;
				
			case R.id.accordion:
				if(selectAccordion) {
					selectAccordion = false;
					((ImageView)findViewById(R.id.accordion)).setBackgroundResource(R.drawable.shoufengqin);
				} else {
					selectAccordion = true;
					((ImageView)findViewById(R.id.accordion)).setBackgroundResource(R.drawable.shoufengqin_d);
				}
				break;
				
			case R.id.zheng:
				if(selectZheng) {
					selectZheng = false;
					((ImageView)findViewById(R.id.zheng)).setBackgroundResource(R.drawable.guzheng);
				} else {
					selectZheng = true;
					((ImageView)findViewById(R.id.zheng)).setBackgroundResource(R.drawable.guzheng_d);
				}
				break;
				
			// Returning to page 0 needs no checks.
			case R.id.verify_phone:
			case R.id.verify_phone_next:
				vf.setDisplayedChild(0);
				break;
				
			// Same emptiness checks as the ok case, but silent and without the hash comparison.
			case R.id.write_info:
			case R.id.write_info_next:
				mobile = ((EditText)findViewById(R.id.phone)).getText().toString().trim();
				MyLog.v(TAG, "mobile = " + mobile);
				if(mobile == null || "".equals(mobile)) {
					return;
				}
				
				code = ((EditText)findViewById(R.id.verify_code)).getText().toString().trim();
				MyLog.v(TAG, "code = " + code);
				if(code == null || "".equals(code)) {
					return;
				}
				
				password = ((EditText)findViewById(R.id.set_psd)).getText().toString().trim();
				MyLog.v(TAG, "password = ***");
				if(password == null || "".equals(password)) {
					return;
				}
				vf.setDisplayedChild(1);
				break;
				
			case R.id.head_image:
				showChangeHeadPopWin(v);
				break;
				
			case R.id.ok_next:
				try {
					// An IOException from building the request is only printed; the screen stays
					// as it is.
					registerAction();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
		}
		
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyLog.v(TAG, "requestCode = " + requestCode);
		MyLog.v(TAG, "resultCode = " + resultCode);
		MyLog.v(TAG, "data = " + data);
		Uri originalUri = null;
		if(data!=null){
			originalUri = data.getData();
		}
		boolean isExist =true;
		if(originalUri!=null){
			if(originalUri.getPath().substring(0, originalUri.getPath().lastIndexOf(File.separator)).equalsIgnoreCase(TeacherConfig.DIR)){
				isExist = false;
			}
		}
		MyLog.v(TAG, "isExist = " + isExist);
		switch(requestCode) {
			case REQUEST_IMAGE:/** 文件管理器*/
				
				// data is null when the picker is cancelled, so no crop starts.
				if(data != null) {
					startPhotoZoom(data.getData());
				}
				
				break;
				
			case REQUEST_CAMERA_IMAGE:/** 拍照*/
				
				if(resultCode != RESULT_CANCELED) {//有数据
			    	//相机拍照后的照片存储的路径
					File file = new File(TeacherConfig.DIR + File.separator + FILE_NAME_PREFIX + FILE_NAME_IMAGE_SUFFIX);
					Uri uri = Uri.fromFile(file);
					startPhotoZoom(uri);
		        }
				
				break;
				
			case REQUEST_CUT_IMAGE:
				if(data != null && resultCode == RESULT_OK) {
					// Because the crop was started with return-data, the image arrives as a Bitmap
					// extra; it is written to a new millisecond-named PNG in TeacherConfig.DIR,
					// and that path is displayed and later uploaded.
					bitmap = data.getExtras().getParcelable("data");
					headPath = BitmapUtil.saveBitmap(bitmap, TeacherConfig.DIR + File.separator +  String.valueOf(System.currentTimeMillis()) + FILE_NAME_IMAGE_SUFFIX);
					bitmapUtils.display(findViewById(R.id.head_image), headPath);
				}
				break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate, so the camera result can still find its file after recreation.
		outState.putString("prefix", FILE_NAME_PREFIX);
	}
	
	/**
	 * Turns the Uri into a file Uri when Const.getImageAbsolutePath resolves a path and otherwise
	 * passes it on unchanged. The crop request asks for a 1:1 aspect ratio and a 300x300 result
	 * returned inline, handled under REQUEST_CUT_IMAGE.
	 */
	public void startPhotoZoom(Uri uri) {
		MyLog.v(TAG, "startPhotoZoom(Uri uri):uri:::::::::::::::::::" + uri);
		String imagePath = Const.getImageAbsolutePath(RegisterActivity.this, uri);
		MyLog.v(TAG, "imagePath = " + imagePath);
		uri = imagePath == null ? uri : Uri.fromFile(new File(imagePath));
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
	
	/**
	 * 显示弹出窗口
	 */
	private void showChangeHeadPopWin(View v) {

		// Builds a new bottom popup on each call, dismissing any previous one first, so only one
		// is ever tracked in headPopupWindow.
		MyLog.v(TAG, "showChangeHeadPopWin()");
		
		View view = View.inflate(this, R.layout.pop_change_head, null);

		// Focus lets the view receive the back key; the listener dismisses the popup and returns
		// false, leaving the event unconsumed.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);

		if (headPopupWindow != null) {
			headPopupWindow.dismiss();
			headPopupWindow = null;
		}
		
		headPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		headPopupWindow.setAnimationStyle(R.style.popupAnimation);
		headPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (headPopupWindow != null && headPopupWindow.isShowing()) {
						headPopupWindow.dismiss();
					}
				}

				return false;
			}
		});

		// The popup's three buttons are handled by this activity's onClick as the camero, alumn
		// and cancel cases.
		view.findViewById(R.id.camero).setOnClickListener(this);
		view.findViewById(R.id.alumn).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
	}
	
	/** 设置拍照后保存的文件路径*/
	public static Uri setOutFileUri(int fileType) {
		// The fileType argument is not read. When storage is mounted, the path is
		// TeacherConfig.DIR/<current millis>.png, the parent directory is created if missing, and
		// the static prefix is updated as a side effect.
		Uri uri = null;
		// 下面这句是判断是否有SD卡
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {/**判断SD卡是否存在*/
			FILE_NAME_PREFIX = String.valueOf(System.currentTimeMillis());
			String filePath = TeacherConfig.DIR + File.separator + FILE_NAME_PREFIX;
			// 图片文件的后缀为.png
			filePath = filePath + FILE_NAME_IMAGE_SUFFIX;

			File out = new File(filePath);
			File outDir = out.getParentFile();
			if (!outDir.exists()) {
				outDir.mkdirs();
			}

			uri = Uri.fromFile(out);// 最后得到的uri是一个file的uri

		}

		return uri;
	}
		
	private void registerAction() throws IOException {
		// Repeats the page-0 checks because this step can be reached without the ok button, then
		// requires a name and at least one instrument before sending a multipart POST.
		MyLog.v(TAG, "registerAction()");
		
		if(!XutilsHttpClient.isNetWorkAvaiable(RegisterActivity.this)) {
			CustomToast.show(RegisterActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			return;
		}
		
		RequestParams params = new RequestParams();
		
		String mobile = ((EditText)findViewById(R.id.phone)).getText().toString().trim();
		MyLog.v(TAG, "mobile = " + mobile);
		if(mobile == null || "".equals(mobile)) {
			Const.showDialog(RegisterActivity.this, null, getResources().getString(R.string.mobile_not_null));
			return;
		}
		
		String code = ((EditText)findViewById(R.id.verify_code)).getText().toString().trim();
		MyLog.v(TAG, "code = " + code);
		if(code == null || "".equals(code)) {
			return;
		}
			
		String password = ((EditText)findViewById(R.id.set_psd)).getText().toString().trim();
		MyLog.v(TAG, "password = ***");
		if(password == null || "".equals(password)) {
			return;
		}
		
		String name = ((EditText)findViewById(R.id.name)).getText().toString().trim();
		MyLog.v(TAG, "name = " + name);
		if(name == null || "".equals(name)) {
			Const.showDialog(RegisterActivity.this, null, getResources().getString(R.string.name_cannot_null));
			return;
		}
		
		if(!selectPiano && !selectViolin && !selectAccordion && !selectZheng) {
			Const.showDialog(RegisterActivity.this, null, getResources().getString(R.string.choose_instrument));
			return;
		}
		
		// Instrument codes are joined in fixed order; for example piano, accordion and zheng give
		// "1,3,4".
		String type = "";
		if(selectPiano) {
			type += "1,";
		}
		
		if(selectViolin) {
			type += "2,";
		}
		
		if(selectAccordion) {
			type += "3,";
		}
		
		if(selectZheng) {
			type += "4";
		}
		
		params.addBodyParameter("mobile", mobile);
    	params.addBodyParameter("code", code);
    	params.addBodyParameter("pwd", password);
    	params.addBodyParameter("name", name);
    	params.addBodyParameter("type", type);
    	params.addBodyParameter("device", "android");
    	// The push installation id is sent as the device token.
    	params.addBodyParameter("token", AVInstallation.getCurrentInstallation().getInstallationId());
    	
    	File file = null;
    	if(!TextUtils.isEmpty(headPath)) {
    		file = new File(headPath);
    	}
    	
    	// The photo part is attached only when a crop has produced a file path.
    	if(!TextUtils.isEmpty(headPath)) {
    		params.addBodyParameter("photo", file);
    	}
		
    	// The loading dialog is shown in onStart and dismissed in both outcomes, but only while
    	// the activity still exists.
    	final Dialog dialog = Const.createAnimationDailog(this);
    	XutilsHttpClient.getInstance(RegisterActivity.this).send(HttpRequest.HttpMethod.POST, TeacherConfig.REGISTER_URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.v(TAG, responseInfo.result);
				
				if(registerActivity != null) {
					
					dialog.dismiss();
					
					Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
					
					if(resultMap != null) {
						
						String error;
						// The "error" field may be a string or a JSON number parsed as Double; a
						// number such as 1.0 becomes "1" through the int cast, so both forms
						// compare the same way.
						if(resultMap.get("error") instanceof String) {
							error = (String) resultMap.get("error");
						} else {
							error = String.valueOf((int)((Double)resultMap.get("error")).doubleValue());
						}
						
						MyLog.v(TAG, "error = " + error);
						
						if(error.equals("1")) {//注册成功
							
							// Registration logs the user in directly: the login flag is set, the
							// server's tid becomes the uid, and it is persisted under "uid" in the
							// "user" preferences before the profile is reloaded.
							MainActivity.isLogin = true;
							CustomToast.show(RegisterActivity.this, R.drawable.toast_right, context.getResources().getString(R.string.register_success));
							/** 存入本地*/
							MainActivity.uid = (int) ((Double)((Map<String, Object>)resultMap.get("data")).get("tid")).doubleValue();
							SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
							userSP.edit().putInt("uid", MainActivity.uid).commit();
							//重新获取个人资料
							MainActivity.getUserProfile(MainActivity.mainActivity);
							
							finish();
							
							
						} else {
							
							// Each known errno shows a dialog; any other value closes the loading
							// dialog and shows nothing.
							String errorInfo = (String) resultMap.get("errno");
							
							if("upload_failed".equals(errorInfo)) {
								Const.showDialog(RegisterActivity.this, null, getString(R.string.upload_failed));
							} else if("mobile_exist".equals(errorInfo)) {
								Const.showDialog(RegisterActivity.this, null, getString(R.string.register_failed));						
							} else if("verify_code".equals(errorInfo)) {
								Const.showDialog(RegisterActivity.this, null, getString(R.string.register_failed));
							} else if("ver_too_low".equals(errorInfo)) {
								Const.showDialog(RegisterActivity.this, null, getString(R.string.register_failed));
							}
						}
					}
				}
				
			}

			@Override
			public void onStart() {
				MyLog.v(TAG, "onStart()");
				dialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.v(TAG, "onFailure() : msg = " + msg);
				if(registerActivity != null) {	
					dialog.dismiss();
				}
			}
    	});
	}
	
	private void checkMobileCode() {
		// Requests a registration SMS code for the teacher role ("t"); success stores the returned
		// hash and starts the countdown that blocks repeat requests.
		MyLog.v(TAG, "checkMobileCode()");
		
		if(!XutilsHttpClient.isNetWorkAvaiable(RegisterActivity.this)) {
			CustomToast.show(RegisterActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			return;
		}
		
		String mobile = ((EditText)findViewById(R.id.phone)).getText().toString().trim();
		MyLog.v(TAG, "mobile = " + mobile);
		if(mobile == null || "".equals(mobile)) {
			Const.showDialog(RegisterActivity.this, null, getResources().getString(R.string.mobile_not_null));
			return;
		}
		
		RequestParams params = new RequestParams();
			
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("role", "t");
		params.addBodyParameter("usage", "reg");
		
		final Dialog dialog = Const.createAnimationDailog(this);
		XutilsHttpClient.getInstance(RegisterActivity.this).send(HttpRequest.HttpMethod.POST, TeacherConfig.CHECK_MOBILE_CODE_URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.v(TAG, responseInfo.result);
				
				if(registerActivity != null) {
					
					dialog.dismiss();
					
					Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
					
					if(resultMap != null) {
						
						String error;
						if(resultMap.get("error") instanceof String) {
							error = (String) resultMap.get("error");
						} else {
							error = String.valueOf((int)((Double)resultMap.get("error")).doubleValue());
						}
						
						MyLog.v(TAG, "error = " + error);
						
						if(error.equals("1")) {//获取验证码成功
							
							// This hash is the only thing the ok case compares the typed code
							// against.
							codeMd5 = (String) ((Map<String, Object>)resultMap.get("data")).get("md5");
							MyLog.v(TAG, "codeMd5 = " +codeMd5);
							
							//执行timerTask：timer.schedule(TimerTask task,long delay,long period);等同于timer.schedule(task,delay,period);
				            if(timer != null) {
				            	timer.cancel();
				            }
				            
				            timer = new Timer();
				            
				            time = 60;
				            
				            // First tick at once, then one per second; ticks run on the Timer's
				            // thread, so they are passed to mHandler instead of touching views
				            // here.
				            timer.schedule(new TimerTask() {
		                	   @Override
		                	   public void run() {
		                		   Message msg=new Message();
		                		   msg.what = VERIFY_TIMER;
		            			   mHandler.sendMessage(msg);
		                	   }
		                   }, 0, 1000);
				            
				            // The pressed-style background marks the button as disabled-looking
				            // until the countdown ends.
				            registerActivity.verifyBtn.setBackgroundResource(R.xml.button_white_corner_press_bg);
				            
						} else {
							// already_reg gets its own message; bad_role and not_reg share the
							// generic failure text, and other values show nothing.
							String errorInfo = (String) resultMap.get("errno");
							if("already_reg".equals(errorInfo)) {
								Const.showDialog(RegisterActivity.this, null, getString(R.string.registered));
							} else if("bad_role".equals(errorInfo)) {
								Const.showDialog(RegisterActivity.this, null, getString(R.string.get_identifyin_code_failed));
							} else if("not_reg".equals(errorInfo)) {
								Const.showDialog(RegisterActivity.this, null, getString(R.string.get_identifyin_code_failed));
							}
						}
					}
				}
				
			}

			@Override
			public void onStart() {
				MyLog.v(TAG, "onStart()");
				dialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.v(TAG, "onFailure() : msg = " + msg);
				if(registerActivity != null) {	
					dialog.dismiss();
				}
			}
    	});
		
	}
	
	/**
	 * Static so the Timer task can reach it without holding an activity; it reads the instance
	 * only through registerActivity.
	 */
	public static final Handler mHandler=new Handler(){
	    public void handleMessage(Message msg){
	        super.handleMessage(msg);
	        switch(msg.what){
		        case VERIFY_TIMER://验证码倒计时
		        	MyLog.v(TAG, "handleMessage()");
		        	
		        	// With the screen gone, the tick cancels the timer itself so counting stops.
		        	if(registerActivity == null) {
		        		if(timer != null) {
		        			timer.cancel();
		        		}
		        		return;
		        	}
		        	
		        	registerActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Shows the value, then decrements it: starting from 60, the ticks
							// show 60 down to 0, and on the tick that shows 0 the value falls to
							// -1. The timer then stops and the button text and background are
							// restored, about 60 seconds after the start, leaving time below one
							// so verify works again.
							registerActivity.verifyBtn.setText(time + registerActivity.getString(R.string.second));
				        	time--;
				        	if(time < 0) {
				        		timer.cancel();
				        		registerActivity.verifyBtn.setText(registerActivity.getString(R.string.verify));
				        		registerActivity.verifyBtn.setBackgroundResource(R.xml.blue_round_bg);
				        	}
						}
					});
		        	 
		        	
		        break;
	        }
	    }
	};
}
