package net.priralia.android.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * One line of text in the foreground colour, placed inside the bounds by a horizontal alignment
 * (LEFT, CENTER, RIGHT) and a vertical one (TOP, MIDDLE, BOTTOM).
 */
public class Label extends Component {
  public static final int LEFT = 0;
  public static final int CENTER = 1;
  public static final int RIGHT = 2;
  public static final int TOP = 3;
  public static final int MIDDLE = 4;
  public static final int BOTTOM = 5;

  private String mText;
  private int mAlignment = LEFT;
  private int mVerticalAlignment = TOP;
  private Paint mPaint = new Paint();

  public Label(String text, int fontSize) {
    mText = text;
    mPaint.setAntiAlias(true);
    mPaint.setTextSize(fontSize);
  }

  public void setText(String text) {
    mText = text;
    invalidate();
  }

  public void setTypeFace(Typeface typeface) {
    mPaint.setTypeface(typeface);
    invalidate();
  }

  public void setAlignment(int alignment) {
    mAlignment = alignment;
    invalidate();
  }

  public void setVerticalAlignment(int verticalAlignment) {
    mVerticalAlignment = verticalAlignment;
    invalidate();
  }

  public void onDraw(Canvas canvas) {
    mPaint.setColor(getForeground());
    float textWidth = mPaint.measureText(mText);
    Paint.FontMetrics metrics = mPaint.getFontMetrics();

    float x = 0;
    if (mAlignment == CENTER)
      x = (getWidth() - textWidth) / 2;
    else if (mAlignment == RIGHT)
      x = getWidth() - textWidth;

    // y is the baseline, so the ascent (negative) is taken off to bring the text's top down.
    float y = -metrics.ascent;
    if (mVerticalAlignment == MIDDLE)
      y = (getHeight() - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent;
    else if (mVerticalAlignment == BOTTOM)
      y = getHeight() - metrics.descent;

    canvas.drawText(mText, x, y, mPaint);
  }
}
