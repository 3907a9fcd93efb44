package com.zalvafen.echo.ui.account.utils;

/**
 * 号码名单条目
 *
 */
public class MobileListItem extends ResultBase {
	/**
	 * The defaults are the JSON key names. An error item keeps them because the parser never sets
	 * these fields.
	 */
	private String mobile = "mobile";//手机号码
	private String listType = "listType";//名单类型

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
