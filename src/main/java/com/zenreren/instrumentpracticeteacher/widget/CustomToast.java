package com.zenreren.instrumentpracticeteacher.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenreren.instrumentpracticeteacher.R;

/**
 * Toast with an icon and a text (layout toast). Only one exists at a time: a new show replaces the
 * text and icon of the one on screen instead of queueing another.
 */
public class CustomToast {
	/**
	 * One toast, view and context are shared by all callers. They are built together and replaced
	 * together.
	 */
	private static Toast toast;
	private static ImageView iconView;
	private static TextView textView;
	private static Context toastContext;

	/** Shows text with the given icon; an icon of 0 shows the text alone. */
	public static void show(Context context, int iconResId, String text) {
		if (context == null) {
			return;
		}
		// The static fields then hold the application context rather than an Activity. If
		// getApplicationContext() gives null, the given context is used instead.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// The toast is rebuilt only when none exists or the context differs. The old one is
		// cancelled first, so two are never on screen.
		if (toast == null || toastContext != app) {
			if (toast != null) {
				toast.cancel();
			}
			toastContext = app;
			View view = LayoutInflater.from(app).inflate(R.layout.toast, null);
			iconView = view.findViewById(R.id.iv_toast);
			textView = view.findViewById(R.id.tv_toast);
			toast = new Toast(app);
			toast.setView(view);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		// GONE rather than INVISIBLE, so a text-only toast leaves no blank space for the icon.
		if (iconResId != 0) {
			iconView.setImageResource(iconResId);
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}
		textView.setText(text);
		toast.show();
	}

	/** Shows text without an icon. */
	public static void show(Context context, String text) {
		show(context, 0, text);
	}

	/** Shows a string resource without an icon. */
	public static void show(Context context, int textResId) {
		if (context != null) {
			// A null context shows nothing, because the string cannot be resolved.
			show(context, 0, context.getString(textResId));
		}
	}

	/** Cancels the toast on screen, if any. */
	public static void close() {
		if (toast != null) {
			toast.cancel();
			// Clearing the field makes the next show build a fresh toast.
			toast = null;
		}
	}
}
