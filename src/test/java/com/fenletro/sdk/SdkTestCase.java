/*
 * Base class of the Robolectric tests. Before each test it makes sure the local SdkServer runs and
 * holds only its seed data, points xUtils at the new application and sets the app and channel ids;
 * after each test it waits for the SDK's request threads to end. The helpers all poll through
 * waitFor, which runs the main looper so that replies posted by network threads are delivered on
 * the test thread.
 */
package com.fenletro.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;

import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.net.HttpManager;
import com.fenletro.sdk.net.IHttpListener;
import com.fenletro.sdk.net.Response;
import com.fenletro.sdk.net.httpImpl.HttpManagerImpl;
import com.fenletro.sdk.service.Session;
import com.fenletro.sdk.util.MD5;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.db.DbManagerImpl;
import org.xutils.x;

import stubs.SdkServer;

/** Starts the stand-in (reached through the proxy setting of the pom) and sets what the game sets before the SDK opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

	protected SdkServer server;

	@Before
	public void setUpSdk() throws Exception {
		// SdkServer.start creates the server only once per JVM and returns that same instance
		// afterwards. The port comes from the http.proxyPort system property; if that property is
		// missing, Integer.getInteger gives null and unboxing it throws NullPointerException.
		server = SdkServer.start(Integer.getInteger("http.proxyPort"));
		// Needed because the server outlives each test: reset drops the accounts, codes, claims
		// and role reports added by earlier tests and clears failStatus.
		server.reset();
		// xUtils keeps the first application and the databases it opened across tests
		Field app = x.Ext.class.getDeclaredField("app");
		app.setAccessible(true);
		app.set(null, RuntimeEnvironment.getApplication());
		Field daos = DbManagerImpl.class.getDeclaredField("DAO_MAP");
		daos.setAccessible(true);
		((Map<?, ?>) daos.get(null)).clear();
		Session.getSession().put("app_id", SdkServer.APP_ID);
		Session.getSession().put("channel_id", "1");
		Global.mAppId = SdkServer.APP_ID;
		// Cleared so that no test starts logged in as the previous test's account; tests that need
		// an account set Global.userName themselves.
		Global.userName = null;
		Global.password = null;
		Global.contact = null;
	}

	/** the replies of requests still running would reach the next test's main looper */
	@After
	public void finishRequests() throws InterruptedException {
		// Request threads are recognised as instances of classes nested in HttpManager; the idle
		// that follows delivers the replies they posted.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getEnclosingClass() == HttpManager.class));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** runs the main looper until the condition holds, for 10 s at most */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 400 turns with a 25 ms sleep give the ten seconds. The condition is checked before each
		// turn, so a condition that already holds costs no wait.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// A condition still false after the last turn fails the test here.
		assertTrue(condition.getAsBoolean());
	}

	protected static void waitForToast(String text) throws InterruptedException {
		// Matches only the latest toast, so an earlier toast with the same text satisfies it at
		// once; press exists for that case.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** the account logs in with this password through HttpManagerImpl.doLogin */
	protected static void assertLogsIn(String code, String password) throws Exception {
		// An array lets the anonymous listener hand the response back to this method.
		final Response[] login = new Response[1];
		((HttpManagerImpl) HttpManagerImpl.getInstance()).doLogin(1, code, MD5.md5(password), SdkServer.APP_ID, "", new IHttpListener() {
			@Override
			public void onResult(int action, Response response) {
				login[0] = response;
			}
		}, null);
		waitFor(() -> login[0] != null);
		// The raw body is the assertion message, so a refused login shows the server's msg.
		assertTrue(login[0].data, new JSONObject(login[0].data).getBoolean("success"));
	}

	/** clicks with no toast shown yet, so that waitForToast waits for the one that the click brings */
	protected static void press(View view) {
		ShadowToast.reset();
		view.performClick();
	}

	/** waits for an alert other than before (the progress dialog is an AlertDialog too) */
	protected static AlertDialog waitForAlert(AlertDialog before) throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}
}
