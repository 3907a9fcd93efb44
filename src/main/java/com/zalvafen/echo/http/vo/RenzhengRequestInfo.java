/*
 * Holds a single string, primaryNumber, null until set, behind a getter and setter.
 */
package com.zalvafen.echo.http.vo;

public class RenzhengRequestInfo {
	    private String primaryNumber;

		public String getPrimaryNumber() {
			return primaryNumber;
		}

		public void setPrimaryNumber(String primaryNumber) {
			this.primaryNumber = primaryNumber;
		}
}
