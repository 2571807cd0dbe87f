package com.fenletro.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.service.Session;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		server = SdkServer.start(Integer.getInteger("http.proxyPort"));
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
		Global.userName = null;
		Global.password = null;
		Global.contact = null;
	}

	/** runs the main looper until the condition holds, for 10 s at most */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(condition.getAsBoolean());
	}

	protected static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
