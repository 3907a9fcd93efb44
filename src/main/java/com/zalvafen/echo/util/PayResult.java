package com.zalvafen.echo.util;

/**
 * 支付宝返回结果：resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private String rawResult;
	private String resultStatus;
	private String resultInfo;

	public PayResult(String rawResult) {
		this.rawResult = rawResult;
		parse();
	}

	public void parse() {
		resultStatus = valueOf("resultStatus");
		resultInfo = valueOf("result");
	}

	private String valueOf(String key) {
		String prefix = key + "={";
		int start = rawResult == null ? -1 : rawResult.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = rawResult.lastIndexOf("}");
		int next = rawResult.indexOf("};", start);
		if (next >= 0) {
			end = next;
		}
		return end < start ? null : rawResult.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultInfo() {
		return resultInfo;
	}
}
