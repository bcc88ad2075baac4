/*
 * Static factories for alert and progress dialogs. The make methods only create a dialog, while
 * the show methods also display it. The alert dialogs get a positive button, and optionally a
 * negative one, wired to the caller's listener, with fixed Chinese OK and Cancel labels when the
 * text is null.
 */
package com.tortemex.sdk.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tortemex.sdk.R;

public class MU_Dialog {
	/**
	 * A null listener still closes the dialog on click, because AlertDialog buttons dismiss it
	 * after notifying.
	 */
	public static AlertDialog makeDoneDialog(Context context,String message,
			String title,String textDone, final DialogInterface.OnClickListener doneListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setMessage(message)
	    .setTitle(title);
		if(textDone==null){
			builder.setPositiveButton("确定", doneListener);
		}else{
			builder.setPositiveButton(textDone, doneListener);
		}
		return builder.create();
	}
	public static AlertDialog showDoneDialog(Context context,String message,
			String title,String textDone, final DialogInterface.OnClickListener doneListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setMessage(message)
	    .setTitle(title);
		if(textDone==null){
			builder.setPositiveButton("确定", doneListener);
		}else{
			builder.setPositiveButton(textDone, doneListener);
		}
	    AlertDialog dialog = builder.create();
	    // The dialog is shown before it is returned, so the caller gets a visible dialog it can
	    // dismiss later.
	    dialog.show();
		return dialog;
	}
	
	/**
	 * Either listener may be null, and that button then only dismisses the dialog.
	 */
	public static AlertDialog makeDoneCancelDialog(Context context,String message,
			String title,String textDone, final DialogInterface.OnClickListener doneListener,
			String textCancel, final DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setMessage(message)
	    .setTitle(title);
		if(textDone==null){
			builder.setPositiveButton("确定", doneListener);
		}else{
			builder.setPositiveButton(textDone, doneListener);
		}
		if(textCancel==null){
			builder.setNegativeButton("取消", cancelListener);
		}else{
			builder.setNegativeButton(textCancel, cancelListener);
		}
		return builder.create();
	}
	/**
	 * Unlike the other show methods this returns nothing, so the caller cannot dismiss the dialog
	 * in code.
	 */
	public static void showDoneCancelDialog(Context context, String message,
			String title, String textDone, final DialogInterface.OnClickListener doneListener,
			String textCancel, final DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(message).setTitle(title);
		if (textDone == null) {
			builder.setPositiveButton("确定", doneListener);
		} else {
			builder.setPositiveButton(textDone, doneListener);
		}
		if (textCancel == null) {
			builder.setNegativeButton("取消", cancelListener);
		} else {
			builder.setNegativeButton(textCancel, cancelListener);
		}
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public static ProgressDialog makeProgressDialog(Context context,String message,
			String title,int style) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		// Style 0 gives a bar and 1 a spinner. Any other value leaves ProgressDialog's default
		// spinner.
		if(style==0){
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}else if(style==1){
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage(message);
		progressDialog.setTitle(title);
		progressDialog.setProgress(0);
		// A max of 100 makes setProgress take a percentage, starting from 0.
		progressDialog.setMax(100);
		return progressDialog;
	}
	
	public static ProgressDialog showProgressDialog(Context context,String message,String title,int style) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		if(style==0){
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}else if(style==1){
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage(message);
		progressDialog.setTitle(title);
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		progressDialog.show();
		return progressDialog;
	}
	/**
	 * A spinner with the shared loading text and no title, for waits of unknown length.
	 */
	public static ProgressDialog makeProgressDialog(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(context.getString(R.string.tips_load));
		progressDialog.setTitle(null);
		return progressDialog;
	}
	
	public static ProgressDialog showProgressDialog(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(context.getString(R.string.tips_load));
		progressDialog.setTitle(null);
		// Shown immediately, so keep the returned dialog in order to dismiss it.
		progressDialog.show();
		return progressDialog;
	}
}
