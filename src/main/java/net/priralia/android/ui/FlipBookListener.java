/*
 * Callback told once when a flip book finishes its run.
 */
package net.priralia.android.ui;

public interface FlipBookListener {
  public void flipBookCompleted();
}
