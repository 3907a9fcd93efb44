package com.zalvafen.echo.http.vo;

/**
 * 服务器上的收到短信记录
 */
public class SmsInInfo {
	private int recordId;
	private String senderNumber;
	private String content;
	private String recieveTime;
	private int status;

	public int getRecordId() {
		return recordId;
	}

	public String getSenderNumber() {
		return senderNumber;
	}

	public String getContent() {
		return content;
	}

	public String getRecieveTime() {
		return recieveTime;
	}

	public int getStatus() {
		return status;
	}
}
