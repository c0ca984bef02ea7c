/*
 * Carries an order's amount, order number and ship-to address into setExpressCheckout; the tests
 * expect 10.50 to go out as AMT=10.5, and an empty or null order number to leave INVNUM out.
 */
package com.zendeza.payment.paypal.bean;

import java.math.BigDecimal;

public class InvoiceDetails {
	private BigDecimal amount;
	private String orderNumber;
	private ShippingAddress shippingAddress;

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public ShippingAddress getShippingAddress() {
		return shippingAddress;
	}

	public void setShippingAddress(ShippingAddress shippingAddress) {
		this.shippingAddress = shippingAddress;
	}
}
