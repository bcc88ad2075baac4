/*
 * Lets a user who has just registered, or one coming from personal settings, submit an inviter's
 * country prefix and phone number. The "type" extra picks the layout in onCreate. The prefix label
 * is filled from ActLoginPrefix through onActivityResult, and the send button copies both fields
 * into prefix and phoneno. sendInvitationCode then sends them. onSuccessReply stores them as
 * preferences, then either opens MainActivity on the sign-up path or hands them back to the caller
 * as a result.
 */
package com.welmelin.welmelin.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.sdk.action.ActionCommon;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.VerificationCode;
import com.welmelin.welmelin.util.UtilJump;

public class ActInvitationCode extends ActBase {
	/**
	 * Query code passed with the request; onSuccessReply matches it to recognise the invitation
	 * reply.
	 */
	private static final int NET_INVITATION_CODE = 1;
	public static final String TYPE_SIGN_UP = "1";//注册
	public static final String TYPE_ME_SETTING = "2";//个人设置

	private TextView btnSkip,btnSend;
	private EditText etPhoneno;
	private ImageView ibtnBack;
	private String prefix, phoneno, type;
	private TextView tvPhoneno;
	private RelativeLayout rlTop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_invitation_code);
		setWaitingMessage(getString(R.string.sending_message));

		rlTop = (RelativeLayout) findViewById(R.id.top);
		tvPhoneno = (TextView) findViewById(R.id.tv_phoneno);
		etPhoneno = (EditText) findViewById(R.id.et_phoneno);
		btnSend = (TextView) findViewById(R.id.btn_send);
		ibtnBack =  (ImageView) findViewById(R.id.ibtn_back);
		btnSkip = (TextView) findViewById(R.id.btn_skip);
		
		etPhoneno.setHint(R.string.input_invitation_code);

		// The starting activity must supply a type extra, because trim() is called on it directly;
		// trimming lets a padded value such as " 1" still match. Any value other than the two
		// constants leaves the layout as inflated.
		type = getIntent().getStringExtra("type").trim();// 判断从登录还是个人设置进来的
		final TextView titleView = ((TextView) findViewById(R.id.tv_title));
		if (type.equals(TYPE_SIGN_UP)) {
			// On the sign-up path the top bar is hidden and Skip is shown, so the user can go
			// straight to the main screen.
			rlTop.setVisibility(View.GONE);
			btnSkip.setVisibility(View.VISIBLE);
			btnSend.setText(R.string.send);
		} else if (type.equals(TYPE_ME_SETTING)) {
			titleView.setText(R.string.titile_invitation_code);
			rlTop.setVisibility(View.VISIBLE);
			btnSkip.setVisibility(View.GONE);
			btnSend.setText(R.string.send);
		}

		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMainActivity();
			}
		});


		// 点击修改手机号码国家区号
		tvPhoneno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 is the value onActivityResult checks before accepting the chosen
				// prefix.
				UtilJump.jump2ActForResult(ActInvitationCode.this, 1,
						ActLoginPrefix.class);
			}
		});

		// 点击发送激活码验证
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are read at click time with every space removed, so "138 0000 0000"
				// becomes "13800000000". They are kept in fields because onSuccessReply stores
				// them after the reply arrives. Only the phone number is checked for empty.
				prefix = tvPhoneno.getText().toString().replace(" ", "");
				phoneno = etPhoneno.getText().toString().replace(" ", "");
				if (phoneno.equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.empty_mobile_message, Toast.LENGTH_SHORT)
							.show();
				} else {
					sendInvitationCode();
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		btnSend.setOnClickListener(null);
		btnSkip.setOnClickListener(null);
		ibtnBack.setOnClickListener(null);
		tvPhoneno.setOnClickListener(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1) {
			// ActLoginPrefix returns the bare code under "prefix" and the plus sign is added here,
			// so "44" is shown as "+44" and later sent with the plus.
			tvPhoneno.setText("+" + data.getStringExtra("prefix"));
		}
	}

	@Override
	public void onSuccessReply(Object object, int queryCode) {
		// Finishing is deferred until after the switch, so on the settings path setResult has
		// already run when finish() is called.
		Boolean toFinish = false;
		super.onSuccessReply(object, queryCode);
		switch (queryCode) {
		case NET_INVITATION_CODE:
			ActionCommon.writePreference(this, "INVITER_COUNTRY_CODE", prefix);
			ActionCommon.writePreference(this, "INVITER_PHONE", phoneno);
			// Sign-up goes to MainActivity through startMainActivity; the settings path returns
			// the values to its caller under CountryCode and PhoneNumber and then closes.
			if (type.equals(TYPE_SIGN_UP)) {
				startMainActivity();
			} else {
				Intent intent = new Intent();
				intent.putExtra("CountryCode", prefix);
				intent.putExtra("PhoneNumber", phoneno);
				setResult(RESULT_OK, intent);
				toFinish = true;
			}
			break;
		}
		if (toFinish)
			finish();
	}

	private void sendInvitationCode() {
		RequestParams params = new RequestParams();
		params.put("phoneNumber", phoneno);
		params.put("countryCode", prefix);
		IFGetNetworkData(ConstantUrl.ACCOUNT_UPDATEREFERRALCODE, params,
				VerificationCode.class, NET_INVITATION_CODE);
	}
	
	/**
	 * Shared by the Skip button and a successful sign-up reply; the jump is issued before
	 * finishAll().
	 */
	private void startMainActivity() {
		UtilJump.jump2Act(ActInvitationCode.this, MainActivity.class);
		finishAll();
	}
}
