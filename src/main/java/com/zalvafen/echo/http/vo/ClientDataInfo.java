package com.zalvafen.echo.http.vo;

/**
 * 注册客户端上报的信息
 */
public class ClientDataInfo {
	private String appId;
	private String gtClientId;
	private String meid;
	private String imsi;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setGtClientId(String gtClientId) {
		this.gtClientId = gtClientId;
	}

	public void setMeid(String meid) {
		this.meid = meid;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
}
