/*
 * Holds one parsed gateway reply as PayPalUtility.buildResponse fills it: RESULT, RESPMSG, PNREF,
 * PPREF, TOKEN and PAYERID in their own fields, and every pair with a non-empty value in the map.
 * A field the reply lacks stays null.
 */
package com.zendeza.payment.paypal.bean;

import java.util.Map;

public class Response {
	/**
	 * 0 means approved in the tests' replies; buildResponse parses RESULT as an int and throws
	 * NumberFormatException on text such as OK.
	 */
	private int responseCode;
	private String responseMessage;
	/**
	 * Holds the reply's PNREF, which the example prints under that name.
	 */
	private String transID;
	private String ppref;
	private String token;
	private String payerid;
	private Map<String, String> responseMap;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public String getTransID() {
		return transID;
	}

	public void setTransID(String transID) {
		this.transID = transID;
	}

	public String getPpref() {
		return ppref;
	}

	public void setPpref(String ppref) {
		this.ppref = ppref;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPayerid() {
		return payerid;
	}

	public void setPayerid(String payerid) {
		this.payerid = payerid;
	}

	public Map<String, String> getResponseMap() {
		return responseMap;
	}

	public void setResponseMap(Map<String, String> responseMap) {
		this.responseMap = responseMap;
	}
}
