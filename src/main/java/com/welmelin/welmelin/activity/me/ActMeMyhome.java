/*
 * Runs the settings page of the personal section: it shows the app version and the current
 * inviter, and routes taps from the layout to other screens or actions through OCL. Each network
 * request carries one of the NET_ query codes, and onSuccessReply switches on that code to handle
 * the version check, the feedback entry and the inviter lookup. The inviter country code and phone
 * number live in two fields. They are filled either by the invitation-code reply or by the result
 * of the inviter screen, and showInviter renders them. Logout sends a request and then clears
 * stored preferences, cached map records and cookies before moving to the introduction screen.
 */
package com.welmelin.welmelin.activity.me;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.util.MULog;
import com.tortemex.sdk.widget.MU_Dialog;
import com.tortemex.sdk.widget.MU_Toast;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.MUSoftApplication;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.account.ActIntroduction;
import com.welmelin.welmelin.account.ActInvitationCode;
import com.welmelin.welmelin.account.ActSignUp;
import com.welmelin.welmelin.account.ActUserAgreement;
import com.welmelin.welmelin.activity.UpdateManager;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.constant.ConstantWelmelin;
import com.welmelin.welmelin.model.Checkversion;
import com.welmelin.welmelin.model.HomeMap;
import com.welmelin.welmelin.model.InvitationCode;
import com.welmelin.welmelin.model.Logout;
import com.welmelin.welmelin.model.Sys;
import com.welmelin.welmelin.util.GetFileSizeUtil;
import com.welmelin.welmelin.util.UtilJump;

import java.io.File;
import java.util.ArrayList;

/**
 * 我的主页
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActMeMyhome extends ActBase {

    /**
     * Query codes sent with each request and matched in onSuccessReply, so each must stay
     * distinct. REQ_INVITER_SETTING is a request code for onActivityResult, a separate space, so
     * sharing the value 1 with NET_LOGOUT does not clash.
     */
    private static final int NET_LOGOUT = 1;
    private static final int NET_MYINFO = 2;
    private static final int NET_SYS = 3;
    private static final int NET_VERSION = 4;
    private static final int NET_INVITATION_CODE = 5;
    private static final int REQ_INVITER_SETTING = 1;
    private ImageView ibtnback;
    /**
     * attentionno and fansno start as empty strings, which are not equal to "0". With that value,
     * the attention and fans rows in OCL open their lists.
     */
    private String username, attentionno = "", fansno = "";
    /**
     * Both stay empty until the invitation-code reply or the inviter screen fills them;
     * showInviter treats an empty phone number as no inviter set.
     */
    private String mInvitationCountryCode = "", mInvitationPhoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_me_myhome);

        IFsetShowWaitingDialog(false);

        ibtnback = (ImageView) (findViewById(R.id.ibtn_back));
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.profile_setting);

        ibtnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the launching intent back with RESULT_OK before finishing, so the caller's
                // onActivityResult sees a success result.
                Intent intent = getIntent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // 设置邀请人点击功能
        RelativeLayout rlInvitationCode = (RelativeLayout) findViewById(R.id.rl_inviter_setting);
        // The row stays unclickable until showInviter, run from the invitation-code reply, decides
        // whether an inviter may still be set.
        rlInvitationCode.setClickable(false);

        // Sent with no parameters; the reply arrives in onSuccessReply under NET_INVITATION_CODE,
        // which calls showInviter.
        getInvitationCode();

        // 设置版本号
        String v = ((MUSoftApplication) getApplicationContext()).getAppVersion();
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        // For an installed version "2.1", the label reads "V 2.1".
        tv_version.setText("V "+v);

    }

    /**
     * 返回键
     */
    public void onBackPressed() {
        // Finishes without calling setResult, unlike the back button in onCreate, which sets
        // RESULT_OK first.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ibtnback.setOnClickListener(null);
        ibtnback = null;
    }

    private void getInvitationCode() {
        IFNetworkGeneralAction.getData(this, this, ConstantUrl.WelmelinGetInvitationCode,
                null, InvitationCode.class, NET_INVITATION_CODE);
    }

    /**
     * 不同的布局设置不同的事件
     *
     * @param v
     */
    public void OCL(View v) {
        // Dispatches on the clicked view's id. The letter, message and good rows, and any id not
        // listed, do nothing.
        switch (v.getId()) {
            case R.id.rl_letter:
            case R.id.rl_message:
            case R.id.rl_good: // 我喜欢提到了我的主页里
                break;
            case R.id.rl_credits:   //积分页
                UtilJump.jump2Act(this, ActMeCredits.class);
                break;
            case R.id.rl_setting:   //退出登录和修改密码
                UtilJump.jump2Act(this, ActSignUp.class, "type", ActSignUp.TYPE_RESET_PASSWORD);
                break;
            case R.id.btn_edit:
                // The edit, attention and fans screens use request code 0. onActivityResult only
                // handles REQ_INVITER_SETTING, so their results cause no update here.
                UtilJump.jump2ActForResult(this, 0, ActMeEditdata.class);
                break;
            case R.id.rl_attention:
                // Opens the same list screen with style "0" for the attention row and "1" for the
                // fans row, and skips it only when the count string is exactly "0".
                if (!attentionno.equals("0"))
                    UtilJump.jump2ActForResult(this, 0, ActMeMine.class, "style", "0");
                break;
            case R.id.rl_fans: // 粉丝列表
                if (!fansno.equals("0"))
                    UtilJump.jump2ActForResult(this, 0, ActMeMine.class, "style", "1");
                break;
            case R.id.rl_logout:
                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this).setMessage(R.string.logout_confirm_message);
                dlgBuilder.setPositiveButton(getResources().getString(R.string.logout_button_title), new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the stored phone with a "-1" default and sends it to the logout
                        // URL. The clean-up below runs right away without waiting for a reply, and
                        // onSuccessReply has no NET_LOGOUT branch.
                        username = ActionCommon.readPreference(ActMeMyhome.this, "USERPHONE", "-1");
                        RequestParams params = new RequestParams();
                        params.put("phone", username);
                        IFGetNetworkData(ConstantUrl.ACCOUNT_LOGOUT, params, Logout.class, NET_LOGOUT);

                        //清除本地储存的地图数据
                        HomeMap.deleteAll(HomeMap.class);

                        // Removes the stored password, user id, both map refresh times, both
                        // cached map record counts and the inviter values. Keys not listed here,
                        // such as USERPHONE, USERNAME and USERLOGO, are left in place.
                        ActionCommon.removePreference(ActMeMyhome.this, "USERPWD");
                        ActionCommon.removePreference(ActMeMyhome.this, "USERID");
                        ActionCommon.removePreference(ActMeMyhome.this, "RECOMMEND_MAP_REFRESH_TIME");
                        ActionCommon.removePreference(ActMeMyhome.this, "FOLLOWING_MAP_REFRESH_TIME");
                        ActionCommon.removePreference(ActMeMyhome.this, "CACHED_FOLLOWING_RECORDS_NUMBER_FOR_MAP");
                        ActionCommon.removePreference(ActMeMyhome.this, "CACHED_RECOMMEND_RECORDS_NUMBER_FOR_MAP");
                        ActionCommon.removePreference(ActMeMyhome.this, "INVITER_COUNTRY_CODE");
                        ActionCommon.removePreference(ActMeMyhome.this, "INVITER_PHONE");

                        // Cookies are cleared and the login flag is dropped before the
                        // introduction screen is started. finishAll is called after that jump.
                        IFNetworkManager.getCookieStore().clear();
                        ((MUSoftApplication) getApplication()).setLogin(false);
                        UtilJump.jump2Act(ActMeMyhome.this, ActIntroduction.class);
                        finishAll();
                    }
                });
                dlgBuilder.setNegativeButton(getResources().getString(R.string.cancel_button_title), new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dlgBuilder.create().show();
                break;
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.rl_search:    //使用说明
                UtilJump.jump2Act(this, ActUserAgreement.class, "flag", "4");
                break;
            case R.id.rl_checkversion: // 检查更新
                checkversion();
                break;
            case R.id.rl_clear:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The size shown is the Fresco images folder under external storage plus the image
                // loader cache directory. If measuring throws, the exception is logged, size stays
                // empty, and the dialog still opens.
                File f = StorageUtils.getCacheDirectory(getApplicationContext());
                String size = "";
                try {
                    long frescoSize = GetFileSizeUtil
                            .getFileSize(new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), getPackageName() + "/images"));
                    long imageLoaderSize = GetFileSizeUtil.getFileSize(f);
                    long totalSize = frescoSize + imageLoaderSize;
                    size = GetFileSizeUtil.FormetFileSize(totalSize);
                } catch (Exception e) {
                    MULog.printException(e);
                }

                builder.setMessage("当前缓存大小为：" + size + "\n" + "是否清除缓存？");
                builder.setPositiveButton(getResources().getString(R.string.ok_button_title), new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both disk caches are cleared on a background thread while a progress
                        // dialog shows. The dismissal and the toast go back through runOnUiThread
                        // because views may only be touched on the UI thread.
                        final ProgressDialog waitdlg = new ProgressDialog(ActMeMyhome.this);
                        waitdlg.show();
                        new Thread(new Runnable() {
                            public void run() {
                                ImageLoader.getInstance().clearDiskCache();
                                Fresco.getImagePipeline().clearDiskCaches();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        waitdlg.dismiss();
                                        MU_Toast.showDefaultToast(getApplicationContext(), "清除缓存完成");
                                    }
                                });
                            }
                        }).start();

                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
                break;
            case R.id.rl_numsetting:  //修改手机号
                UtilJump.jump2Act(this, ActSignUp.class, "type", ActSignUp.TYPE_RESET_PHONE);
                break;
            case R.id.rl_inviter_setting:
                // showInviter makes this row clickable only while no inviter is set; the chosen
                // inviter returns under REQ_INVITER_SETTING.
                UtilJump.jump2ActForResult(this, REQ_INVITER_SETTING,
                        ActInvitationCode.class, "type", ActInvitationCode.TYPE_ME_SETTING);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailureReply(String string, int queryCode) {
        super.onFailureReply(string, queryCode);
    }

    @Override
    public void onSuccessReply(Object object, int queryCode) {
        super.onSuccessReply(object, queryCode);

        switch (queryCode) {
            case NET_VERSION:// 回复版本号
                final Checkversion data = (Checkversion) object;
                // Prompts for an upgrade only when the state matches that code, the server version
                // is non-empty, and it differs from the installed one. The test is plain string
                // inequality: server "2.2" against installed "2.1" prompts, "2.1" against "2.1"
                // does not, and any other differing string also prompts.
                if (data.state.equals("20011")
                        && !data.getVersion().equals("")
                        && !data.getVersion().equals(
                        ((MUSoftApplication) getApplicationContext())
                                .getAppVersion())) {
                    String message = String.format(
                            getString(R.string.upgrade_message),
                            data.getVersion(), data.getVersionDescription());

                    MU_Dialog.showDoneCancelDialog(this, message,
                            null, getString(R.string.upgrade_button_title),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Errors while creating or starting UpdateManager are logged,
                                    // not shown to the user.
                                    try
                                    {
                                        UpdateManager mUpdateManager = new UpdateManager(
                                                ActMeMyhome.this,
                                                data.getVersionUrl());
                                        mUpdateManager.checkUpdateInfo();
                                    } catch (Exception e) {
                                        MULog.printException(e);
                                    }
                                }
                            }, getString(R.string.cancel_button_title), null);
                }
                break;

            case NET_SYS:  //反馈
                // A non-null id opens the detail screen on that single entry, at index 0, with the
                // feedback title; otherwise a toast says there is no feedback yet.
                if (((Sys) object).getId() != null) {
                    Intent i = new Intent(this,
                            ActDetailWithFragment.class);
                    ArrayList<String> ids = new ArrayList<String>();
                    ids.add(((Sys) object).getId());
                    i.putExtra("ids", ids);
                    i.putExtra("title","意见反馈");
                    i.putExtra("curIndex", 0);
                    startActivity(i);
                } else {
                    MU_Toast.showDefaultToast(this, "暂时还没有意见反馈～敬请期待～");
                }
                break;
            case NET_INVITATION_CODE: {
                InvitationCode invitationCode = (InvitationCode) object;

                // Stored in the fields so that showInviter and later inviter-screen results work
                // from the same values.
                mInvitationCountryCode = invitationCode.getCountryCode();
                mInvitationPhoneNumber = invitationCode.getPhoneNumber();

                showInviter();
            }
            break;
        }
    }

    /**
     * 检查版本号
     */
    public void checkversion() {
        String v = ((MUSoftApplication) getApplicationContext())
                .getAppVersion();
        RequestParams params = new RequestParams();
        params.put("platform", "Android");
        params.put("version", v);
        // Sends the platform name and installed version; the reply is handled under NET_VERSION in
        // onSuccessReply.
        IFGetNetworkData(ConstantUrl.SYSTEM_CHECKVERSION, params,
                Checkversion.class, NET_VERSION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK for REQ_INVITER_SETTING updates the inviter. The returned intent
        // carries the CountryCode and PhoneNumber extras.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case REQ_INVITER_SETTING: {

                    mInvitationCountryCode = data.getStringExtra("CountryCode");
                    mInvitationPhoneNumber = data.getStringExtra("PhoneNumber");

                    showInviter();
                }
                break;
            }
    }

    /**
     * 显示已经设置的邀请人
     */
    private void showInviter() {
        TextView tvInvitationCode = (TextView) findViewById(R.id.tv_invitation_code);
        RelativeLayout rlInvitationCode = (RelativeLayout) findViewById(R.id.rl_inviter_setting);

        // 未设置邀请人时允许点击设置
        if (mInvitationPhoneNumber.isEmpty() || mInvitationPhoneNumber.equals(ConstantWelmelin.WELMELIN_CODE)) {
            rlInvitationCode.setClickable(true);
            tvInvitationCode.setText("");
        } else {
            rlInvitationCode.setClickable(false);
            tvInvitationCode.setText(mInvitationCountryCode + "-" + mInvitationPhoneNumber);
        }
    }
}
