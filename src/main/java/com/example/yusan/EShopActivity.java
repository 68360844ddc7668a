/*
 * Hosts a shop web page in a full-screen WebView with no title bar. A custom WebViewClient keeps
 * followed links inside this view and shows a waiting label while each page loads. onKeyDown turns
 * the hardware back key into web-history navigation until no earlier page is left; after that the
 * activity closes normally.
 */
package com.example.yusan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class EShopActivity extends Activity implements OnClickListener {

	private ImageView shop_goback;
	private WebView web_shop;
	private TextView tv_wait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.activity_eshop);
		this.web_shop = (WebView) findViewById(R.id.web_shop);
		this.shop_goback = (ImageView) findViewById(R.id.shop_goback);
		this.tv_wait = (TextView) findViewById(R.id.tv_wait);

		this.shop_goback.setOnClickListener(this);

		web_shop.loadUrl("http://www.eshop.example");
		// 设置web视图
		WebSettings webSettings = web_shop.getSettings();
		// Wide viewport together with overview mode fits the page width to the screen when it
		// first appears.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);

		// 设置可以支持缩放
		webSettings.setSupportZoom(true);
		web_shop.setWebViewClient(new WebViewClient() {

			/** 方法在用户点击本地WebView里面的其他链接地址的时候被调用 **/
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Loading the url here and returning true keeps the link in this WebView rather
				// than letting the system hand it to another app.
				return true; // 在当前WebView中打开链接
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The label appears at each page start and is hidden again in onPageFinished.
				tv_wait.setVisibility(View.VISIBLE);
			}

			// 加载完毕后触发的方法
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				tv_wait.setVisibility(View.GONE);
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.shop_goback:
			this.finish();
			break;
		}
	}

	// 特殊处理返回键，网页可以后退时点击返回键不是退出，是返回上一页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back image button skips this check and always closes the screen, even with web
		// history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web_shop.canGoBack()) {
			web_shop.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
