/*
 * Shows a web page whose URL, title, zoom flag, back flag and share type arrive as intent extras.
 * When offline or when a load fails, an error panel replaces the WebView, and tapping the panel
 * reloads the URL. HelloWebViewClient shows a loading dialog when a page starts and dismisses it
 * when it finishes, checking the static self first; self is set in onCreate and cleared in
 * onDestroy. The hardware back key steps back through history, while the toolbar back button, when
 * allowed, jumps to the first history entry.
 */
package com.zenreren.instrumentpracticeteacher;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;

public class WebPageActivity extends BaseBackActivity implements View.OnClickListener {
	private static final String TAG = WebPageActivity.class.getSimpleName();
	/**
	 * Set in onCreate and cleared in onDestroy; the client callbacks check it before touching the
	 * dialog.
	 */
	public static WebPageActivity self;
	private WebView webView;
	private TextView titleTV;
	private ViewGroup webViewError;
	private String title;
	private String url;
	/**
	 * Comes from the "back" extra and is consulted only by the toolbar back button, not the
	 * hardware key.
	 */
	private boolean canBack;
	private Dialog dialog;
	private TextView share = null;
	/**
	 * Defaults to -1 when the "type" extra is absent and is forwarded unchanged to the share
	 * screen.
	 */
	private int mType = -1; // 分享的类型
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.webpage);
		self = this;
		canBack = false;
		dialog = Const.createAnimationDailog(this);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		canBack = intent.getBooleanExtra("back", false);
		boolean zoomAble = intent.getBooleanExtra("zoom", false);
		mType = intent.getIntExtra("type", -1);
		
		MyLog.v(TAG, "title = " + title);
		MyLog.v(TAG, "url = " + url);
		MyLog.v(TAG, "zoomAble = " + zoomAble);
		// A missing or empty URL closes the screen straight away, before any view is bound.
		if (url == null || "".equals(url)) {
			finish();
		} else {
			titleTV = findViewById(R.id.title);
			webView = findViewById(R.id.webview);
			share = findViewById(R.id.btn_right);
			share.setVisibility(View.VISIBLE);
			share.setOnClickListener(this);
			share.setText(R.string.share);
			
			webViewError = findViewById(R.id.webView_error);
			webViewError.setOnClickListener(this);
			findViewById(R.id.back).setOnClickListener(this);
			webView.setVisibility(View.VISIBLE);
			webViewError.setVisibility(View.GONE);
			titleTV.setText(title);
			webView.getSettings().setJavaScriptEnabled(true);
			// The zoom extra turns on pinch zoom, the zoom controls and the wide viewport fitted
			// to the screen.
			if (zoomAble) {
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setLoadWithOverviewMode(true);
			}
			
			webView.setWebChromeClient(new WebChromeClient());
			// When offline, no load is attempted; the error panel and a toast are shown, and
			// tapping the panel later retries.
			if(!XutilsHttpClient.isNetWorkAvaiable(WebPageActivity.this)){
				webView.setVisibility(View.GONE);
				webViewError.setVisibility(View.VISIBLE);
				CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			}else{
				webView.loadUrl(url);
				webView.setWebViewClient(new HelloWebViewClient());
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		MyLog.v(TAG, "onPause()");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// webView is null when onCreate closed early because the URL was missing.
		if (webView != null) {
			webView.clearCache(true);
			webView.destroy();
		}
		self = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		MyLog.v(TAG, "onKeyDown()");
		MyLog.v(TAG, "count = " + webView.getChildCount());
		switch (keyCode) {
		// If the page has history, the key goes back one step and is consumed; otherwise the
		// screen finishes and false is returned.
		case KeyEvent.KEYCODE_BACK: {
			if (webView.canGoBack()) {
				webView.goBack();
				handle = true;
			} else {
				finish();
			}
		}
			break;
		}
		return handle;
	}

	private class HelloWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyLog.v(TAG, "shouldOverrideUrlLoading()");
			// Every link opens in this same WebView rather than in another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			MyLog.v(TAG, "onPageStarted()");
			// A new load clears an error view left over from an earlier failed attempt;
			// onPageFinished also follows a failed load, so it leaves the error view alone.
			webView.setVisibility(View.VISIBLE);
			webViewError.setVisibility(View.GONE);
			// Shows the dialog only if it is not already visible and the activity is still alive.
			if (dialog != null && self != null && !dialog.isShowing()) {
					dialog.show();
			}

		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			MyLog.v(TAG, "onPageFinished()");
			if (dialog != null && dialog.isShowing() && self != null) {
					dialog.dismiss();
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			MyLog.v(TAG, "onReceivedError()");
			webView.setVisibility(View.GONE);
			webViewError.setVisibility(View.VISIBLE);
			CustomToast.show(WebPageActivity.this, R.drawable.toast_worning, getString(R.string.load_web_page_failed));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (canBack && webView.canGoBack()) {
				MyLog.v(TAG, "canGoBack()");
				// Stepping back by the current index lands on the first history entry, e.g. at
				// index 3, goBackOrForward(-3) reaches entry 0.
				webView.goBackOrForward(-webView.copyBackForwardList().getCurrentIndex());
			} else {
				finish();
			}
			break;
		case R.id.btn_right:
			Intent it = new Intent(this, ShareActivity.class);
			it.putExtra("type", mType);
			startActivity(it);
			break;
		case R.id.webView_error:
			// Retry from the error panel; onPageStarted hides the panel again when the new load
			// begins.
			webView.loadUrl(url);
			webView.setWebViewClient(new HelloWebViewClient());
			break;
		default:break;
		}
	}
}
