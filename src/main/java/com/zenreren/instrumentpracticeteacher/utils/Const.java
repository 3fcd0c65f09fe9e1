package com.zenreren.instrumentpracticeteacher.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.zenreren.instrumentpracticeteacher.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers the screens share: the loading and message dialogs, time texts, MD5 and image paths.
 */
public class Const {

	/**
	 * @return the loading dialog (layout dialog_animation), not shown yet
	 */
	public static Dialog createAnimationDailog(Context context) {
		Dialog dialog = new Dialog(context, R.style.FunctionDialog);
		dialog.setContentView(R.layout.dialog_animation);
		return dialog;
	}

	/**
	 * Shows a message with an OK button; title may be null.
	 */
	public static void showDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message).setPositiveButton(R.string.ok, null).show();
	}

	/**
	 * @param seconds epoch seconds
	 * @return the date and time, e.g. "2015-06-01 14:05"
	 */
	public static String convert(long seconds) {
		// Seconds are turned into milliseconds; the hour follows the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
	}

	/**
	 * @return a duration in seconds as "mm:ss"
	 */
	public static String getTimeText(long seconds) {
		// Minutes are not capped at 59: 3725 seconds gives "62:05".
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * @return the lowercase hex MD5 of the UTF-8 text
	 */
	public static String getMD5Str(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff gives 0..255, so each byte is exactly two hex digits, e.g. -1 gives
				// "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// An empty string instead of an exception when MD5 or UTF-8 is unavailable.
			return "";
		}
	}

	/**
	 * @return the CPU serial from /proc/cpuinfo, or "0000000000000000" when it has none
	 */
	public static String getCPUSerial(Context context) {
		String serial = "0000000000000000";
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// If several Serial lines appear, the last one wins; the text after the first
					// colon is kept.
					if (line.startsWith("Serial")) {
						serial = line.substring(line.indexOf(':') + 1).trim();
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			MyLog.e("Const", "getCPUSerial: " + e);
		}
		return serial;
	}

	/**
	 * @return the file path behind a file:// or content:// image uri, or null; a document uri of
	 *         Android's picker (4.4 on) is resolved by its id in MediaStore or by its path on the
	 *         external storage
	 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Splitting with limit 2 keeps any later colons in the path; only the volume prefix before
		// the first colon is dropped.
		if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
			// "primary:DCIM/a.jpg"
			return Environment.getExternalStorageDirectory() + "/" + DocumentsContract.getDocumentId(uri).split(":", 2)[1];
		}
		String selection = null;
		String[] args = null;
		// A media document id names a MediaStore row, so the query moves to the images table and
		// selects that id.
		if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
			// "image:4711"
			selection = MediaStore.Images.Media._ID + "=?";
			args = new String[] { DocumentsContract.getDocumentId(uri).split(":", 2)[1] };
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}
		// For a plain content uri, selection stays null and the uri itself is queried.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row's DATA column is used; an empty result gives null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
