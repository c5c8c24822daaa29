// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves; it serves no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
  private String mAdUnitId;
  private AdListener mAdListener;

  public InterstitialAd(Context context) {}

  public void setAdUnitId(String adUnitId) {
    mAdUnitId = adUnitId;
  }

  public void setAdListener(AdListener adListener) {
    mAdListener = adListener;
  }

  /**
   * No ad is ever filled: the listener hears of a failed load with the no-fill code.
   */
  public void loadAd(AdRequest request) {
    if (mAdListener != null)
      mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
  }

  public boolean isLoaded() {
    return false;
  }

  public void show() {}
}
