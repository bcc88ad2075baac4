/*
 * Serves three phone-and-code forms, chosen by the type extra: registration, password reset and
 * phone change. The user picks a country prefix through ActLoginPrefix and requests an SMS code
 * with getverificationcode. The finish button then validates the fields and calls signUp,
 * resetPassword or resetPhone. Each request carries its own query code, and onSuccessReply
 * switches on it to store preferences, show a toast and decide whether to close. The terms text
 * gets two clickable spans that open ActUserAgreement.
 */
package com.welmelin.welmelin.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.sdk.action.ActionCommon;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.MUSoftApplication;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.ForgetPassword;
import com.welmelin.welmelin.model.Register;
import com.welmelin.welmelin.model.VerificationCode;
import com.welmelin.welmelin.util.UtilJump;

public class ActSignUp extends ActBase {
	/**
	 * Query codes passed with each request and matched in onSuccessReply; each value must stay
	 * distinct.
	 */
	private static final int NET_VERCODE = 0;
	private static final int NET_REGISTER = 1;
	private static final int NET_RESET_PASSWORD = 2;
	private static final int NET_RESET_PHONE = 3;
	/**
	 * Values of the type extra. TYPE_SIGN_UP is also sent as the type to ActInvitationCode, whose
	 * own sign-up value is the same "1".
	 */
	public static final String TYPE_SIGN_UP = "1";
	public static final String TYPE_RESET_PASSWORD = "2";
	public static final String TYPE_RESET_PHONE = "3";

	private TextView btnFinish;
	private EditText etPhoneno, etPassword, etVerificationCode;
	private TextView tvPhoneno, tvVerificationcode, tvVerificationAgain, tvTerms;
	private ImageView ibtnBack;
	private String password, verificationcode, phoneno, prefix,
			type = TYPE_SIGN_UP;
	/**
	 * Cleared only for phone change, where the password row is hidden and the empty-password check
	 * has to be skipped.
	 */
	private Boolean check_password = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sign_up);
		IFsetShowWaitingDialog(true);
		setWaitingMessage(getString(R.string.sending_message));

		type = getIntent().getStringExtra("type");
		tvPhoneno = (TextView) findViewById(R.id.tv_phoneno);
		etPhoneno = (EditText) findViewById(R.id.et_phoneno);
		etPassword = (EditText) findViewById(R.id.et_password);
		etVerificationCode = (EditText) findViewById(R.id.et_verificationcode);
		btnFinish = (TextView) findViewById(R.id.btn_finish);
		ibtnBack = (ImageView) findViewById(R.id.ibtn_back);

		tvVerificationcode = (TextView) findViewById(R.id.tv_verificationcode);
		tvVerificationAgain = (TextView) findViewById(R.id.tv_verification_again);
		tvTerms = (TextView) findViewById(R.id.terms);

		// The type extra is required, because trim() is called on it directly. An unmatched value
		// leaves the layout as inflated, and the finish handler then sends no request.
		type = getIntent().getStringExtra("type").trim();// 判断从登录还是个人设置进来的
		final TextView titleView = ((TextView) findViewById(R.id.tv_title));
		final LinearLayout layout = (LinearLayout) findViewById(R.id.ll_input);
		final RelativeLayout rlPassword = (RelativeLayout) findViewById(R.id.rl_password);
		if (type.equals(TYPE_SIGN_UP)) {
			titleView.setText(R.string.titile_register);
			tvTerms.setVisibility(View.VISIBLE);
			btnFinish.setText(R.string.register);
			etPassword.setHint(R.string.password);
		} else if (type.equals(TYPE_RESET_PASSWORD)) {
			titleView.setText(R.string.change_password);
			tvTerms.setVisibility(View.GONE);
			// When the application already holds the user's phone, that number and its country
			// code are filled in and both fields are locked, so the reset applies to that number.
			if (!((MUSoftApplication) getApplicationContext()).getUserPhone().isEmpty()) {
				etPhoneno.setText(((MUSoftApplication) getApplicationContext())
						.getUserPhone());
				tvPhoneno.setText(((MUSoftApplication) getApplicationContext())
						.getUserCountryCode());
				etPhoneno.setEnabled(false);
				tvPhoneno.setEnabled(false);
			}
			btnFinish.setText(R.string.submit);
			etPassword.setHint(R.string.newpwd);
		} else if (type.equals(TYPE_RESET_PHONE)) {
			titleView.setText(R.string.change_mobile);
			tvTerms.setVisibility(View.GONE);
			btnFinish.setText(R.string.link);
			rlPassword.setVisibility(View.GONE);
			etPhoneno.setHint(R.string.new_mobile_number);

			// 隐藏分割线
			findViewById(R.id.divider_line2).setVisibility(View.GONE);
			// With the password row gone, setting check_password to false lets the finish handler
			// accept an empty password.
			check_password = false;
		}

		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 点击修改手机号码国家区号
		tvPhoneno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilJump.jump2ActForResult(ActSignUp.this, 1,
						ActLoginPrefix.class);
			}
		});

		// 点击获取验证码
		tvVerificationcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneno = etPhoneno.getText().toString().replace(" ", "");
				if (phoneno.equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.empty_mobile_message, Toast.LENGTH_SHORT)
							.show();
				} else {
					// The request goes out before the buttons swap, and the swap does not wait for
					// a reply, so the resend option appears even if the request fails.
					getverificationcode();
					// 隐藏获取验证码的Btn，显示再次获取验证码的btn
					tvVerificationcode.setVisibility(View.INVISIBLE);
					tvVerificationAgain.setVisibility(View.VISIBLE);
					etVerificationCode.setVisibility(View.VISIBLE);
				}
			}
		});
		// 点击再次获取验证码
		tvVerificationAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resending asks for confirmation first; only the positive button calls
				// getverificationcode again.
				AlertDialog dialog = new AlertDialog.Builder(ActSignUp.this)
						.setMessage(
								R.string.resend_sms_verification_code_confirm_message)
						.setPositiveButton(R.string.resend_button_title,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										getverificationcode();
									}
								})
						.setNegativeButton(R.string.cancel_button_title,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).create();
				dialog.show();
			}
		});

		// 点击注册
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Phone and password lose all spaces, while the prefix and code are taken as
				// typed. Checks run in order: phone, then password (only if check_password), then
				// code. The first empty field shows its toast and stops the submission.
				phoneno = etPhoneno.getText().toString().replace(" ", "");
				prefix = tvPhoneno.getText().toString();
				password = etPassword.getText().toString()
						.replace(" ", "");
				verificationcode = etVerificationCode.getText().toString();
				if (phoneno.equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.empty_mobile_message, Toast.LENGTH_SHORT)
							.show();
				} else if (check_password && password.equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.empty_password_message, Toast.LENGTH_SHORT)
							.show();
				} else if (verificationcode.equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.empty_verification_code_message,
							Toast.LENGTH_SHORT).show();
				} else {
					// type decides which request is sent, and each request carries its own query
					// code so onSuccessReply knows which reply arrived.
					if (type.equals(TYPE_SIGN_UP)) { // 注册
						signUp();
					} else if (type.equals(TYPE_RESET_PASSWORD)) {//修改密码
						resetPassword();
					} else if (type.equals(TYPE_RESET_PHONE)) {//修改电话号码
						resetPhone();
					}
				}

			}
		});

		// The terms text must contain the terms and privacy strings exactly, since their indexOf
		// positions become the span ranges.
		SpannableString span = new SpannableString(tvTerms.getText()
				.toString());
		final String content = tvTerms.getText().toString();
		final String terms = getString(R.string.terms);
		final String privacy = getString(R.string.privacy);
		span.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				// Flag "1" makes ActUserAgreement load the terms page; the privacy span below
				// passes "4".
				UtilJump.jump2Act(ActSignUp.this, ActUserAgreement.class,
						"flag", "1");
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.parseColor("#feda00"));
			}
		}, content.indexOf(terms), content.indexOf(terms) + terms.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ClickableSpan() {
			
						@Override
						public void onClick(View widget) {
							UtilJump.jump2Act(ActSignUp.this, ActUserAgreement.class,
									"flag", "4");
						}
			
						@Override
						public void updateDrawState(TextPaint ds) {
							ds.setColor(Color.parseColor("#feda00"));
						}
					}, content.indexOf(privacy), content.indexOf(privacy) + privacy.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod is needed for ClickableSpan clicks to be delivered to the spans set
		// on the text.
		tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
		tvTerms.setText(span);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1) { // 获取ActLoginPrefix的数据
			// Same handling as in ActInvitationCode: the returned bare code gets a leading "+".
			tvPhoneno.setText("+" + data.getStringExtra("prefix"));
		}
	}

	@Override
	public void onSuccessReply(Object object, int queryCode) {
		Boolean toFinish = false;
		super.onSuccessReply(object, queryCode);
		switch (queryCode) {
		case NET_VERCODE:
			Toast.makeText(getApplicationContext(),
					R.string.waiting_verfication_code, Toast.LENGTH_SHORT)
					.show();
			// After the code request succeeds, focus moves to the code field so the user can type
			// the SMS code.
			etVerificationCode.setFocusable(true);
			etVerificationCode.setFocusableInTouchMode(true);
			etVerificationCode.requestFocus();
			etVerificationCode.requestFocusFromTouch();
			break;
		case NET_REGISTER:// 注册
			// Registration stores the phone, password, server-returned user id and prefix as
			// preferences. It then opens ActInvitationCode in sign-up mode and closes this screen.
			ActionCommon.writePreference(this, "USERPHONE", phoneno);
			ActionCommon.writePreference(this, "USERPWD", password);
			ActionCommon.writePreference(this, "USERID",
					((Register) object).getUserId());
			ActionCommon.writePreference(this, "COUNTRYCODE", prefix);
			Toast.makeText(getApplicationContext(), R.string.signup_succeed,
					Toast.LENGTH_SHORT).show();
			UtilJump.jump2Act(this, ActInvitationCode.class, "type", TYPE_SIGN_UP);
			toFinish = true;
			break;
		case NET_RESET_PASSWORD:// 修改密码
			Toast.makeText(getApplicationContext(),
					R.string.change_password_succeed, Toast.LENGTH_SHORT)
					.show();
			toFinish = true;
			break;
		case NET_RESET_PHONE:// 修改手机号
			// Phone change overwrites the stored phone and country code with the new values.
			ActionCommon.writePreference(this, "USERPHONE", phoneno);
			ActionCommon.writePreference(this, "COUNTRYCODE", prefix);
			Toast.makeText(getApplicationContext(),
					R.string.reset_mobile_succeed, Toast.LENGTH_SHORT)
					.show();
			toFinish = true;
			break;
		}
		// finish() runs once after the switch. The code-request reply never sets toFinish, so the
		// form stays open for the code to be entered.
		if (toFinish)
			finish();
	}

	private void getverificationcode() {
		RequestParams params = new RequestParams();
		params.put("phone", phoneno);
		// The country code is read from the label here rather than from prefix, because prefix is
		// only set when the finish button is pressed.
		params.put("countryCode", tvPhoneno.getText().toString());
		IFGetNetworkData(ConstantUrl.ACCOUNT_GETMESSAUTHCODE, params,
				VerificationCode.class, NET_VERCODE);
	}

	private void resetPassword() {
		RequestParams params = new RequestParams();
		params.put("countryCode", prefix);
		params.put("phone", phoneno);
		params.put("password", password);
		params.put("verifyCode", verificationcode);
		IFPostNetworkData(ConstantUrl.ACCOUNT_FORGOTPASSWORD, params,
				ForgetPassword.class, NET_RESET_PASSWORD);
	}

	/**
	 * Besides the four form values, only registration sends clientID and platform 1.
	 */
	private void signUp() {
		RequestParams params = new RequestParams();
		params.put("countryCode", prefix);
		params.put("phone", phoneno);
		params.put("password", password);
		params.put("verifyCode", verificationcode);
		params.put("clientID", clientID);
		params.put("platform", 1);
		IFPostNetworkData(ConstantUrl.ACCOUNT_REGISTER, params,
				Register.class, NET_REGISTER);
	}
	
	/**
	 * Phone change sends no password, and its reply is parsed as VerificationCode.
	 */
	private void resetPhone() {
		RequestParams params = new RequestParams();
		params.put("countryCode", prefix);
		params.put("phone", phoneno);
		params.put("verifyCode", verificationcode);
		IFPostNetworkData(ConstantUrl.SYSTEM_CHANGEPHONE, params,
				VerificationCode.class, NET_RESET_PHONE);
	}
}
