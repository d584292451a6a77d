/*
 * Shows the community's website in a WebView inside the app, with a progress bar and back
 * navigation through the page history. onCreate sets the title and hands over to initViews, which
 * calls setWebView with the fixed start address. setWebView turns on zoom, JavaScript and
 * wide-viewport fitting, keeps link clicks inside the view and drives the progress bar. The back
 * key steps back through the WebView's history and only falls through to the default handling,
 * which closes the screen, once there is no page left to go back to.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.app.BaseActivity;

/**
 * @功能:官网
 */
public class GuanWangActivity extends BaseActivity {

	private TextView titleView;
	private WebView webView;
	private ProgressBar progressBar;
	@ViewInject(R.id.rl_back)
	private RelativeLayout backLayout;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, otherwise the call throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_setting_guanwang);
		context = this;
		ViewUtils.inject(this);
		View rl_title = findViewById(R.id.rl_title);
		backLayout.setOnClickListener(this);
		// 设置标题
		titleView = (TextView) rl_title.findViewById(R.id.title);
		titleView.setText("智慧社区官网");
		// 初始化控件
		initViews();

	}

	/**   
	 * @描述： 初始化控件
	 */
	private void initViews() {
		// 进度条
		progressBar = (ProgressBar) findViewById(R.id.wv_progressBar);
		webView = (WebView) findViewById(R.id.webView);
		setWebView(webView, "http://www.community.example/");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}
	}

	// webView 可以返回上一个页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// webView is set in initViews during onCreate, so it is already there by the time a key is
		// pressed.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**   
	 * @描述： 初始化webView
	 * @param targetView
	 * @param pageUrl
	 */
	public void setWebView(WebView targetView, String pageUrl) {
		WebSettings webSettings = targetView.getSettings();
		// 支持放大缩小
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// 支持js功能
		webSettings.setJavaScriptEnabled(true);
		// 允许加载本地文件html file://
		webSettings.setAllowFileAccess(true);
		// 隐藏webview缩放按钮
		webSettings.setDisplayZoomControls(false);
		// 自适应屏幕
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// 单列布局
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// 在点击请求的是链接是才会调用，重写此方法返回true表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
		targetView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.i("点击网页上的URL：" + url);
				// Loading the URL here and returning true keeps every clicked link inside this
				// WebView instead of passing it to an outside browser.
				view.loadUrl(url);
				return true;
			}
		});
		targetView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden; any lower value shows it again if it was hidden, so
				// the bar returns when a later page starts loading.
				if (newProgress == 100) {
					// 网页加载完成
					progressBar.setVisibility(View.GONE);
				} else {
					// 加载中
					if (View.GONE == progressBar.getVisibility()) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		// webView加载的链接
		targetView.loadUrl(pageUrl);
	}
}
