/*
 * Hook a button calls once per tap for haptic feedback.
 */
package net.priralia.android.ui;

public interface HapticFeedbackPerformer {
  public void performHapticFeedback();
}
