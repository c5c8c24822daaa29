/*
 * Draws a single playing card, or a face-down back when no card is set. The shared bitmaps,
 * typefaces, sound player and standard size are static and must be set before panels are built or
 * drawn. In particular, the constructor reads gStandardSize. onDraw composes a face-up card from
 * separate pieces: the background, a large suit image, a value glyph, a small suit glyph on higher
 * resolutions, and a face image for court cards. Positions and font sizes come from three-entry
 * tables through ApplicationPanel.getValue.
 */
package net.priralia.android.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

public class CardPanel extends Component {
  private PlayingCard mCard;
  private static Bitmap gBackgroundImage;
  private static Bitmap gFacedownImage;
  private static Bitmap gCardsImage;
  private static Bitmap[] gBigSuits;
  private static Bitmap[] gFaces;
  private static Bitmap[] gSmallSuits;
  private static Dimension gStandardSize;
  private static Typeface gTypeface;
  private static Typeface gOthertypeface;
  private static SoundPlayer gSoundPlayer;
  /**
   * Set by setCard(card, true) and cleared on the next draw, so the deal sound plays once per such
   * call.
   */
  private boolean firstTimeShowingCard = false;

  public static final int RED_SUIT_COLOR = Color.parseColor("#d30000");
  public static final int BLACK_SUIT_COLOR = Color.parseColor("#000000");
  public static String SOUND_DEAL = "deal";
  /**
   * Each table holds one value per supported resolution. ApplicationPanel.getValue chooses among
   * the three entries.
   */
  public static int[] BIG_SUIT_Y = new int[] {65, 41, 33};
  public static int[] BIG_SUIT_X = new int[] {20, 14, 11};
  public static int[] FACE_IMAGE_Y = new int[] {13, 10, 8};
  public static int[] FACE_IMAGE_X = new int[] {29, 21, 16};
  public static int[] SMALL_SUIT_Y = new int[] {50, 50, 50};
  public static int[] SMALL_SUIT_X = new int[] {10, 10, 10};
  public static int[] TEXT_Y = new int[] {30, 27, 24};
  public static int[] TEXT_X = new int[] {12, 5, 4};
  public static int[] FONT_SIZE = new int[] {20, 20, 17};
  public static int[] SMALL_SUIT_FONT_SIZE = new int[] {20, 20, 17};
  
  private Paint mPaint = new Paint();

  /**
   * setSize copies its argument, so setStandardSize must have been called first. Otherwise
   * gStandardSize is null here.
   */
  public CardPanel() {
    mPaint.setAntiAlias(true);
    setSize(gStandardSize);
  }

  public static void setStandardSize(Dimension size) {
    gStandardSize = new Dimension(size.getWidth(), size.getHeight());
  }

  public static void setTypeFace(Typeface typeface, Typeface otherface) {
    gTypeface = typeface;
    gOthertypeface = otherface;
  }
  
  public static void setBackgroundImage(Bitmap pBackground) {
    gBackgroundImage = pBackground;
  }

  public PlayingCard getCard() {
    return mCard;
  }
  
  public static void setFacedownImage(Bitmap pImage) {
    gFacedownImage = pImage;
  }
  
  public static void setCardsSheetImage(Bitmap cardsImage) {
    gCardsImage = cardsImage;
  }

  public static void setBigSuitsImages(Bitmap[] bigSuits) {
    gBigSuits = bigSuits;
  }

  public static void setFaces(Bitmap[] faces) {
    gFaces = faces;
  }

  public static void setSoundPlayer(SoundPlayer soundPlayer) {
    gSoundPlayer = soundPlayer;
  }
  
  public CardPanel(PlayingCard card) {
    this();
    mCard = card;
  }

  public String toString() {
    return "CardPanel:" + mCard;
  }

  /**
   * Only requests a repaint. The sound is deferred to onDraw.
   */
  public void setCard(PlayingCard card, boolean playSound) {
    firstTimeShowingCard = playSound;
    mCard = card;
    invalidate();
  }

  public void setCard(PlayingCard card) {
    setCard(card, false);
  }
  
  /**
   * Cuts the card out of one sheet image laid out in cells 73 pixels wide and 98 pixels tall,
   * starting one pixel in. The source rectangle takes the panel's own width and height, so the
   * panel should match the cell size.
   */
  public void drawFromSheet(Canvas canvas) {
    mPaint.setColor(Color.BLUE);

    if (mCard == null) {
      Rect rect = new Rect(0, 0, getWidth(), getHeight());
      canvas.drawRect(rect, mPaint);
    }
    else {
      // For example, value 1 starts at x = 1, and value 13 starts at x = 12 * 73 + 1 = 877.
      int sourceX = (mCard.getValue() - 1) * 73 + 1;
      int suitIndex = 0;
      // the sheet orders its suit rows differently from the suit values
      switch (mCard.getSuit()) {
        case 0:
          suitIndex = 0;
          break;
        case 1:
          suitIndex = 2;
          break;
        case 2:
          suitIndex = 1;
          break;
        case 3:
          suitIndex = 3;
          break;
      }
      // For example, suit 1 maps to row 2, giving y = 2 * 98 + 1 = 197.
      int sourceY = (suitIndex) * 98 + 1;
      Rect sourceRect = new Rect(sourceX, sourceY, getWidth() + sourceX,  getHeight() + sourceY);
      RectF destRect = new RectF(0, 0, getWidth(), getHeight());
      canvas.drawBitmap(gCardsImage, sourceRect, destRect, mPaint);
    }
  }

  public void onDraw(Canvas canvas) {
    // The flag is cleared before playing, so a redraw never repeats the sound. gSoundPlayer must
    // be set if any card is set with playSound true.
    if (firstTimeShowingCard) {
      firstTimeShowingCard = false;
      gSoundPlayer.playSound(SOUND_DEAL);
    }
    
    if (mCard == null) {
      if (gFacedownImage != null)
        canvas.drawBitmap(gFacedownImage, 0, 0, null);
    }
    else
      drawFromPieces(canvas);
  }

  /**
   * Suits 0 and 2 are drawn in black, and suits 1 and 3 in red. The suit value also indexes
   * gBigSuits directly, so that array needs one entry per suit.
   */
  public void drawFromPieces(Canvas canvas) {
    switch (mCard.getSuit()) {
      case 0:
      case 2:
        mPaint.setColor(BLACK_SUIT_COLOR);
        break;
      case 1:
      case 3:
        mPaint.setColor(RED_SUIT_COLOR);
        break;
    }
    
    // background image
    canvas.drawBitmap(getBackgroundImage(), 0, 0, null);

    // big suit
    int x = getBigSuitX();
    int y = getBigSuitY();
    canvas.drawBitmap(gBigSuits[mCard.getSuit()], x, y, null);

    // text
    mPaint.setTextSize(getFontSize());
    mPaint.setTypeface(gTypeface);
    canvas.drawText(mCard.getValueChar(), getTextX(), getTextY(), mPaint);
    
    // The small suit glyph is drawn only at HDPI or at XHDPI and above.
    if (ApplicationPanel.getResolution() == ApplicationPanel.RESOLUTION_HDPI || ApplicationPanel.getResolution() >= ApplicationPanel.RESOLUTION_XHDPI) {
      // small suit
      mPaint.setTextSize(getSmallSuitFontSize());
      canvas.drawText(mCard.getSuitChar(), getSmallSuitX(), getSmallSuitY(), mPaint);
    }
    
    if (mCard.getValue() > 10) {
      // Court cards 11 to 13 take four slots each, one per suit. A value of 11 with suit 2 gives
      // index 2, and a value of 13 with suit 3 gives (13 - 11) * 4 + 3 = 11, so gFaces needs
      // twelve entries.
      int faceIndex = (mCard.getValue() - 11) * 4 + mCard.getSuit();
  
      // big faces
      canvas.drawBitmap(gFaces[faceIndex], getFaceImageX(), getFaceImageY(), mPaint);
    }
  }

  /**
   * These getters are protected so that a subclass can supply its own background or layout values.
   */
  protected Bitmap getBackgroundImage() {
    return gBackgroundImage;
  }
  
  protected int getTextX() {
    return ApplicationPanel.getValue(TEXT_X);
  }
  
  protected int getTextY() {
    return ApplicationPanel.getValue(TEXT_Y);
  }

  protected int getBigSuitY() {
    return ApplicationPanel.getValue(BIG_SUIT_Y);
  }
  
  protected int getBigSuitX() {
    return ApplicationPanel.getValue(BIG_SUIT_X);
  }

  protected int getFontSize() {
    return ApplicationPanel.getValue(FONT_SIZE);
  }
  
  protected int getSmallSuitX() {
    return ApplicationPanel.getValue(SMALL_SUIT_X);
  }
  
  protected int getSmallSuitY() {
    return ApplicationPanel.getValue(SMALL_SUIT_Y);
  }
  
  protected int getFaceImageX() {
    return ApplicationPanel.getValue(FACE_IMAGE_X);
  }

  protected int getFaceImageY() {
    return ApplicationPanel.getValue(FACE_IMAGE_Y);
  }

  protected int getSmallSuitFontSize() {
    return ApplicationPanel.getValue(SMALL_SUIT_FONT_SIZE);
  }
}
