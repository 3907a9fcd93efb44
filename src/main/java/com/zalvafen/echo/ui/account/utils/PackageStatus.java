/*
 * Carries the account's package state as parsePackageStatus reads it from the "data" object: text
 * fields are stored as the server sends them, and the two flags as boxed integers. When the reply
 * has neither "data" nor "error", a blank instance comes back with every field here null and
 * isError false.
 */
package com.zalvafen.echo.ui.account.utils;

/**
 * 套餐状态
 *
 */
public class PackageStatus extends ResultBase {
	
	private String viceNumber;//副号码
	private String totalAward;//奖励
	private String smsCounts;//短信条数
	private String callMinutes;//通话时长
	private String endDate;//有效期
	private String endDateOfSMS; //短信有效期
	private String serverTime;//服务器时间
	private String provinceName;//省份
	private String cityName;//城市
	/**
	 * Kept as text here; parsePackageStatus also stores the same value as a long in preferences.
	 */
	private String provinceCode;//省份编码
	//开通标识
	private Integer openFlag;
	//自动续费标识
	private Integer chargeFlag;

	public String getProvinceCode() {
		return provinceCode;
	}
	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}
	public Integer getOpenFlag() {
		return openFlag;
	}
	public void setOpenFlag(Integer openFlag) {
		this.openFlag = openFlag;
	}
	public String getViceNumber() {
		return viceNumber;
	}
	public void setViceNumber(String viceNumber) {
		this.viceNumber = viceNumber;
	}
	public String getTotalAward() {
		return totalAward;
	}
	public void setTotalAward(String totalAward) {
		this.totalAward = totalAward;
	}
	public String getSmsCounts() {
		return smsCounts;
	}
	public void setSmsCounts(String smsCounts) {
		this.smsCounts = smsCounts;
	}
	public String getCallMinutes() {
		return callMinutes;
	}
	public void setCallMinutes(String callMinutes) {
		this.callMinutes = callMinutes;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getServerTime() {
		return serverTime;
	}
	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}
	public String getProvinceName() {
		return provinceName;
	}
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getEndDateOfSMS() {
		return endDateOfSMS;
	}
	public void setEndDateOfSMS(String endDateOfSMS) {
		this.endDateOfSMS = endDateOfSMS;
	}
	public Integer getChargeFlag() {
		return chargeFlag;
	}
	public void setChargeFlag(Integer chargeFlag) {
		this.chargeFlag = chargeFlag;
	}
	
	

}
