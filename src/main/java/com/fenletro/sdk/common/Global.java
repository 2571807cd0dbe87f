/*
 * Static login and device state shared by every screen. Login code sets it, and the screens read
 * it.
 */
package com.fenletro.sdk.common;

/**
 * 当前登录的账号和设备信息,由游戏的登录和启动设置
 */
public class Global {
	public static String userName;
	public static String password;
	public static String contact; //绑定的手机号
	public static String mAppId;
	public static String mac;
	public static String deviceId;
}
