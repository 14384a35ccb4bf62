/*
 * Gson target for a Cast message, holding its type string and its params.
 */
package com.dalnoren.chromecast.model;

public class Response {

  private Params params;
  private String msgType;

  public String getMsgType() {
    return msgType;
  }

  public Params getParams() {
    return params;
  }

}
