/*
 * Hosts the password recovery: its content is a bare FrameLayout handed to MiddleManager, which
 * shows FindPwdView in it.
 */
package com.fenletro.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

import com.fenletro.sdk.manager.MiddleManager;
import com.fenletro.sdk.view.FindPwdView;

/**
 * 找回密码: MiddleManager的容器,打开时显示FindPwdView
 */
public class FindPwdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout middle = new FrameLayout(this);
		this.setContentView(middle);
		// setMiddle clears MiddleManager's history and must precede changeView, whose show() draws
		// into this container.
		MiddleManager.getInstance().setMiddle(this, middle);
		MiddleManager.getInstance().changeView(new FindPwdView(this));
	}
}
