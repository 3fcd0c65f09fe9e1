/*
 * Settings screen for the signed-in user: it shows the name, email and avatar held in
 * MainActivity.userMap, sends each row tap to another screen, and runs the change-avatar and
 * sign-out flows. The avatar flow goes from a bottom popup to the camera or gallery, then through
 * onActivityResult to startPhotoZoom for a system crop. The crop result is saved under
 * TeacherConfig.DIR and posted by uploadHeadAction. A successful upload then calls getUserProfile,
 * which refetches the user, stores it as JSON in the "user" preferences and redraws this screen
 * and MineFragment. Static fields FILE_NAME_PREFIX, imageUri and isRefresh carry state across
 * instances, and settingsActivity is non-null only between onCreate and onDestroy, which gates
 * most network callbacks.
 */
package com.zenreren.instrumentpracticeteacher;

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
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.LogUtil;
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
import com.zenreren.instrumentpracticeteacher.widget.ConfirmDialog;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

/**
 * Handles its own clicks: every listener set here and in the avatar popup is this activity, so
 * onClick dispatches by view id.
 */
public class SettingsActivity extends BaseBackActivity
{
	private static final String TAG = SettingsActivity.class.getSimpleName();

	private TextView title = null;
	private TextView name;
	private TextView email;
	public BitmapUtils bitmapUtils;// 用来加载网络图片
	/**
	 * Self reference set in onCreate and cleared in onDestroy; callbacks test it so that they skip
	 * dialogs and redraws once the activity is gone.
	 */
	private SettingsActivity settingsActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		
		setContentView(R.layout.settings);
		
		settingsActivity = this;
		// The camera's file name outlives a restart of the app while the camera is open.
		if (savedInstanceState != null)
		{
			FILE_NAME_PREFIX = savedInstanceState.getString("prefix");
		}
		
		// 初始化组件
		name = findViewById(R.id.name);
		email = findViewById(R.id.email);
		title = findViewById(R.id.title);

		// The default head image shows while the avatar loads and again if the load fails, so a
		// missing or bad head_icon URL still shows an avatar.
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_head);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
		
		// 初始化控件绑定事件
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.modify_head).setOnClickListener(this);
		findViewById(R.id.modify_name).setOnClickListener(this);
		findViewById(R.id.modify_psd).setOnClickListener(this);
		findViewById(R.id.msg_setting).setOnClickListener(this);
		findViewById(R.id.bind_email).setOnClickListener(this);
		findViewById(R.id.check_version).setOnClickListener(this);
		findViewById(R.id.exit).setOnClickListener(this);
		
		// setData reads straight from the static MainActivity.userMap, so that map must already
		// hold the user before this screen opens.
		setData();
		// 友盟统计
		MobclickAgent.onEvent(context, "Setting_case");
		
	}

	/**
	 * 设置用户资料数据
	 */
	private void setData()
	{
		
		// Each value is cast to String; a key absent from the map gives null to the view rather
		// than an exception.
		bitmapUtils.display(findViewById(R.id.head), (String) MainActivity.userMap.get("head_icon"));
		title.setText((String) MainActivity.userMap.get("name"));
		name.setText((String) MainActivity.userMap.get("name"));
		email.setText((String) MainActivity.userMap.get("email"));
	}

	@Override
	protected void onDestroy()
	{
		settingsActivity = null;
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// isRefresh is a public static flag that can be set from outside; a resume refetches the
		// profile once and clears the flag so later resumes do not fetch again.
		if (isRefresh)
		{
			if (settingsActivity != null)
			{
				isRefresh = false;
				getUserProfile(settingsActivity);
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// The cancel, camero and alumn ids live in the popup view; each of them dismisses the
		// popup before acting. super.onClick then runs for every id.
		switch (v.getId())
		{
			case R.id.back:
				finish();
				break;
			case R.id.cancel:
				if (headPopupWindow != null)
				{
					headPopupWindow.dismiss();
				}
				break;
			case R.id.camero:
			{
				if (headPopupWindow != null)
				{
					headPopupWindow.dismiss();
				}
				Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// setOutFileUri picks a new timestamp prefix that onActivityResult later uses to
				// find the photo; when external storage is not mounted it returns null and that
				// null becomes the output extra.
				imageUri = setOutFileUri(1);
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(getImageByCamera, REQUEST_CAMERA_IMAGE);
				break;
			}
			case R.id.alumn:
			{
				if (headPopupWindow != null)
				{
					headPopupWindow.dismiss();
				}
				// The picker's chosen image comes back as REQUEST_IMAGE with its Uri in
				// data.getData().
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				getImage.addCategory(Intent.CATEGORY_OPENABLE);
				getImage.setType("image/*");
				startActivityForResult(getImage, REQUEST_IMAGE);
				break;
			}
			case R.id.modify_head:
				MobclickAgent.onEvent(context, "UserIcon_case");
				showChangeHeadPopWin(v);
				break;
			case R.id.modify_name:
			{
				Intent intent = new Intent();
				intent.setClass(this, ModifyNameActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.modify_psd:
			{
				Intent intent = new Intent();
				intent.setClass(this, ModifyPsdActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.msg_setting:
			{
				Intent intent = new Intent();
				intent.setClass(this, MessageSettingActivity.class);
				startActivity(intent);

				break;
			}
			case R.id.check_version:
				checkVersionAction();
				break;
			case R.id.bind_email:
			{
				MobclickAgent.onEvent(context, "BindEmail_case");
				Intent intent = new Intent();
				intent.setClass(this, BindEmailActivity.class);
				startActivity(intent);

				break;
			}
			case R.id.exit:
				MobclickAgent.onEvent(context, "ExitAccount_case");
				doExitLogic();
				break;
			default:
				break;
		}
		
		super.onClick(v);
	}
	
	/**
	 * Shows a confirm dialog that cannot be cancelled by the back key or an outside touch; the
	 * cancel button's listener does nothing further, and only the confirm button runs doExitBody.
	 */
	private void doExitLogic()
	{
		final ConfirmDialog alertDialog = new ConfirmDialog(context);
		alertDialog.builder();
		alertDialog.setCancelable(false);
		alertDialog.setMsg("退出当前账户?");
		alertDialog.setNegativeButton(context.getResources().getString(R.string.cancel), new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				
			}
		});
		alertDialog.setPositiveButton(context.getResources().getString(R.string.confirm_exit), new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				doExitBody();
			}
		});

		alertDialog.show();
		
	}
	
  	
  	protected void doExitBody()
	{
		// Clearing the "user" file also drops the user_JSON that getUserProfile stores there.
		SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
		userSP.edit().clear().commit();
		MainActivity.isLogin = false;
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
		// The logout request is posted after finish() and still sends MainActivity.uid, because
		// that static field is not cleared by this method.
		exitAction();

	}

	/**
	 * 检查版本 
	 */
	private void checkVersionAction()
	{
		MyLog.v(TAG, "checkVersionAction()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this))
		{
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}
		else
		{

			RequestParams params = new RequestParams();
			params.addBodyParameter("type", "android");
			// The loading dialog is shown in onStart and dismissed in onSuccess or onFailure, in
			// each case only while the activity is alive.
			final Dialog dialog = Const.createAnimationDailog(this);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, TeacherConfig.USER_CHECK_APP_VERSION_URL, params, new RequestCallBack<String>()
			{

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					MyLog.v(TAG, responseInfo.result);
					if (settingsActivity != null)
					{
						dialog.dismiss();
						String result = responseInfo.result;
						Map<String, Object> resultMap = JsonUtil.jsonToMap(result);
						if (resultMap != null)
						{
							String error;
							// The JSON parser may give error as a String or as a Double; a number
							// is cut to int before comparing, so 1.0 becomes "1" and the success
							// branch runs.
							if (resultMap.get("error") instanceof String)
								error = (String) resultMap.get("error");
							else
								error = String.valueOf((int) ((Double) resultMap.get("error")).doubleValue());
							MyLog.v(TAG, "error = " + error);

							if (error.equals("1"))
							{
								CustomToast.show(SettingsActivity.this, R.drawable.toast_right, "\ufffd\ufffd\u01f0\ufffd\u6c7e\ufffd\ufffd" + ((Map) resultMap.get("data")).get("version"));
							}
							else
							{
								// Only a login error is acted on; a reply without errno is ignored.
								String errorInfo = (String) resultMap.get("errno");
								if ("user_not_login".equals(errorInfo))
								{
									MainActivity.reLoginAction(settingsActivity);
								}
							}
						}
					}
				}

				@Override
				public void onStart()
				{
					MyLog.v(TAG, "onStart()");
					if (settingsActivity != null)
					{
						dialog.show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg)
				{
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					if (settingsActivity != null)
					{
						dialog.dismiss();
					}
				}
			});
		}
	}

	
	/**
	 * 退出登录 
	 */
	private void exitAction()
	{
		// Sends the uid to the logout URL; the reply is parsed and its error code only logged,
		// with no change to the UI.
		MyLog.v(TAG, "exitAction()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this))
		{
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}
		else
		{

			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", String.valueOf(MainActivity.uid));
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, TeacherConfig.USER_LOGOUT_URL, params, new RequestCallBack<String>()
			{

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					MyLog.v(TAG, responseInfo.result);
					if (settingsActivity != null)
					{
						String result = responseInfo.result;
						Map<String, Object> resultMap = JsonUtil.jsonToMap(result);
						if (resultMap != null)
						{
							String error;
							if (resultMap.get("error") instanceof String)
								error = (String) resultMap.get("error");
							else
								error = String.valueOf((int) ((Double) resultMap.get("error")).doubleValue());
							MyLog.v(TAG, "error = " + error);

							if (!error.equals("1"))
							{
							}
						}
					}
				}

				@Override
				public void onStart()
				{
					MyLog.v(TAG, "onStart()");
					if (settingsActivity != null)
					{
					}
				}

				@Override
				public void onFailure(HttpException error, String msg)
				{
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					if (settingsActivity != null)
					{
					}
				}
			});
		}
	}
	
	private static final String FILE_NAME_IMAGE_SUFFIX = ".png";// 头像文件名后缀
	
	/**
	 * Request codes that tell onActivityResult which of the gallery, camera or crop results has
	 * arrived.
	 */
	private static final int REQUEST_IMAGE = 1;// 相册
	private static final int REQUEST_CAMERA_IMAGE = 2;// 相机拍照
	private static final int REQUEST_CUT_IMAGE = 3;// 裁切图片
	
	private static Uri imageUri = null;// 获取图片的uri
	/**
	 * Set to the current millis by setOutFileUri for each capture and saved in
	 * onSaveInstanceState; the camera result rebuilds the photo path from it.
	 */
	public static String FILE_NAME_PREFIX = "temp";// 文件名前缀
	public static boolean isRefresh = false;
	/**
	 * Cropped avatar returned by the crop activity; headPath is where it was written to disk and
	 * is the file uploadHeadAction sends.
	 */
	private Bitmap bitmap;
	
	private String headPath;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		MyLog.v(TAG, "requestCode = " + requestCode);
		MyLog.v(TAG, "resultCode = " + resultCode);
		MyLog.v(TAG, "data = " + data);
		Uri uri = null;
		if (data != null)
			uri = data.getData();
		boolean isExist = true;// 原图存在
		// isExist is false when the returned file sits directly in TeacherConfig.DIR, compared
		// ignoring case: DIR/123.png has parent DIR, which gives false. The value is only logged.
		if (uri != null && uri.getPath().substring(0, uri.getPath().lastIndexOf(File.separator)).equalsIgnoreCase(TeacherConfig.DIR))
			isExist = false;
		MyLog.v(TAG, "isExist = " + isExist);
		switch (requestCode)
		{
			case REQUEST_IMAGE:// 相册
			{
				// Gallery results are cropped whenever data is present, without checking
				// resultCode.
				if (data != null)
					startPhotoZoom(data.getData());
				break;
			}
			case REQUEST_CAMERA_IMAGE:// 相机拍照
			{
				if (resultCode != RESULT_CANCELED)
				{

					// Rebuilds the capture path from FILE_NAME_PREFIX rather than using imageUri,
					// so it depends on setOutFileUri having set the prefix for this capture. A
					// cancelled capture is not cropped.
					File fileCache = new File(TeacherConfig.DIR + File.separator + FILE_NAME_PREFIX + FILE_NAME_IMAGE_SUFFIX);
					Uri bitmapUri = Uri.fromFile(fileCache);
					startPhotoZoom(bitmapUri);
				}
				break;
			}
			case REQUEST_CUT_IMAGE:// 所有的裁切图片做相同处理在此进行
			{
				MyLog.v(TAG, "REQUEST_CUT_IMAGE" + " data = " + data);
				// The crop was asked for return-data, so the 300x300 bitmap arrives in the "data"
				// extra. It is saved as DIR/<millis>.png and shown at once, before the upload
				// finishes.
				if (data != null && resultCode == RESULT_OK)
				{
					bitmap = data.getExtras().getParcelable("data");
					headPath = BitmapUtil.saveBitmap(bitmap, TeacherConfig.DIR + File.separator + String.valueOf(System.currentTimeMillis()) + FILE_NAME_IMAGE_SUFFIX);
					bitmapUtils.display(findViewById(R.id.head), headPath);
					MyLog.v(TAG, "bitmap = " + bitmap);
					MyLog.v(TAG, "headPath = " + headPath);
					try
					{
						uploadHeadAction();
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				break;
			}
			// Request code 1001 refetches the profile; the case has no break and falls into
			// default, which only breaks.
			case 1001:
			{
				if (settingsActivity != null)
				{
					getUserProfile(settingsActivity);
				}
			}
			default:
				break;
		}

	}
	
	/**
	 * Fetches the user by GET with the uid in the query string, so uid 42 gives USER_PROFILE_URL +
	 * "?uid=42". On error "1" it replaces MainActivity.userMap with data and saves it as JSON
	 * under user_JSON in the given activity's "user" preferences. It then redraws this screen and
	 * pushes the map into MineFragment if one exists.
	 */
	public void getUserProfile(Activity activity)
	{
		MyLog.v(TAG, "getUserProfile()");
		String url = TeacherConfig.USER_PROFILE_URL;
		url += "?";
		url += "uid=" + String.valueOf(MainActivity.uid);
		
		// The dialog belongs to this activity while the HTTP client is taken from the activity
		// argument.
		final Dialog dialog = Const.createAnimationDailog(this);
		XutilsHttpClient.getInstance(activity).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>()
		{
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				MyLog.v(TAG, responseInfo.result);
				String result = responseInfo.result;
				Map<String, Object> resultMap = JsonUtil.jsonToMap(result);
				if (resultMap != null)
				{
					String error;
					if (resultMap.get("error") instanceof String)
						error = (String) resultMap.get("error");
					else
						error = String.valueOf((int) ((Double) resultMap.get("error")).doubleValue());
					MyLog.v(TAG, "error = " + error);
					
					if (error.equals("1"))
					{
						MainActivity.userMap = (Map) resultMap.get("data");
						
						if (activity != null)
						{
							SharedPreferences userSP = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
							LogUtil.log.e("TAG", JsonUtil.objectToJson(MainActivity.userMap));
							userSP.edit().putString("user_JSON", JsonUtil.objectToJson(MainActivity.userMap)).commit();
						}
						setData();

						if (MineFragment.mineFragment != null)
						{
							MineFragment.userMap = MainActivity.userMap;
							MineFragment.mineFragment.initUserInfo();
						}

					}
					else
					{
						String errorInfo = (String) resultMap.get("errno");
						if ("user_not_login".equals(errorInfo))
						{
							MainActivity.reLoginAction(settingsActivity);
						}
					}
					// The dialog is cancelled only after a reply that parses to a map, whether or
					// not the code was "1".
					if (dialog.isShowing())
						dialog.cancel();
				}
			}
			
			@Override
			public void onStart()
			{
				MyLog.v(TAG, "onStart()");
				dialog.show();
			}
			
			@Override
			public void onFailure(HttpException error, String msg)
			{
				MyLog.v(TAG, "onFailure() : msg = " + msg);
				if (settingsActivity != null)
				{
					if (dialog.isShowing())
						dialog.cancel();
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate, so the camera result can still find its file after
		// the activity is recreated.
		outState.putString("prefix", FILE_NAME_PREFIX);
	}
	
	/**
	 * 调用系统裁剪图片
	 */
	public void startPhotoZoom(Uri uri)
	{
		
		MyLog.v(TAG, "startPhotoZoom(Uri uri):uri:::::::::::::::::::" + uri);
		// A Uri the helper cannot resolve to a file is handed to the crop app as it is.
		String imagePath = Const.getImageAbsolutePath(this, uri);
		MyLog.v(TAG, "imagePath = " + imagePath);
		File file = imagePath == null ? null : new File(imagePath);
		Uri path = file == null ? uri : Uri.fromFile(file);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(path, "image/*");
		// crop=true是设置在开启的Intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// With return-data true the crop app returns the bitmap itself in the result extras rather
		// than writing a file; REQUEST_CUT_IMAGE handles it.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CUT_IMAGE);
		
	}
	
	/**
	 * 获取保存图片的文件路径
	 */
	public static Uri setOutFileUri(int fileType)
	{
		Uri imageFilePath = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			FILE_NAME_PREFIX = String.valueOf(System.currentTimeMillis());
			String finalFileName = TeacherConfig.DIR + File.separator + FILE_NAME_PREFIX;
			finalFileName += FILE_NAME_IMAGE_SUFFIX;
			File tempFile = new File(finalFileName);
			File parentFile = tempFile.getParentFile();
			if (!parentFile.exists())
			{
				parentFile.mkdirs();
			}
			imageFilePath = Uri.fromFile(tempFile);
		}
		return imageFilePath;
	}
	
	/**
	 * 上传头像
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings("deprecation")
	private void uploadHeadAction()
			throws IOException
	{
		MyLog.v(TAG, "uploadHeadAction()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this))
		{
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}
		else
		{
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", String.valueOf(MainActivity.uid));
			
			if (headPath != null && !"".equals(headPath))
			{
				File file = new File(headPath);
				params.addBodyParameter("photo", file);
			}
			
			final Dialog dialog = Const.createAnimationDailog(this);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, TeacherConfig.USER_UPDATE_HEAD_URL, params, new RequestCallBack<String>()
			{
				@SuppressWarnings({ "unchecked" })
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					MyLog.v(TAG, responseInfo.result);
					if (settingsActivity != null)
					{
						dialog.dismiss();
						String result = responseInfo.result;
						Map<String, Object> resultMap = JsonUtil.jsonToMap(result);
						if (resultMap != null)
						{
							String error;
							if (resultMap.get("error") instanceof String)
								error = (String) resultMap.get("error");
							else
								error = String.valueOf((int) ((Double) resultMap.get("error")).doubleValue());
							MyLog.v(TAG, "error = " + error);
							
							if (error.equals("1"))
							{
								CustomToast.show(SettingsActivity.this, R.drawable.toast_right, "上传头像成功");
								getUserProfile(settingsActivity);
							}
							else
							{
								String errorInfo = (String) resultMap.get("errno");
								if ("upload_failed".equals(errorInfo))
								{
									Const.showDialog(SettingsActivity.this, null, "上传头像失败");
								}
								else if ("user_not_login".equals(errorInfo))
								{
									MainActivity.reLoginAction(SettingsActivity.this);
								}
							}
						}
					}
				}
				
				@Override
				public void onStart()
				{
					MyLog.v(TAG, "onStart()");
					if (settingsActivity != null)
					{
						dialog.show();
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg)
				{
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					if (settingsActivity != null)
					{
						dialog.dismiss();
					}
				}
			});
		}
	}
	
	/**
	 * At most one avatar popup exists: showChangeHeadPopWin dismisses and drops the old one before
	 * building a new one.
	 */
	private PopupWindow headPopupWindow;
	
	/**
	 * 显示更换头像对话框
	 * 
	 * @param v
	 */
	private void showChangeHeadPopWin(View v)
	{
		MyLog.v(TAG, "showChangeHeadPopWin()");
		View view = View.inflate(this, R.layout.pop_change_head, null);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		if (headPopupWindow != null)
		{
			headPopupWindow.dismiss();
			headPopupWindow = null;
		}
		headPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// 设置popwindow出现和消失动画
		headPopupWindow.setAnimationStyle(R.style.popupAnimation);
		headPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		view.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					if (headPopupWindow != null && headPopupWindow.isShowing())
					{
						headPopupWindow.dismiss();
					}
				}
				return false;
			}
		});
		view.findViewById(R.id.camero).setOnClickListener(this);
		view.findViewById(R.id.alumn).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
	}
}
