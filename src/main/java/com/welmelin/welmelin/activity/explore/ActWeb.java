/*
 * Loads the URL from the "url" intent extra into a WebView that reuses the user-agreement layout.
 * Each page title the WebChromeClient reports is copied into the title bar. onDestroy destroys the
 * WebView and drops the view references before the base class runs.
 */
package com.welmelin.welmelin.activity.explore;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;

/**
 * Shows the page of extra "url" (an FAQ answer) under the page's own title.
 */
public class ActWeb extends ActBase {
	private WebView wvWeb;
	private ImageView ibtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_useragreement);

		ibtnBack = (ImageView) findViewById(R.id.ibtn_back);
		wvWeb = (WebView) findViewById(R.id.wv_useragreement);
		// final so the anonymous WebChromeClient can capture it.
		final TextView tvTitle = (TextView) findViewById(R.id.tv_title);

		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		wvWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				tvTitle.setText(title);
			}
		});
		// No WebViewClient is set, so link taps may be handed to another app instead of loading
		// here.
		wvWeb.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onDestroy() {
		wvWeb.destroy();
		wvWeb = null;
		ibtnBack.setOnClickListener(null);
		ibtnBack = null;
		super.onDestroy();
	}
}
