/*
 * Maps names to sound IDs loaded into a SoundPool and plays them at full volume. initSounds must
 * run before addSound or playSound, since both use the pool it creates.
 */
package net.priralia.android.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Hashtable;

/**
 * Plays short raw sounds by name through a SoundPool. An unknown name plays nothing.
 */
public class SoundManager implements SoundPlayer {
  private SoundPool mSoundPool;
  private Context mContext;
  private Hashtable<String, Integer> mSoundIds = new Hashtable<String, Integer>();

  public void initSounds(int streams, Context context) {
    mContext = context;
    mSoundPool = new SoundPool(streams, AudioManager.STREAM_MUSIC, 0);
  }

  public void addSound(String name, int rawResId) {
    // The load result is stored under the name, so adding a name twice keeps only the newer ID.
    mSoundIds.put(name, mSoundPool.load(mContext, rawResId, 1));
  }

  public void playSound(String name) {
    Integer soundId = mSoundIds.get(name);
    // An unknown name gets null and is skipped. Otherwise play uses full left and right volume,
    // priority 1, no loop and normal rate.
    if (soundId != null)
      mSoundPool.play(soundId, 1f, 1f, 1, 0, 1f);
  }
}
