/*
 * Process-wide key-value store for values the SDK reads from the game.
 */
package com.fenletro.sdk.service;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK的会话数据(app_id、app_channel_id、channel_id),由游戏在启动时设置
 */
public class Session {

	private static Session session;
	private final Map<String, Object> values = new HashMap<String, Object>();

	/**
	 * Lazily creates the single instance; the map itself is not synchronized.
	 */
	public static synchronized Session getSession() {
		if (session == null)
			session = new Session();
		return session;
	}

	/**
	 * A key that was never put gives null.
	 */
	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}
}
