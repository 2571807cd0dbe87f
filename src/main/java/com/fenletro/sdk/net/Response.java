/*
 * Holds one HTTP answer as its status code and its body text.
 */
package com.fenletro.sdk.net;

/**
 * 服务器的返回: 状态码和内容
 */
public class Response {
	/** HTTP状态码; 0表示请求失败或该动作没有地址 */
	public final int code;
	/** 返回的内容; 请求失败时为null */
	public final String data;

	public Response(int code, String data) {
		this.code = code;
		this.data = data;
	}

	/**
	 * Only 2xx counts. For example, 204 is a success, while 0, 302 and 404 are not.
	 */
	public boolean isSuccess() {
		return code >= 200 && code < 300;
	}
}
