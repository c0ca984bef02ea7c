/*
 * Holds a ship-to name and address as plain strings, all null until set. The processor's tests
 * expect the first and last names to be joined with a space into SHIPTONAME, so Jane and Doe give
 * Jane Doe, and zipCode to go out as SHIPTOZIP. BasicProcessor drops any parameter whose value is
 * null.
 */
package com.zendeza.payment.paypal.bean;

public class ShippingAddress {
	private String firsname;
	private String lastname;
	private String street;
	private String street2;
	private String city;
	private String state;
	private String zipCode;
	private String country;

	public String getFirsname() {
		return firsname;
	}

	public void setFirsname(String firsname) {
		this.firsname = firsname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreet2() {
		return street2;
	}

	public void setStreet2(String street2) {
		this.street2 = street2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
