/*
 * Title bar that inflates layout_title_style1 only when an init method runs. The constructors add
 * no children, so init must come before any setter or showProgressBar, since they all use views
 * found there. A button hidden at init can be shown again by setLeftImg, setRightImg or
 * showProgressBar(false).
 */
package com.tortemex.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortemex.sdk.R;

public class MU_Title_Style1 extends MU_Title{
	private Context context;
	private LayoutInflater inflater;
	
	private TextView titleTV;
	private ImageView imgTitleIV;
	private ImageView leftBtnIV;
	private ImageView rightBtnIV;
	private RelativeLayout rightProgressBar;// 右面圆圈
	
	public MU_Title_Style1(Context context) {
		super(context);
		this.context = context;
	}
	
	public MU_Title_Style1(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MU_Title_Style1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	/**
	 * isShowTitle picks the text title or the centre image. Each button gets its drawable as
	 * background when its flag is true and is hidden otherwise.
	 */
	@Deprecated
	public void init(String title,int img1Id,int img2Id,boolean isShowImg1,boolean isShowImg2,boolean isShowTitle){
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_title_style1, this,true);
		
		titleTV = (TextView)findViewById(R.id.titlebar_style1_txt);
		leftBtnIV = (ImageView)findViewById(R.id.titlebar_style1_leftbtn);
		rightBtnIV = (ImageView)findViewById(R.id.titlebar_style1_rightbtn);
		imgTitleIV = (ImageView)findViewById(R.id.titlebar_style1_centerimg);
		rightProgressBar = (RelativeLayout)findViewById(R.id.titlebar_style1_rightpb);
		// The right spinner stays hidden until showProgressBar(true) is called.
		rightProgressBar.setVisibility(View.GONE);
		
		// 显示文字标题或图片标题
		if(isShowTitle){
			titleTV.setVisibility(View.VISIBLE);
			imgTitleIV.setVisibility(View.GONE);
		}else{
			titleTV.setVisibility(View.GONE);
			imgTitleIV.setVisibility(View.VISIBLE);
		}
		if(isShowImg1){
			leftBtnIV.setBackgroundResource(img1Id);
		}else{
			leftBtnIV.setVisibility(View.GONE);
		}
		if(isShowImg2){
			rightBtnIV.setBackgroundResource(img2Id);
		}else{
			rightBtnIV.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Passing -1 hides a button. For example, init("Home", icon, -1) shows the text and a left
	 * button with icon, and no right button.
	 */
	public void init(String title,int leftImg,int rightImg){
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_title_style1, this,true);
		
		titleTV = (TextView)findViewById(R.id.titlebar_style1_txt);
		leftBtnIV = (ImageView)findViewById(R.id.titlebar_style1_leftbtn);
		rightBtnIV = (ImageView)findViewById(R.id.titlebar_style1_rightbtn);
		
		rightProgressBar = (RelativeLayout)findViewById(R.id.titlebar_style1_rightpb);
		rightProgressBar.setVisibility(View.GONE);
			titleTV.setVisibility(View.VISIBLE);
			titleTV.setText(title);
			
				imgTitleIV =(ImageView)findViewById(R.id.titlebar_style1_centerimg);
				imgTitleIV.setVisibility(View.GONE);
		// -1 表示不显示该按钮
		if(leftImg!=-1){
			leftBtnIV.setBackgroundResource(leftImg);
		}else{
			leftBtnIV.setVisibility(View.GONE);
		}
		if(rightImg!=-1){
			rightBtnIV.setBackgroundResource(rightImg);
		}else{
			rightBtnIV.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Makes the button visible again even if init hid it, then sets its image and listener.
	 */
	public void setLeftImg(int imgId,OnClickListener l){
		leftBtnIV.setVisibility(View.VISIBLE);
		leftBtnIV.setBackgroundResource(imgId);
		leftBtnIV.setOnClickListener(l);
	}
	public void setRightImg(int imgId,OnClickListener l){
		rightBtnIV.setVisibility(View.VISIBLE);
		rightBtnIV.setBackgroundResource(imgId);
		rightBtnIV.setOnClickListener(l);
	}
	/**
	 * Changes only the listener, leaving visibility and image as they were.
	 */
	public void setLeftBtnOnClickListener(OnClickListener l){
		leftBtnIV.setOnClickListener(l);
	}
	public void setRightBtnOnClickListener(OnClickListener l){
		rightBtnIV.setOnClickListener(l);
	}
	public void setLBtnImg(int imgId){
		leftBtnIV.setBackgroundResource(imgId);
	}
	public void setRBtnImg(int imgId){
		rightBtnIV.setBackgroundResource(imgId);
	}
	
	public void setTitle(String title){
		titleTV.setText(title);
	}
	/**
	 * The spinner takes the right button's place. Hiding the spinner always shows the right
	 * button, including one that was hidden at init.
	 */
	@Override
	public void showProgressBar(boolean isShow){
		if(isShow){
			rightProgressBar.setVisibility(View.VISIBLE);
			rightBtnIV.setVisibility(View.GONE);
		}else{
			rightProgressBar.setVisibility(View.GONE);
			rightBtnIV.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Needs init to have run first, because the root layout comes from the inflated layout.
	 */
	public void setTitleBackgroundResource(int rid) {
	    RelativeLayout rl=(RelativeLayout) findViewById(R.id.titlebar_style1_rl);
	    rl.setBackgroundResource(rid);
	}
	
}
