/*
 * Adapts Amazon ad callbacks to an AdMob custom-event interstitial listener, so AdMob mediation
 * can show an Amazon interstitial. Each Amazon callback logs its own name to standard error and
 * then forwards one matching AdMob call to the listener passed to the constructor. Amazon error
 * codes are converted to AdMob error constants before the failure is reported.
 */
package net.priralia.android.ui;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class AmazonAdmobInterstitialListener implements AdListener  {
  private CustomEventInterstitialListener mAdMobListener;

  public AmazonAdmobInterstitialListener(CustomEventInterstitialListener pAdMobListener) {
    mAdMobListener = pAdMobListener;
  }

  /**
   * Both collapse and dismiss are reported to AdMob as a close, so AdMob may hear onAdClosed twice
   * for one ad.
   */
  public void onAdCollapsed(Ad ad) {
    System.err.println(getClass().getName() + ".onAdCollapsed()");
    mAdMobListener.onAdClosed();
  }

  public void onAdDismissed(Ad ad) {
    System.err.println(getClass().getName() + ".onAdDismissed()");
    mAdMobListener.onAdClosed();
  }

  /**
   * An expanded ad is reported to AdMob as a click.
   */
  public void onAdExpanded(Ad ad) {
    System.err.println(getClass().getName() + ".onAdExpanded()");
    mAdMobListener.onAdClicked();
  }

  public void onAdFailedToLoad(Ad pAd, AdError amazonAdError) {
    System.err.println(getClass().getName() + ".onAdFailedToLoad()");
    // Any Amazon code not matched below reaches AdMob as the literal 0. Network errors and network
    // timeouts both map to AdMob's network error.
    int adMobErrorStatus = 0;
    if (amazonAdError.getCode() == AdError.ErrorCode.INTERNAL_ERROR) {
      adMobErrorStatus = AdRequest.ERROR_CODE_INTERNAL_ERROR;
    }
    else if (amazonAdError.getCode() == AdError.ErrorCode.NETWORK_ERROR) {
      adMobErrorStatus = AdRequest.ERROR_CODE_NETWORK_ERROR;
    }
    else if (amazonAdError.getCode() == AdError.ErrorCode.NETWORK_TIMEOUT) {
      adMobErrorStatus = AdRequest.ERROR_CODE_NETWORK_ERROR;
    }
    else if (amazonAdError.getCode() == AdError.ErrorCode.NO_FILL) {
      adMobErrorStatus = AdRequest.ERROR_CODE_NO_FILL;
    }
    else if (amazonAdError.getCode() == AdError.ErrorCode.REQUEST_ERROR) {
      adMobErrorStatus = AdRequest.ERROR_CODE_INVALID_REQUEST;
    }
    mAdMobListener.onAdFailedToLoad(adMobErrorStatus);
  }

  public void onAdLoaded(Ad ad, AdProperties adProperties) {
    System.err.println(getClass().getName() + ".onAdLoaded()");
    mAdMobListener.onAdLoaded();
  }
}
