/*
 * Hosts a ProfileFragment and passes it the user id, name and logo from the launching intent, with
 * the settings button hidden and the back button shown. A missing id or name becomes an empty
 * string, while the logo is passed on as it is, which may be null.
 */
package com.welmelin.welmelin.activity.me;

import android.content.Intent;
import android.os.Bundle;

import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.fragment.ProfileFragment;

/**
 * 个人信息Activity
 */
public class ActMePersoninfo extends ActBase {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_profile);

		ProfileFragment fragment = new ProfileFragment();

		Intent intent = getIntent();
		String userId = intent.getStringExtra("userid");
		if (userId == null) userId = "";

		String userName = intent.getStringExtra("username");
		if (userName == null) userName = "";

        String userLogo = intent.getStringExtra("userlogo"); //头像地址

		Bundle args = new Bundle();
		args.putBoolean("showSettingBtn", false);
        args.putBoolean("showBackBtn", true);
		args.putString("userId", userId);
		args.putString("userName", userName);
        args.putString("userLogo", userLogo);
		fragment.setArguments(args);

		getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
