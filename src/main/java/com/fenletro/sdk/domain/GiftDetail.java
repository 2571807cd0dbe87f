/*
 * Holds a success flag and the gift types, each with an id and a name.
 */
package com.fenletro.sdk.domain;

/**
 * 礼包详情: getGiftDetail的返回
 */
public class GiftDetail {
	public boolean success;
	public GiftType[] giftTypeList;

	public static class GiftType {
		public String id;
		public String name;
	}
}
