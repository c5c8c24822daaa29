/*
 * Draws a clickable image button whose image changes for the disabled state, and which can carry a
 * centred text label. A touch-down marks the button pressed, triggers optional haptic feedback and
 * notifies every action listener. If a rapid-fire rate is set, a count-down timer then repeats
 * that notification until touch-up, a parent-level touch elsewhere or a disable cancels it. The
 * pressed flag and the timer are the shared state that onTouchEvent, setEnabled and
 * onParentTouchEvent keep in step.
 */
package net.priralia.android.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.view.MotionEvent;

import java.util.Vector;

public class Button extends ImagePanel {
  private HapticFeedbackPerformer mHapticFeedbackPerformer;

  /**
   * Drives rapid fire by ticking every rapidFireRate milliseconds. It counts ticks in the outer
   * Button's tickCount field.
   */
  private class RapidFireTimer extends CountDownTimer {
    public RapidFireTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    /**
     * tickCount is reset after start so that each new press begins counting from zero.
     */
    public CountDownTimer restart() {
      CountDownTimer retVal = super.start();
      tickCount = 0;

      return retVal;
    }

    public void onFinish() {}

    /**
     * Ticks 0 and 1 only count, which delays the first repeat after the press's own notification.
     * Every tick from the third onward fires once.
     */
    public void onTick(long millisUntilFinished) {
      if (tickCount > 1)
        autoFire();

      tickCount++;
    }
  }

  private int tickCount = 0;
  private RapidFireTimer mAutoFireTimer;
  private long rapidFireRate = 0;
  private MotionEvent mAutoFireEvent;
  private Label mLabel;
  private Typeface mTypeface;

  /**
   * This is a raw Vector that notifyActionListeners casts to ActionListener. addActionListener
   * skips duplicates, but since the field is public, entries added directly are not checked.
   */
  public Vector actionListeners = new Vector();

  protected boolean mPressed = false;
  protected Bitmap mPressedBitmap;
  private Bitmap mEnabledBitmap;
  private Bitmap mDisabledBitmap;
  
  public void setTypeface(Typeface typeface) {
    mTypeface = typeface;
    if (mLabel != null)
      mLabel.setTypeFace(mTypeface);
  }

  public Button(Bitmap bitmap) {
    this(bitmap, null);
  }

  public void setHapticFeedbackPerformer(HapticFeedbackPerformer performer) {
    mHapticFeedbackPerformer = performer;
  }
  
  public void setForeground(int fgColor) {
    super.setForeground(fgColor);
    if (mLabel != null)
      mLabel.setForeground(fgColor);
  }

  public Button(Bitmap bitmap, Bitmap pressedBitmap, Bitmap disabledBitmap) {
    super(bitmap);
    mEnabledBitmap = bitmap;
    mPressedBitmap = pressedBitmap;
    mDisabledBitmap = disabledBitmap;
  }

  public Button(Bitmap bitmap, Bitmap pressedBitmap) {
    this(bitmap, pressedBitmap, null);
  }

  /**
   * The label is created only on the first call, sized to the button's size at that moment. Later
   * calls change only its text, so later resizes of the button are not applied to the label.
   */
  public void setText(String text, int fontSize) {
    if (mLabel == null) {
      mLabel = new Label(text, fontSize);
      mLabel.setForeground(getForeground());
      mLabel.setAlignment(Label.CENTER);
      mLabel.setVerticalAlignment(Label.MIDDLE);
      mLabel.setLocation(0, 0);
      mLabel.setSize(getSize());
      if (mTypeface != null)
        mLabel.setTypeFace(mTypeface);
      add(mLabel);
    }

    mLabel.setText(text);
  }

  public void setRapidFireRate(long millis) {
    rapidFireRate = millis;
  }

  public String toString() {
    return "net.priralia.android.ui.Button";
  }

  /**
   * A disable releases a press and stops rapid fire, so a listener may disable the button during
   * its own press. The image is swapped only when a disabled bitmap was given.
   */
  public void setEnabled(boolean pEnabled) {
    if (pEnabled == false) {
      cancelAutoFire();
      setPressed(false);
    }
    // An enable that arrives while the button is pressed is ignored entirely, so both the image
    // and the enabled flag stay as they were.
    if (mPressed == false) {
      if (mDisabledBitmap != null) {
        if (pEnabled)
          setImage(mEnabledBitmap);
        else
          setImage(mDisabledBitmap);
      }
      super.setEnabled(pEnabled);
    }
  }

  /**
   * A touch-down is consumed by returning true. A touch-up releases the press but returns false,
   * so the parent keeps searching other components.
   */
  public boolean onTouchEvent(MotionEvent evt) {
    if (isEnabled() == false)
      return false;
    
    if (evt.getAction() == MotionEvent.ACTION_DOWN) {
      setPressed(true);
      if (mHapticFeedbackPerformer != null) {
        mHapticFeedbackPerformer.performHapticFeedback();
      }
      ActionEvent actionEvent = notifyActionListeners(evt);
      // Nothing repeats if a listener disabled the button. An overriding rapidFireAllowed receives
      // actionEvent as is.
      if (rapidFireRate > 0 && isEnabled() && rapidFireAllowed(actionEvent)) {
        mAutoFireEvent = evt;
        startAutoFireTimer();
      }
      return true;
    }
    else if (evt.getAction() == MotionEvent.ACTION_UP) {
      setPressed(false);
      cancelAutoFire();
    }
    return false;
  }

  protected void setPressed(boolean pPressed) {
    if (pPressed != mPressed) {
      mPressed = pPressed;
      this.invalidate();
    }
  }

  protected boolean rapidFireAllowed(ActionEvent evt) {
    return true;
  }

  public void startAutoFireTimer() {
    // The 60000 ms total caps one held press at a minute of repeats. onFinish does nothing, so
    // repeats simply stop then.
    mAutoFireTimer = new RapidFireTimer(60000, rapidFireRate);
    mAutoFireTimer.restart();
  }

  public void cancelAutoFire() {
    if (mAutoFireTimer != null)
      mAutoFireTimer.cancel();
  }

  /**
   * The parent calls this when a touch lands outside the button, so sliding off it releases the
   * press and stops rapid fire.
   */
  public boolean onParentTouchEvent(MotionEvent evt) {
    cancelAutoFire();
    setPressed(false);
    return true;
  }

  protected ActionEvent createActionEvent(MotionEvent evt) {
    return new ActionEvent(this);
  }

  /**
   * Returns null without notifying anyone while the button is disabled. Otherwise, every listener
   * receives the same event object, in the order they were added.
   */
  public ActionEvent notifyActionListeners(MotionEvent evt) {
    if (isEnabled() == false)
      return null;
    
    ActionEvent returnEvent = createActionEvent(evt);
    for(int i = 0; i < actionListeners.size(); i++) {
      ActionListener listener = (ActionListener)actionListeners.get(i);
      listener.actionPerformed(returnEvent);
    }
    return returnEvent;
  }

  public void addActionListener(ActionListener listener) {
    if (actionListeners.contains(listener) == false)
      actionListeners.add(listener);
  }

  /**
   * Each repeat reuses the original down event. Because notification checks isEnabled, a repeat
   * that happens after a disable notifies no one.
   */
  private void autoFire() {
    notifyActionListeners(mAutoFireEvent);
  }

  /**
   * Only the enabled image is replaced here. A button that is currently disabled or pressed still
   * shows this image at once, because setImage is called directly.
   */
  public void setEnabledImage(Bitmap enabledImage) {
    super.setImage(enabledImage);
    mEnabledBitmap = enabledImage;
  }

  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }
}
