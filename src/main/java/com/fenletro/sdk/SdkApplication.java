/*
 * Initialises xUtils when the app starts, before any x.getDb call.
 */
package com.fenletro.sdk;

import android.app.Application;

import org.xutils.x;

public class SdkApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
	}
}
