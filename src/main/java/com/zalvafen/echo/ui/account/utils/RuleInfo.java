/*
 * Holds the billing-rule text that parseRuleInfo reads; on an error reply or bad JSON only isError
 * is set, leaving these fields null or partly filled.
 */
package com.zalvafen.echo.ui.account.utils;

/**
 * 套餐规则
 *
 */
public class RuleInfo extends ResultBase {

	private String totalTime;
	private String ruleComment;
	private String fareComment;
	/**
	 * Stays null unless the reply contains "inviteMessage", whereas fareComment becomes empty when
	 * absent.
	 */
	private String inviteMessage;

	public String getInviteMessage() {
		return inviteMessage;
	}

	public void setInviteMessage(String inviteMessage) {
		this.inviteMessage = inviteMessage;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public String getRuleComment() {
		return ruleComment;
	}

	public void setRuleComment(String ruleComment) {
		this.ruleComment = ruleComment;
	}

	public String getFareComment() {
		return fareComment;
	}

	public void setFareComment(String fareComment) {
		this.fareComment = fareComment;
	}

}
