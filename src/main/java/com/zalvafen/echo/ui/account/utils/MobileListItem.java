package com.zalvafen.echo.ui.account.utils;

/**
 * 号码名单条目
 *
 */
public class MobileListItem extends ResultBase {
	/**
	 * These fields have no default. An error item leaves them null because the parser never sets
	 * these fields.
	 */
	private String mobile;//手机号码
	private String listType;//名单类型

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getListType() {
		return listType;
	}

	public void setListType(String listType) {
		this.listType = listType;
	}

}
