/*
 * Shows a web page whose URL comes from the intent, with JavaScript on. Links to goods detail
 * pages are caught and opened in the native GoodsDetailActivity instead of in the WebView.
 */
package com.dratanix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratanix.R;
import com.dratanix.utils.UtilHelper;

/**
 * 
 * 通用WebView
 * 
 */
public class WebActivity extends Activity {

	private WebView wv_web_act;
	private ImageView iv_back_public_tt;
	private TextView tv_title_public_tt;
	private String url_str;

	/**
	 * 直接跳转至此界面
	 */
	public static void ToMe(Context context, String url) {
		Intent it = new Intent(context, WebActivity.class);
		it.putExtra("url", url);
		((Activity) context).startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web);

		// Kept for onResume, which loads it and also passes it to the default handling of goods
		// links it does not open.
		url_str = getIntent().getStringExtra("url");
		wv_web_act = (WebView) findViewById(R.id.wv_web_act);
		iv_back_public_tt = (ImageView) findViewById(R.id.iv_back_public_tt);
		tv_title_public_tt = (TextView) findViewById(R.id.tv_title_public_tt);
		tv_title_public_tt.setText("活动");
		iv_back_public_tt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Settings and client are set in onResume; the page loads on the first resume only.
		WebSettings webSettings = wv_web_act.getSettings();
		// WebView启用JavaScript执行
		webSettings.setJavaScriptEnabled(true);
		wv_web_act.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the link. For a goods link whose
				// last path segment, minus its last five characters, is a number, the detail
				// screen opens instead. Example: ".../Goods/detail/item_id/123.html" yields "123".
				boolean temp;
				// 商品
				if (url.contains("Goods/detail/item_id")) {
					String[] str = url.split("/");
					String item_id = str[str.length - 1];
					if (item_id.contains(".")) {
						item_id = item_id.substring(0, item_id.length() - 5);
						System.out.println(item_id);
						if (UtilHelper.isNum(item_id)) {
							GoodsDetailActivity.ToMe(WebActivity.this, item_id);
							temp = true;
						} else {
							temp = super.shouldOverrideUrlLoading(view,
									url_str);
						}
					} else {
						temp = super.shouldOverrideUrlLoading(view, url_str);
					}
				} else {
					// Other links get the default handling, letting the WebView load them itself.
					temp = super.shouldOverrideUrlLoading(view, url);
				}
				return temp;
			}
		});
		// getUrl is null until a load starts.
		if (wv_web_act.getUrl() == null) {
			wv_web_act.loadUrl(url_str);
		}
	}
}
