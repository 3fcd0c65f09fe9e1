/*
 * Runs the share board. A tap on a platform button picks the SHARE_MEDIA target and the share
 * code, sets the share text, and posts through UMSocialService. When the platform answers 200, a
 * type without a code just toasts and closes. A type with a code first reports the share to the
 * server and closes once that answer arrives, unless the user must log in again. Cancel closes at
 * once.
 */
package com.zenreren.instrumentpracticeteacher;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.zenreren.instrumentpracticeteacher.config.Constants;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;

import org.json.JSONObject;

/**
 * The share board: the "type" extra says what is shared (1 problem report, 2 growth report,
 * 3 an activity page, 4 a corrected homework, with "task_id"). The share goes to Umeng's share
 * service; once the platform took it, a shared item earns saplings through
 * /user/shared-callback-sapling with the share code of Constants.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * -1 when the extra is missing; shareCode gives no code for it, just as for type 3.
	 */
	private int type;
	/**
	 * Null unless the caller sent "task_id". It goes into the share text only for type 4, and is
	 * posted with the code whenever present.
	 */
	private String taskId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		type = getIntent().getIntExtra("type", -1);
		taskId = getIntent().getStringExtra("task_id");
		findViewById(R.id.share_wechat_friends).setOnClickListener(this);
		findViewById(R.id.share_wechat).setOnClickListener(this);
		findViewById(R.id.share_qq).setOnClickListener(this);
		findViewById(R.id.share_sina).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel) {
			finish();
			return;
		}
		// Chosen before posting and kept final, so the listener can use it after the share
		// completes.
		final String code = shareCode(v.getId());
		UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share");
		// a corrected homework is shared as its page on the html host, the reports as the app
		service.setShareContent(type == 4 ? TeacherConfig.More_Help + "?task_id=" + taskId : getString(R.string.app_name));
		service.postShare(this, platform(v.getId()), new SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode) {
				// The screen may be destroyed while the platform app is in front; a null context
				// drops the result.
				if (context == null) {
					return;
				}
				// Any code but 200 counts as failure and leaves the board open, so another
				// platform can be tried.
				if (eCode != 200) {
					CustomToast.show(ShareActivity.this, R.drawable.toast_worning, "分享失败");
				} else if (code == null) {
					CustomToast.show(ShareActivity.this, R.drawable.toast_right, "分享成功");
					finish();
				} else {
					shareCallback(code);
				}
			}
		});
	}

	/**
	 * Every id other than the three checked maps to SINA.
	 */
	private static SHARE_MEDIA platform(int targetId) {
		if (targetId == R.id.share_wechat_friends) {
			return SHARE_MEDIA.WEIXIN_CIRCLE;
		} else if (targetId == R.id.share_wechat) {
			return SHARE_MEDIA.WEIXIN;
		} else if (targetId == R.id.share_qq) {
			return SHARE_MEDIA.QQ;
		}
		return SHARE_MEDIA.SINA;
	}

	/**
	 * @return the share code of Constants for this type and target, or null when the type earns none
	 */
	private String shareCode(int targetId) {
		// Types 1 and 2 give one code whatever the platform, and type 4 gives one code per
		// platform. Types 3, -1 and any other type give null.
		if (type == 1) {
			return Constants.SHARE_RESOLVE_PROBLEM_CODE;
		} else if (type == 2) {
			return Constants.SHARE_MY_GROW_CODE;
		} else if (type == 4) {
			if (targetId == R.id.share_wechat_friends) {
				return Constants.SHARE_HOMEWORK_TO_FRIENDS_CODE;
			} else if (targetId == R.id.share_wechat) {
				return Constants.SHARE_HOMEWORK_TO_WECHAT_CODE;
			} else if (targetId == R.id.share_qq) {
				return Constants.SHARE_HOMEWORK_TO_QQ_CODE;
			}
			// Every target other than the three checked gets this homework code.
			return Constants.SHARE_HONEWORK_TO_SINA_CODE;
		}
		return null;
	}

	private void shareCallback(String code) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", code);
		// task_id is sent only when the screen received one, as for a homework share.
		if (taskId != null) {
			params.addBodyParameter("task_id", taskId);
		}
		DataRetrieve.post(this, TeacherConfig.GET_PEIPEI_TREE, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (context == null) {
					return;
				}
				MyLog.v(TAG, responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// optInt gives 0 when "error" is missing or not a number, so only an explicit
					// 1 shows the success toast.
					if (json.optInt("error") == 1) {
						CustomToast.show(ShareActivity.this, R.drawable.toast_right, "分享成功");
					} else if ("user_not_login".equals(json.optString("errno"))) {
						MainActivity.reLoginAction(ShareActivity.this);
						// The return skips finish, so the board is not closed here.
						return;
					}
				} catch (Exception e) {
					MyLog.e(TAG, "share callback: " + e);
				}
				// Reached on success, on any other error and on a parse failure: once the server
				// has answered, the screen closes in each of these cases.
				finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request also closes the screen, with no toast.
				if (context != null) {
					finish();
				}
			}
		});
	}
}
