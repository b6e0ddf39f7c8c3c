/*
 * Shows a web page in a WebView with JavaScript, DOM storage and plugins enabled and UTF-8 as the
 * default encoding. Opening the screen sets IAFScoredBefore to true and starts a WidgetResetTask
 * before the page is loaded.
 */
package com.cyrinex.wikileitner;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyrinex.MessageUtils;

import ir.pmpdevs.widget3000.R;

import java.util.Stack;

public class IAFActivity extends Activity {

	WebView webView;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	Stack<String> history = new Stack<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.iaf);

		MessageUtils.styleActivity(this);

		webView = (WebView) findViewById(R.id.iafWebView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setDomStorageEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webView.setWebChromeClient(new WebChromeClient());

		// The flag is committed as soon as the screen is created, whatever happens later on the
		// page.
		App.preferences.edit().putBoolean("IAFScoredBefore", true).commit();

		new WidgetResetTask(this).execute();

		webView.loadUrl("http://www.iwmf.ir/app/love/YOUR_APP_ID");

		findViewById(R.id.title).setSelected(true);
	}

}
