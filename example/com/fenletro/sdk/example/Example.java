/*
 * Runs the SDK screens the way a game would: it starts SdkServer on the proxy port, logs in
 * through HttpManagerImpl and stores the account where the SDK reads it. It then builds
 * ContentActivity at the requested tab, or FindPwdActivity, and prints every visible text. Network
 * answers reach their listeners on the main looper, so every wait goes through idleUntil, which
 * idles that looper between short sleeps. collect then walks the finished view tree depth first
 * and appends what a user would read.
 */
package com.fenletro.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletro.sdk.activity.ContentActivity;
import com.fenletro.sdk.activity.FindPwdActivity;
import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.domain.Regist;
import com.fenletro.sdk.net.IHttpListener;
import com.fenletro.sdk.net.Response;
import com.fenletro.sdk.net.httpImpl.HttpManagerImpl;
import com.fenletro.sdk.service.Session;
import com.fenletro.sdk.util.MD5;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;
import org.xutils.x;

import stubs.SdkServer;

/**
 * The README's start: does the game's part (the stand-in server, Session, the login), then opens the SDK's
 * user centre at the tab given by -Dtab (0 to 3), or the password recovery with -Dscreen=findpwd, and prints
 * the words it shows. Run with: mvn -B -q test -Pexample -Dtab=0
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		// 1. the stand-in, reached through the proxy setting
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", System.getProperty("http.proxyPort", "18086"));
		SdkServer.start(Integer.getInteger("http.proxyPort"));

		// 2. what the game does before it opens the SDK's screens
		Session.getSession().put("app_id", SdkServer.APP_ID);
		// The same app id goes into both Session and Global.mAppId; GiftFragment reads
		// Global.mAppId for its request.
		Session.getSession().put("channel_id", "1");
		Global.mAppId = SdkServer.APP_ID;
		// One-element array so the anonymous listener can write the result and idleUntil can poll
		// slot 0.
		final JSONObject[] login = new JSONObject[1];
		((HttpManagerImpl) HttpManagerImpl.getInstance()).doLogin(1, SdkServer.SEED_CODE, MD5.md5(SdkServer.SEED_PASSWORD),
				SdkServer.APP_ID, "", new IHttpListener() {
					@Override
					public void onResult(int action, Response response) {
						try {
							// A non-2xx or failed response becomes {"success":false}, so the slot
							// is always filled once the callback runs and the check below reports
							// the refusal.
							login[0] = new JSONObject(response.isSuccess() ? response.data : "{\"success\":false}");
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
					}
				}, null);
		// Up to 3 s; if no callback arrives, login[0] stays null and the next line throws a
		// NullPointerException.
		idleUntil(login);
		if (!login[0].getBoolean("success"))
			throw new IllegalStateException("login refused: " + login[0]);
		// The plain password goes into Global, SharedPreferences and userInfo.db; the MD5 form is
		// used only for the login request.
		Global.userName = SdkServer.SEED_CODE;
		Global.password = SdkServer.SEED_PASSWORD;
		Global.contact = login[0].optString("phoneNum");
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("currentlogin_file", Context.MODE_PRIVATE).edit()
				.putString("current_name", Global.userName).putString("current_password", Global.password).commit();
		Regist regist = new Regist();
		regist.code = Global.userName;
		regist.password = Global.password;
		// Regist.code is the row id, so running this twice replaces the stored password instead of
		// adding a row.
		x.getDb(new DbManager.DaoConfig().setDbName("userInfo.db")).saveOrUpdate(regist);

		// 3. the SDK's screen
		Activity activity;
		if ("findpwd".equals(System.getProperty("screen"))) {
			activity = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		} else {
			// Defaults to tab 0; ContentActivity reads it from the "index" extra.
			int tab = Integer.getInteger("tab", 0);
			activity = Robolectric.buildActivity(ContentActivity.class, new Intent().putExtra("index", tab)).setup().get();
		}
		// The slot is never filled, so this idles for the full 3 s, giving the fragments' list
		// requests time to answer.
		idleUntil(new Object[1]);
		StringBuilder words = new StringBuilder();
		collect(activity.getWindow().getDecorView(), words);
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===" + words);
	}

	/**
	 * Appends the text a user would see, in tree order; each text goes on its own line.
	 */
	private static void collect(View view, StringBuilder words) {
		// An invisible view hides its whole subtree, so nothing below it is read.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof ViewPager) {
			ViewPager pager = (ViewPager) view;
			for (int i = 0; i < pager.getChildCount(); i++) {
				// Only the page at the current scroll offset is read. For example, with pages 480
				// px wide and the current item 2, scrollX is 960, and only the child laid out at
				// left 960 matches.
				if (pager.getChildAt(i).getLeft() == pager.getScrollX())
					collect(pager.getChildAt(i), words);
			}
		} else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			// A list's rows are read from its adapter, not from its child views, so off-screen
			// rows are printed too; each item goes through its toString, after "  - ".
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				words.append("\n  - ").append(list.getAdapter().getItem(i));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), words);
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty EditText prints its hint in brackets, so an unfilled field still shows what
			// it asks for.
			words.append("\n").append(text.getText().length() == 0 && text instanceof EditText ? "[" + text.getHint() + "]" : text.getText());
		}
	}

	/** runs the main looper until the first slot is filled, or for 3 s */
	private static void idleUntil(Object[] slot) throws InterruptedException {
		// 120 rounds of 25 ms is about 3 s; each round first runs whatever has been posted to the
		// main looper.
		for (int i = 0; i < 120 && slot[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}
}
