/*
 * Toast helpers. A static method makes a fresh short toast, and the instance methods reuse one
 * inner toast built from the application context, setting its text, duration and position on each
 * call.
 */
package com.tortemex.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * @Description:This should show infomation to user.Getting the Application Context.
 */
@SuppressLint("ShowToast")
public class MU_Toast extends Toast{
	Toast mToast;
	
	public static void showDefaultToast(Context context,String text){
		// Using the application context means any Context, even a short-lived one, can be passed
		// in.
		Toast.makeText(context.getApplicationContext(), text, LENGTH_SHORT).show();
	}
	
	public MU_Toast(Context context) {
		super(context);
		// Each show method replaces the empty text before display, and lint's ShowToast warning is
		// suppressed for this makeText without show().
		mToast = Toast.makeText(context.getApplicationContext(),"", Toast.LENGTH_SHORT);
	}
	
	public void showBottomLongToast(String text){
		mToast.setText(text);
		mToast.setDuration(Toast.LENGTH_LONG);
		// The bottom and top variants sit 100 px from the edge, while the center variants use no
		// offset.
		mToast.setGravity(Gravity.BOTTOM, 0, 100);
		mToast.show();
	}
	
	public void showCenterLongToast(String text){
		mToast.setText(text);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}
	
	public void showTopLongToast(String text){
		mToast.setText(text);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.setGravity(Gravity.TOP, 0, 100);
		mToast.show();
	}
	
	public void showBottomShortToast(String text){
		mToast.setText(text);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.BOTTOM, 0, 100);
		mToast.show();
	}
	
	public void showCenterShortToast(String text){
		mToast.setText(text);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}
	
	public void showTopShortToast(String text){
		mToast.setText(text);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.TOP, 0, 100);
		mToast.show();
	}

}
