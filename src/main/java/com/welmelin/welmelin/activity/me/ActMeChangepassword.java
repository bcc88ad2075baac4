/*
 * Lets the user change the account password: it checks the typed old password against the USERPWD
 * preference and, if that passes, posts the old and new passwords to the change-password endpoint.
 * The reply comes back through ActBase's onSuccessReply. On success the new password replaces the
 * stored preference and the screen closes. A checkbox switches both fields between masked and
 * plain text.
 */
package com.welmelin.welmelin.activity.me;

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
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.ForgetPassword;

public class ActMeChangepassword extends ActBase {
	/**
	 * Query code sent with the change request; onSuccessReply matches it to recognise that reply.
	 */
	private static final int NET_CHANGEPASSWORD = 1;
	private EditText etoldpassworld;
	private EditText etnewpassworld;
	private Button btnsummit;
	private String oldpassworld;
	/**
	 * passwordcheck sets both fields on every submit, and onSuccessReply reads newpassworld again,
	 * so it holds the value that was actually sent.
	 */
	private String newpassworld;
	private CheckBox cbShowpassword;
	private ImageView ibtnback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_changepassword);
		etoldpassworld = (EditText) findViewById(R.id.et_oldpassworld);
		etnewpassworld = (EditText) findViewById(R.id.et_newpassworld);
		btnsummit = (Button) findViewById(R.id.btn_summit);
		ibtnback = (ImageView) findViewById(R.id.ibtn_back);
		cbShowpassword = (CheckBox) super.findViewById(R.id.cb_showpassword);
		cbShowpassword.setOnClickListener(new ShowPasswordListener());
		((TextView) findViewById(R.id.tv_title)).setText(R.string.change_password);
		btnsummit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordcheck();
			}
		});
		ibtnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the back and submit listeners are detached here; the checkbox listener stays
		// attached.
		ibtnback.setOnClickListener(null);
		ibtnback = null;
		btnsummit.setOnClickListener(null);
		btnsummit = null;
	}

	private void passwordcheck() {
		oldpassworld = etoldpassworld.getText().toString();
		newpassworld = etnewpassworld.getText().toString();
		// The checks run in order and stop at the first failure: old password empty, then old
		// password different from the stored USERPWD (which also clears both fields), then new
		// password empty. The request is sent only when all three pass.
		if (oldpassworld.equals("")) {
			Toast.makeText(getApplicationContext(), "请先输入原密码", Toast.LENGTH_SHORT).show();
		} else if (!oldpassworld.equals(ActionCommon.readPreference(
				ActMeChangepassword.this, "USERPWD",
				""))) {
			Toast.makeText(getApplicationContext(), "密码不正确", Toast.LENGTH_SHORT)
					.show();
			etoldpassworld.setText("");
			etnewpassworld.setText("");
		} else if (newpassworld.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入新密码", Toast.LENGTH_SHORT)
					.show();
		} else {

			RequestParams params = new RequestParams();
			params.put("oldPw", oldpassworld);
			params.put("newPw", newpassworld);
			 IFPostNetworkData(ConstantUrl.ACCOUNT_CHANGEPASSWORD,params,ForgetPassword.class,NET_CHANGEPASSWORD);
		}

	}

	@Override
	public void onSuccessReply(Object object, int queryCode) {
		super.onSuccessReply(object, queryCode);
		switch (queryCode) {
		case NET_CHANGEPASSWORD:
			Toast.makeText(getApplicationContext(), "修改密码成功", Toast.LENGTH_SHORT)
					.show();
			 // This runs only after the server reports success, so later checks on this screen
			 // compare against the password just set.
			 ActionCommon.writePreference(ActMeChangepassword.this, "USERPWD", newpassworld);
			finish();
			break;

		}
	}

	private class ShowPasswordListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The checkbox has already toggled when this click runs. Checked shows both fields as
			// plain text; unchecked masks both again.
			if (cbShowpassword.isChecked()) {
				// 选中就要显示密码
				etoldpassworld.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				etnewpassworld.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				etoldpassworld.setTransformationMethod(PasswordTransformationMethod.getInstance());
				etnewpassworld.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		}
	}
}
