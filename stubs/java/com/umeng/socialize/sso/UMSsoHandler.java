// Stands in for the Umeng social SDK's UMSsoHandler: a platform's sign-in, finished by the activity result.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
