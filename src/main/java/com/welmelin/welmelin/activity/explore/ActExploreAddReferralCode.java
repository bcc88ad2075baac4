/*
 * Lets the user type or fetch a referral code and submits it to the server as their invitation
 * code. The user's phone number and country code are read from preferences at creation. The fetch
 * button opens ActMeGetcode with them, and the code it returns in onActivityResult is written into
 * the text field. Submitting rejects the user's own phone number and the DRCode value locally and
 * otherwise posts the code with UPDATE_REFERRALCODE. onSuccessReply then closes the screen when
 * the reply's state is "1".
 */
package com.welmelin.welmelin.activity.explore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.sdk.action.ActionCommon;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.me.ActMeGetcode;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.UpdateReferralCode;

public class ActExploreAddReferralCode extends ActBase {

    private ImageView ibtnBack;
    private TextView tvTitle;
    private Button btnReferralCode, btnSubmit;
    private EditText etReferralCode;
    private static final int UPDATE_REFERRALCODE = 0;
    /**
     * Filled from the USERPHONE and COUNTRYCODE preferences, falling back to "-1" when unset;
     * phoneNo also serves as the user's own code in the submit check.
     */
    String phoneNo, countryCode;
    /**
     * Code refused both when typed and when returned from ActMeGetcode.
     */
    private static final String DRCode = "55500000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_explore_add_referralcode);
        ibtnBack = (ImageView) this.findViewById(R.id.ibtn_back);
        btnReferralCode = (Button) this.findViewById(R.id.btn_referralcode);
        btnSubmit = (Button) this.findViewById(R.id.btn_submit);
        etReferralCode = (EditText) this.findViewById(R.id.et_referral_code);
        phoneNo = ActionCommon.readPreference(getApplicationContext(), "USERPHONE", "-1");
        countryCode = ActionCommon.readPreference(getApplicationContext(),
                "COUNTRYCODE", "-1");
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActExploreAddReferralCode.this.finish();
                // Called after finish so the screen leaves with the left_in/right_out animation,
                // the reverse of the one used when opening ActMeGetcode.
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        btnReferralCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActExploreAddReferralCode.this,
                        ActMeGetcode.class);
                intent.putExtra("phoneno", phoneNo);
                intent.putExtra("countryCode", countryCode);
                intent.putExtra("flag", "2");
                intent.putExtra("defaultValue", "0");
                // Request code 0 is what onActivityResult checks to recognise this screen's
                // answer.
                ActExploreAddReferralCode.this.startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = etReferralCode.getText().toString();
                // Checks run in order: the user's own number first, then DRCode. Anything else,
                // including an empty field, is posted as is.
                if (code.equals(phoneNo)) {
                    Toast.makeText(getApplicationContext(), "自身邀请码无效，请重新填写", Toast.LENGTH_SHORT)
                            .show();
                } else if (!code.equals(DRCode)) {
                    RequestParams params = new RequestParams();
                    params.put("invitedCode", code);
                    IFPostNetworkData(ConstantUrl.ACCOUNT_UPDATEREFERRALCODE,
                            params, UpdateReferralCode.class, UPDATE_REFERRALCODE);
                } else {
                    Toast.makeText(getApplicationContext(), "邀请码" + DRCode + "无效，请重新填写",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onSuccessReply(Object object, int queryCode) {
        super.onSuccessReply(object, queryCode);
        switch (queryCode) {
            case UPDATE_REFERRALCODE:
                UpdateReferralCode data = (UpdateReferralCode) object;
                // Only state "1" counts as success; any other state keeps the screen open so the
                // user can try again.
                if (data.state.equals("1")) {
                    Toast.makeText(getApplicationContext(), "修改邀请码成功", Toast.LENGTH_SHORT).show();
                    ActExploreAddReferralCode.this.finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                } else {
                    Toast.makeText(getApplicationContext(), "未知错误，请重试", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled returns and any other request code. When the result carries no extras,
        // the field is left as it is.
        if (resultCode == RESULT_OK && requestCode == 0) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String code = bundle.getString("code");
                if (!code.equals(DRCode)) {
                    etReferralCode.setText(code);
                } else {
                    Toast.makeText(getApplicationContext(), "邀请码" + DRCode + "无效，请重新填写",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
