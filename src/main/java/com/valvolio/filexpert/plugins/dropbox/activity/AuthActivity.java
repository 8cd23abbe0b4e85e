/*
 * Shows a web login page inside a WebView. onCreate clears cookies, configures the view and loads
 * the Uri passed as the intent's data, and AuthWebViewClient keeps every navigation inside the
 * view. A loading dialog stays up while each page loads. On the second finished page whose URL
 * contains CONNECT_SUBMIT, that URL is re-sent as a browsable ACTION_VIEW intent and the activity
 * closes. A load error, or Back pressed on the dialog, also closes it.
 */
package com.valvolio.filexpert.plugins.dropbox.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvolio.filexpert.plugins.dropbox.R;

import obbetra.filexpertcore.dialog.LoadingDialog;
import obbetra.filexpertcore.utils.FileUtils;

public class AuthActivity extends AppCompatActivity {
	Activity activity;
	WebView webView;
	Dialog dialog;
	private LoadingDialog feDialog;
	/**
	 * Set by onReceivedError and cleared at each page start, so onPageFinished reveals the WebView
	 * only when no error has occurred since the last start.
	 */
	boolean isError;

	private static final String CONNECT_SUBMIT = "connect?oauth_token_secret=";

	/**
	 * Counts finished pages whose URL contained CONNECT_SUBMIT. It is reset in onCreate, and the
	 * hand-off fires exactly when it reaches 2, so the first match is only counted.
	 */
	int count;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dropbox_view_login);
		count = 0;
		activity = this;
		
		webView = (WebView) findViewById(R.id.webView);

		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);//可以执行脚本
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);

		setting.setPluginState(WebSettings.PluginState.ON);

		if (FileUtils.isLollipopOrAbove()) {
			setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		CookieSyncManager.createInstance(getApplicationContext());
		// Removing all cookies keeps any earlier web session from carrying over into this page.
		CookieManager.getInstance().removeAllCookie();//清除所有的cookie

		webView.setWebViewClient(new AuthWebViewClient());
		
		initDialog();
		
		// With no data Uri, nothing is loaded and no dialog is shown.
		url = getIntent().getData();
		if (url!= null) {
			webView.loadUrl(url.toString());
		}
	}
	
	class AuthWebViewClient extends WebViewClient {

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (!activity.isFinishing()) {
				dialog.show();
			}
			
			isError = false;
		}

		/**
		 * Loading the URL into the same view and returning true keeps every redirect inside this
		 * WebView instead of handing it to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 重新启用webview加载这个页面。
			view.loadUrl(url);
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!activity.isFinishing() && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (!isError) {
				webView.setVisibility(View.VISIBLE);
			}
			
			// For example, the first page containing "connect?oauth_token_secret=" raises count to
			// 1 and nothing happens. The second raises it to 2, and its full URL goes to whatever
			// activity handles that Uri.
			if(url.contains(CONNECT_SUBMIT)){
				count++;
				
				if(count == 2){
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					activity.startActivity(intent);
					
					// Finishing right away stops further counting, and onDestroy then cancels the
					// dialog.
					activity.finish();
				}
			}
		}
		
		public void onReceivedError(android.webkit.WebView view,
				int errorCode, java.lang.String description, java.lang.String failingUrl)
		{
			// Any load error hides the page and closes the activity without handing off a URL.
			webView.setVisibility(View.GONE);
			isError = true;
			
			if (activity != null) {
				activity.finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialog.cancel();
	}
	
	/**
	 * Builds the loading dialog shown during page loads. Touching outside it does nothing, but
	 * Back cancels it and ends the activity.
	 */
	private void initDialog() {
		feDialog = new LoadingDialog(activity);

		dialog = feDialog.getDialog();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_UP
						&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					dialog.cancel();
					activity.finish();
				}
				// Returning false also leaves the key event to the dialog's default handling.
				return false;
			}
		});
	}

	private Uri url;
	
}
