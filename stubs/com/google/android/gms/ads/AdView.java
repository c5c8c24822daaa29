// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves; it serves no ads.
// The banner is an empty grey area of the ad size's height.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
  private AdSize mAdSize = AdSize.BANNER;
  private String mAdUnitId;
  private AdRequest mRequest;

  public AdView(Context context) {
    super(context);
    setBackgroundColor(Color.LTGRAY);
  }

  public void setAdUnitId(String adUnitId) {
    mAdUnitId = adUnitId;
  }

  public void setAdSize(AdSize adSize) {
    mAdSize = adSize;
  }

  public AdRequest getRequest() {
    return mRequest;
  }

  /**
   * No ad is ever filled; the request is kept.
   */
  public void loadAd(AdRequest request) {
    mRequest = request;
  }

  public void pause() {}

  public void resume() {}

  public void destroy() {}

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    float density = getResources().getDisplayMetrics().density;
    setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), Math.round(mAdSize.getHeight() * density));
  }
}
