/*
 * Builds a custom notification from RemoteViews, starts the download with the shared
 * XutilsHttpClient and redraws that notification as bytes arrive. The manager, builder and views
 * fields are set in onStartCommand before showProgress first runs, and every update reuses
 * NOTIFICATION_ID so it replaces one notification. The service stops itself on success, on failure
 * or when there is no url.
 */
package com.zenreren.instrumentpracticeteacher.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;

import java.io.File;

/**
 * Downloads the update package named by the "url" extra, shows the progress in a notification and
 * opens the installer when it is complete.
 */
public class DownloadService extends Service {
	public static final int NOTIFICATION_ID = 20150;
	private NotificationManager manager;
	private NotificationCompat.Builder builder;
	private RemoteViews views;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing extra stops the service; START_NOT_STICKY keeps the system
		// from restarting it with a null intent.
		String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		views = new RemoteViews(getPackageName(), R.layout.notification);
		views.setImageViewResource(R.id.notificationImage, R.drawable.icon);
		views.setTextViewText(R.id.notificationTitle, getString(R.string.app_name));
		builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon)
				.setContent(views).setOngoing(true);
		showProgress(0);
		// The file is named after the last path segment of the url, e.g. a url ending in
		// "/pkg/t2.apk" saves t2.apk in TeacherConfig.DIR.
		File target = new File(TeacherConfig.DIR, url.substring(url.lastIndexOf('/') + 1));
		XutilsHttpClient.getInstance(this).download(url, target.getPath(), new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// E.g. 3,500,000 of 7,000,000 bytes gives 50; an unknown or zero total shows 0
				// instead of dividing by zero.
				showProgress(total > 0 ? (int) (current * 100 / total) : 0);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				showProgress(100);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(responseInfo.result), "application/vnd.android.package-archive");
				// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service context.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The finished notification is no longer ongoing, clears when tapped and reopens
				// the installer.
				Notification done = builder.setOngoing(false).setAutoCancel(true)
						.setContentIntent(PendingIntent.getActivity(DownloadService.this, 0, install, 0)).build();
				manager.notify(NOTIFICATION_ID, done);
				startActivity(install);
				stopSelf();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				manager.cancel(NOTIFICATION_ID);
				stopSelf();
			}
		});
		return START_NOT_STICKY;
	}

	private void showProgress(int percent) {
		views.setProgressBar(R.id.notificationProgress, 100, percent, false);
		views.setTextViewText(R.id.notificationPercent, percent + "%");
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
