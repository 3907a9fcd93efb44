/*
 * Generic holder for a string code and message, a url, a token, three record identity fields and a
 * data value of the caller's chosen type, each read and written through plain accessors.
 */
package com.zalvafen.echo.network;

public class Envelope<T> {

	private String code = null;
	private String message = null;
	private String url = null;
	private String token = null;

	/**
	 * These three have no initializer, but as object references they also start null, so a Long id
	 * may come back null rather than 0.
	 */
	private Long recordId;
	private String name;
	private Long parentId;

	private T data = null;
	public Long getRecordId() {
		return recordId;
	}
	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Long getParentId() {
		return parentId;
	}
	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public T getData() {
		return data;
	}
	public void setData(T data) {
		this.data = data;
	}

}
