/*
 * Holds one call-log row as the raw strings parseCallRecords copies from each "data" item; an
 * error reply instead yields a single record with only the inherited isError and errorContent set,
 * leaving these fields null.
 */
package com.zalvafen.echo.ui.account.utils;

/**
 * 通话记录实体类
 *
 */
public class CallRecord extends ResultBase {
	
	private String callType;//呼叫类型
	private String beginTime;//呼叫时间
	private String callTime;//呼叫时长
	private String callNumber;//呼叫号码
	
	public String getCallType() {
		return callType;
	}
	public void setCallType(String callType) {
		this.callType = callType;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getCallTime() {
		return callTime;
	}
	public void setCallTime(String callTime) {
		this.callTime = callTime;
	}
	public String getCallNumber() {
		return callNumber;
	}
	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}
	
	
}
