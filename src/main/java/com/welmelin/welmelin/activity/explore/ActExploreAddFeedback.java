/*
 * Collects free-text feedback, posts it to the server, and closes itself once the post succeeds.
 * The submit handler checks the input and sends it through IFPostNetworkData from ActBase, tagged
 * with NET_ADDFEEDBACK. onSuccessReply matches that same code to show a thank-you toast and
 * finish. The back button simply finishes.
 */
package com.welmelin.welmelin.activity.explore;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.sdk.widget.MU_Toast;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.GetConcernedOrInvitationList;

/**
 * 意见反馈
 */
public class ActExploreAddFeedback extends ActBase {
    /**
     * Query code sent with the post and matched again in onSuccessReply to recognise its reply.
     */
    protected static final int NET_ADDFEEDBACK = 0x00;
    // 返回键
    public ImageView ibtnBack;
    // 意见内容
    public EditText etAddfeedback;
    // 提交按钮
    public TextView btnAddfeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_addfeedback);
        ibtnBack = (ImageView) this.findViewById(R.id.ibtn_back);
        etAddfeedback = (EditText) this.findViewById(R.id.et_addfeedback);
        btnAddfeedback = (TextView) this.findViewById(R.id.btn_addfeedback);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(this.getResources().getString(R.string.feedback_title));
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActExploreAddFeedback.this.finish();
            }
        });
        btnAddfeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty: "   " trims to "" and gets the reminder
                // toast instead of a request. The check trims, but the text sent below is the
                // field's untrimmed content.
                if (!etAddfeedback.getText().toString().trim()
                        .equals("")) {
                    RequestParams params = new RequestParams();
                    params.put("feedback", etAddfeedback.getText());
                    IFPostNetworkData(ConstantUrl.POST_ADDFEEDBACK, params,
                            GetConcernedOrInvitationList.class, NET_ADDFEEDBACK);
                } else {
                    MU_Toast.showDefaultToast(ActExploreAddFeedback.this,
                            "请填写反馈意见，谢谢");
                }

            }
        });
    }

    @Override
    public void onSuccessReply(Object object, int queryCode) {
        // Calls the ActBase handler first, then reacts only to the feedback code; finishing here
        // is what closes the screen after a successful submit.
        super.onSuccessReply(object, queryCode);
        switch (queryCode) {
            case NET_ADDFEEDBACK:
                MU_Toast.showDefaultToast(ActExploreAddFeedback.this, "提交成功，谢谢您的参与");
                finish();
                break;

            default:
                break;
        }
    }

}
