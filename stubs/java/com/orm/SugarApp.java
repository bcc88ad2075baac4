// Stand-in for Sugar ORM's com.orm.SugarApp: the Application whose context SugarRecord opens its database with.
package com.orm;

import android.app.Application;
import android.content.Context;

public class SugarApp extends Application {
	static Context sugarContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sugarContext = this;
	}
}
