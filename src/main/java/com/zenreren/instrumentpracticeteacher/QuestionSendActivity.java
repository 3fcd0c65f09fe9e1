/*
 * Composes a post from text plus up to three square photos and uploads it. Each add button records
 * its slot in index and opens a bottom popup offering camera, gallery or cancel. The camera writes
 * to a timestamped file under TeacherConfig.DIR, and both sources pass through startPhotoZoom to a
 * 300x300 crop. The crop's returned bitmap is saved under DIR/add and shown in the chosen slot.
 * The slot and camera file prefix are kept in saved state, and sendQuestionAction posts the text,
 * uid, type "0" and each filled photo through DataRetrieve.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.BitmapUtil;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;

import java.io.File;
import java.util.Map;

public class QuestionSendActivity extends BaseBackActivity
{

	/**
	 * Set in onCreate and cleared in onDestroy; the upload callbacks use it to skip UI work after
	 * the screen is gone.
	 */
	private QuestionSendActivity questionSendActivity;
	private static final String TAG = QuestionSendActivity.class.getSimpleName();
	
	/**
	 * At most one popup exists; showChangeHeadPopWin dismisses the previous one before creating
	 * another.
	 */
	private PopupWindow headPopupWindow;
	private static final String FILE_NAME_IMAGE_SUFFIX = ".png";
	private static final int REQUEST_IMAGE = 1;
	private static final int REQUEST_CAMERA_IMAGE = 2;
	private static final int REQUEST_CUT_IMAGE = 3;
	/**
	 * Base name of the last camera file, without ".png"; setOutFileUri sets it to the current time
	 * in milliseconds, and it is restored from saved state.
	 */
	public static String FILE_NAME_PREFIX = "temp";
	private static Uri imageUri = null;
	/**
	 * Saved crop file for slots 1 to 3; null until that slot is filled, and each non-empty one
	 * becomes one photo[n] upload part.
	 */
	private String path1,path2,path3;
	/**
	 * Slot (1, 2 or 3) that the next crop result fills; any other value means the result is saved
	 * nowhere.
	 */
	private int index;
	private Bitmap bitmap;
	public BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.question_reply);
		((TextView)findViewById(R.id.title)).setText(R.string.send_music_circle);
		((Button)findViewById(R.id.sure_reply)).setText(R.string.send_music_circle);
		questionSendActivity = this;
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.add1).setOnClickListener(this);
		findViewById(R.id.add2).setOnClickListener(this);
		findViewById(R.id.add3).setOnClickListener(this);
		findViewById(R.id.sure_reply).setOnClickListener(this);
		
		Intent intent = getIntent();
		if (intent == null)
		{
			finish();
		}
		else
		{
			bitmapUtils = new BitmapUtils(this);
		}
		// The camera's file name and the slot outlive a restart of the app while the camera is open.
		if (savedInstanceState != null)
		{
			FILE_NAME_PREFIX = savedInstanceState.getString("prefix");
			index = savedInstanceState.getInt("index");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// These keys must match the ones onCreate reads back, or the slot and camera file name are
		// lost on restore.
		outState.putString("prefix", FILE_NAME_PREFIX);
		outState.putInt("index", index);
	}

	@Override
	protected void onDestroy()
	{
		questionSendActivity = null;
		bitmapUtils.clearMemoryCache();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		/*返回*/
		case R.id.back:
		finish();
		break;
		case R.id.add1:
			// The slot is recorded before the popup opens because the photo comes back later
			// through onActivityResult.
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
		case R.id.cancel:
			if (headPopupWindow != null) {
				headPopupWindow.dismiss();
			}
			break;
		case R.id.camero:
			if (headPopupWindow != null) {
				headPopupWindow.dismiss();
			}
			// The camera writes the full image into the file named by imageUri instead of
			// returning it; when storage is not mounted setOutFileUri returns null.
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			imageUri = setOutFileUri(1);
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(getImageByCamera, REQUEST_CAMERA_IMAGE);
			break;
		case R.id.alumn:
			if (headPopupWindow != null) {
				headPopupWindow.dismiss();
			}
			// Opens any openable image; the chosen content URI arrives in data under
			// REQUEST_IMAGE.
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/*");
			startActivityForResult(getImage, REQUEST_IMAGE);
			break;
		case R.id.sure_reply:
			sendQuestionAction();
		break;
		}
		super.onClick(v);
	}
	
	//获取图片上传
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		MyLog.v(TAG, "requestCode = " + requestCode);
		MyLog.v(TAG, "resultCode = " + resultCode);
		MyLog.v(TAG, "data = " + data);
		
		Uri originalUri = null;
		if (data != null)
		{
			originalUri = data.getData();
		}
		
		
		boolean isExist = true;
		if (originalUri != null)
		{
			// The directory is the URI path up to its last separator, so a path ending in "/x.png"
			// yields everything before "/x.png".
			String dir = originalUri.getPath().substring(0, originalUri.getPath().lastIndexOf(File.separator));
			if (dir.equalsIgnoreCase(TeacherConfig.DIR))
			{
				isExist = false;
			}
		}
		
		MyLog.v(TAG, "isExist = " + isExist);
		
		
		switch (requestCode)
		{
			case REQUEST_IMAGE:
				// resultCode is not checked here; only a missing data intent stops the crop.
				if (data != null)
				{
					startPhotoZoom(data.getData());
				}
			break;
			case REQUEST_CAMERA_IMAGE:
				// Any resultCode other than RESULT_CANCELED goes on to crop the file the camera
				// wrote.
				if (resultCode != RESULT_CANCELED)
				{
					// The path is rebuilt from FILE_NAME_PREFIX, which onCreate restores, so the
					// right camera file is found even if the screen was recreated while the camera
					// was open.
					File file = new File(TeacherConfig.DIR + File.separator + FILE_NAME_PREFIX + FILE_NAME_IMAGE_SUFFIX);
					Uri uri = Uri.fromFile(file);
					startPhotoZoom(uri);
				}
			break;
			case REQUEST_CUT_IMAGE:
				if (resultCode == RESULT_OK && data != null)
				{
					// With return-data set in startPhotoZoom, the crop returns the bitmap in the
					// "data" extra instead of writing a file.
					bitmap = data.getExtras().getParcelable("data");
						// Each save uses the current millisecond time as its name, so replacing a
						// slot writes a new file and only the latest path is kept.
						if (index == 1){
							path1 = BitmapUtil.saveBitmap(bitmap, TeacherConfig.DIR + File.separator +"add"+ File.separator +String.valueOf(System.currentTimeMillis())+FILE_NAME_IMAGE_SUFFIX);
							bitmapUtils.display(findViewById(R.id.add1), path1);
						}else if (index == 2){
							path2 = BitmapUtil.saveBitmap(bitmap, TeacherConfig.DIR + File.separator +"add"+ File.separator +String.valueOf(System.currentTimeMillis())+FILE_NAME_IMAGE_SUFFIX);
							bitmapUtils.display(findViewById(R.id.add2), path2);
						}else if (index ==3){
							path3 = BitmapUtil.saveBitmap(bitmap, TeacherConfig.DIR + File.separator + "add"+File.separator +String.valueOf(System.currentTimeMillis())+FILE_NAME_IMAGE_SUFFIX);
							bitmapUtils.display(findViewById(R.id.add3), path3);
						}
				}
			break;
			default:
			break;
		}
	}
	
	// 剪切图片
	public void startPhotoZoom(Uri uri)
	{
		MyLog.v(TAG, "startPhotoZoom(Uri uri):uri:::::::::::::::::::" + uri);
		// Both gallery content URIs and camera file URIs are turned into an absolute path and
		// rewrapped as a file URI before cropping.
		String imagePath = Const.getImageAbsolutePath(QuestionSendActivity.this, uri);
		MyLog.v(TAG, "imagePath = " + imagePath);
		uri = Uri.fromFile(new File(imagePath));
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		
		// The result returns under REQUEST_CUT_IMAGE, which saves the bitmap into the slot chosen
		// by index.
		startActivityForResult(intent, REQUEST_CUT_IMAGE);
	}

	private void showChangeHeadPopWin(View v) {
		MyLog.v(TAG, "showChangeHeadPopWin()");
		// A fresh popup view is inflated on each call, and focus is enabled so its key listener
		// can catch the back key.
		View view = View.inflate(QuestionSendActivity.this, R.layout.pop_change_head, null);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		if (headPopupWindow != null) {
			headPopupWindow.dismiss();
			headPopupWindow = null;
		}
		// The final true makes the popup focusable so it receives key and touch input while open.
		headPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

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
				// Returning false leaves the back event unconsumed, so other handlers still see it
				// after the popup closes.
				return false;
			}
		});

		// The popup's buttons route to this activity's onClick, which handles the camero, alumn
		// and cancel ids.
		view.findViewById(R.id.camero).setOnClickListener(this);
		view.findViewById(R.id.alumn).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
	}

	/**
	 * When storage is mounted, it sets FILE_NAME_PREFIX to the current time, for example 12345
	 * giving DIR/12345.png, and creates the parent directory if needed; otherwise it returns null
	 * and leaves the prefix as it was.
	 */
	public static Uri setOutFileUri(int fileType) {
		Uri imageFileUri = null;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

		} else {
			FILE_NAME_PREFIX = String.valueOf(System.currentTimeMillis());
			String imageFilePath = TeacherConfig.DIR + File.separator
					+ FILE_NAME_PREFIX;
			imageFilePath = imageFilePath + FILE_NAME_IMAGE_SUFFIX;

			File imageFile = new File(imageFilePath);
			File imageFileParent = imageFile.getParentFile();
			if (!imageFileParent.exists()) {
				imageFileParent.mkdirs();
			}
			imageFileUri = Uri.fromFile(imageFile);
		}
		return imageFileUri;
	}

	private void sendQuestionAction()
	{
		MyLog.v(TAG, "replyAction()");
		if (!XutilsHttpClient.isNetWorkAvaiable(QuestionSendActivity.this))
		{
			CustomToast.show(QuestionSendActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}
		else
		{
			final String content = ((EditText)findViewById(R.id.content)).getText().toString().trim();
			MyLog.v(TAG, "content = " + content);
			if (content == null || "".equals(content))
			{
				Const.showDialog(QuestionSendActivity.this, null, getResources().getString(R.string.content_cannot_null));
			}
			else
			{
				RequestParams params = new RequestParams();
				params.addBodyParameter("content", content);
				// The teacher id comes from userMap's "uid"; if it is absent, the string "null" is
				// sent.
				params.addBodyParameter("tid", "" + MainActivity.userMap.get("uid"));
				params.addBodyParameter("type","0");
				Log.e("TAG",params.toString());
				// Only filled slots are added, and the keys keep their slot numbers, so filling
				// only slot 2 sends just photo[1].
				if (path1 != null && !"".equals(path1)) {
					File file = new File(path1);
					params.addBodyParameter("photo[0]", file);
				}
				if (path2 != null && !"".equals(path2)) {
					File file = new File(path2);
					params.addBodyParameter("photo[1]", file);
				}
				if (path3 != null && !"".equals(path3)) {
					File file = new File(path3);
					params.addBodyParameter("photo[2]", file);
				}


				MyLog.v(TAG, "params = " + params.toString());

				final Dialog dialog = Const.createAnimationDailog(QuestionSendActivity.this);
				DataRetrieve.post(QuestionSendActivity.this, TeacherConfig.QUESTION_TEACHER_PUBLICSH_URL, params,
						new RequestCallBack<String>()
						{

							@Override
							public void onStart()
							{
								MyLog.v(TAG, "onStart()");
								if (questionSendActivity != null)
								{
									dialog.show();
								}
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo)
							{
								MyLog.v(TAG, responseInfo.result);
								if (questionSendActivity != null)
								{
									Log.e("TAG",responseInfo.result);
									dialog.dismiss();
									Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
									if (resultMap != null)
									{
										String error;

										if (resultMap.get("error") instanceof String)
										{
											error = (String) resultMap.get("error");
										}
										else
										{
											// A numeric "error" is cast to Double and truncated,
											// so 1.0 compares as "1".
											error = String.valueOf((int) (double) (Double) resultMap.get("error"));
										}

										MyLog.v(TAG, "error = " + error);
										if (error.equals("1"))
										{
											CustomToast.show(QuestionSendActivity.this, R.drawable.toast_right, getString(R.string.upload_success));
											finish();
										}
										else
										{
											// Only "upload_failed" shows a dialog and
											// "user_not_login" re-logs in; other codes leave the
											// screen open silently.
											String errorInfo = (String) resultMap.get("errno");
											if ("upload_failed".equals(errorInfo))
											{
												Const.showDialog(QuestionSendActivity.this, null, getString(R.string.upload_failed));
											}
											else if ("user_not_login".equals(errorInfo))
											{
												MainActivity.reLoginAction(questionSendActivity);
											}
										}
									}
								}
							}

							@Override
							public void onFailure(HttpException error, String msg)
							{
								MyLog.v(TAG, "onFailure() : msg = " + msg);
								if (questionSendActivity != null)
								{
									// A failed request only hides the dialog, so the text and
									// chosen photos stay for a retry.
									dialog.dismiss();
								}
							}

						});
			}
		}
	}
}
