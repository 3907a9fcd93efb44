/*
 * Holds one recharge row from parseRechargeList, kept as the server's strings, and adds bean-style
 * accessors over the inherited error fields.
 */
package com.zalvafen.echo.ui.account.utils;

/**
 * 充值记录实体类
 *
 */
public class RechargeInfo extends ResultBase {

	private String packageType;//套餐类型
	private String rechargeTime;//充值时间
	private String rechargeMoney;//充值金额
	private String rechargeDesc;//充值说明


	public String getPackageType() {
		return packageType;
	}

	public void setPackageType(String packageType) {
		this.packageType = packageType;
	}

	public String getRechargeTime() {
		return rechargeTime;
	}

	public void setRechargeTime(String rechargeTime) {
		this.rechargeTime = rechargeTime;
	}

	public String getRechargeMoney() {
		return rechargeMoney;
	}

	public void setRechargeMoney(String rechargeMoney) {
		this.rechargeMoney = rechargeMoney;
	}

	public String getRechargeDesc() {
		return rechargeDesc;
	}

	public void setRechargeDesc(String rechargeDesc) {
		this.rechargeDesc = rechargeDesc;
	}

	/**
	 * These four methods read and write the public isError and errorContent of ResultBase;
	 * parseRechargeList uses them, while the other parsers set the fields directly.
	 */
	public boolean hasError() {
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
