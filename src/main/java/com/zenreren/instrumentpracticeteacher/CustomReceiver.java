/*
 * Turns a push broadcast into a system notification that opens MainActivity, after first
 * rebroadcasting the push type for badge updates. The payload is read as JSON from the intent
 * extras. For new-message pushes, any live student list or message-details screen is told to
 * refresh. Every failure along the way, from a missing field to bad JSON, is swallowed by the
 * single catch, so the receiver does nothing further from the point where it fails.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.avos.avoscloud.AVOSCloud;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;

import org.json.JSONObject;

public class CustomReceiver extends BroadcastReceiver {
	private static final String TAG = CustomReceiver.class.getSimpleName();
	/**
	 * Push "type" value that triggers the refresh of open message screens.
	 */
	private static final String TYPE_NEW_MESSAGE = "new_msg";

	@Override
	public void onReceive(Context context, Intent intent) {
		JSONObject json;
		MyLog.v(TAG, "onReceive()");
		try {
			// A broadcast with no action throws here and ends in the empty catch, as does a
			// payload missing "type" or "alert", so no notification is shown in those cases.
			if (intent.getAction().equals("com.miaoke.helpteacher")) {
				json = new JSONObject(intent.getExtras().getString(
						"com.avos.avoscloud.Data"));
				String type_ = json.getString("type");
				String message = json.getString("alert");
				Intent resultIntent = new Intent(
						AVOSCloud.applicationContext, MainActivity.class);
				// The badge broadcast is sent before the notification is built, so it still goes
				// out if building or posting the notification fails.
				doNotificationLogic(context, type_, json);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						AVOSCloud.applicationContext, 0, resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						AVOSCloud.applicationContext)
						.setSmallIcon(R.drawable.icon)
						.setContentTitle(
								AVOSCloud.applicationContext.getResources()
										.getString(R.string.app_name))
						.setContentText(message).setTicker(message);
				mBuilder.setContentIntent(pendingIntent);
				mBuilder.setAutoCancel(true);
				// A fixed id means each new push replaces the previous notification instead of
				// stacking a new one.
				int mNotificationId = 10086;
				NotificationManager mNotifyMgr = (NotificationManager) AVOSCloud.applicationContext
						.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotifyMgr.notify(mNotificationId, mBuilder.build());
				// "data" is read only after the notification is posted, so a push without it is
				// still shown but skips the screen refreshes below.
				JSONObject data = json.getJSONObject("data");
				MyLog.v(TAG, "data = " + data.toString());
				String type = json.getString("type");
				MyLog.v(TAG, "type = " + type);
				if (type.equals(TYPE_NEW_MESSAGE)) {
					if (StudentsListActivity.studentsActivity != null) {
						StudentsListActivity.studentsActivity.refreshData();
					}
					if (MessageDetailsActivity.messageDetailsActivity != null) {
						// Needs "other_id" inside "data". If it is absent, the exception ends
						// processing after the student list has already refreshed.
						MessageDetailsActivity.messageDetailsActivity
								.refreshData(data.getString("other_id"));
					}

				}
			}

		} catch (Exception e) {
		}

	}

	/**
	 * 广播推送类型，供图标角标更新
	 */
	private Intent doNotificationLogic(Context context, String type,
			JSONObject json) {
		// Carries the push type under "update_type" on the "com.hong.icon" action. The returned
		// intent is not used by onReceive.
		Intent intent = new Intent();
		intent.setAction("com.hong.icon");
		intent.putExtra("update_type", type);
		context.sendBroadcast(intent);
		return intent;

	}

	private void dowork_corrLogic(JSONObject json) {

	}

	private void doLogoutLogic(JSONObject json) {
	}

	/**
	 * 收到新消息时的处理逻辑
	 * 
	 * @param json
	 */
	private void donew_msgLogic(JSONObject json) {

	}

	private void doadd_msgLogic(JSONObject json) {

	}

	/**
	 * 秘书留言提醒
	 * 
	 * @param json
	 */
	private void doSecretary_msgLogic(JSONObject json) {

	}

	private void dosystemLogic(JSONObject json) {

	}

	private void doWorkSendLogic(JSONObject json) {

	}
}
