/*
 * Status view inflated from layout_tipview that switches between an idle look and a busy look.
 * Idle shows the image plus the remembered tip text, and busy shows the progress bar. The
 * remembered text comes back whenever a busy state ends.
 */
package com.tortemex.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortemex.sdk.R;

public class MU_TipView extends RelativeLayout{
	private Context context;
	private ImageView tipImg;
	private ProgressBar tipPB;
	private TextView tipTxt;
	private String tipText;
	
	public MU_TipView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public MU_TipView(Context context,AttributeSet attrs){
		super(context,attrs);
		this.context = context;
		init();
	}

	public MU_TipView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		this.context = context;
		init();
	}
	private void init(){
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaching the inflated layout to this view lets findViewById find its children.
		inflater.inflate(R.layout.layout_tipview, this, true);
		tipImg = (ImageView)findViewById(R.id.news_default_tip_img);
		tipPB = (ProgressBar)findViewById(R.id.news_default_tip_pb);
		tipTxt = (TextView)findViewById(R.id.news_default_tip_txt);
		// The text is only stored here, and the label shows it once setTipText or a state method
		// runs.
		tipText = context.getString(R.string.tips_refresh);
	}
	public void setTipText(String txt){
		tipText = txt;
		// Stored so that it returns after a refresh or load-more ends.
		tipTxt.setText(txt);
	}
	public void setOnRefresh(boolean isOnRefresh){
		if(isOnRefresh){
			tipImg.setVisibility(View.GONE);
			tipPB.setVisibility(View.VISIBLE);
			tipTxt.setText(context.getString(R.string.tips_load));
		}else{
			tipImg.setVisibility(View.VISIBLE);
			tipPB.setVisibility(View.GONE);
			tipTxt.setText(tipText);
		}
	}
	public void setOnLoadMore(boolean isOnLoadMore){
		if(isOnLoadMore){
			tipImg.setVisibility(View.GONE);
			tipPB.setVisibility(View.VISIBLE);
			// Load-more shows the bar with empty text, unlike refresh, which shows the loading
			// string.
			tipTxt.setText("");
		}else{
			tipImg.setVisibility(View.VISIBLE);
			tipPB.setVisibility(View.GONE);
			tipTxt.setText(tipText);
		}
	}
	
}
