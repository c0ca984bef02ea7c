package com.zendeza.payment.paypal.util;

/**
 * Enumeration of valid transaction types used when submitting transactions.
 * 
 */
public enum TransType
{
  SALE('S'),
  CREDIT('C'),
  AUTHORIZATION('A'),
  DELAYED_CAPTURE('D'),
  VOID('V'),	
  ORDER('O'),
  VOICE_AUTHORIZATION('F');
  
  private final char value;
  
  TransType(char value)
  {
    this.value = value;
  }
  
  /**
   * Returns the one-letter code, for example "S" for SALE.
   */
  public String getValue()
  {
    return Character.toString(this.value);
  }
	
}
