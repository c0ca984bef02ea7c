/*
 * Runs the flow a shop runs against a Payflow gateway: set up the checkout,
 * read the buyer's details, then complete the payment.
 *
 * Run: java -cp target/classes example/ExpressCheckout.java http://127.0.0.1:8080/
 */
import com.zendeza.payment.paypal.bean.ExpressConfig;
import com.zendeza.payment.paypal.bean.InvoiceDetails;
import com.zendeza.payment.paypal.bean.Response;
import com.zendeza.payment.paypal.bean.ShippingAddress;
import com.zendeza.payment.paypal.bean.UserInfo;
import com.zendeza.payment.paypal.service.ExpressCheckoutProcessor;
import com.zendeza.payment.paypal.util.TransType;

import java.math.BigDecimal;

public class ExpressCheckout {
	public static void main(String[] args) throws Exception {
		UserInfo user = new UserInfo();
		user.setUser("demomerchant");
		user.setVendor("demomerchant");
		user.setPartner("PayPal");
		user.setPassword("demopassword");
		// args[0] is the gateway URL from the command line; run with no argument, main throws
		// ArrayIndexOutOfBoundsException before any request is sent.
		ExpressCheckoutProcessor processor = new ExpressCheckoutProcessor(user, args[0]);

		ShippingAddress ship = new ShippingAddress();
		ship.setFirsname("Jane");
		ship.setLastname("Doe");
		ship.setStreet("1 Main St");
		ship.setCity("San Jose");
		ship.setState("CA");
		ship.setZipCode("95131");
		ship.setCountry("US");
		InvoiceDetails invoice = new InvoiceDetails();
		invoice.setAmount(new BigDecimal("25.00"));
		invoice.setOrderNumber("ORDER-1001");
		invoice.setShippingAddress(ship);

		ExpressConfig config = new ExpressConfig();
		config.setTransType(TransType.SALE);
		config.setShowShipping(true);
		config.setOverrideAddress(true);
		config.setReturnURL("https://shop.example/paypal/return?order=ORDER-1001");
		config.setCancelURL("https://shop.example/paypal/cancel?order=ORDER-1001");

		// The three calls must run in this order: the setup reply gives the TOKEN that names the
		// checkout, the details call with that token gives the PAYERID, and the final call needs
		// both. No RESULT is checked between steps, so each step's outcome shows only in the
		// printed lines.
		Response set = processor.setExpressCheckout(invoice, config);
		print("setExpressCheckout", set);
		Response details = processor.getExpressCheckoutDetails(set.getToken(), TransType.SALE);
		print("getExpressCheckoutDetails", details);
		// The BigDecimal becomes a double here, so 25.00 turns into 25.0; the tests show such an
		// amount going out without trailing zeros, 10.50 as AMT=10.5.
		Response done = processor.doExpressCheckout(set.getToken(), details.getPayerid(),
				invoice.getAmount().doubleValue(), TransType.SALE);
		print("doExpressCheckout", done);
	}

	/**
	 * A field the reply lacks prints as null; PPREF, for example, stays null until the final call,
	 * whose reply is the one that carries it.
	 */
	private static void print(String call, Response response) {
		System.out.println(call + ": RESULT=" + response.getResponseCode()
				+ " RESPMSG=" + response.getResponseMessage()
				+ " TOKEN=" + response.getToken()
				+ " PAYERID=" + response.getPayerid()
				+ " PNREF=" + response.getTransID()
				+ " PPREF=" + response.getPpref());
	}
}
