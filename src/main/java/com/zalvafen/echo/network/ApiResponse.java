/*
 * Generic response holder that pairs a string status and three display texts with a payload of the
 * caller's chosen type and an optional ErrorInfo.
 */
package com.zalvafen.echo.network;

public class ApiResponse <T> {

	/**
	 * Every field starts null, so a response read before its setters run has no status, texts,
	 * payload or error.
	 */
	private String status = null;
	
	private String title = null;
	private String subtitle = null;
	private String description = null;
	
	private T payload = null;
	private ErrorInfo error = null;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public T getPayload() {
		return payload;
	}

	public void setPayload(T payload) {
		this.payload = payload;
	}

	public ErrorInfo getError() {
		return error;
	}

	public void setError(ErrorInfo error) {
		this.error = error;
	}


}
