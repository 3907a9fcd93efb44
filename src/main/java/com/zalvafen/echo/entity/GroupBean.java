/*
 * Serializable contact group with an id, a name, an optional ContactBean list and a stored count
 * used when no list is set; equals and hashCode compare the same four fields.
 */
package com.zalvafen.echo.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分组列表
 */
public class GroupBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<ContactBean> contacts;
	private int count = 0;
	private int groupId;
	private String name;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<ContactBean> getContacts() {
		return contacts;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show up here and in
	 * getCounts.
	 */
	public void setContacts(ArrayList<ContactBean> contacts) {
		this.contacts = contacts;
	}

	/**
	 * Prefers the list size over the stored count: a group with 3 contacts and count 10 reports 3,
	 * while a group with no list reports 10.
	 */
	public int getCounts() {
		if (this.getContacts() != null) {
			return this.getContacts().size();
		}
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Uses the raw count field, not getCounts, so groups with equal lists but different stored
	 * counts differ; changing a field after use as a HashSet element changes its hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((contacts == null) ? 0 : contacts.hashCode());
		result = prime * result + count;
		result = prime * result + groupId;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GroupBean other = (GroupBean) obj;
		if (contacts == null) {
			if (other.contacts != null)
				return false;
		} else if (!contacts.equals(other.contacts))
			return false;
		if (count != other.count)
			return false;
		if (groupId != other.groupId)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
	
}
