package com.zalvafen.echo.entity;

/**
 * One message of a conversation: type "1" is received, any other sent.
 */
public class MessageBean {
	private int id;
	private String number;
	private String name;
	private String date;
	private String text;
	private String type;

	public MessageBean(String number, String name, String date, String text, String type) {
		this.number = number;
		this.name = name;
		this.date = date;
		this.text = text;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public String getDate() {
		return date;
	}

	public String getText() {
		return text;
	}

	public String getType() {
		return type;
	}
}
