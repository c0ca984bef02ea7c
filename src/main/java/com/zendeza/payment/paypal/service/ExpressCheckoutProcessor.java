package com.zendeza.payment.paypal.service;

import com.zendeza.payment.paypal.bean.ExpressConfig;
import com.zendeza.payment.paypal.bean.InvoiceDetails;
import com.zendeza.payment.paypal.bean.Response;
import com.zendeza.payment.paypal.bean.ShippingAddress;
import com.zendeza.payment.paypal.bean.UserInfo;
import com.zendeza.payment.paypal.util.PayPalUtility;
import com.zendeza.payment.paypal.util.TransType;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class ExpressCheckoutProcessor extends BasicProcessor {
	private static Logger log = Logger.getLogger(ExpressCheckoutProcessor.class
			.getSimpleName());

	public ExpressCheckoutProcessor() {
	}

	public ExpressCheckoutProcessor(UserInfo user, String url) {
		super(user, url);
	}

	/**
	 * Prepare for express checkout using AMT and CURRENCY. Returns a token
	 * after successful execution
	 * 
	 * @param invoice
	 *            :Invoice Details
	 * @param expConfig
	 *            : Express Checkout Configuration
	 * @return PayPal Response holding the Express Checkout token
	 * @throws Exception
	 */

	public Response setExpressCheckout(InvoiceDetails invoice,
			ExpressConfig expConfig) throws Exception {
		log.info("***inside setExpressCheckout***");
		Response response = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("TRXTYPE", expConfig
					.getTransType().getValue());
			paramMap.put("TENDER", "P");
			paramMap.put("ACTION", "S");
			// Double.toString renders the amount without fixed decimals, for example 10.5 becomes
			// "10.5" and 1.0E7 for ten million, so the amount's scale is not preserved.
			paramMap.put("AMT",
					Double.toString(invoice.getAmount().doubleValue()));
			// The currency is always sent as "USD", whatever the invoice holds.
			paramMap.put("CURRENCY", "USD");
			// BILLINGTYPE is only added when a billing agreement is requested; otherwise the key
			// is absent, not set to a blank value.
			if (expConfig.isBillingAgreement()) {
				paramMap.put("BILLINGTYPE", "MerchantInitiatedBilling");
			}
			// NOSHIPPING is always sent: "0" when shipping is shown, "1" when it is not.
			if (expConfig.isShowShipping()) {
				paramMap.put("NOSHIPPING", "0");
			} else {
				paramMap.put("NOSHIPPING", "1");
			}
			// INVNUM is left out when the order number is null or empty. Unlike the URL checks
			// below, a whitespace-only order number is still sent.
			if (invoice.getOrderNumber() != null
					&& !invoice.getOrderNumber().equals("")) {
				paramMap.put("INVNUM",
						invoice.getOrderNumber());
			}
			// With an address override, the invoice must carry a shipping address, or
			// getShippingAddress() yields null and the next line throws.
			if (expConfig.isOverrideAddress()) {
				ShippingAddress ship = invoice.getShippingAddress();
				// A null first or last name is concatenated as the text "null", for example "null
				// Smith".
				String shipName = ship.getFirsname() + " "
						+ ship.getLastname();
				// ADDROVERRIDE is always sent: "1" together with the SHIPTO fields, "0" without
				// them.
				paramMap.put("ADDROVERRIDE", "1");
				paramMap.put("SHIPTONAME", shipName);
				paramMap.put("SHIPTOSTREET", ship.getStreet());
				paramMap.put("SHIPTOSTREET2",
						ship.getStreet2());
				paramMap.put("SHIPTOCITY", ship.getCity());
				paramMap.put("SHIPTOSTATE", ship.getState());
				paramMap.put("SHIPTOZIP",
						ship.getZipCode());
				paramMap.put("SHIPTOCOUNTRY",
						ship.getCountry());
			} else {
				paramMap.put("ADDROVERRIDE", "0");
			}
			// RETURNURL is left out when it is null or only whitespace. When it is sent, the value
			// is not trimmed.
			if (expConfig.getReturnURL() != null
					&& !expConfig.getReturnURL().trim().equals("")) {
				paramMap.put("RETURNURL",
						expConfig.getReturnURL());
			}
			// CANCELURL follows the same rule as RETURNURL: it is omitted when blank and otherwise
			// sent untrimmed.
			if (expConfig.getCancelURL() != null
					&& !expConfig.getCancelURL().trim().equals("")) {
				paramMap.put("CANCELURL",
						expConfig.getCancelURL());
			}
			String responseString = makeHttpRequest(paramMap);
			log.info("Received PayPal Response in setExpressCheckout:"
					+ responseString);
			// A failure while sending or parsing is logged and rethrown unchanged, so callers
			// never receive a null response from a thrown error.
			response = PayPalUtility.buildResponse(responseString);
		} catch (Exception e) {
			log.warning("Exception in setExpressCheckout :" + e);
			throw e;
		}
		return response;
	}

	/**
	 * Prepare for express checkout using AMT and CURRENCY, passing an
	 * existing token.
	 * 
	 * @param token
	 *            Express Checkout token
	 * @param invoice
	 *            :Invoice Details
	 * @param expConfig
	 *            : Express Checkout Configuration
	 * @return PayPal Response
	 * @throws Exception
	 */

	public Response setExpressCheckout(String token, InvoiceDetails invoice,
			ExpressConfig expConfig) throws Exception {
		log.info("***inside setExpressCheckout***");
		Response response = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("TRXTYPE", expConfig
					.getTransType().getValue());
			paramMap.put("TENDER", "P");
			paramMap.put("ACTION", "S");
			paramMap.put("AMT",
					Double.toString(invoice.getAmount().doubleValue()));
			// A null token is placed in the map as a null value, so the request handling must cope
			// with that.
			paramMap.put("TOKEN", token);
			paramMap.put("CURRENCY", "USD");
			if (expConfig.isBillingAgreement()) {
				paramMap.put("BILLINGTYPE", "MerchantInitiatedBilling");
			}

			if (expConfig.isShowShipping()) {
				paramMap.put("NOSHIPPING", "0");
			} else {
				paramMap.put("NOSHIPPING", "1");
			}
			if (invoice.getOrderNumber() != null
					&& !invoice.getOrderNumber().equals("")) {
				paramMap.put("INVNUM",
						invoice.getOrderNumber());
			}
			if (expConfig.isOverrideAddress()) {
				ShippingAddress ship = invoice.getShippingAddress();
				String shipName = ship.getFirsname() + " "
						+ ship.getLastname();
				paramMap.put("ADDROVERRIDE", "1");
				paramMap.put("SHIPTONAME", shipName);
				paramMap.put("SHIPTOSTREET", ship.getStreet());
				paramMap.put("SHIPTOSTREET2",
						ship.getStreet2());
				paramMap.put("SHIPTOCITY", ship.getCity());
				paramMap.put("SHIPTOSTATE", ship.getState());
				paramMap.put("SHIPTOZIP",
						ship.getZipCode());
				paramMap.put("SHIPTOCOUNTRY",
						ship.getCountry());
			} else {
				paramMap.put("ADDROVERRIDE", "0");
			}
			if (expConfig.getReturnURL() != null
					&& !expConfig.getReturnURL().trim().equals("")) {
				paramMap.put("RETURNURL",
						expConfig.getReturnURL());
			}
			if (expConfig.getCancelURL() != null
					&& !expConfig.getCancelURL().trim().equals("")) {
				paramMap.put("CANCELURL",
						expConfig.getCancelURL());
			}
			String responseString = makeHttpRequest(paramMap);
			log.info("Received PayPal Response in setExpressCheckout:"
					+ responseString);
			response = PayPalUtility.buildResponse(responseString);
		} catch (Exception e) {
			log.warning("Exception in setExpressCheckout :" + e);
			throw e;
		}
		return response;
	}

	/**
	 * Retrieves current details of the buyer and the payment information for
	 * the given token.
	 * 
	 * @param token
	 *            Express Checkout token
	 * @param transType
	 *            transaction type
	 * @return PayPal Response
	 * @throws Exception
	 */

	public Response getExpressCheckoutDetails(String token, TransType transType)
			throws Exception {
		log.info("***inside getExpressCheckoutDetails***");
		Response response = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("TRXTYPE", transType.getValue());
			paramMap.put("TENDER", "P");
			paramMap.put("TOKEN", token);
			// ACTION "G" fetches the checkout details, while "S" sets up the checkout and "D"
			// completes it.
			paramMap.put("ACTION", "G");
			String responseString = makeHttpRequest(paramMap);
			log.info("Received PayPal Response in getExpressCheckoutDetails:"
					+ responseString);
			response = PayPalUtility.buildResponse(responseString);
		} catch (Exception e) {
			log.warning("Exception in getExpressCheckoutDetails :" + e);
			throw e;
		}
		return response;
	}

	/**
	 * Completes the express checkout payment for the given token and payer.
	 * 
	 * @param token
	 *            Express Checkout token
	 * @param payerid
	 *            PayPal payer identifier
	 * @param amount
	 *            amount to charge
	 * @param transType
	 *            transaction type
	 * @return PayPal Response
	 * @throws Exception
	 */

	public Response doExpressCheckout(String token, String payerid,
			double amount, TransType transType) throws Exception {
		log.info("***inside doExpressCheckout***");
		Response response = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("TRXTYPE", transType.getValue());
			paramMap.put("TENDER", "P");
			paramMap.put("TOKEN", token);
			paramMap.put("ACTION", "D");
			paramMap.put("PAYERID", payerid);
			// CURRENCY is not sent here, even though the setup call always sends "USD".
			paramMap.put("AMT", Double.toString(amount));
			String responseString = makeHttpRequest(paramMap);
			log.info("Received PayPal Response in doExpressCheckout:"
					+ responseString);
			response = PayPalUtility.buildResponse(responseString);
		} catch (Exception e) {
			log.warning("Exception in doExpressCheckout :" + e);
			throw e;
		}
		return response;
	}

	/**
	 * Authorizes a payment for the original transaction. The amount is only
	 * sent if given.
	 * 
	 * @param transID
	 *            Transaction Identifier
	 * @param amount
	 *            optional argument.
	 * 
	 * @return PayPal Response
	 * @throws Exception
	 */
	public Response doAuthorization(String transID, double... amount)
			throws Exception {
		log.info("***inside doAuthorization***");
		Response response = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("TRXTYPE",
					"A");
			paramMap.put("TENDER", "P");
			paramMap.put("ORIGID", transID);
			// Only amount[0] is used. Passing no value sends the request without AMT.
			if (amount.length > 0) {
				paramMap.put("AMT", Double.toString(amount[0]));
			}
			String responseString = makeHttpRequest(paramMap);
			log.info("Received PayPal Response in doAuthorization:"
					+ responseString);
			response = PayPalUtility.buildResponse(responseString);
		} catch (Exception e) {
			log.warning("Exception in doAuthorization :" + e);
			throw e;
		}
		return response;
	}

	/**
	 * Captures a previously authorized transaction. The amount is only sent
	 * if given.
	 * 
	 * @param transID
	 *            Transaction Identifier
	 * @param amount
	 *            optional argument.
	 * @return PayPal Response
	 * @throws Exception
	 */

	public Response doDelayedCapture(String transID, double... amount)
			throws Exception {
		log.info("***inside doDelayCapture***");
		Response response = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("TRXTYPE",
					"D");
			paramMap.put("TENDER", "P");
			paramMap.put("ORIGID", transID);
			if (amount.length > 0) {
				paramMap.put("AMT", Double.toString(amount[0]));
			}
			String responseString = makeHttpRequest(paramMap);
			log.info("Received PayPal Response in doDelayCapture:"
					+ responseString);
			response = PayPalUtility.buildResponse(responseString);
		} catch (Exception e) {
			log.warning("Exception in doDelayCapture ::" + e);
			throw e;
		}
		return response;
	}

	/**
	 * Attempts to stop customer from getting charged for a transaction.
	 * 
	 * @param transID
	 *            Transaction Identifier of original transaction to be voided
	 * 
	 * @return PayPal Response
	 * @throws Exception
	 */
	public Response doVoid(String transID) throws Exception {
		log.info("***inside doVoid***");
		Response response = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			// Voiding sends only the type, the tender and the original id; no amount is involved.
			paramMap.put("TRXTYPE", "V");
			paramMap.put("TENDER", "P");
			paramMap.put("ORIGID", transID);
			String responseString = makeHttpRequest(paramMap);
			log.info("Received PayPal Response in doVoid: " + responseString);
			response = PayPalUtility.buildResponse(responseString);
		} catch (Exception e) {
			log.warning("Exception in doVoid:" + e);
			throw e;
		}
		return response;

	}

	/**
	 * Refunds the original transaction. The amount is only sent if given.
	 * 
	 * @param transID
	 *            Transaction Identifier to be refunded
	 * @param amount
	 *            optional argument.
	 * 
	 * @return PayPal Response
	 * @throws Exception
	 */

	public Response doCredit(String transID, Double... amount)
			throws Exception {
		log.info("****Inside doCredit*****");

		Response response = null;
		try {

			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("TRXTYPE", "C");
			paramMap.put("TENDER", "P");
			paramMap.put("ORIGID", transID);

			// Only the first varargs value is used; extra values are ignored. With no value, AMT
			// is left out of the request entirely.
			if (amount.length > 0) {
				// Double.toString on a boxed value throws NullPointerException when the caller
				// passes a null Double, and that exception is logged and rethrown below.
				paramMap.put("AMT",
						Double.toString(amount[0]));
			}
			String responseString = makeHttpRequest(paramMap);
			// This is the only path besides doInquiry and doReviewTransaction whose raw response
			// string is not logged before it is parsed.
			response = PayPalUtility.buildResponse(responseString);
		} catch (Exception e) {
			log.warning("Exception in doCredit:" + e);
			throw e;
		}

		return response;
	}

	/**
	 * Creates an authorization for the payment by reference to an earlier
	 * transaction.
	 * 
	 * @param transID
	 *            Transaction Identifier of the referenced transaction
	 * @param amount
	 *            amount to authorize
	 * @return PayPal Response
	 * @throws Exception
	 */
	public Response doAuthorizationByReference(String transID,
			double amount) throws Exception {
		log.info("***inside doAuthorizationByReference***");
		Response response = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("TENDER", "P");
			paramMap.put("TRXTYPE",
					"A");
			// ACTION "D" paired with ORIGID marks the request as a reference transaction. The
			// amount is always sent here, unlike in doAuthorization.
			paramMap.put("ACTION", "D");
			paramMap.put("ORIGID", transID);
			paramMap.put("AMT", Double.toString(amount));
			String responseString = makeHttpRequest(paramMap);
			log.info("Received PayPal Response in doAuthorizationByReference : "
					+ responseString);
			response = PayPalUtility.buildResponse(responseString);
		} catch (Exception e) {
			log.warning("Exception in doAuthorizationByReference :" + e);
			throw e;
		}
		return response;
	}

	/**
	 * Creates authorization and capture for the payment by reference to an
	 * earlier transaction.
	 * 
	 * @param transID
	 *            Transaction Identifier of the referenced transaction
	 * @param amount
	 *            amount to charge
	 * @return PayPal Response
	 * @throws Exception
	 */

	public Response doSaleByReference(String transID, double amount)
			throws Exception {
		log.info("***inside doSaleByReference***");
		Response response = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("TENDER", "P");
			// Same as doAuthorizationByReference except that TRXTYPE is "S", so the amount is
			// authorized and captured in a single call.
			paramMap.put("TRXTYPE", "S");
			paramMap.put("ACTION", "D");
			paramMap.put("ORIGID", transID);
			paramMap.put("AMT", Double.toString(amount));
			String responseString = makeHttpRequest(paramMap);
			log.info("Received PayPal Response in doSaleByReference : "
					+ responseString);
			response = PayPalUtility.buildResponse(responseString);
		} catch (Exception e) {
			log.warning("Exception in doSaleByReference :" + e);
			throw e;
		}
		return response;
	}

	/**
	 * Inquires about the status of a transaction.
	 * 
	 * @param transID
	 *            Transaction Identifier
	 * @return PayPal Response
	 * @throws Exception
	 */

	public Response doInquiry(String transID) throws Exception {
		log.info("****Inside doInquiry*****");
		Response response = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("TENDER", "P");
			paramMap.put("TRXTYPE", "I");
			paramMap.put("ORIGID", transID);
			String responseString = makeHttpRequest(paramMap);
			response = PayPalUtility.buildResponse(responseString);
		} catch (Exception e) {
			log.warning("Exception in doInquiry : " + e);
			throw e;
		}
		return response;
	}

	/**
	 * Approves or declines a transaction that is in review.
	 * 
	 * @param transID
	 *            Transaction Identifier
	 * @param approve
	 *            true to approve, false to decline
	 * @return PayPal Response
	 * @throws Exception
	 */

	public Response doReviewTransaction(String transID, boolean approve)
			throws Exception {
		log.info("****Inside doReviewTransaction*****");
		Response response = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("TENDER", "P");
			paramMap.put("TRXTYPE", "U");
			paramMap.put("ORIGID", transID);
			// Any value other than true sends the decline action, so there is no way to leave a
			// transaction in review through this call.
			if (approve) {
				paramMap.put("UPDATEACTION", "APPROVE");
			} else {
				paramMap.put("UPDATEACTION", "FPS_MERCHANT_DECLINE");
			}

			String responseString = makeHttpRequest(paramMap);
			response = PayPalUtility.buildResponse(responseString);
		} catch (Exception e) {
			log.warning("Exception in doReviewTransaction : " + e);
			throw e;
		}
		return response;
	}
}
