package com.zalvafen.echo.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One conversation of the Sms tab: the other number, its contact name and photo, the snippet,
 * the date in milliseconds, and the message and unread counts.
 */
public class SMSBean implements Parcelable {
	private String address;
	private String name;
	private String imagPath;
	private String msg_snippet;
	private String date;
	private String msg_count;
	private String msg_unReadCount;
	private int selected;

	public SMSBean() {
	}

	private SMSBean(Parcel in) {
		address = in.readString();
		name = in.readString();
		imagPath = in.readString();
		msg_snippet = in.readString();
		date = in.readString();
		msg_count = in.readString();
		msg_unReadCount = in.readString();
		selected = in.readInt();
	}

	public static final Parcelable.Creator<SMSBean> CREATOR = new Parcelable.Creator<SMSBean>() {
		@Override
		public SMSBean createFromParcel(Parcel in) {
			return new SMSBean(in);
		}

		@Override
		public SMSBean[] newArray(int size) {
			return new SMSBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(address);
		dest.writeString(name);
		dest.writeString(imagPath);
		dest.writeString(msg_snippet);
		dest.writeString(date);
		dest.writeString(msg_count);
		dest.writeString(msg_unReadCount);
		dest.writeInt(selected);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImagPath() {
		return imagPath;
	}

	public void setImagPath(String imagPath) {
		this.imagPath = imagPath;
	}

	public String getMsg_snippet() {
		return msg_snippet;
	}

	public void setMsg_snippet(String msg_snippet) {
		this.msg_snippet = msg_snippet;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMsg_count() {
		return msg_count;
	}

	public void setMsg_count(String msg_count) {
		this.msg_count = msg_count;
	}

	public String getMsg_unReadCount() {
		return msg_unReadCount;
	}

	public void setMsg_unReadCount(String msg_unReadCount) {
		this.msg_unReadCount = msg_unReadCount;
	}

	public int getSelected() {
		return selected;
	}
}
