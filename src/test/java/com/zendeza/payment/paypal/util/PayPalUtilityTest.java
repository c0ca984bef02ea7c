/*
 * Checks how PayPalUtility reads a gateway reply into a Response and into a name-to-value map.
 */
package com.zendeza.payment.paypal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.zendeza.payment.paypal.bean.Response;

import java.util.Map;

import org.junit.Test;

public class PayPalUtilityTest
{
  @Test
  public void buildResponseReadsGatewayReply()
  {
    Response response = PayPalUtility.buildResponse(
        "RESULT=0&RESPMSG=Approved&PNREF=V19A0A1B2C3D&PPREF=9X1234&TOKEN=EC-1A2B3C&PAYERID=P1");
    assertEquals(0, response.getResponseCode());
    assertEquals("Approved", response.getResponseMessage());
    assertEquals("V19A0A1B2C3D", response.getTransID());
    assertEquals("9X1234", response.getPpref());
    assertEquals("EC-1A2B3C", response.getToken());
    assertEquals("P1", response.getPayerid());
    // The six pairs in the reply give six map entries.
    assertEquals(6, response.getResponseMap().size());
  }

  @Test
  public void parseRules()
  {
    // Names are upper-cased, so result and respmsg still fill their fields. Only the first '='
    // splits a pair, which keeps Declined: a=b whole. PNREF, with an empty value, and NOPAIR, with
    // no '=', are dropped, leaving two entries and a null transID.
    String reply = "result=12&respmsg=Declined: a=b&PNREF=&NOPAIR";
    Response response = PayPalUtility.buildResponse(reply);
    assertEquals(12, response.getResponseCode());
    assertEquals("Declined: a=b", response.getResponseMessage());
    assertNull(response.getTransID());
    Map<String, String> map = PayPalUtility.buildHashMap(reply);
    assertEquals(response.getResponseMap(), map);
    assertEquals("Declined: a=b", map.get("RESPMSG"));
    assertFalse(map.containsKey("PNREF"));
    assertFalse(map.containsKey("NOPAIR"));
    assertEquals(2, map.size());
  }

  @Test(expected = NumberFormatException.class)
  public void nonNumericResultThrows()
  {
    // RESULT is parsed as an int, so text there throws instead of giving a code.
    PayPalUtility.buildResponse("RESULT=OK");
  }
}
