package com.zalvafen.echo.entity;

/**
 * A package from /api/packages, with the server's JSON keys as field names (it is passed on as
 * JSON with Gson).
 */
public class ComboBean {
	private String packageId;
	private String packageName;
	private String packageDesc;
	private int packageType;
	private double price;
	private long callMinutes;
	private long smsCounts;
	private long effective;
	private int calledPackage;

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageDesc() {
		return packageDesc;
	}

	public void setPackageDesc(String packageDesc) {
		this.packageDesc = packageDesc;
	}

	public int getPackageType() {
		return packageType;
	}

	public void setPackageType(int packageType) {
		this.packageType = packageType;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public long getCallMinutes() {
		return callMinutes;
	}

	public void setCallMinutes(long callMinutes) {
		this.callMinutes = callMinutes;
	}

	public long getSmsCounts() {
		return smsCounts;
	}

	public void setSmsCounts(long smsCounts) {
		this.smsCounts = smsCounts;
	}

	public long getEffective() {
		return effective;
	}

	public void setEffective(long effective) {
		this.effective = effective;
	}

	public int getCalledPackage() {
		return calledPackage;
	}

	public void setCalledPackage(int calledPackage) {
		this.calledPackage = calledPackage;
	}
}
