package net.priralia.android.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The root of a Component tree, drawn in an Android View. It holds the resolution code that picks
 * layout values and asset folders, the sound setting and the high score submission.
 */
public class ApplicationPanel extends Component {
  /**
   * Resolution codes: 0 hdpi, 1 ldpi, 2 mdpi, 3 xhdpi phone, 4 1080p xxhdpi, 5 quad HD, 6 large
   * xhdpi tablet.
   */
  public static final int RESOLUTION_HDPI = 0;
  public static final int RESOLUTION_LDPI = 1;
  public static final int RESOLUTION_MDPI = 2;
  public static final int RESOLUTION_XHDPI = 3;
  public static final int RESOLUTION_HTC_ONE = 4;
  public static final int RESOLUTION_QUAD_HD = 5;
  public static final int RESOLUTION_NEXUS_10 = 6;

  /**
   * Layout values are given for hdpi; a one-entry table is scaled by the density of the current
   * resolution over hdpi's.
   */
  private static final float[] RESOLUTION_FACTORS = {1f, .5f, .667f, 1.333f, 2f, 2.667f, 1.333f};

  public static final String HIGH_SCORE_URL = "http://www.mappuzzle.example/servlet/HighScore";
  private static final String SOUND_EFFECTS_KEY = "Sound Effects";
  private static final String HIGH_SCORE_NAME_KEY = "High Score Name";

  private static int gResolution = RESOLUTION_HDPI;

  protected View mParentView;
  private SharedPreferences mPreferences;
  protected int mResolution;
  protected SoundManager mSoundManager;
  protected boolean mPlaySoundEffects;
  protected boolean mSubmitScores = false;

  public ApplicationPanel(View parentView, SharedPreferences preferences) {
    mParentView = parentView;
    mPreferences = preferences;
    mPlaySoundEffects = preferences.getBoolean(SOUND_EFFECTS_KEY, true);
  }

  public Context getContext() {
    return mParentView.getContext();
  }

  public SharedPreferences getPreferences() {
    return mPreferences;
  }

  public void invalidate() {
    mParentView.invalidate();
  }

  public void invalidate(Rect parentDirty) {
    mParentView.invalidate();
  }

  public static int getResolution() {
    return gResolution;
  }

  /**
   * The entry for the current resolution when the table has one, else the first entry scaled for
   * the resolution.
   */
  public static int getValue(int[] values) {
    if (gResolution < values.length)
      return values[gResolution];
    return Math.round(values[0] * RESOLUTION_FACTORS[gResolution]);
  }

  /**
   * Picks the code from the display and steps down to one whose assets this panel has. The result
   * is what getResolution returns from then on.
   */
  public int determineResolutionNew() {
    int resolution = determineResolutionStatic(getContext(), null, supportsQuadHd());
    if (resolution == RESOLUTION_NEXUS_10 && !hasNexus10Assets())
      resolution = RESOLUTION_XHDPI;
    if (resolution == RESOLUTION_HTC_ONE && !hasHTCOneAssets())
      resolution = RESOLUTION_XHDPI;
    gResolution = resolution;
    return resolution;
  }

  /**
   * The code for the given display, or for the context's own when metrics is null. Above xxhdpi
   * the code is quad HD only when supported, else 1080p.
   */
  public static int determineResolutionStatic(Context context, DisplayMetrics metrics, boolean supportsQuadHd) {
    if (metrics == null)
      metrics = context.getResources().getDisplayMetrics();
    float smallestWidthDp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;

    if (metrics.densityDpi <= DisplayMetrics.DENSITY_LOW)
      return RESOLUTION_LDPI;
    else if (metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM)
      return RESOLUTION_MDPI;
    else if (metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH)
      return RESOLUTION_HDPI;
    else if (metrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH)
      return smallestWidthDp >= 600 ? RESOLUTION_NEXUS_10 : RESOLUTION_XHDPI;
    else if (metrics.densityDpi <= DisplayMetrics.DENSITY_XXHIGH || !supportsQuadHd)
      return RESOLUTION_HTC_ONE;
    return RESOLUTION_QUAD_HD;
  }

  public boolean supportsQuadHd() {
    return false;
  }

  protected boolean hasNexus10Assets() {
    return false;
  }

  protected boolean hasHTCOneAssets() {
    return false;
  }

  public void playSound(String name) {
    if (mPlaySoundEffects)
      mSoundManager.playSound(name);
  }

  public void toggleSoundEffects() {
    mPlaySoundEffects = !mPlaySoundEffects;
    mPreferences.edit().putBoolean(SOUND_EFFECTS_KEY, mPlaySoundEffects).commit();
  }

  public String readHighScoreNameFromPreferences() {
    return mPreferences.getString(HIGH_SCORE_NAME_KEY, "");
  }

  /**
   * Sends the score to the high score servlet off the main thread, only when this panel submits
   * scores. duration tells the servlet that a lower score is better.
   */
  public void submitScore(long score, boolean duration) {
    if (mSubmitScores) {
      final String url = HIGH_SCORE_URL + "?action=submitScore&game=" + Uri.encode(getGameName()) + "&name="
          + Uri.encode(readHighScoreNameFromPreferences()) + "&score=" + score + "&duration=" + duration;
      new Thread() {
        public void run() {
          try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.getResponseCode();
            connection.disconnect();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }.start();
    }
  }

  public void cancelTimer(CountDownTimer timer) {
    timer.cancel();
  }

  protected String getGameName() {
    return "";
  }
}
