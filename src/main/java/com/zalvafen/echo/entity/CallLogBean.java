package com.zalvafen.echo.entity;

/**
 * One row of the call log list: the newest call of a number and type from the "call" table, with
 * how many calls it stands for. Newest first.
 */
public class CallLogBean implements Comparable<CallLogBean> {
	private int id;
	private long time;
	private String date;
	private String number;
	private String name;
	private String type; // 1 incoming, 2 outgoing, 3 missed
	private int count;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int compareTo(CallLogBean another) {
		return Long.compare(another.time, time);
	}
}
