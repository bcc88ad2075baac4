/*
 * Shows a profile screen by hosting a profile fragment in the layout's fragment container and
 * telling it which user to display. Each user field comes from the intent extras when present, and
 * otherwise falls back to the signed-in user's values cached in preferences.
 */
package com.welmelin.welmelin.activity.me;

import android.os.Bundle;

import com.tortemex.sdk.action.ActionCommon;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;

/**
 * 我的-我的资料页面
 */
public class ActMeMydata extends ActBase {

    /**
     * 运行生命周期
     *
     * @param savedInstanceState 缓存数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_profile);

        com.welmelin.welmelin.fragment.ProfileFragment fragment = new com.welmelin.welmelin.fragment.ProfileFragment();

        // Argument keys are camel-case while the incoming intent extras are lower-case. Each field
        // is checked on its own, so a caller may pass only some extras and the rest fall back to
        // the stored preference, with an empty-string default.
        Bundle bundle = new Bundle();

        bundle.putBoolean("showSettingBtn", true);
        bundle.putBoolean("showBackBtn", true);

        //从他的页面过来  有userid，没有从我的过来，直接从缓存拿
        if (getIntent().getStringExtra("userid") == null) {
            bundle.putString("userId", ActionCommon.readPreference(getApplicationContext(), "USERID", ""));
        } else {
            bundle.putString("userId", getIntent().getStringExtra("userid"));
        }
        if (getIntent().getStringExtra("username") == null) {
            bundle.putString("userName", ActionCommon.readPreference(getApplicationContext(), "USERNAME", ""));
        } else {
            bundle.putString("userName", getIntent().getStringExtra("username"));
        }
        if (getIntent().getStringExtra("userlogo") == null) {
            bundle.putString("userLogo", ActionCommon.readPreference(getApplicationContext(), "USERLOGO", ""));
        } else {
            bundle.putString("userLogo", getIntent().getStringExtra("userlogo"));
        }


        // Arguments have to be attached before the transaction below adds the fragment.
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().
                add(R.id.fragment, fragment, "profileFragment").commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
