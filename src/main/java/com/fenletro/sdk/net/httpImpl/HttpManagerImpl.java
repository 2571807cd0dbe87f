/*
 * Builds request URLs for the SDK's account, session, phone-binding, message and gift endpoints,
 * and supplies them to the HttpManager base class. A singleton is created on the first getInstance
 * call, and every getInstance call reloads the app id and channel ids from the Session into static
 * fields. getUrl then reads those fields, so getInstance must run before any request is sent. Each
 * public do/get helper packs its arguments into a map under fixed keys and hands an action number
 * to send. getUrl switches on that action number, reads back the same keys and joins them into a
 * query string.
 */
package com.fenletro.sdk.net.httpImpl;

import android.content.Context;

import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.net.HttpManager;
import com.fenletro.sdk.net.IHttpListener;
import com.fenletro.sdk.net.Response;
import com.fenletro.sdk.service.Session;
import com.fenletro.sdk.util.MD5;
import com.fenletro.sdk.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManagerImpl extends HttpManager {

	/**
	 * Lazily created, single shared instance returned by both getInstance overloads.
	 */
	private static HttpManager instance;
	/**
	 * Value written into the channel= query parameter; replaced on every getInstance call, either
	 * by appChannelId or by the session's channel_id.
	 */
	private static String channel_id;
	/**
	 * Raw session value as a string; it holds the literal text "null" when the session has no
	 * app_channel_id, because String.valueOf turns a null into that text.
	 */
	private static String appChannelId;
	/**
	 * Session app id; getMsgNum and getMsgList send it as gamecodenumb instead of taking an id
	 * argument.
	 */
	private static String app_Id;

	/**
	 * Creates the instance once but refreshes the static ids from the Session on every call, so
	 * later URLs use whatever the session held at the most recent call. For example, if
	 * app_channel_id is absent and channel_id is 5, appChannelId becomes "null" and channel_id
	 * becomes "5".
	 */
	public static synchronized HttpManager getInstance() {
		if (instance == null)
			instance = new HttpManagerImpl();
		
		Session session = Session.getSession();
		// String.valueOf converts a missing session entry to "null" rather than null, which is why
		// the fallback check below also compares against that text.
		app_Id = String.valueOf(session.get("app_id"));
		appChannelId = String.valueOf(session.get("app_channel_id"));
		// fall back to the channel id when no app channel id is set
		if (StringUtil.isNullOrEmpty(appChannelId) || appChannelId.equals("null")) {
			System.out.println("HttpManagerImpl channel_id is null");
			// String.valueOf again, so a missing channel_id is stored as the text "null".
			channel_id = String.valueOf(session.get("channel_id"));
		} else {
			channel_id = appChannelId;
		}
		// Debug print of the resolved ids to standard output.
		System.out.println("appChannelId="+appChannelId+" ||channel_id="+channel_id+"app_Id="+app_Id);
		
		return instance;
	}

	public static synchronized HttpManager getInstance(Context context) {
		if (instance == null)
			instance = new HttpManagerImpl();
		
		Session session = Session.getSession();

		appChannelId = String.valueOf(session.get("app_channel_id"));
		app_Id = String.valueOf(session.get("app_id"));
		if (StringUtil.isNullOrEmpty(appChannelId) || appChannelId.equals("null")) {
			// A plain cast keeps a missing entry as a real null rather than "null". String
			// concatenation in getUrl still prints it as "null", and a non-String value here would
			// throw ClassCastException.
			channel_id = (String) session.get("channel_id");
		} else {
			channel_id = appChannelId;
		}
		System.out.println("appChannelId="+appChannelId+" ||channel_id="+channel_id+"app_Id="+app_Id);
		return instance;
	}

	/**
	 * Maps an action number to one endpoint URL, taking parameters from sendData and from the
	 * static ids. Free-text fields go through URLEncoder.encode. Ids, phone numbers and device
	 * values are appended as given. Actions without a case return null.
	 */
	@Override
	protected String getUrl(int action, Map<String, Object> sendData) {
		// Stays null for an unknown action, or if an encode call throws.
		String url = null;
		switch (action) {
		case 1:
			String code = (String) sendData.get("code");
			String password = (String) sendData.get("password");
			String codenum = (String) sendData.get("currentcodenumb");
			try {
				// URLEncoder.encode throws NullPointerException on null, so code must be present;
				// password is wrapped in String.valueOf, so a missing one is sent as the text
				// "null". For example, code "a b" is sent as "a+b", while codenum goes in
				// unencoded.
				url = "http://203.0.113.10:8086/mobile/user/login.html?channel=" + channel_id + "&code=" 
				+ URLEncoder.encode(code, "UTF-8") + "&password=" + URLEncoder.encode(String.valueOf(password), "UTF-8") + "&currentcodenumb=" + codenum + "&appChannelId=" +appChannelId;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		// Registration without a code or password; the device identifiers from Global are appended
		// unencoded.
		case 2:
			String gamecodenumb = (String) sendData.get("gamecodenumb");
			String notifyUrl1 = (String) sendData.get("notifyUrl");
			try {
				url = "http://203.0.113.10:8086/mobile/user/register.html?channel=" + channel_id + "&gamecodenumb=" + gamecodenumb + "&notifyUrl=" + URLEncoder.encode(String.valueOf(notifyUrl1), "UTF-8") + "&appChannelId=" +appChannelId+"&userMac="+Global.mac+"&userDeviceId="+Global.deviceId;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			break;
		case 3:
			String code1 = (String) sendData.get("code");
			String password1 = (String) sendData.get("password");
			try {
				url = "http://203.0.113.10:8086/mobile/user/changePassword.html?code=" + URLEncoder.encode(code1, "UTF-8") + "&password=" + URLEncoder.encode(String.valueOf(password1), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		// Same register endpoint as action 2, but also sends an encoded code and password.
		case 7:
			String code4 = (String) sendData.get("code");
			String password4 = (String) sendData.get("password");
			String notifyUrl2 = (String) sendData.get("notifyUrl");
			String gamecodenumb4 = (String) sendData.get("gamecodenumb");
			try {
				url = "http://203.0.113.10:8086/mobile/user/register.html?channel=" + channel_id + "&code=" + URLEncoder.encode(code4, "UTF-8") + "&password=" + URLEncoder.encode(String.valueOf(password4), "UTF-8") + "&gamecodenumb=" + gamecodenumb4 + "&notifyUrl=" + URLEncoder.encode(String.valueOf(notifyUrl2), "UTF-8") + "&appChannelId=" +appChannelId +"&userMac="+Global.mac+"&userDeviceId="+Global.deviceId;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			break;
		// Actions 8, 9 and 10 share the keys serverId, code and currentcodenumb; action 10 does
		// not append appChannelId.
		case 8:
			String serverId = (String) sendData.get("serverId");
			String code5= (String) sendData.get("code");
			String gamecodenumb5 = (String) sendData.get("currentcodenumb");
			try {
				url = "http://203.0.113.10:8086/mobile/user/inServer.html?channel=" + channel_id + "&code=" + URLEncoder.encode(code5, "UTF-8") + "&serverId=" + serverId + "&currentcodenumb=" + gamecodenumb5 + "&appChannelId=" +appChannelId;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 9:
			String serverId6 = (String) sendData.get("serverId");
			String code6 = (String) sendData.get("code");
			String gamecodenumb6 = (String) sendData.get("currentcodenumb");
			try {
				url = "http://203.0.113.10:8086/mobile/user/logout.html?channel=" + channel_id + "&code=" + URLEncoder.encode(code6, "UTF-8") + "&serverId=" + serverId6 + "&currentcodenumb=" + gamecodenumb6 + "&appChannelId=" +appChannelId;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 10:
			
			String serverId7 = (String) sendData.get("serverId");
			String code7 = (String) sendData.get("code");
			String gamecodenumb7 = (String) sendData.get("currentcodenumb");
			try {
				url = "http://203.0.113.10:8086/mobile/user/inGame.html?channel=" + channel_id + "&code=" + URLEncoder.encode(code7, "UTF-8") + "&serverId=" + serverId7 + "&currentcodenumb=" + gamecodenumb7;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		// Token verification; token, password and notifyUrl go through String.valueOf, so only
		// code must be non-null.
		case 11:
			String token = (String) sendData.get("token");
			String code8 = (String) sendData.get("code");
			String gamecodenumb8 = (String) sendData.get("currentcodenumb");
			String password8 = (String) sendData.get("password");
			String notifyUrl8 = (String) sendData.get("notifyUrl");
			try {
				url = "http://203.0.113.10:8086/mobile/user/verifyToken.html?channel=" + channel_id + "&code=" + URLEncoder.encode(code8, "UTF-8") + "&verifyToken=" + URLEncoder.encode(String.valueOf(token), "UTF-8") + "&currentcodenumb=" + gamecodenumb8 + "&password=" + URLEncoder.encode(String.valueOf(password8), "UTF-8") + "&notifyUrl=" + URLEncoder.encode(String.valueOf(notifyUrl8), "UTF-8") + "&appChannelId=" +appChannelId;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		// Role info is sent as a single JSON object rather than as separate query parameters.
		case 12:
			JSONObject notifyData = new JSONObject();
			// String.valueOf means absent map entries become the text "null" in the JSON instead
			// of failing.
			String code9 = String.valueOf(sendData.get("code"));
			String appId = String.valueOf(sendData.get("app_id"));
			String roleName9 = String.valueOf(sendData.get("roleName"));
			String level9 = String.valueOf(sendData.get("level"));
			String server9 = String.valueOf(sendData.get("serverId"));
			String createtime9 = String.valueOf(sendData.get("createtime"));
			
			try {
				notifyData.put("code", code9);
				notifyData.put("roleName", roleName9);
				notifyData.put("level", level9);
				notifyData.put("serverId", server9);
				notifyData.put("createtime", createtime9);
				notifyData.put("app_id", appId);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				// The whole JSON text is encoded as one notifyData value, so characters such as
				// braces and quotes stay safe inside the query.
				url = "http://203.0.113.10:8086/GameCallBack/callback.html?notifyData=" + URLEncoder.encode(notifyData.toString(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		// The value stored under gamecodenumb is sent as currentcodenumb; phoneNum is not encoded.
		case 13:
			String code10 = (String) sendData.get("code");
			String gamecodenumb10 = (String) sendData.get("gamecodenumb");
			String phoneNum10 = (String) sendData.get("phoneNum");
			try {
				url = "http://203.0.113.10:8086/mobile/user/getVerifyCode.html?code=" + URLEncoder.encode(code10,"UTF-8") + "&currentcodenumb=" + gamecodenumb10 + "&phoneNum=" + phoneNum10;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		// Binding: this is the one action that sends MD5.md5(password) instead of the URL-encoded
		// password.
		case 14:
			String code11 = (String) sendData.get("code");
			String gamecodenumb11 = (String) sendData.get("gamecodenumb");
			String password11 = (String) sendData.get("password");
			String phoneNum11 = (String) sendData.get("phoneNum");
			String verifyCode11 = (String) sendData.get("verifyCode");
			try {
				url = "http://203.0.113.10:8086/mobile/user/bind.html?code=" + URLEncoder.encode(code11,"UTF-8") + "&password=" + MD5.md5(password11) + "&currentcodenumb=" + gamecodenumb11 + "&verifyCode=" + verifyCode11 + "&phoneNum=" + phoneNum11;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		// Only the account code is sent.
		case 15:
			String code12 = (String) sendData.get("code");
			try {
				url = "http://203.0.113.10:8086/mobile/user/isBindPhone.html?code=" + URLEncoder.encode(code12,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case 16:
			String code13 = (String) sendData.get("code");
			String phoneNum13 = (String) sendData.get("phoneNum");
			try {
				url = "http://203.0.113.10:8086/mobile/user/unBindPhone.html?code=" + URLEncoder.encode(code13, "UTF-8") + "&phoneNum=" + phoneNum13;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		// Actions 17 and 18 also print the built URL to standard output.
		case 17:
			String code14 = (String) sendData.get("code");
			String gamecodenumb14 = (String) sendData.get("gamecodenumb");
			try {
				url = "http://203.0.113.10:8086/homejson/Client/getMsgNum.html?gamecodenumb=" + gamecodenumb14 + "&code=" + URLEncoder.encode(String.valueOf(code14), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			System.out.println("获取消息数目"+url);
			break;
		case 18:
			String code15 = (String) sendData.get("code");
			String gamecodenumb15 = (String) sendData.get("gamecodenumb");
			try {
				url = "http://203.0.113.10:8086/homejson/Client/getMsgList.html?gamecodenumb=" + gamecodenumb15 + "&code=" + URLEncoder.encode(String.valueOf(code15), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			System.out.println("获取消息列表"+url);
			break;
		// Same keys as action 13, sent to continueBind.
		case 19:
			String code16 = (String) sendData.get("code");
			String gamecodenumb16 = (String) sendData.get("gamecodenumb");
			String phoneNum16 = (String) sendData.get("phoneNum");
			try {
				url = "http://203.0.113.10:8086/mobile/user/continueBind.html?code=" + URLEncoder.encode(code16, "UTF-8") + "&currentcodenumb=" + gamecodenumb16 + "&phoneNum=" + phoneNum16;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		// No value here is encoded, so the id must already be query-safe.
		case 20:
			String gamecodenumb18 = (String) sendData.get("gamecodenumb");
			url = "http://203.0.113.10:8086/homejson/Client/getGiftList.html?gamecodenumb=" + gamecodenumb18;
			break;
		case 21:
			// The map value must be a Long; unboxing throws NullPointerException on a missing key
			// and the cast fails on an Integer. The helpers store long arguments, which autobox to
			// Long.
			long gameId20 = (Long) sendData.get("gameId");
			url = "http://203.0.113.10:8086/homejson/Client/getGiftDetail.html?id=" + gameId20;
			break;
		case 22:
			long gameId21 = (Long) sendData.get("gameId");
			long typeId21 = (Long) sendData.get("typeId");
			url = "http://203.0.113.10:8086/homejson/Client/getServers.html?id=" + gameId21 + "&typeId=" + typeId21;
			break;
		case 23:
			long gameId22 = (Long) sendData.get("gameId");
			long typeId22 = (Long) sendData.get("typeId");
			// Kept boxed, so a missing serverId is printed as "null" instead of throwing.
			Long server_id22 = (Long) sendData.get("serverId");
			String code22 = (String) sendData.get("code");
			try {
				url = "http://203.0.113.10:8086/homejson/Client/doGetGift.html?id=" + gameId22 + "&typeId=" + typeId22 + "&serverId=" + server_id22 + "&code=" + URLEncoder.encode(String.valueOf(code22), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
		// Returns null when no case matched.
		return url;
	}

	/**
	 * Every action gets a null body; all parameters travel in the query string from getUrl.
	 */
	@Override
	protected String getBody(int action, Map<String, Object> sendData) {

		return null;
	}

	/**
	 * Returns null for every action and response without reading either.
	 */
	@Override
	protected Object handleData(int action, Map<String, Object> sendData, Response response) {
		return null;
	}

	/**
	 * 数据提交
	 */

	public void doLogin(int action, String code, String pw, String codenum, String notifyUrl, IHttpListener httpListener, IHttpListener localhttpListener) {

		// Keys must match action 1 in getUrl; notifyUrl is stored but case 1 does not read it.
		Map<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("code", code);
		sendData.put("password", pw);
		sendData.put("currentcodenumb", codenum);
		sendData.put("notifyUrl", notifyUrl);

		send(action, sendData, httpListener, localhttpListener);

	}

	/**
	 * Intended for action 2, which reads only gamecodenumb and notifyUrl.
	 */
	public void doAutoRegister(int action, String gamecodenumb, String notifyUrl, IHttpListener httpListener) {
		Map<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("gamecodenumb", gamecodenumb);
		sendData.put("notifyUrl", notifyUrl);
		send(action, sendData, httpListener);
	}

	/**
	 * Same keys as action 7, the combined register URL.
	 */
	public void doRegister(int action, String gamecodenumb, String code, String pw, String notifyUrl, IHttpListener httpListener, IHttpListener localhttpListener) {
		Map<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("gamecodenumb", gamecodenumb);
		sendData.put("code", code);
		sendData.put("password", pw);
		sendData.put("notifyUrl", notifyUrl);
		send(action, sendData, httpListener, localhttpListener);
	}

	/**
	 * Keys match action 3.
	 */
	public void doChange(int action, String code, String pw, IHttpListener httpListener) {
		Map<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("code", code);
		sendData.put("password", pw);
		send(action, sendData, httpListener);
	}

	/**
	 * Stores the value under codeNumb, a key that no case in getUrl reads.
	 */
	public void doPayGameInfo(int action, String codeNumb, IHttpListener httpListener) {

		Map<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("codeNumb", codeNumb);

		send(action, sendData, httpListener);
	}

	/**
	 * Fixed to action 8; the app id is stored under currentcodenumb, which is the key getUrl
	 * reads.
	 */
	public void doInServer(String serverId, String code, String appId, IHttpListener httpListener) {

		Map<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("serverId", serverId);
		sendData.put("code", code);
		sendData.put("currentcodenumb", appId);
		send(8, sendData, httpListener);
	}
	
	/**
	 * Fixed to action 9, with the same keys as doInServer.
	 */
	public void doLogout(String serverId, String code, String appId, IHttpListener httpListener) {

		Map<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("serverId", serverId);
		sendData.put("code", code);
		sendData.put("currentcodenumb", appId);
		send(9, sendData, httpListener);
	}
	
	/**
	 * Fixed to action 10, with the same keys as doInServer.
	 */
	public void doInGame(String serverId, String code, String appId, IHttpListener httpListener) {

		Map<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("serverId", serverId);
		sendData.put("code", code);
		sendData.put("currentcodenumb", appId);
		send(10, sendData, httpListener);
	}
	
	/**
	 * Fixed to action 11; the token is stored under token and sent as verifyToken.
	 */
	public void doLoginVerify(String code, String appId, String token, String password, String notifyUrl, IHttpListener httpListener) {

		Map<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("code", code);
		sendData.put("currentcodenumb", appId);
		sendData.put("token", token);
		sendData.put("password", password);
		sendData.put("notifyUrl", notifyUrl);
		send(11, sendData, httpListener);
	}
	
	/**
	 * Passes the caller's map straight to action 12, which reads code, app_id, roleName, level,
	 * serverId and createtime; the map is printed first.
	 */
	public void userRoleInfo(HashMap<String, Object> map, IHttpListener httpListener) {
		System.out.println(map.toString());

		send(12, map, httpListener);
	}
	
	/**
	 * The app id is stored as gamecodenumb; action 13 sends it as currentcodenumb.
	 */
	public void doGetVerify(int action, String account, String appId, String phoneNum, IHttpListener httpListener){
		Map<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("code", account);
		sendData.put("gamecodenumb", appId);
		sendData.put("phoneNum", phoneNum);
		send(action, sendData, httpListener);
	}
	
	/**
	 * Same keys as doGetVerify, for action 19.
	 */
	public void doContinueBind(int action, String account, String appId, String phoneNum, IHttpListener httpListener){
		Map<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("code", account);
		sendData.put("gamecodenumb", appId);
		sendData.put("phoneNum", phoneNum);
		send(action, sendData, httpListener);
	}
	
	/**
	 * The plain password is stored; getUrl hashes it for action 14.
	 */
	public void doBandSubmit(int action, String account, String appId, String pw,String verifyCode, String phoneNum, IHttpListener httpListener){
		Map<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("code", account);
		sendData.put("gamecodenumb", appId);
		sendData.put("verifyCode", verifyCode);
		sendData.put("password", pw);
		sendData.put("phoneNum", phoneNum);
		send(action, sendData, httpListener);
	}
	
	/**
	 * Only the account code is stored, as action 15 expects.
	 */
	public void isBandPhone(int action, String account, IHttpListener httpListener){
		Map<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("code", account);
		send(action, sendData, httpListener);
	}
	
	/**
	 * Keys match action 16.
	 */
	public void unbind(int action, String account, String phoneNum, IHttpListener httpListener){
		Map<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("code", account);
		sendData.put("phoneNum", phoneNum);
		send(action, sendData, httpListener);
	}
	
	/**
	 * The app id comes from the static app_Id set in getInstance, so it is "null" if the session
	 * had none.
	 */
	public void getMsgNum(int action, String account, IHttpListener httpListener){
		Map<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("code", account);
		sendData.put("gamecodenumb", app_Id);
		send(action, sendData, httpListener);
	}
	
	/**
	 * Same keys as getMsgNum, for the message-list action.
	 */
	public void getMsgList(int action, String account, IHttpListener httpListener){
		Map<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("code", account);
		sendData.put("gamecodenumb", app_Id);
		send(action, sendData, httpListener);
	}
	
	/**
	 * The app id goes under gamecodenumb, unencoded in action 20.
	 */
	public void getGiftList(int action, String appId, IHttpListener httpListener) {
		Map<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("gamecodenumb", appId);
		send(action, sendData, httpListener);
	}
	
	/**
	 * The long autoboxes to Long, matching the cast in action 21.
	 */
	public void getGiftDetail(int action, long gameId, IHttpListener httpListener) {
		Map<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("gameId", gameId);
		send(action, sendData, httpListener);
	}
	
	/**
	 * Both longs autobox to Long, matching the casts in action 22.
	 */
	public void getServers(int action, long gameId, long typeId, IHttpListener httpListener) {
		Map<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("gameId", gameId);
		sendData.put("typeId", typeId);
		send(action, sendData, httpListener);
	}

	/**
	 * serverId is boxed as a Long; action 23 reads it as a Long without unboxing.
	 */
	public void doGetGift(int action, long gameId, long typeId, long serverId, String code, IHttpListener httpListener) {
		Map<String, Object> sendData = new HashMap<String, Object>();
		sendData.put("gameId", gameId);
		sendData.put("typeId", typeId);
		sendData.put("serverId", serverId);
		sendData.put("code", code);
		send(action, sendData, httpListener);
	}
}
