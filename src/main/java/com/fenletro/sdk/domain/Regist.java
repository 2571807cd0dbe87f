/*
 * One locally stored account row in the "regist" table of userInfo.db.
 */
package com.fenletro.sdk.domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 本地保存的账号(userInfo.db)
 */
@Table(name = "regist")
public class Regist {
	/**
	 * code is the primary key and is never generated, so saveOrUpdate with the same code
	 * overwrites that account's password.
	 */
	@Column(name = "code", isId = true, autoGen = false)
	public String code;
	@Column(name = "password")
	public String password;
}
