/*
 * Holds one message row that parseMessages fills from a "data" item, or an error marker carrying
 * the server's "code" in errorContent. All fields keep the server's strings unconverted.
 */
package com.zalvafen.echo.ui.account.utils;

/**
 * 消息实体类
 *
 */
public class MsgInfo extends ResultBase {

	private String msgId;
	private String msgTitle;
	private String msgContent;
	private String msgType;
	private String sendTime;
	/**
	 * parseMessages copies the row's "id" here as well as into msgId.
	 */
	private String lastReceiveId;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getLastReceiveId() {
		return lastReceiveId;
	}

	public void setLastReceiveId(String lastReceiveId) {
		this.lastReceiveId = lastReceiveId;
	}

	@Override
	public String toString() {
		// Lists only this class's own fields; the inherited isError and errorContent are left out.
		return "MsgInfo [msgId=" + msgId + ", msgTitle=" + msgTitle
				+ ", msgContent=" + msgContent + ", msgType=" + msgType
				+ ", sendTime=" + sendTime + ", lastReceiveId=" + lastReceiveId
				+ "]";
	}

}
