/*
 * Parses an ampersand-delimited name=value string into a map with upper-cased keys, then either
 * returns that map or copies the RESULT, RESPMSG, PNREF, PPREF, TOKEN and PAYERID entries into a
 * Response that also keeps the whole map.
 */
package com.zendeza.payment.paypal.util;

import com.zendeza.payment.paypal.bean.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class PayPalUtility
{
  /**
   * Consecutive '&' yield no empty tokens, and a later duplicate name, compared after
   * upper-casing, replaces the earlier value.
   */
  public static Response buildResponse(String responseString)
  {
    StringTokenizer tokenizer = new StringTokenizer(responseString,"&");
    Map<String, String> paramMap = new HashMap<String, String>();

    String pair = null;
    String param = null;
    String value = null;
    int index = -1;

    while (tokenizer.hasMoreTokens())
    {
      pair = tokenizer.nextToken();
      index = pair.indexOf('=');

      // A token without '=' is dropped, so in "a=1&b&c=" only A=1 survives, because "c=" fails the
      // empty-value check below.
      if (index < 0)
        continue;

      param = pair.substring(0, index);

      if ((index+1) >= pair.length())
        continue;

      // Splitting at the first '=' keeps any later '=' in the value, so "x=a=b" stores X as "a=b".
      value = pair.substring(index+1);

      paramMap.put(param.toUpperCase(), value);
    }

    Response responseObj = new Response();
    if (paramMap.get("RESULT") != null)
    {
    	// A non-numeric RESULT makes parseInt throw NumberFormatException, so no Response is
    	// returned.
    	responseObj.setResponseCode(Integer
          .parseInt(paramMap.get("RESULT")));
    }

    if (paramMap.get("RESPMSG")!=null)
    {
      responseObj.setResponseMessage(paramMap
          .get("RESPMSG"));
    }

    if (paramMap.get("PNREF")!=null)
    {
      responseObj.setTransID(paramMap.get("PNREF"));
    }
    if (paramMap.get("PPREF")!=null)
    {
      responseObj.setPpref(paramMap.get("PPREF"));
    }
    if (paramMap.get("TOKEN")!=null)
    {
      responseObj.setToken(paramMap.get("TOKEN"));
    }
    if (paramMap.get("PAYERID")!=null)
    {
      responseObj.setPayerid(paramMap.get("PAYERID"));
    }

    if (paramMap != null)
    {
      responseObj.setResponseMap(paramMap);
    }

    return responseObj;
  }

  /**
   * Uses the same parsing as buildResponse but returns the raw map without building a Response.
   */
  public static Map<String, String> buildHashMap(String responseString)
  {
  StringTokenizer tokenizer = new StringTokenizer(responseString,"&");
  Map<String, String> paramMap = new HashMap<String, String>();

  String pair = null;
  String param = null;
  String value = null;
  int index = -1;

  while (tokenizer.hasMoreTokens())
  {
    pair = tokenizer.nextToken();
    index = pair.indexOf('=');

    if (index < 0)
      continue;

    param = pair.substring(0, index);

    if ((index+1) >= pair.length())
      continue;

    value = pair.substring(index+1);
    paramMap.put(param.toUpperCase(), value);
  }
  return paramMap;
}
}
