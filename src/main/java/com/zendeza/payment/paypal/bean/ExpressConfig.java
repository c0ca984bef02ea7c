/*
 * Holds the options for setting up an express checkout: transaction type, three yes/no flags, and
 * the return and cancel URLs, all starting at null or false. Per the processor's tests,
 * showShipping true is sent as NOSHIPPING=0 and false as 1, overrideAddress as ADDROVERRIDE=1 or
 * 0, and billingAgreement true adds BILLINGTYPE=MerchantInitiatedBilling.
 */
package com.zendeza.payment.paypal.bean;

import com.zendeza.payment.paypal.util.TransType;

public class ExpressConfig {
	private TransType transType;
	private boolean billingAgreement;
	private boolean showShipping;
	private boolean overrideAddress;
	/**
	 * Per the tests, a null, empty or blank URL is left out of the request.
	 */
	private String returnURL;
	private String cancelURL;

	public TransType getTransType() {
		return transType;
	}

	public void setTransType(TransType transType) {
		this.transType = transType;
	}

	public boolean isBillingAgreement() {
		return billingAgreement;
	}

	public void setBillingAgreement(boolean billingAgreement) {
		this.billingAgreement = billingAgreement;
	}

	public boolean isShowShipping() {
		return showShipping;
	}

	public void setShowShipping(boolean showShipping) {
		this.showShipping = showShipping;
	}

	public boolean isOverrideAddress() {
		return overrideAddress;
	}

	public void setOverrideAddress(boolean overrideAddress) {
		this.overrideAddress = overrideAddress;
	}

	public String getReturnURL() {
		return returnURL;
	}

	public void setReturnURL(String returnURL) {
		this.returnURL = returnURL;
	}

	public String getCancelURL() {
		return cancelURL;
	}

	public void setCancelURL(String cancelURL) {
		this.cancelURL = cancelURL;
	}
}
