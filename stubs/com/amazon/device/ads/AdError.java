// Stand-in for the Amazon Mobile Ads SDK, which no reachable registry serves; it serves no ads.
package com.amazon.device.ads;

public class AdError {
  public enum ErrorCode {
    NETWORK_ERROR, NETWORK_TIMEOUT, NO_FILL, INTERNAL_ERROR, REQUEST_ERROR
  }

  private final ErrorCode mCode;

  public AdError(ErrorCode code) {
    mCode = code;
  }

  public ErrorCode getCode() {
    return mCode;
  }
}
