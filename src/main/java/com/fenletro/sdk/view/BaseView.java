/*
 * Base for the screens MiddleManager shows. It builds showInMiddle and acts as its own click
 * listener.
 */
package com.fenletro.sdk.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenletro.sdk.wedgit.MyProgersssDialog;

/**
 * MiddleManager在容器中显示的界面
 */
public abstract class BaseView implements View.OnClickListener {

	protected Context context;
	/** 在容器中显示的视图,由init()创建 */
	public ViewGroup showInMiddle;
	private MyProgersssDialog myProgressDialog;

	public BaseView(Context context) {
		this.context = context;
		// init runs inside this constructor, before a subclass's own field initialisers, so init
		// and setListener must not rely on those fields. init must set showInMiddle before
		// findViewById or MiddleManager.show use it.
		init();
		setListener();
	}

	protected abstract void init();

	protected abstract void setListener();

	public abstract int getID();

	public View findViewById(int id) {
		return showInMiddle.findViewById(id);
	}

	/** 离开该界面时调用 */
	public void onPause() {
	}

	protected void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	protected void showDialog() {
		// Created lazily and kept for this view, like BaseFragment's dialog.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgersssDialog(context);
		}
		myProgressDialog.show();
	}

	protected void closeDialog() {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}
}
