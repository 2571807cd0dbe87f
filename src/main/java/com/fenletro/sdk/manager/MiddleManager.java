/*
 * Shared singleton that swaps BaseView screens inside one activity's container. history keeps the
 * screens newest first; its head is the one on show.
 */
package com.fenletro.sdk.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.fenletro.sdk.view.BaseView;

import java.util.LinkedList;

/**
 * 在activity的容器中切换BaseView,并记住之前显示的界面
 */
public class MiddleManager {

	private static MiddleManager instance;
	private Activity activity;
	private ViewGroup middle;
	private final LinkedList<BaseView> history = new LinkedList<BaseView>();

	public static synchronized MiddleManager getInstance() {
		if (instance == null)
			instance = new MiddleManager();
		return instance;
	}

	/**
	 * Must be called before changeView; a new activity drops the old history.
	 */
	public void setMiddle(Activity activity, ViewGroup middle) {
		this.activity = activity;
		this.middle = middle;
		history.clear();
	}

	/**
	 * The new view becomes the head, so goBack returns to the view shown before it.
	 */
	public void changeView(BaseView view) {
		history.addFirst(view);
		show(view);
	}

	/**
	 * 离开当前界面,显示上一个;没有上一个时关闭activity
	 */
	public void goBack() {
		// Only the view being left gets onPause. For example, with history [B, A], goBack pauses B
		// and shows A, and a second goBack pauses A, finds the list empty and finishes the
		// activity.
		if (!history.isEmpty()) {
			history.removeFirst().onPause();
		}
		if (history.isEmpty()) {
			activity.finish();
		} else {
			show(history.getFirst());
		}
	}

	private void show(BaseView view) {
		// Only one view is ever in the container; the previous one is removed, not hidden.
		middle.removeAllViews();
		middle.addView(view.showInMiddle);
	}
}
