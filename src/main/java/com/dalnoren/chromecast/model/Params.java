/*
 * Holds the error text and code that Gson fills from a Cast message's params object.
 */
package com.dalnoren.chromecast.model;

public class Params {

  private String errorText;
  private int errorCode;

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorText() {
    return errorText;
  }

}
