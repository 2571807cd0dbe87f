/*
 * Declares submit, pay-success and pay-failure callbacks, each receiving a sorted TreeMap of
 * string pairs.
 */
package com.fenletro.sdk.activity;

import java.util.TreeMap;

public interface ILewanPayCallBack {

	public void onSubmint(TreeMap<String, String> map);
	
	public void onPaySuccess(TreeMap<String, String> map);
	
	public void onPayFail(TreeMap<String, String> map);
}
