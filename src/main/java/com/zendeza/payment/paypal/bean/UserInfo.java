/*
 * Holds the merchant's four credentials, which BasicProcessor puts at the head of every request as
 * USER, VENDOR, PARTNER and PWD, in that order, dropping any that is null.
 */
package com.zendeza.payment.paypal.bean;

public class UserInfo {
	private String user;
	private String vendor;
	private String partner;
	private String password;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
