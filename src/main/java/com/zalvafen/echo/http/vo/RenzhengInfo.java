package com.zalvafen.echo.http.vo;

/**
 * 实名认证查询结果
 */
public class RenzhengInfo {
	private int idType;
	private String authenInfo;
	private String showFlag;

	public int getIdType() {
		return idType;
	}

	public String getAuthenInfo() {
		return authenInfo;
	}

	public String getShowFlag() {
		return showFlag;
	}
}
