// Stands in for the Umeng social SDK's SocializeConfig: no sign-in platform is registered here, so no request code has a handler.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	public UMSsoHandler getSsoHandler(int requestCode) {
		// Umeng returns the handler registered for this code.
		return null;
	}
}
