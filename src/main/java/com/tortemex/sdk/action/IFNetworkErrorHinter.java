package com.tortemex.sdk.action;

import android.content.Context;

import com.tortemex.sdk.R;
import com.tortemex.sdk.widget.MU_Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class IFNetworkErrorHinter {
	/**
	 * errorCode and errorText are parallel lists, where entry i of one pairs with entry i of the
	 * other. The two resource arrays therefore need the same order and length for the lookup in
	 * hintError.
	 */
	public static ArrayList<String> errorCode;
	public static ArrayList<String> errorText;
	/**
	 * The 300000 ms (five minute) window is shared through the single showErrorNetTime. A
	 * connection-refused toast therefore also suppresses a DNS toast inside the window, and the
	 * reverse.
	 */
	public static final long ERRORNET_TIME = 300000L;
	public static long showErrorNetTime = 0L;
	public static void hintError(Context context,String errorMsg){
		WeakReference<Context> contextRef = new WeakReference<Context>(context);
		if(contextRef.get()==null){
			return;
		}
		// The lists are loaded from resources on the first call and then kept statically, so later
		// calls reuse them without reading resources.
		if(errorCode==null||errorText==null){
			errorCode = new ArrayList<String>();
			String[] myStringArray = contextRef.get().getResources().getStringArray(R.array.error_code);
			Collections.addAll(errorCode,myStringArray);
			errorText = new ArrayList<String>();
			myStringArray = contextRef.get().getResources().getStringArray(R.array.error_text);
			Collections.addAll(errorText,myStringArray);
		}
		// A null errorMsg is not found here and falls to the next branch. That branch tests for
		// null before any contains() call, so null shows the timeout text.
		if(errorCode.contains(errorMsg)){
			new MU_Toast(contextRef.get()).showBottomLongToast(errorMsg+":"+errorText.get(errorCode.indexOf(errorMsg)));
		}else if(errorMsg==null||errorMsg.contains("timed out")||errorMsg.contains("Time-out")){
			new MU_Toast(contextRef.get()).showBottomLongToast(contextRef.get().getResources().getString(R.string.net_error_timeout));
		}else if(errorMsg.contains("Connection to")&&errorMsg.contains("refused")){
			// Example: showErrorNetTime starts at 0, so the first refusal always shows. A second
			// one 120000 ms later is not over 300000 and is skipped.
			if((System.currentTimeMillis()-showErrorNetTime)>ERRORNET_TIME){
				showErrorNetTime = System.currentTimeMillis();
				new MU_Toast(contextRef.get()).showBottomLongToast(contextRef.get().getResources().getString(R.string.net_error_refused));
			}
		}else if(errorMsg.contains("Unable to resolve host")){
			if((System.currentTimeMillis()-showErrorNetTime)>ERRORNET_TIME){
				showErrorNetTime = System.currentTimeMillis();
				new MU_Toast(contextRef.get()).showBottomLongToast(contextRef.get().getResources().getString(R.string.net_error_dns));
			}
		}
		// the following messages are not shown
		else if(errorMsg.contains("Not Found")){
			
		}
		else if(errorMsg.contains("Value [] of type org.json.JSONArray")){
			
		}else if(errorMsg.contains("Value <br")){
			
		}else if(errorMsg.contains("Please relogin")){
			
		}else{
			// An empty message reaches here and shows nothing.
			if(context!=null&&!errorMsg.isEmpty()){				
				new MU_Toast(contextRef.get()).showBottomLongToast(errorMsg);
			}
		}
	}
}
