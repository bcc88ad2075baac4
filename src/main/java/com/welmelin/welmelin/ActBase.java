/*
 * Base screen for the app's activities: it hides the action bar, caches a push client ID in
 * preferences and adds every instance to the application's shared activity list. finish and
 * finishAll keep that list in step with the open screens. The nested receiver reacts to
 * connectivity changes in one of two ways. With a network, it logs in again from the stored phone
 * and password. Without one, it marks the app offline and shows a no-network toast at most once
 * every five minutes. The login reply is parsed into Login. A positive state stores the user id
 * and logo; any other state sends the user to the full login screen.
 */
package com.welmelin.welmelin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.action.IFNetworkErrorHinter;
import com.tortemex.sdk.activity.IFNetworkActionBarActivity;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.util.MULog;
import com.tortemex.sdk.widget.MU_Toast;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.account.ActFullLogin;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.Login;
import com.welmelin.welmelin.util.UtilJump;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActBase extends IFNetworkActionBarActivity {
	protected final int NET_BASE_LOGIN = 90011;
	private ConnectionChangeReceiver connectionReceiver = null;

	public String clientID = null;
	public String activityTitle = "";
	/**
	 * Set to true only when the back key is pressed, just before the default back handling runs.
	 */
	public Boolean willFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception from reading or hiding the action bar is ignored, so onCreate still
		// finishes setting up the screen.
		try {
			if (null != getSupportActionBar()) {
				getSupportActionBar().hide();
			}
		} catch (Exception e) {

		}

		// "-1" marks that no client ID has been stored yet; only then is the push manager asked
		// and its answer persisted.
		clientID = ActionCommon.readPreference(this, "CLIENTID", "-1");
		if (clientID.equals("-1")) {
			clientID = PushManager.getInstance().getClientid(this);
			ActionCommon.writePreference(this, "CLIENTID", clientID);
		}

		((MUSoftApplication) getApplication()).actList.add(this);
	}

	@Override
	public void finish() {
		// Removing the activity from the shared list keeps finishAll from reaching screens that
		// are already finishing.
		super.finish();
		((MUSoftApplication) getApplication()).actList.remove(this);
	}

	public void finishAll() {
		// Walks backwards because each finish() removes that entry from the same list: with [A, B,
		// C], i=2 closes C, then i=1 closes B, then i=0 closes A, and no index shifts under the
		// loop.
		for(int i = ((MUSoftApplication) getApplication()).actList.size() - 1; i >= 0; i--) {
			Activity tmpAct = ((MUSoftApplication) getApplication()).actList.get(i);
			if (null != tmpAct) {
				tmpAct.finish();
			}
		}

		((MUSoftApplication) getApplication()).actList.clear();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Called from both onStop and onDestroy; the null check and reset in unregisterReceiver
		// make the second call do nothing.
		unregisterReceiver();
	}

	@Override
	public void onBackPressed() {
		willFinish = true;
		super.onBackPressed();
	}

	private void autoLogin(String username, String countryCode, String userpwd) {
		RequestParams params = new RequestParams();

		params.put("countryCode", countryCode);
		params.put("phone", username);
		params.put("password", userpwd);
		params.put("clientID", clientID);
		params.put("platform", 1);

		IFsetShowWaitingDialog(false);
		IFNetworkManager.client.post(ConstantUrl.BASE + ConstantUrl.ACCOUNT_LOGIN, params, new AsyncHttpResponseHandler() {
			// Not an override; the byte[] overload below decodes the body and calls this. A
			// leading byte-order mark is removed so JSONObject can parse the text.
			public void onSuccess(String responce) {
				if (responce.startsWith("\uFEFF")) {
					responce = responce.substring(1);
				}

				try {
					JSONObject json = new JSONObject(responce);

					Gson gson = new Gson();
					Login tmpData = gson.fromJson(json.getJSONObject("json").toString(), Login.class);
					String responceState = tmpData.state;

					// A state that is null or not numeric throws, lands in the generic catch and
					// is only logged, so the login flag stays as it was.
					if (Integer.valueOf(responceState) > 0) {
						ActionCommon.writePreference(getApplicationContext(), "USERID", tmpData.getUserId());
						ActionCommon.writePreference(getApplicationContext(), "USERLOGO", tmpData.getUserLogo());
						((MUSoftApplication)getApplication()).setLogin(true);
					} else {
						((MUSoftApplication)getApplication()).setLogin(false);
						UtilJump.jump2Act(ActBase.this, ActFullLogin.class);
						ActBase.this.finish();
					}
				} catch (JSONException e) {
					MULog.w("Login", "不合法的JSON数据\n" + responce);
					MULog.printException(e);
				} catch (Exception ex) {
					MULog.w("Login", "未知错误\n" + responce);
					MULog.printException(ex);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// A null body becomes "", which then fails JSON parsing and is logged.
					String tmpData = (null == responseBody) ? "" : new String(responseBody, getCharset());
					onSuccess(tmpData);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed request only prints the error and leaves the login state unchanged.
				error.printStackTrace();
			}
		});
	}

	private void registerReceiver() {
	}

	protected void unregisterReceiver() {
		if (null != connectionReceiver) {
			try {
				// Unregistering a receiver that is not registered throws; the catch logs it
				// instead of crashing the lifecycle call.
				unregisterReceiver(connectionReceiver);
				connectionReceiver = null;
			} catch (Exception e) {
				MULog.printException(e);
			}
		}
	}

	@Override
	public void onSuccessReply(Object object, int queryCode) {
		super.onSuccessReply(object, queryCode);
	}

	@Override
	public void onFailureReply(String string, int queryCode) {
		super.onFailureReply(string, queryCode);
	}

	public class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
				// Storing the new network type first means repeated broadcasts for the same type
				// are skipped while logged in, but a switch from mobile to Wi-Fi triggers a fresh
				// login.
				if (!((MUSoftApplication) getApplication()).isLogin() ||
						((MUSoftApplication) getApplication()).getNetType() != mNetworkInfo.getType()) {
					((MUSoftApplication) getApplication()).setNetType(mNetworkInfo.getType());

					String username = ActionCommon.readPreference(context, "USERPHONE", "");
					String userpwd = ActionCommon.readPreference(context, "USERPWD", "");
					String countryCode = ActionCommon.readPreference(context, "COUNTRYCODE", "");
					// Only phone and password must be non-empty; an empty country code is still
					// sent.
					if (!"".equals(username) && !"".equals(userpwd)) {
						autoLogin(username, countryCode, userpwd);
					}
				}
			} else {
				((MUSoftApplication) getApplication()).setLogin(false);
				((MUSoftApplication) getApplication()).setNetType(-1);

				// 5 * 60 * 1000 = 300000 ms; the timestamp is static on IFNetworkErrorHinter, so
				// the five-minute throttle is shared across screens.
				if ((System.currentTimeMillis() - IFNetworkErrorHinter.showErrorNetTime) > 5 * 60 * 1000) {
					IFNetworkErrorHinter.showErrorNetTime = System.currentTimeMillis();
					MU_Toast.showDefaultToast(getApplicationContext(), "没有网络，请查看网络设置");
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key, so the default menu handling never runs.
		if (KeyEvent.KEYCODE_MENU == keyCode) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
