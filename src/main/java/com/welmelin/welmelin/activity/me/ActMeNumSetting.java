/*
 * Lets the user change their bound phone number: pick a country code, request an SMS code, then
 * submit the number with that code and their password. The country code comes back from
 * ActLoginPrefix through onActivityResult and is written into tvcontrycode, which both requests
 * read. A successful code request starts a one-second Timer countdown that keeps the send button
 * disabled until it reaches zero. On a successful change reply the new number is saved to the
 * "USERPHONE" preference and the screen closes; other reply states each show their own toast.
 */
package com.welmelin.welmelin.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.sdk.action.ActionCommon;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.account.ActLoginPrefix;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.VerificationCode;

import java.util.Timer;
import java.util.TimerTask;

public class ActMeNumSetting extends ActBase {
	
	private String netcode, contrycode, newnum, verifycode, pwd;
	private static final int NET_VERCODE = 1;
	private static final int NET_CHANGE = 2;
	/**
	 * Length of the resend countdown, in timer ticks of one second.
	 */
	private static final int DELAY_TIME = 60;

	private ImageView ibtnback;
	private Button btnsubmit, btngetverifycode;
	private TextView tvcontrycode;
	private CheckBox cbShowpassword;
	private EditText etnewnum, etverifycode, etpwd;
	/**
	 * Static, so the value is shared by every instance and survives after this one closes; it is
	 * set to 1 just before the prefix picker is launched.
	 */
	private static int changeflag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_numsetting);
		IFsetShowWaitingDialog(false);
		ibtnback = (ImageView) findViewById(R.id.ibtn_back);
		btnsubmit = (Button) findViewById(R.id.btn_submit);
		btngetverifycode = (Button) findViewById(R.id.btn_verificationcode);

		tvcontrycode = (TextView) findViewById(R.id.tv_newnum);

		etnewnum = (EditText) findViewById(R.id.et_newnum);
		etpwd = (EditText) findViewById(R.id.et_pwd);
		etverifycode = (EditText) findViewById(R.id.et_verificationcode);

		cbShowpassword = (CheckBox) super.findViewById(R.id.cb_showpassword);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.change_mobile);

		ibtnback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnsubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeNum();
				
			}
		});
		btngetverifycode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Spaces are stripped before the empty check, and the stripped number is the one
				// sent in getVerifyCode.
				newnum = etnewnum.getText().toString().replace(" ", "");
				if (newnum.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入新的手机号码",
							Toast.LENGTH_SHORT).show();
				} else {

					getVerifyCode();
				}
			}
		});
		tvcontrycode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ActMeNumSetting.this,
						ActLoginPrefix.class);
				// Request code 1 is matched by case 1 in onActivityResult.
				startActivityForResult(intent, 1);
				changeflag = 1;
			}
		});
		cbShowpassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checked shows the password as plain text; unchecked masks it again.
				if (cbShowpassword.isChecked()) {
					etpwd.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					etpwd.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
			}
		});

	}

	/**
	 * 释放内存
	 */
	public void onDestroy() {
		super.onDestroy();
		// timer is created at declaration, so this call has a Timer even if no countdown ever ran.
		timer.cancel();

		ibtnback.setOnClickListener(null);
		ibtnback = null;

		btnsubmit.setOnClickListener(null);
		btnsubmit = null;

		btngetverifycode.setOnClickListener(null);
		btngetverifycode = null;

		tvcontrycode.setOnClickListener(null);
		tvcontrycode = null;

		cbShowpassword.setOnClickListener(null);
		cbShowpassword = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (changeflag == 1) {
					// The picker's prefix is stored with a leading "+", and that text is sent as
					// the country code.
					tvcontrycode.setText("+" + data.getStringExtra("prefix"));
				} else if (changeflag == 2) {

				}
				break;
			default:
				break;
			}
		}
	}

	private void changeNum() {
		// The field is read again without stripping spaces, so the number submitted and later
		// saved keeps any spaces typed.
		newnum = etnewnum.getText().toString();
		verifycode = etverifycode.getText().toString();
		pwd = etpwd.getText().toString();
		contrycode = tvcontrycode.getText().toString();

		// Only the number and the password are checked for empty; the verification code is sent as
		// typed.
		if (newnum.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入新的手机号",
					Toast.LENGTH_SHORT).show();
		} else if (pwd.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入密码",
					Toast.LENGTH_SHORT).show();
		} else {

			RequestParams params_changenum = new RequestParams();
			params_changenum.put("countryCode", contrycode);
			params_changenum.put("phoneNumber", newnum);
			params_changenum.put("verifyCode", verifycode);
			params_changenum.put("password", pwd);
			IFPostNetworkData(ConstantUrl.SYSTEM_CHANGEPHONE,
					params_changenum, VerificationCode.class, NET_CHANGE);
		}

	}

	private void getVerifyCode() {

		RequestParams params = new RequestParams();
		params.put("phone", newnum);
		params.put("countryCode", tvcontrycode.getText().toString());

		IFPostNetworkData(ConstantUrl.ACCOUNT_GETMESSAUTHCODE, params,
				VerificationCode.class, NET_VERCODE);
	}

	public void onSuccessReply(Object object, int queryCode) {
		VerificationCode data;
		switch (queryCode) {

		case NET_VERCODE:
			data = (VerificationCode) object;
			// Reply states are compared as strings, so a null state throws here.
			if (data.getState().equals("10011")) {
				Toast.makeText(getApplicationContext(), "请等待手机短信",
						Toast.LENGTH_SHORT).show();
				netcode = data.getCode();
				countDown();
			} else {
				Toast.makeText(getApplicationContext(), "请求失败,请重新获取验证码",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case NET_CHANGE:
			VerificationCode changePhone = (VerificationCode) object;
			if (changePhone.getState().equals("20091")) {
				// The new number is stored under the "USERPHONE" preference before the activity
				// finishes.
				ActionCommon.writePreference(ActMeNumSetting.this, "USERPHONE",
						newnum);
				Toast.makeText(getApplicationContext(), "重新绑定手机号码成功",
						Toast.LENGTH_SHORT).show();
				finish();
			} else if (changePhone.getState().equals("-20092")) {
				Toast.makeText(getApplicationContext(), "缺少参数",
						Toast.LENGTH_SHORT).show();
			} else if (changePhone.getState().equals("-20093")) {
				Toast.makeText(getApplicationContext(), "验证码错误",
						Toast.LENGTH_SHORT).show();
			} else if (changePhone.getState().equals("-20094")) {
				Toast.makeText(getApplicationContext(), "密码错误",
						Toast.LENGTH_SHORT).show();
			} else if (changePhone.getState().equals("-20095")) {
				Toast.makeText(getApplicationContext(), "新手机号码已经注册过,请联系客服",
						Toast.LENGTH_SHORT).show();
			} else if (changePhone.getState().equals("-20096")) {
				Toast.makeText(getApplicationContext(), "当前输入号码与旧号码一致",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "重新绑定手机号码失败",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private int timeCount = 0;
	private Timer timer = new Timer();
	private TimerTask task;

	/**
	 * Each countdown gets a new Timer, so the cancel calls stop the latest one. With a delay of 0
	 * the first tick runs at once, taking 60 to 59, and the 60th tick, about 59 seconds later,
	 * reaches 0 and re-enables the button.
	 */
	private void countDown() {
		timeCount = DELAY_TIME;
		timer = new Timer();
		initTimerTask();
		timer.schedule(task, 0, 1000);
		btngetverifycode.setEnabled(false);
	}

	private void initTimerTask() {
		task = new TimerTask() {

			@Override
			public void run() {
				// run() executes on the Timer's background thread, so button changes are posted
				// through runOnUiThread.
				timeCount--;
				if (timeCount == 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							btngetverifycode.setText("重新发送验证码");
							btngetverifycode.setEnabled(true);
						}
					});
					// The task and the timer are both cancelled once the count reaches zero, so no
					// further ticks run.
					cancel();
					timer.cancel();
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							btngetverifycode
									.setText(timeCount + "秒后可重新发送");

						}
					});
				}

			}
		};
	}

	

}
