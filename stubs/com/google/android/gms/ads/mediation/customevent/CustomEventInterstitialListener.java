// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves; it serves no ads.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
  void onAdClicked();

  void onAdClosed();

  void onAdFailedToLoad(int errorCode);

  void onAdLoaded();
}
