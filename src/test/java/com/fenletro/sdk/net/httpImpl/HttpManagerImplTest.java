/*
 * Calls HttpManagerImpl directly against SdkServer and checks the JSON each call returns: account
 * and game calls in the order a player goes through them, the phone binding calls, and failures
 * such as a wrong password, an unreachable proxy, URL encoding and the channel parameter. Every
 * call reports to one shared listener that stores its response in reply, and await polls for that
 * response and clears it. Calls must therefore run one at a time, each awaited before the next.
 */
package com.fenletro.sdk.net.httpImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.fenletro.sdk.SdkTestCase;
import com.fenletro.sdk.net.IHttpListener;
import com.fenletro.sdk.net.Response;
import com.fenletro.sdk.service.Session;
import com.fenletro.sdk.util.MD5;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.SdkServer;

public class HttpManagerImplTest extends SdkTestCase {

	private final HttpManagerImpl http = (HttpManagerImpl) HttpManagerImpl.getInstance();
	private Response reply;
	/** the caller's listener: it must be called on the main thread */
	private final IHttpListener listener = new IHttpListener() {
		@Override
		public void onResult(int action, Response response) {
			// Runs when waitFor idles the main looper; a reply delivered on any other thread fails
			// this check.
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			reply = response;
		}
	};

	private Response await() throws InterruptedException {
		waitFor(() -> reply != null);
		Response response = reply;
		// Cleared so that the next await waits for the next call's reply instead of returning this
		// one.
		reply = null;
		return response;
	}

	private JSONObject json() throws Exception {
		return new JSONObject(await().data);
	}

	@Test
	public void accountAndGameCalls() throws Exception {
		http.doAutoRegister(2, SdkServer.APP_ID, "", listener);
		// With the three seed accounts present, SdkServer names the new account fl10004 and
		// returns a random six-digit password in plain text.
		JSONObject account = json();
		String code = account.getString("code");
		// assertLogsIn hashes the password with MD5, which matches what SdkServer stored for the
		// generated account.
		assertLogsIn(code, account.getString("password"));

		// The password goes out already hashed, and SdkServer stores whatever value it receives.
		http.doRegister(7, SdkServer.APP_ID, "player7", MD5.md5("first1"), "", listener, null);
		assertTrue(json().getBoolean("success"));
		assertLogsIn("player7", "first1");
		http.doChange(3, "player7", MD5.md5("second2"), listener);
		assertTrue(json().getBoolean("success"));

		final Response[] local = new Response[1];
		http.doLogin(1, "player7", MD5.md5("second2"), SdkServer.APP_ID, "", listener, new IHttpListener() {
			@Override
			public void onResult(int action, Response response) {
				local[0] = response;
			}
		});
		// SdkServer makes a new token at each login, so only this one passes doLoginVerify.
		String token = json().getString("token");
		// Once the shared listener's reply has been awaited, the second listener must already have
		// been called, or local[0] would still be null.
		assertEquals(200, local[0].code);
		http.doLoginVerify("player7", SdkServer.APP_ID, "wrong", MD5.md5("second2"), "", listener);
		assertFalse(json().getBoolean("success"));
		http.doLoginVerify("player7", SdkServer.APP_ID, token, MD5.md5("second2"), "", listener);
		assertTrue(json().getBoolean("success"));

		http.doInServer("1", "player7", SdkServer.APP_ID, listener);
		assertTrue(json().getBoolean("success"));
		http.doInGame("1", "player7", SdkServer.APP_ID, listener);
		assertTrue(json().getBoolean("success"));
		HashMap<String, Object> role = new HashMap<String, Object>();
		role.put("code", "player7");
		role.put("roleName", "剑客");
		role.put("level", 12);
		http.userRoleInfo(role, listener);
		assertTrue(json().getBoolean("success"));
		// SdkServer keeps the notifyData of each callback request; the first one must be the role
		// map as JSON.
		assertEquals("剑客", new JSONObject(server.roleReports().get(0)).getString("roleName"));
		http.doLogout("1", "player7", SdkServer.APP_ID, listener);
		assertTrue(json().getBoolean("success"));
	}

	@Test
	public void phoneCalls() throws Exception {
		String phone = "13900000005";
		http.doGetVerify(13, SdkServer.SEED_CODE, SdkServer.APP_ID, phone, listener);
		assertTrue(json().getBoolean("success"));
		// The verify code is read from SdkServer, which prints codes instead of sending an SMS.
		http.doBandSubmit(14, SdkServer.SEED_CODE, SdkServer.APP_ID, SdkServer.SEED_PASSWORD, server.smsCode(phone), phone, listener);
		assertTrue(json().getBoolean("success"));
		http.isBandPhone(15, SdkServer.SEED_CODE, listener);
		assertTrue(json().getBoolean("isBind"));
		http.unbind(16, SdkServer.SEED_CODE, phone, listener);
		assertTrue(json().getBoolean("success"));
		http.isBandPhone(15, SdkServer.SEED_CODE, listener);
		assertFalse(json().getBoolean("isBind"));
		// OTHER_PHONE already belongs to another seed account; this call still has a code sent to
		// it.
		http.doContinueBind(19, SdkServer.SEED_CODE, SdkServer.APP_ID, SdkServer.OTHER_PHONE, listener);
		assertTrue(json().getBoolean("success"));
		// Codes are formatted as six digits with leading zeros, so the length is always 6.
		assertEquals(6, server.smsCode(SdkServer.OTHER_PHONE).length());
	}

	@Test
	public void failuresReachTheListener() throws Exception {
		http.doLogin(1, SdkServer.SEED_CODE, MD5.md5("wrong"), SdkServer.APP_ID, "", listener, null);
		assertEquals("账号或密码错误", json().getString("msg"));

		http.doPayGameInfo(4, "order", listener);
		// The listener is called for this call too, and the Response it gets carries code 0.
		assertEquals(0, await().code);
		String port = System.getProperty("http.proxyPort");
		// Nothing is expected to listen on port 1, so the connection fails. The default proxy
		// selector reads the system proxy properties for each connection, which lets this setting
		// take effect at once.
		System.setProperty("http.proxyPort", "1");
		try {
			http.doLogin(1, SdkServer.SEED_CODE, MD5.md5(SdkServer.SEED_PASSWORD), SdkServer.APP_ID, "", listener, null);
			Response refused = await();
			assertFalse(refused.isSuccess());
			assertEquals(null, refused.data);
		} finally {
			// Restored in finally so that later requests and the teardown wait still reach
			// SdkServer.
			System.setProperty("http.proxyPort", port);
		}

		HashMap<String, Object> login = new HashMap<String, Object>();
		login.put("code", SdkServer.SEED_CODE);
		login.put("password", "a&b#c+d%");
		// Values are URL-encoded, so & # + % become %26 %23 %2B %25; the password is not the last
		// parameter, hence the trailing &.
		assertTrue(http.getUrl(1, login).contains("&password=a%26b%23c%2Bd%25&"));
		Session.getSession().put("app_channel_id", null);
		Session.getSession().put("channel_id", "7");
		// getInstance with a context reads the channel from Session again; with no app_channel_id,
		// channel_id is used.
		HttpManagerImpl.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(http.getUrl(1, login).contains("channel=7&"));
		Session.getSession().put("app_channel_id", "9");
		HttpManagerImpl.getInstance(RuntimeEnvironment.getApplication());
		// When app_channel_id is set, it wins over channel_id.
		assertTrue(http.getUrl(1, login).contains("channel=9&"));
		// Put back to null so it does not reach later tests; setUpSdk sets channel_id again.
		Session.getSession().put("app_channel_id", null);
	}
}
