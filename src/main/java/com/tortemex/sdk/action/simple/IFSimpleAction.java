/*
 * Starts a network fetch from an IFSimpleConfiguration, passing its callback, URL, params and
 * query code with SimpleModel as the result type and no context.
 */
package com.tortemex.sdk.action.simple;

import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.model.SimpleModel;

public class IFSimpleAction {
	public void init(IFSimpleConfiguration configuration) {
		IFNetworkGeneralAction.getData(null, configuration.callBack, configuration.URL, configuration.params,
				SimpleModel.class, configuration.queryCode);
	}
}
