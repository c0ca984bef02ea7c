/*
 * Tests ExpressCheckoutProcessor against a local HTTP server that records each request and answers
 * with a fixed reply. Each test calls the processor, decodes the recorded body with sent() to
 * check the fields sent, and checks the Response parsed from the reply. The fields reply and
 * status set what the next request gets back; body and exchange hold only the latest request, so a
 * test reads them after each call. A new server and processor are built before each test, and the
 * server is stopped after it.
 */
package com.zendeza.payment.paypal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zendeza.payment.paypal.bean.ExpressConfig;
import com.zendeza.payment.paypal.bean.InvoiceDetails;
import com.zendeza.payment.paypal.bean.Response;
import com.zendeza.payment.paypal.bean.ShippingAddress;
import com.zendeza.payment.paypal.bean.UserInfo;
import com.zendeza.payment.paypal.util.TransType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ExpressCheckoutProcessorTest {
	private HttpServer server;
	private ExpressCheckoutProcessor processor;
	private String url;
	/**
	 * Overwritten by each request, so after two calls only the second can be read.
	 */
	private String body;
	private HttpExchange exchange;
	/**
	 * Read by the handler on each request; non200ReplyIsThrown sets it to 500.
	 */
	private int status = 200;
	/**
	 * Carries PNREF and TOKEN but no PAYERID or PPREF; tests that need those replace it before
	 * calling.
	 */
	private String reply = "RESULT=0&RESPMSG=Approved&PNREF=V19A0A1B2C3D&TOKEN=EC-1A2B3C";

	@Before
	public void startGateway() throws IOException {
		// Port 0 lets the system pick a free port, which is read back below to build the URL, so
		// tests never clash on a fixed port; backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try (InputStream in = ex.getRequestBody();
					Scanner scanner = new Scanner(in, "UTF-8")) {
				// The \A delimiter matches only at the start of input, so next() returns the whole
				// body as one token.
				body = scanner.useDelimiter("\\A").next();
			}
			// Body and exchange are stored before the reply is sent, and the client waits for that
			// reply, so both are set by the time the processor call returns.
			exchange = ex;
			byte[] bytes = reply.getBytes("UTF-8");
			ex.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		UserInfo user = new UserInfo();
		user.setUser("merch");
		user.setVendor("merch");
		user.setPartner("PayPal");
		user.setPassword("s3cret");
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		processor = new ExpressCheckoutProcessor(user, url);
	}

	@After
	public void stopGateway() {
		server.stop(0);
	}

	/** Reads the NAME[length]=value pairs that the gateway received. */
	private Map<String, String> sent() {
		// Each pair is read by its length tag, not split on '&', so values holding '&' or '=' come
		// back whole. For USER[5]=merch&, open is 4 and close is 6, so the value runs from 8 to
		// 13, giving merch, and i moves to 14, past the '&'. A repeated name keeps its last value.
		Map<String, String> fields = new HashMap<String, String>();
		for (int i = 0; i < body.length();) {
			int open = body.indexOf('[', i);
			int close = body.indexOf("]=", open);
			int start = close + 2;
			int end = start + Integer.parseInt(body.substring(open + 1, close));
			fields.put(body.substring(i, open), body.substring(start, end));
			i = end + 1;
		}
		return fields;
	}

	/**
	 * Sets only the names and zip, so the other address fields stay null and are not sent.
	 */
	private InvoiceDetails invoice(String orderNumber) {
		ShippingAddress ship = new ShippingAddress();
		ship.setFirsname("Jane");
		ship.setLastname("Doe");
		ship.setZipCode("95131");
		InvoiceDetails invoice = new InvoiceDetails();
		invoice.setAmount(new BigDecimal("10.50"));
		invoice.setOrderNumber(orderNumber);
		invoice.setShippingAddress(ship);
		return invoice;
	}

	/**
	 * One flag sets all three options and one URL serves as both return and cancel, so a test
	 * covers the on and off cases with one call each.
	 */
	private ExpressConfig config(boolean on, String url) {
		ExpressConfig config = new ExpressConfig();
		config.setTransType(TransType.SALE);
		config.setBillingAgreement(on);
		config.setShowShipping(on);
		config.setOverrideAddress(on);
		config.setReturnURL(url);
		config.setCancelURL(url);
		return config;
	}

	@Test
	public void setExpressCheckoutGivesToken() throws Exception {
		Response response = processor.setExpressCheckout(invoice("A-1"),
				config(true, "http://shop/return"));
		Map<String, String> sent = sent();
		// TransType.SALE goes out as S, the tender is P, CURRENCY defaults to USD, and the
		// BigDecimal 10.50 is sent as 10.5.
		assertEquals("S", sent.get("TRXTYPE"));
		assertEquals("P", sent.get("TENDER"));
		assertEquals("S", sent.get("ACTION"));
		assertEquals("10.5", sent.get("AMT"));
		assertEquals("USD", sent.get("CURRENCY"));
		assertEquals(0, response.getResponseCode());
		assertEquals("Approved", response.getResponseMessage());
		assertEquals("EC-1A2B3C", response.getToken());
	}

	@Test
	public void setExpressCheckoutUnderExistingToken() throws Exception {
		// The overload that takes a token sends it as TOKEN, together with ACTION S.
		processor.setExpressCheckout("EC-OLD", invoice("A-1"),
				config(true, "http://shop/return"));
		assertEquals("EC-OLD", sent().get("TOKEN"));
		assertEquals("S", sent().get("ACTION"));
	}

	@Test
	public void getExpressCheckoutDetailsGivesPayerId() throws Exception {
		// PAYERID comes only from this reply; the default reply has none.
		reply = "RESULT=0&RESPMSG=Approved&TOKEN=EC-1A2B3C&PAYERID=PAYER123";
		Response response = processor.getExpressCheckoutDetails("EC-1A2B3C",
				TransType.SALE);
		assertEquals("G", sent().get("ACTION"));
		assertEquals("EC-1A2B3C", sent().get("TOKEN"));
		assertEquals("PAYER123", response.getPayerid());
	}

	@Test
	public void doExpressCheckoutGivesPnrefAndPpref() throws Exception {
		reply = "RESULT=0&RESPMSG=Approved&PNREF=V19A0A1B2C3D&PPREF=9X1234";
		Response response = processor.doExpressCheckout("EC-1A2B3C",
				"PAYER123", 10.5, TransType.AUTHORIZATION);
		Map<String, String> sent = sent();
		// TransType.AUTHORIZATION goes out as A, and the call that takes a token and a payer ID
		// uses ACTION D.
		assertEquals("A", sent.get("TRXTYPE"));
		assertEquals("D", sent.get("ACTION"));
		assertEquals("PAYER123", sent.get("PAYERID"));
		assertEquals("10.5", sent.get("AMT"));
		assertEquals("V19A0A1B2C3D", response.getTransID());
		assertEquals("9X1234", response.getPpref());
	}

	/**
	 * A null expected value asserts that the field is absent, since HashMap.get gives null for a
	 * name that is not there.
	 */
	private void assertSent(String trxType, String origId, String amount) {
		Map<String, String> sent = sent();
		assertEquals(trxType, sent.get("TRXTYPE"));
		assertEquals("P", sent.get("TENDER"));
		assertEquals(origId, sent.get("ORIGID"));
		assertEquals(amount, sent.get("AMT"));
	}

	@Test
	public void doAuthorization() throws Exception {
		Response response = processor.doAuthorization("ORIG1", 5.0);
		assertSent("A", "ORIG1", "5.0");
		assertEquals("V19A0A1B2C3D", response.getTransID());
	}

	@Test
	public void doDelayedCapture() throws Exception {
		processor.doDelayedCapture("ORIG1", 5.0);
		assertSent("D", "ORIG1", "5.0");
	}

	@Test
	public void doVoidFromProcessorGivenUserAndUrlLater() throws Exception {
		// An empty UserInfo has all four credentials null, so none is sent; the request still goes
		// out once setUser and setUrl have been called on a processor built with no arguments.
		ExpressCheckoutProcessor later = new ExpressCheckoutProcessor();
		later.setUser(new UserInfo());
		later.setUrl(url);
		later.doVoid("ORIG1");
		assertSent("V", "ORIG1", null);
	}

	@Test
	public void doCreditSendsTenderP() throws Exception {
		processor.doCredit("ORIG1", 2.5);
		assertSent("C", "ORIG1", "2.5");
	}

	@Test
	public void doAuthorizationByReference() throws Exception {
		processor.doAuthorizationByReference("ORIG1", 7.0);
		assertSent("A", "ORIG1", "7.0");
		// By-reference calls send ORIGID together with ACTION D.
		assertEquals("D", sent().get("ACTION"));
	}

	@Test
	public void doSaleByReference() throws Exception {
		processor.doSaleByReference("ORIG1", 7.0);
		assertSent("S", "ORIG1", "7.0");
		assertEquals("D", sent().get("ACTION"));
	}

	@Test
	public void doInquiry() throws Exception {
		processor.doInquiry("ORIG1");
		assertSent("I", "ORIG1", null);
	}

	@Test
	public void doReviewTransactionApprovesOrDeclines() throws Exception {
		processor.doReviewTransaction("ORIG1", true);
		assertSent("U", "ORIG1", null);
		assertEquals("APPROVE", sent().get("UPDATEACTION"));
		// The second call replaces body, so sent() now sees only the decline.
		processor.doReviewTransaction("ORIG1", false);
		assertEquals("FPS_MERCHANT_DECLINE", sent().get("UPDATEACTION"));
	}

	@Test
	public void setupFieldsFollowConfigAndInvoice() throws Exception {
		// The URL holds '&' and '=' and still comes back whole through the length tags.
		processor.setExpressCheckout(invoice("A-1"),
				config(true, "http://shop/return?a=1&b=2"));
		Map<String, String> sent = sent();
		assertEquals("0", sent.get("NOSHIPPING"));
		assertEquals("1", sent.get("ADDROVERRIDE"));
		assertEquals("Jane Doe", sent.get("SHIPTONAME"));
		assertEquals("95131", sent.get("SHIPTOZIP"));
		assertEquals("MerchantInitiatedBilling", sent.get("BILLINGTYPE"));
		assertEquals("A-1", sent.get("INVNUM"));
		assertEquals("http://shop/return?a=1&b=2", sent.get("RETURNURL"));
		assertEquals("http://shop/return?a=1&b=2", sent.get("CANCELURL"));

		// An empty order number and a blank URL count as not given; with every flag off,
		// NOSHIPPING becomes 1, ADDROVERRIDE becomes 0 and BILLINGTYPE is dropped.
		processor.setExpressCheckout(invoice(""), config(false, "  "));
		sent = sent();
		assertEquals("1", sent.get("NOSHIPPING"));
		assertEquals("0", sent.get("ADDROVERRIDE"));
		for (String absent : new String[] { "SHIPTONAME", "BILLINGTYPE",
				"INVNUM", "RETURNURL", "CANCELURL" }) {
			assertFalse(absent, sent.containsKey(absent));
		}
	}

	@Test
	public void requestCarriesCredentialsTagsAndRequestId() throws Exception {
		// A null token is left out of the request rather than sent empty.
		processor.setExpressCheckout(null, invoice(null), config(false, null));
		// The credentials come first and in this order because BasicProcessor puts them into a
		// LinkedHashMap before the call's own fields; each tag is the value's length, 5 for merch
		// and 6 for PayPal and s3cret.
		assertTrue(body.startsWith(
				"USER[5]=merch&VENDOR[5]=merch&PARTNER[6]=PayPal&PWD[6]=s3cret&"));
		assertFalse(sent().containsKey("TOKEN"));
		assertEquals("text/namevalue",
				exchange.getRequestHeaders().getFirst("Content-Type"));
		String requestId = exchange.getRequestHeaders().getFirst(
				"X-VPS-REQUEST-ID");
		// A random UUID with its hyphens removed gives 32 lowercase hex digits, and each request
		// gets a new one, as the next call shows.
		assertTrue(requestId.matches("[0-9a-f]{32}"));
		processor.doInquiry("ORIG1");
		assertFalse(requestId.equals(exchange.getRequestHeaders().getFirst(
				"X-VPS-REQUEST-ID")));
	}

	@Test
	public void amountLeftOutWhenNotGiven() throws Exception {
		// The overloads without an amount leave AMT out entirely.
		processor.doAuthorization("ORIG1");
		assertFalse(sent().containsKey("AMT"));
		processor.doCredit("ORIG1");
		assertFalse(sent().containsKey("AMT"));
	}

	@Test(expected = IOException.class)
	public void non200ReplyIsThrown() throws Exception {
		// A 500 status makes HttpURLConnection.getInputStream throw the IOException that reaches
		// the caller.
		status = 500;
		processor.doVoid("ORIG1");
	}
}
