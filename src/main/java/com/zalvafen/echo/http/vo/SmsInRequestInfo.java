/*
 * Data holder for two string fields and an int maxRecordId, each with a getter and setter. The
 * strings start null and maxRecordId starts at 0 until set.
 */
package com.zalvafen.echo.http.vo;

public class SmsInRequestInfo {
	    private String answerNumber;
		private String viceNumber;
		private int maxRecordId;
		
		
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
		public int getMaxRecordId() {
			return maxRecordId;
		}
		public void setMaxRecordId(int maxRecordId) {
			this.maxRecordId = maxRecordId;
		}
		
}
