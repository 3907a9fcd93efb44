/*
 * Serializable feedback entry holding a user's suggestion, the reply and the time of each as
 * strings, plus accessors for the error flag and error text declared in ResultBase.
 */
package com.zalvafen.echo.entity;

import com.zalvafen.echo.ui.account.utils.ResultBase;

import java.io.Serializable;

/**
 * 用户反馈列表展示对象
 */
public class FeedBackBean extends ResultBase implements Serializable{
	/**
	 * 意见内容
	 */
	private String suggestContent;
	/**
	 * 反馈内容
	 */
	private String response;
	
	/**
	 * Times stay raw strings; nothing here checks or parses their format.
	 */
	private String suggestTime;
	
	private String responseTime;

	public void setSuggestContent(String suggestContent) {
		this.suggestContent = suggestContent;
	}

	public String getSuggestContent() {
		return suggestContent;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getResponse() {
		return response;
	}

	public void setSuggestTime(String suggestTime) {
		this.suggestTime = suggestTime;
	}

	public String getSuggestTime() {
		return suggestTime;
	}

	public void setResponseTime(String responseTime) {
		this.responseTime = responseTime;
	}

	public String getResponseTime() {
		return responseTime;
	}

	/**
	 * isError and errorContent are fields inherited from ResultBase; these accessors read and
	 * write them directly.
	 */
	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	public String getErrorContent() {
		return errorContent;
	}

	public void setErrorContent(String errorContent) {
		this.errorContent = errorContent;
	}

}
