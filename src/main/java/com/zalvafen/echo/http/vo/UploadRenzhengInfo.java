package com.zalvafen.echo.http.vo;

/**
 * 实名认证提交的信息
 */
public class UploadRenzhengInfo {
	private String primaryNumber;
	private int idType;
	private String idContent;
	private String userName;
	private String address;

	public void setPrimaryNumber(String primaryNumber) {
		this.primaryNumber = primaryNumber;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	public void setIdContent(String idContent) {
		this.idContent = idContent;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
