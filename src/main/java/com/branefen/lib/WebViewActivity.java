/*
 * Hosts an in-app browser on the custom WebView. It loads the "url" extra with JavaScript and DOM
 * storage enabled, and shows a loading indicator until progress reaches 100. Links open inside the
 * view, and a URL containing "close=1" closes the screen. Footer buttons go back, forward, refresh
 * or close, and scrolling hides or shows the navigation bar. Subclasses hook in by overriding
 * onSetWebSettings and the empty protected callbacks, which run before the matching action.
 */
package com.branefen.lib;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.branefen.utils.Utils;
import com.branefen.view.WebView;

public class WebViewActivity extends BaseActivity{
	
	protected WebView webView;
	private RelativeLayout webViewGoBack;
	private RelativeLayout webViewClose;
	private RelativeLayout webViewRefresh;
	private RelativeLayout webViewForward;
	private LinearLayout navigation_bar;
	
	/**
	 * Replaced by the "url" extra in onCreate; when that is empty or missing, nothing is loaded.
	 */
	private String url = "";
	
	@SuppressLint("NewApi") @Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("gamesdk_web");
		url = getIntent().getStringExtra("url");
		setViews();
		
		WebSettings webSettings = webView.getSettings();
		onSetWebSettings(webSettings);
		// Clearing the cache before the first load makes every opening fetch fresh content.
		webView.clearCache(true);
		
		showLoading(1000);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override public void onProgressChanged(android.webkit.WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if(newProgress==100){
					// The indicator opened by showLoading closes here, once the page reports
					// complete progress.
					closeLoading();
				}
			}
		});
		
		webView.setWebViewClient(new WebViewClient(){
			// Returning true stops the WebView from handling the link itself; the URL is loaded
			// explicitly below. The subclass hook runs first.
			@Override public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				// the view is always this activity's own WebView
				onShouldOverrideUrlLoading((WebView) view, url);
				// A plain substring test, so "close=1" anywhere in the URL closes the activity
				// instead of loading it.
				if(url.contains("close=1")){
					finish();
				}else{
					if(url.contains("reload=1")){
						view.loadUrl(url);
					}
					view.loadUrl(url);
				}
                return true;
			}
			
			@Override
			public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
				// Delegating to the default handler cancels loads that hit certificate errors.
				super.onReceivedSslError(view, handler, error);
			}
		});
		if(Utils.isEmptyOrNull(url)==false)
			webView.loadUrl(url);
		webView.setListener(new WebView.OnScrollListener() {
			@Override public void onScrollUp() {
				navigation_bar.setVisibility(View.GONE);
			}
			
			@Override public void onScrollDown() {
				navigation_bar.setVisibility(View.VISIBLE);
			}
		});
		
	}
	
	/**
	 * Left empty, so no window sizing is applied here, unlike UserListActivity.
	 */
	@Override protected void initWindow() {
		
	}
	
	/**
	 * Runs before any URL loads, so overrides take effect from the first page.
	 */
	@SuppressLint({"SetJavaScriptEnabled", "NewApi"}) protected void onSetWebSettings(WebSettings webSettings) {
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		webSettings.setSupportZoom(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.supportMultipleWindows();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setNeedInitialFocus(true);

		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Mixed content is blocked from API 21 on; older releases keep the WebView default.
		if(Build.VERSION.SDK_INT >= 21){
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
	}
	
	protected void onShouldOverrideUrlLoading(WebView view, String url){}
	
	protected void onFinish(){}
	
	protected void onGoBack(){}
	
	protected void onGoForward(){}
	
	private void setViews() {
		webView = (WebView) findViewById("gamesdk_webview");
		
		webViewGoBack = (RelativeLayout) findViewById("gamesdk_footerbar_goback");
		webViewClose = (RelativeLayout) findViewById("gamesdk_footerbar_close");
		webViewRefresh = (RelativeLayout) findViewById("gamesdk_footerbar_refresh");
		webViewForward = (RelativeLayout) findViewById("gamesdk_footerbar_go_forward");
		
		navigation_bar = (LinearLayout) findViewById("webview_navigation_bar");
		
		
		webViewGoBack.setOnClickListener(this);
		webViewClose.setOnClickListener(this);
		webViewForward.setOnClickListener(this);
		webViewRefresh.setOnClickListener(this);
		
	}
	

	/**
	 * Each hook runs before its navigation, so a subclass sees the state before the page changes.
	 */
	@Override public void onClick(View v) {
		if (v== webViewGoBack) {
			onGoBack();
			webView.goBack();
		} else if (v == webViewRefresh) {
			webView.reload();
		} else if (v == webViewForward) {
			onGoForward();
			webView.goForward();
		} else if (v == webViewClose) {
			onFinish();
			finish();
		}
	}
	

}
