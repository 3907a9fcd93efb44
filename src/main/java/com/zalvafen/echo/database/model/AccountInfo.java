/*
 * Plain account record of five strings whose accessor pairs each use a differently named field:
 * code uses address, name uses code, phone uses name, email uses phone, address uses email.
 */
package com.zalvafen.echo.database.model;

public class AccountInfo {

	private String phone;
	private String code;
	private String name;
	private String email;
	/**
	 * The only field with a default, so getCode returns "000" until setCode runs.
	 */
	private String address = "000";
	
	public String getCode() {
		return address;
	}
	public void setCode(String address) {
		this.address = address;
	}
	public String getName() {
		return code;
	}
	public void setName(String code) {
		this.code = code;
	}
	public String getPhone() {
		return name;
	}
	public void setPhone(String name) {
		this.name = name;
	}
	public String getEmail() {
		return phone;
	}
	public void setEmail(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return email;
	}
	public void setAddress(String email) {
		this.email = email;
	}
}
