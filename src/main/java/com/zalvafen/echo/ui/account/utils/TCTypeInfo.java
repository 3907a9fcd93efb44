/*
 * Holds one package option from parsePackageList and can be passed between Android components as a
 * Parcel. writeToParcel and the Parcel constructor must handle the same fields in the same order,
 * and CREATOR relies on that constructor to rebuild instances.
 */
package com.zalvafen.echo.ui.account.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class TCTypeInfo extends ResultBase implements Parcelable {
	private String packageId;
	private String packageName;
	private String packageType;
	private String price;
	private String packageDesc;
	private String callMinutes;
	private String smsCounts;
	private String effective;
	/**
	 * int, so it stays 0 when the server omits it or sends a non-integer, because parsePackageList
	 * then skips the setter.
	 */
	private int calledPackage;

	/**
	 * Used by the parser, which then fills every field through setters.
	 */
	public TCTypeInfo() {
		super();
	}
	
	
	public int getCalledPackage() {
		return calledPackage;
	}
	
	
	public void setCalledPackage(int calledPackage) {
		this.calledPackage = calledPackage;
	}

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

	public String getPackageType() {
		return packageType;
	}

	public void setPackageType(String packageType) {
		this.packageType = packageType;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPackageDesc() {
		return packageDesc;
	}

	public void setPackageDesc(String packageDesc) {
		this.packageDesc = packageDesc;
	}

	public String getCallMinutes() {
		return callMinutes;
	}

	public void setCallMinutes(String callMinutes) {
		this.callMinutes = callMinutes;
	}

	public String getSmsCounts() {
		return smsCounts;
	}

	public void setSmsCounts(String smsCounts) {
		this.smsCounts = smsCounts;
	}

	public String getEffective() {
		return effective;
	}

	public void setEffective(String effective) {
		this.effective = effective;
	}

	@Override
	public int describeContents() {
		// 0 because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is packageId, price, packageDesc, callMinutes, smsCounts, effective,
		// packageName, packageType, calledPackage; changing it without changing the Parcel
		// constructor shifts values into the wrong fields. isError and errorContent are not
		// written.
		dest.writeString(packageId);
		dest.writeString(price);
		dest.writeString(packageDesc);
		dest.writeString(callMinutes);
		dest.writeString(smsCounts);
		dest.writeString(effective);
		dest.writeString(packageName);
		dest.writeString(packageType);
		dest.writeInt(calledPackage);
	}

	public static final Parcelable.Creator<TCTypeInfo> CREATOR = new Parcelable.Creator<TCTypeInfo>() {
		@Override
		public TCTypeInfo createFromParcel(Parcel source) {
			return new TCTypeInfo(source);
		}

		@Override
		public TCTypeInfo[] newArray(int size) {
			return new TCTypeInfo[size];
		}
	};

	/**
	 * Reads in exactly the write order; the inherited error fields come back as false and null
	 * whatever the sent object held.
	 */
	public TCTypeInfo(Parcel source) {
		packageId = source.readString();
		price = source.readString();
		packageDesc = source.readString();
		callMinutes = source.readString();
		smsCounts = source.readString();
		effective = source.readString();
		packageName = source.readString();
		packageType = source.readString();
		calledPackage = source.readInt();
	}
}
