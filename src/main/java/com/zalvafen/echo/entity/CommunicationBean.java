/*
 * Parcelable record of one communication entry (number, type, content, date string and layout id)
 * that Android can pass between components and that sorts with the latest date first.
 * writeToParcel and the Parcel constructor must keep the same field order, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.zalvafen.echo.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CommunicationBean implements Parcelable,Comparable<CommunicationBean>{
 
	/**
	 * Android looks this up to unmarshal the bean; newArray only allocates, leaving every slot
	 * null.
	 */
	public static final Parcelable.Creator<CommunicationBean> CREATOR = new Parcelable.Creator<CommunicationBean>() {

		@Override
		public CommunicationBean createFromParcel(Parcel arg0) {
			return new CommunicationBean(arg0);
		}

		@Override
		public CommunicationBean[] newArray(int arg0) {
			return new CommunicationBean[arg0];
		}
	};
	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as content, date, number, type, layoutID; the Parcel constructor reads back in
		// exactly this order, so reordering either side swaps values.
		dest.writeString(communicateContent);
		dest.writeString(communicateDate);
		dest.writeString(communicateNumber);
		dest.writeString(communicateType);
		dest.writeInt(layoutID);
			
	}
	/**
	 * 通信内容
	 */
	private String communicateContent;
	/**
	 * 通信时间
	 */
	private String communicateDate;
	/**
	 * 通信的电话号码
	 */
	private String communicateNumber;
	/**
	 * 通信种类,通话、回执、短信、彩信等
	 */
	private String communicateType;
	/**
	 * 布局ID
	 */
	private int layoutID;
	public String getCommunicateNumber() {
		return communicateNumber;
	}
	public void setCommunicateNumber(String communicateNumber) {
		this.communicateNumber = communicateNumber;
	}
	public CommunicationBean(String communicateNumber,String communicateType, String communicateContent, String communicateDate, int layout) {
		this.communicateNumber = communicateNumber;
		this.communicateType = communicateType;
		this.communicateContent = communicateContent;
		this.communicateDate = communicateDate;
		this.layoutID = layout;
	}
	public String getCommunicateType() {
		return communicateType;
	}
	public void setCommunicateType(String communicateType) {
		this.communicateType = communicateType;
	}
	public String getCommunicateContent() {
		return communicateContent;
	}
	public void setCommunicateContent(String communicateContent) {
		this.communicateContent = communicateContent;
	}
	public String getCommunicateDate() {
		return communicateDate;
	}
	public void setCommunicateDate(String communicateDate) {
		this.communicateDate = communicateDate;
	}
	
	public int getLayoutID() {
		return layoutID;
	}
	public void setLayoutID(int layoutID) {
		this.layoutID = layoutID;
	}
	public CommunicationBean(Parcel in) {
		communicateContent = in.readString();
		communicateDate = in.readString();
		communicateNumber = in.readString();
		communicateType = in.readString();
		layoutID = in.readInt();
	}
	/**
	 * Leaves every string null and layoutID 0 until the setters run.
	 */
	public CommunicationBean() {
		
	}
	@Override
	public int compareTo(CommunicationBean another) {
		
		// Compares the other date to this one, reversing natural string order, so sorting puts "B"
		// ahead of "A"; a null date on either bean throws NullPointerException.
		return another.getCommunicateDate().compareTo(this.getCommunicateDate());
	}
	
}
