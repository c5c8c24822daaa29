/*
 * Renders the game's first screen without a device: Robolectric creates and shows the activity,
 * the main looper is drained so posted startup work finishes, and the window's decor view is drawn
 * into a bitmap of its own size and saved as a PNG.
 */
package net.priralia.mappuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game under Robolectric and saves what its window shows to target/mappuzzle.png:
 * mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
  @Test
  public void start() throws Exception {
    // Every device has an ANDROID_ID; Robolectric's is null.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "launcher");
    // setup() runs create, start, resume and visible, so the decor view is laid out and has a size
    // before it is drawn.
    MapPuzzleActivity activity = Robolectric.buildActivity(MapPuzzleActivity.class).setup().get();
    // Runs work the activity posted during startup, so the capture shows the finished screen.
    shadowOf(Looper.getMainLooper()).idle();
    View window = activity.getWindow().getDecorView();
    Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(screen));
    try (FileOutputStream out = new FileOutputStream("target/mappuzzle.png")) {
      // PNG is lossless, so the quality argument of 100 has no effect.
      screen.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
