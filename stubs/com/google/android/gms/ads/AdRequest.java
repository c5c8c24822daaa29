// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves; it serves no ads.
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps only the test device IDs added through the builder, copied at build. The Google SDK's
 * request also carries keywords and other targeting, which this stub's builder cannot set.
 */
public class AdRequest {
  public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
  public static final int ERROR_CODE_INTERNAL_ERROR = 0;
  public static final int ERROR_CODE_INVALID_REQUEST = 1;
  public static final int ERROR_CODE_NETWORK_ERROR = 2;
  public static final int ERROR_CODE_NO_FILL = 3;

  private final Set<String> mTestDevices;

  private AdRequest(Set<String> testDevices) {
    mTestDevices = testDevices;
  }

  public Set<String> getTestDevices() {
    return mTestDevices;
  }

  public static class Builder {
    private final Set<String> mTestDevices = new HashSet<String>();

    public Builder addTestDevice(String deviceId) {
      mTestDevices.add(deviceId);
      return this;
    }

    public AdRequest build() {
      return new AdRequest(new HashSet<String>(mTestDevices));
    }
  }
}
