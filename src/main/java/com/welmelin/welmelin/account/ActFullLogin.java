/*
 * Login screen that checks the phone and password fields and posts them, with the country code and
 * client id, to the login URL. On success it stores the credentials and returned ids as
 * preferences, opens MainActivity and closes the other activities. The country code is picked in
 * ActLoginPrefix. The phone and code fields are prefilled from what the last successful login
 * stored.
 */
package com.welmelin.welmelin.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.sdk.action.ActionCommon;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.MUSoftApplication;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.Login;
import com.welmelin.welmelin.util.UtilJump;

public class ActFullLogin extends ActBase {
	/**
	 * Query code that tags the login request, so onSuccessReply can tell its reply apart and cast
	 * it to Login.
	 */
	private final static int NET_LOGIN = 1;
	private TextView tvPhoneno;
	private EditText etPhoneno;
	private EditText etPassword;
	private TextView btnLogin;
	private ImageView ibtnBack;
	/**
	 * prefix, phoneno and password hold the values sent by the latest attempt; onSuccessReply
	 * stores these, not the current field contents.
	 */
	private String prefix;
	private String phoneno;
	private String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_full_login);
		setWaitingMessage(getString(R.string.logging_in_message));

		((TextView) findViewById(R.id.tv_title)).setText(R.string.login);
		tvPhoneno = (TextView) findViewById(R.id.tv_phoneno);
		etPhoneno = (EditText) findViewById(R.id.et_phoneno);
		etPassword = (EditText) findViewById(R.id.et_password);
		btnLogin = (TextView) findViewById(R.id.btn_login);
		ibtnBack = (ImageView) findViewById(R.id.ibtn_back);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logincheck();
			}
		});
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvPhoneno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActFullLogin.this, ActLoginPrefix.class);
				// Request code 1 here is the one onActivityResult checks.
				startActivityForResult(intent, 1);
			}
		});
		((MUSoftApplication) getApplicationContext()).getAppVersion();
		etPhoneno.setText(ActionCommon.readPreference(this, "USERPHONE", ""));
		// "+86" is shown until a successful login has saved a country code.
		tvPhoneno.setText(ActionCommon.readPreference(this, "COUNTRYCODE", "+86"));
	}

	@Override
	public void onDestroy() {
		// Listeners are cleared before super.onDestroy; etPhoneno and etPassword keep their
		// references.
		btnLogin.setOnClickListener(null);
		ibtnBack.setOnClickListener(null);
		tvPhoneno.setOnClickListener(null);
		btnLogin = null;
		ibtnBack = null;
		tvPhoneno = null;

		super.onDestroy();
	}

	public void logincheck() {
		prefix = tvPhoneno.getText().toString();
		phoneno = etPhoneno.getText().toString();
		password = etPassword.getText().toString();
		// Only empty strings are rejected; a value made of spaces is sent as is.
		if (phoneno.equals("")) {
			Toast.makeText(getApplicationContext(), R.string.empty_mobile_message, Toast.LENGTH_SHORT).show();
		} else if (password.equals("")) {
			Toast.makeText(getApplicationContext(), R.string.empty_password_message, Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.put("countryCode", prefix);
			params.put("phone", phoneno);
			params.put("password", password);
			params.put("clientID", clientID);
			params.put("platform", 1);
			// Login.class and NET_LOGIN go with the request, so the reply reaches onSuccessReply
			// already typed and tagged; the inherited clientID is sent along.
			IFPostNetworkData(ConstantUrl.ACCOUNT_LOGIN, params, Login.class, NET_LOGIN);
		}
	}

	/**
	 * Shared click handler for the forgot-password and sign-up views; both open ActSignUp and
	 * differ only in the "type" extra.
	 */
	public void OCL(View view) {
		switch (view.getId()) {

		case R.id.tv_forgotpassword:
			UtilJump.jump2Act(this, ActSignUp.class, "type", ActSignUp.TYPE_RESET_PASSWORD);
			break;

		case R.id.btn_sign_up:
			UtilJump.jump2Act(this, ActSignUp.class, "type", ActSignUp.TYPE_SIGN_UP);
			break;
		}
	}

	@Override
	public void onSuccessReply(Object object, int queryCode) {
		// ActBase's handling of the reply runs before the login branch writes any preference.
		super.onSuccessReply(object, queryCode);
		switch (queryCode) {
		case NET_LOGIN:
			ActionCommon.writePreference(this, "COUNTRYCODE", prefix);
			ActionCommon.writePreference(this, "USERPHONE", phoneno);
			// "USERPHONE" and "USERPWD" are the same keys passed to IFNetworkManager.init in
			// MUSoftApplication.
			ActionCommon.writePreference(this, "USERPWD", password);
			ActionCommon.writePreference(this, "USERID", ((Login)object).getUserId());
			ActionCommon.writePreference(this, "USERLOGO", ((Login)object).getUserLogo());

			UtilJump.jump2Act(this, MainActivity.class);
			finishAll();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1) {
			// The returned prefix has no plus sign, so one is added: a result of "86" shows "+86",
			// the same form as the stored default.
			tvPhoneno.setText("+" + data.getStringExtra("prefix"));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent delivered to this running activity replaces the phone field with its "name"
		// extra.
		etPhoneno.setText(intent.getStringExtra("name"));
	}

}
