/*
 * Carries one failure as a numeric code, a message, a detail string and the Throwable behind it.
 */
package com.zalvafen.echo.network;

public class ErrorInfo {
	
	private int code;
	private String message;
	private String detail;
	private Throwable cause;
	
	/**
	 * Leaves code at 0 and message, detail and cause null until the setters fill them.
	 */
	public ErrorInfo() {		
	}

	public ErrorInfo(int code, String message, String detail, Throwable cause) {
		this.code = code;
		this.message = message;
		this.detail = detail;
		this.cause = cause;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public Throwable getCause() {
		return cause;
	}
	public void setCause(Throwable cause) {
		this.cause = cause;
	}

}
