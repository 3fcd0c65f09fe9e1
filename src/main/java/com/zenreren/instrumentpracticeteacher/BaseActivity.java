package com.zenreren.instrumentpracticeteacher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.umeng.analytics.MobclickAgent;
import com.zenreren.instrumentpracticeteacher.utils.ParseJson;

/**
 * The screens' base: context is this activity until it is destroyed (late callbacks check it for
 * null), parseJson reads org.json answers, pd is the progress dialog that baseHandler shows
 * (SHOW_PROGRESS) and hides (HIDE_PROGRESS), and each visit is reported to analytics.
 */
public class BaseActivity extends Activity {
	protected static final int SHOW_PROGRESS = 1;
	protected static final int HIDE_PROGRESS = 2;
	protected final String TAG = getClass().getSimpleName();
	protected Context context;
	protected ParseJson parseJson;
	protected ProgressDialog pd;

	/**
	 * Messages that arrive after onDestroy has cleared context are dropped, so pd is never shown
	 * or dismissed for a destroyed screen.
	 */
	protected Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (context == null) {
				return;
			}
			if (msg.what == SHOW_PROGRESS) {
				pd.show();
			} else if (msg.what == HIDE_PROGRESS) {
				pd.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		parseJson = new ParseJson(this);
		// Not cancelable, so only HIDE_PROGRESS or onDestroy closes the dialog.
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
	}

	/**
	 * Hides the soft keyboard of the window the view is attached to. The service comes from the
	 * view's own context, so this works from any screen.
	 */
	public static void hideKeyboard(View view) {
		InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cleared first, so pending handler messages and late network callbacks treat the screen
		// as gone.
		context = null;
		pd.dismiss();
		super.onDestroy();
	}
}
