/*
 * Shows a web page in a WebView, taking its title and URL from intent extras, with zoom as an
 * option. When the device is offline, or a load fails, it swaps the WebView for an error view that
 * reloads when tapped. A loading dialog appears while a page loads and is dismissed when it
 * finishes. The dialog calls are guarded by the static self field, which is non-null only between
 * onCreate and onDestroy. The Back key steps back through WebView history before finishing, and
 * both the agree button and the title-bar back button otherwise just close the screen.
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

public class AgreementActivity extends BaseBackActivity implements View.OnClickListener{
    
	private static final String TAG = AgreementActivity.class.getSimpleName();
	private WebView webView;
    private String title, url;
    private TextView titleTV, share = null;
    private Dialog dialog;
    /**
     * Set from the "back" extra. When true, the title-bar back button rewinds the WebView history
     * instead of closing the screen.
     */
    private boolean canBack = false;
    private ViewGroup webViewError;
    public static AgreementActivity self = null;
    
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.agreement_page);
		self = this;
		canBack = false;
		boolean zoomAble = false;
		dialog = Const.createAnimationDailog(AgreementActivity.this);
		
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		canBack = intent.getBooleanExtra("back", false);
		zoomAble = intent.getBooleanExtra("zoom", false);
		MyLog.v(TAG, "title = " + title);
		MyLog.v(TAG, "url = " + url);
		MyLog.v(TAG, "zoomAble = " + zoomAble);
		
		// With a missing or empty URL the screen closes before any view is bound. onDestroy then
		// finds webView still null.
		if(url == null || "".equals(url)){
			finish();
			return;
		}
		
		titleTV = findViewById(R.id.title);
		webView = findViewById(R.id.webview);
		share = findViewById(R.id.btn_right);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(this);
		share.setText(R.string.share);
		share.setVisibility(View.GONE);
		
		webViewError = findViewById(R.id.webView_error);
		webViewError.setOnClickListener(this);
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.agree).setOnClickListener(this);
		
		webView.setVisibility(View.VISIBLE);
	    webViewError.setVisibility(View.GONE);
	    
	    titleTV.setText(title);
		webView.getSettings().setJavaScriptEnabled(true);
		
	    // Turns on zoom controls, a wide viewport and overview mode, so the page starts zoomed out
	    // to its full width and can be pinched.
	    if(zoomAble){
	    	
		    webView.getSettings().setSupportZoom(true);  
		    webView.getSettings().setBuiltInZoomControls(true);
		    webView.getSettings().setUseWideViewPort(true);   
		    webView.getSettings().setLoadWithOverviewMode(true);
		    
	    }
		webView.setWebChromeClient(new WebChromeClient());
		
		// When offline no load is attempted. Tapping the error view later starts the first load.
		if (!XutilsHttpClient.isNetWorkAvaiable(AgreementActivity.this)) {
			
			webView.setVisibility(View.GONE);
		    webViewError.setVisibility(View.VISIBLE);
			CustomToast.show(AgreementActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		    
		}else {
			
			webView.loadUrl(url);
			// HelloWebViewClient keeps link clicks inside this WebView and drives the loading
			// dialog and the error view.
			webView.setWebViewClient(new HelloWebViewClient());
			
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
		
		// Guards against the early finish in onCreate, where the WebView was never looked up.
		if(webView != null){
			
			webView.clearCache(true);
			webView.destroy();
			
		}

		self = null;
		super.onDestroy();
		
	}

	//webview返回键关闭
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		MyLog.v(TAG, "onKeyDown()");
    	MyLog.v(TAG, "count = " + webView.getChildCount());
    	// Returns true only when the key moved back in history. After finish() it returns false,
    	// leaving the key to default handling.
    	boolean eatKey = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)){
        	  if(webView.canGoBack()){
	           		webView.goBack();
	           		eatKey = true;
		      }else{
		    	  finish();
		      }
        }
        return eatKey;
    }


	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back:
			
			if(canBack && webView.canGoBack()){
				
				MyLog.v(TAG, "canGoBack()");
				// Jumps straight to the first history entry. For example, with current index 2,
				// goBackOrForward(-2) lands on index 0.
				webView.goBackOrForward(-webView.copyBackForwardList().getCurrentIndex());
				
			}else {
				
				finish();
				
			}
				
			break;
		case R.id.webView_error:
			// Retries the load, installing a fresh client that replaces the earlier one.
			webView.loadUrl(url);
			webView.setWebViewClient(new HelloWebViewClient());
			break;
		case R.id.agree:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	private class HelloWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyLog.v(TAG, "shouldOverrideUrlLoading()");
			// Loads every link in this same WebView and returns true to mark the URL as handled.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			MyLog.v(TAG, "onPageStarted()");
			// A new load hides an error view left by an earlier failure; onPageFinished also
			// follows a failed load, so it leaves the error view alone.
			webView.setVisibility(View.VISIBLE);
			webViewError.setVisibility(View.GONE);
		    if(dialog != null){
		    	
		    	// Shows the dialog only while self is set, so it is never shown after onDestroy
		    	// has run.
		    	if(self!=null && !dialog.isShowing()){
		    		dialog.show();
		    	}
		    }	
			
		}
	
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			MyLog.v(TAG, "onPageFinished()");
			if(dialog != null){
				// The self check likewise skips dismissing once the activity has been destroyed.
				if(dialog.isShowing() && self != null){
					dialog.dismiss();
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			MyLog.v(TAG, "onReceivedError()");
			// Swaps to the tappable error view. The next onPageStarted swaps back.
			webView.setVisibility(View.GONE);
			webViewError.setVisibility(View.VISIBLE);
			CustomToast.show(AgreementActivity.this, R.drawable.toast_worning, getString(R.string.load_web_page_failed));
		}

	}

}
