/*
 * Plain data holder of four string fields, each exposed through a getter and setter with no checks
 * or defaults of its own. Every field starts null and stays null until its setter is called.
 */
package com.zalvafen.echo.http.vo;

public class ClientIDInfo {
	private String meid;
	private String answerNumber;
	private String viceNumber;
	private String gtClientId;
	public String getMeid() {
		return meid;
	}
	public void setMeid(String meid) {
		this.meid = meid;
	}
	public String getAnswerNumber() {
		return answerNumber;
	}
	public void setAnswerNumber(String answerNumber) {
		this.answerNumber = answerNumber;
	}
	public String getViceNumber() {
		return viceNumber;
	}
	public void setViceNumber(String viceNumber) {
		this.viceNumber = viceNumber;
	}
	public String getGtClientId() {
		return gtClientId;
	}
	public void setGtClientId(String gtClientId) {
		this.gtClientId = gtClientId;
	}
}
