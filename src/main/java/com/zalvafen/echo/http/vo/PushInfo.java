package com.zalvafen.echo.http.vo;

/**
 * 推送透传内容：pageId 为推送类型，data.desc 为通知文字
 */
public class PushInfo {
	private String pageId;
	private PushData data;

	public String getPageId() {
		return pageId;
	}

	public PushData getData() {
		return data;
	}

	public static class PushData {
		private String desc;

		public String getDesc() {
			return desc;
		}
	}
}
