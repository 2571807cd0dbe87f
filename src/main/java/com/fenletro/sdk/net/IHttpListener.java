package com.fenletro.sdk.net;

/**
 * 请求的回调,在主线程调用
 */
public interface IHttpListener {

	/**
	 * @param action 请求的动作
	 * @param response 服务器的返回; 失败时response.isSuccess()为false
	 */
	public void onResult(int action, Response response);
}
