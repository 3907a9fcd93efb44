package com.zalvafen.echo.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the app's "contact" table (or of the phone's contacts): name, main number in
 * phoneNum and the extra numbers data1..data6 in morenumbers, with the spellings made by
 * PinyinHelper. Contacts sort by the first letter of their full spelling ("#" contacts last),
 * then spelling and name, as the lists group them.
 */
public class ContactBean implements Serializable, Comparable<ContactBean> {
	private static final long serialVersionUID = 1L;

	private int contactId; // _id
	private String contactids; // cotactids
	private String displayName;
	private String phoneNum;
	private List<String> morenumbers = new ArrayList<String>();
	private String photoPath;
	private String groupId;
	private String fullSpell;
	private String firstSpell;
	private String tempfullSpell;
	private String fullSpellNumber;
	private String formattedNumber; // firstnumber
	private String firstLetter;
	private String pinyin; // firstalpha
	private String sortKey;
	private Long photoId;
	private String lookUpKey;
	private int selected;
	private int searchType;
	private String realNum;
	private String matchedNumber;

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getContactids() {
		return contactids;
	}

	public void setContactids(String contactids) {
		this.contactids = contactids;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public List<String> getMorenumbers() {
		return morenumbers;
	}

	public void setMorenumbers(List<String> morenumbers) {
		this.morenumbers = morenumbers;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getFullSpell() {
		return fullSpell;
	}

	public void setFullSpell(String fullSpell) {
		this.fullSpell = fullSpell;
	}

	public String getFirstSpell() {
		return firstSpell;
	}

	public void setFirstSpell(String firstSpell) {
		this.firstSpell = firstSpell;
	}

	public void setTempfullSpell(String tempfullSpell) {
		this.tempfullSpell = tempfullSpell;
	}

	public String getFullSpellNumber() {
		return fullSpellNumber;
	}

	public void setFullSpellNumber(String fullSpellNumber) {
		this.fullSpellNumber = fullSpellNumber;
	}

	public String getFormattedNumber() {
		return formattedNumber;
	}

	public void setFormattedNumber(String formattedNumber) {
		this.formattedNumber = formattedNumber;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public void setPhotoId(Long photoId) {
		this.photoId = photoId;
	}

	public void setLookUpKey(String lookUpKey) {
		this.lookUpKey = lookUpKey;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public int getSearchType() {
		return searchType;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	public String getRealNum() {
		return realNum;
	}

	public void setRealNum(String realNum) {
		this.realNum = realNum;
	}

	public String getMatchedNumber() {
		return matchedNumber;
	}

	public void setMatchedNumber(String matchedNumber) {
		this.matchedNumber = matchedNumber;
	}

	/** The same contact: the same name and main number (the lists match picked and stored contacts so). */
	@Override
	public boolean equals(Object o) {
		return o instanceof ContactBean && String.valueOf(displayName).equals(String.valueOf(((ContactBean) o).displayName))
				&& String.valueOf(phoneNum).equals(String.valueOf(((ContactBean) o).phoneNum));
	}

	@Override
	public int hashCode() {
		return (displayName + "|" + phoneNum).hashCode();
	}

	@Override
	public int compareTo(ContactBean another) {
		int c = sortSpell().compareTo(another.sortSpell());
		return c != 0 ? c : String.valueOf(displayName).compareTo(String.valueOf(another.displayName));
	}

	private String sortSpell() {
		String s = fullSpell == null ? "" : fullSpell.trim().toUpperCase();
		return (s.length() > 0 && s.charAt(0) >= 'A' && s.charAt(0) <= 'Z' ? "" : "~") + s;
	}
}
