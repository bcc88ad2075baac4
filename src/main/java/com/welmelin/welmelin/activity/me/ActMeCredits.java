/*
 * Shows the user's referral code, credit count and award count from a single request made as soon
 * as the screen is created. The invite row opens ActMeGetcode with the extra flag set to "1", and
 * the back icon closes the screen.
 */
package com.welmelin.welmelin.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.MyScore;
import com.welmelin.welmelin.util.UtilJump;

public class ActMeCredits extends ActBase
{
	private static final int NET_MYSCORE = 1;
	private TextView tvreferralno;
	private TextView tvcreditsno;
	private TextView tvawardno;
	private ImageView ibtnback;
	private RelativeLayout rlinvite;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_credits);
		IFsetShowWaitingDialog(false);
		tvreferralno = (TextView) findViewById(R.id.tv_referralno);
		tvcreditsno = (TextView) findViewById(R.id.tv_creditsno);
		tvawardno = (TextView) findViewById(R.id.tv_awardno);
		ibtnback = (ImageView) findViewById(R.id.ibtn_back);
		rlinvite = (RelativeLayout) findViewById(R.id.rl_invite);
		ibtnback.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		rlinvite.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UtilJump.jump2Act(ActMeCredits.this, ActMeGetcode.class,"flag","1");
			}
		});
		// The views are bound before this call. The reply arrives in onSuccessReply under
		// NET_MYSCORE.
		IFGetNetworkData(ConstantUrl.SYSTEM_MYREFERRALCODE,null,MyScore.class,NET_MYSCORE);

	}
	@Override
	public void onSuccessReply(Object object, int queryCode) {
		super.onSuccessReply(object, queryCode);
		switch (queryCode) {
			case NET_MYSCORE:

				MyScore mMyScore=(MyScore) object;
				// The fields are filled only when the reply carries data; otherwise the layout's
				// initial text stays. A count that is not positive shows "0": picNum 5 shows "5",
				// while 0 or -2 shows "0".
				if(mMyScore.getData()!=null){
					tvreferralno.setText(mMyScore.getCode());
					tvcreditsno.setText(mMyScore.getPicNum()>0?mMyScore.getPicNum()+"":"0");
					tvawardno.setText(mMyScore.getAward()>0?mMyScore.getAward()+"":"0");
				}

			break;
		}
	}
}
