/*
 * Plays a named sound, so tests can swap in a recording player.
 */
package net.priralia.android.ui;

public interface SoundPlayer {
  public void playSound(String name);
}
