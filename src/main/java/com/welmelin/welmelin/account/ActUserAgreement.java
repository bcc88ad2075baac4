/*
 * Shows a titled web page chosen by the "flag" extra. The page is one of the remote terms, origin
 * or privacy pages taken from string resources, or one of the bundled rule and how-to HTML assets.
 * onCreate sets the title and loads the page once. onDestroy destroys the WebView before calling
 * the base class.
 */
package com.welmelin.welmelin.account;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;

public class ActUserAgreement extends ActBase {
	private String flag;
	private WebView wvUseragreement;
	private ImageView ibtnBack;
	private RelativeLayout rlGame;
	private TextView tvTitle, tvGame0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_useragreement);

		ibtnBack = (ImageView) findViewById(R.id.ibtn_back);
		wvUseragreement = (WebView) findViewById(R.id.wv_useragreement);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvGame0 = (TextView) findViewById(R.id.tv_togamerule0);
		rlGame = (RelativeLayout) findViewById(R.id.rl_togamerule);
		// titleView and tvTitle look up the same id, so either one sets the header.
		final TextView titleView = ((TextView) findViewById(R.id.tv_title));

		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The flag extra is required, because equals is called on it directly. "1" and "4" come
		// from the sign-up links, and any value not listed falls through to the how-to page.
		flag = getIntent().getStringExtra("flag");
		if (flag.equals("1")) {
			titleView.setText(getResources().getString(R.string.useragreement));
			wvUseragreement.loadUrl(getResources().getString(
					R.string.url_terms_cn));
		} else if (flag.equals("2")) {
			tvTitle.setText(getResources()
					.getString(R.string.project_orig_title));
			wvUseragreement.loadUrl(getResources().getString(
					R.string.url_origin_cn));
		} else if (flag.equals("3")) {
			tvTitle.setText(getResources().getString(R.string.game_rule));
			String filePath = "file:///android_asset/rule.html";
			wvUseragreement.loadUrl(filePath);
		} else if (flag.equals("4")) {
			tvTitle.setText(getResources().getString(R.string.privacy));
			wvUseragreement.loadUrl(getResources().getString(
					R.string.url_privacy_cn));
		} else {
			tvTitle.setText(getResources().getString(R.string.how));
			wvUseragreement.loadUrl("file:///android_asset/howto.html");
		}
	}

	@Override
	public void onDestroy() {
		// The WebView is destroyed and the listener is cleared before super.onDestroy, releasing
		// the page's resources together with the activity.
		wvUseragreement.destroy();
		wvUseragreement = null;
		ibtnBack.setOnClickListener(null);
		ibtnBack = null;
		super.onDestroy();
	}
}
