/*
 * Runs the UI library under Robolectric with native graphics, so drawing lands in real bitmap
 * pixels that the tests read back. Each test uses an ApplicationPanel root made before it, and its
 * resolution code comes from the default emulated display, mdpi. Drawings go onto black bitmaps,
 * so any non-black pixel counts as ink. idleFor moves the main looper's clock so timer-driven
 * buttons and flip books step. The resolution code is static, so every getValue result here is the
 * mdpi one.
 */
package net.priralia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.media.SoundPool;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.device.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.priralia.mappuzzle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiLibraryTest {
  private Context context;
  private View view;
  private ApplicationPanel root;

  @Before
  public void mdpiRoot() {
    context = RuntimeEnvironment.getApplication();
    view = new View(context);
    root = new ApplicationPanel(view, context.getSharedPreferences("test", 0));
    // Sets the static code that getValue reads. The last test confirms it is 2 (mdpi) under the
    // default display.
    root.determineResolutionNew();
  }

  /**
   * A bitmap filled with one opaque colour.
   */
  private static Bitmap solid(int width, int height, int color) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    return bitmap;
  }

  private static Bitmap draw(Component component, int width, int height) {
    // The black fill makes painted pixels show as ink in inkColumns, and unpainted pixels compare
    // equal to Color.BLACK.
    Bitmap bitmap = solid(width, height, Color.BLACK);
    component.onDraw(new Canvas(bitmap));
    return bitmap;
  }

  private static MotionEvent event(int action, int x, int y) {
    // Down time, event time and meta state are all 0; only the action and position matter here.
    return MotionEvent.obtain(0, 0, action, x, y, 0);
  }

  private static void idleFor(long millis) {
    // Runs the main looper's tasks that fall due within the given time. This is how timers and
    // posted steps fire here; idleFor(0) runs only tasks already due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Left and right edges of the pixels that are not black. */
  private static int[] inkColumns(Bitmap bitmap) {
    // Both stay -1 when no pixel has colour. The alpha byte is masked off, so only RGB decides.
    int left = -1, right = -1;
    for (int x = 0; x < bitmap.getWidth(); x++)
      for (int y = 0; y < bitmap.getHeight(); y++)
        if ((bitmap.getPixel(x, y) & 0xffffff) != 0) {
          if (left < 0)
            left = x;
          right = x;
        }
    return new int[] {left, right};
  }

  /**
   * Records where each touch lands in its own coordinates and always consumes it.
   */
  private static class TouchRecorder extends Component {
    List<Point> touches = new ArrayList<Point>();

    public boolean onTouchEvent(MotionEvent evt) {
      touches.add(new Point((int) evt.getX(), (int) evt.getY()));
      return true;
    }
  }

  @Test
  public void aComponentTreePaintsInOrderRoutesTouchesWithOffsetsAndRepaintsTheRootView() {
    ImagePanel red = new ImagePanel(solid(20, 20, Color.RED));
    ImagePanel blue = new ImagePanel(solid(20, 20, Color.BLUE));
    blue.setLocation(10, 10);
    root.add(red);
    root.add(blue);
    // Blue was added after red, so it is drawn over the overlap at (15, 15).
    assertEquals(Color.BLUE, draw(root, 40, 40).getPixel(15, 15));
    // Adding red again draws it above blue, so red is now on top at (15, 15).
    root.add(red);
    assertEquals(Color.RED, draw(root, 40, 40).getPixel(15, 15));
    root.remove(red);
    // Only blue is left, so the second add of red left no extra entry behind after remove.
    assertEquals(1, root.getComponentCount());
    // (5, 5) was covered only by red, and blue starts at (10, 10).
    assertEquals(Color.BLACK, draw(root, 40, 40).getPixel(5, 5));

    TouchRecorder recorder = new TouchRecorder();
    recorder.setSize(30, 30);
    recorder.setLocation(100, 50);
    root.add(recorder);
    // Offsets are added to touch coordinates: (70 + 40, 40 + 20) = (110, 60). Subtracting the
    // recorder's location (100, 50) gives (10, 10).
    root.xOffset = 40;
    root.yOffset = 20;
    assertTrue(root.onTouchEvent(event(MotionEvent.ACTION_DOWN, 70, 40)));
    assertEquals(new Point(10, 10), recorder.touches.get(0));
    // (5, 5) maps to (45, 25), which is outside every child, so the root does not consume it.
    assertFalse(root.onTouchEvent(event(MotionEvent.ACTION_DOWN, 5, 5)));
    recorder.setEnabled(false);
    // A disabled child gets no touch, even inside its bounds.
    assertFalse(root.onTouchEvent(event(MotionEvent.ACTION_DOWN, 70, 40)));

    shadowOf(view).clearWasInvalidated();
    // Moving a child invalidates the root's Android view.
    blue.setLocation(0, 0);
    assertTrue(shadowOf(view).wasInvalidated());

    Button button = new Button(solid(100, 40, Color.BLACK));
    button.setText("One", 20);
    root.add(button);
    shadowOf(view).clearWasInvalidated();
    // Changing a button's text also reaches the root view, so text changes repaint.
    button.setText("Two", 20);
    assertTrue(shadowOf(view).wasInvalidated());
  }

  @Test
  public void aButtonFiresEachListenerOnceRepeatsWhileHeldAndIgnoresTouchesWhenDisabled() {
    Bitmap enabled = solid(100, 40, Color.DKGRAY), disabled = solid(100, 40, Color.GRAY);
    // Of the three images, the first shows while enabled and the third while disabled.
    Button button = new Button(enabled, null, disabled);
    final int[] fired = new int[2];
    ActionListener first = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        fired[0]++;
      }
    };
    button.addActionListener(first);
    // The same listener added twice is registered once, as the counts of 1 below show.
    button.addActionListener(first);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        fired[1]++;
      }
    });
    final int[] haptics = new int[1];
    button.setHapticFeedbackPerformer(new HapticFeedbackPerformer() {
      public void performHapticFeedback() {
        haptics[0]++;
      }
    });

    // One tap, down then up, fires each listener once and gives one haptic call.
    assertTrue(button.onTouchEvent(event(MotionEvent.ACTION_DOWN, 5, 5)));
    button.onTouchEvent(event(MotionEvent.ACTION_UP, 5, 5));
    assertEquals(1, fired[0]);
    assertEquals(1, fired[1]);
    assertEquals(1, haptics[0]);

    // At a 100 ms rate, holding for 350 ms fires three more times (1 to 4). Releasing stops the
    // repeat and fires nothing more.
    button.setRapidFireRate(100);
    button.onTouchEvent(event(MotionEvent.ACTION_DOWN, 5, 5));
    idleFor(350);
    assertEquals(4, fired[0]);
    button.onTouchEvent(event(MotionEvent.ACTION_UP, 5, 5));
    idleFor(500);
    assertEquals(4, fired[0]);

    // Disabling swaps in the disabled image and refuses touches.
    button.setEnabled(false);
    assertSame(disabled, button.getImage());
    assertFalse(button.onTouchEvent(event(MotionEvent.ACTION_DOWN, 5, 5)));
    assertEquals(4, fired[0]);
    button.setEnabled(true);
    assertSame(enabled, button.getImage());

    // A listener that disables the button ends the hold after one firing (4 to 5). Re-enabling
    // does not restart the repeat, since 350 ms more adds nothing.
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        button.setEnabled(false);
      }
    });
    button.onTouchEvent(event(MotionEvent.ACTION_DOWN, 5, 5));
    idleFor(350);
    assertEquals(5, fired[0]);
    assertSame(disabled, button.getImage());
    button.setEnabled(true);
    idleFor(350);
    assertEquals(5, fired[0]);
  }

  @Test
  public void aButtonsTextIsACentredLabel() {
    Button button = new Button(solid(100, 40, Color.BLACK));
    button.setForeground(Color.WHITE);
    button.setText("OK", 20);
    int[] ink = inkColumns(draw(button, 100, 40));
    // Centred text leaves a left margin of over 30 px on the 100 px face. That margin matches the
    // right margin (99 minus the last ink column) within 2 px.
    assertTrue(ink[0] > 30 && Math.abs(ink[0] - (99 - ink[1])) <= 2);
  }

  @Test
  public void aLabelDrawsItsTextInItsColourWhereItsAlignmentsPlaceIt() {
    Label label = new Label("WWW", 20);
    // The size is needed because alignment uses the component's width and height, not the
    // canvas's.
    label.setSize(200, 60);
    label.setForeground(Color.GREEN);
    label.setTypeFace(android.graphics.Typeface.DEFAULT_BOLD);
    Bitmap left = draw(label, 200, 60);
    // LEFT puts ink within 3 px of the left edge; RIGHT puts it within 3 px of the right edge of
    // 200.
    assertTrue(inkColumns(left)[0] < 3);
    label.setAlignment(Label.RIGHT);
    assertTrue(inkColumns(draw(label, 200, 60))[1] > 196);
    label.setAlignment(Label.CENTER);
    int[] ink = inkColumns(draw(label, 200, 60));
    // CENTER leaves equal margins within 2 px.
    assertTrue(Math.abs(ink[0] - (199 - ink[1])) <= 2);

    // With TOP the baseline sits at minus the ascent, so the glyphs cross row 12 of the LEFT
    // drawing.
    boolean greenAtTop = false;
    for (int x = 0; x < 200; x++)
      greenAtTop |= left.getPixel(x, 12) == Color.GREEN;
    assertTrue(greenAtTop);
    label.setVerticalAlignment(Label.BOTTOM);
    Bitmap bottom = draw(label, 200, 60);
    // BOTTOM puts the baseline at the height minus the descent. The top 25 rows then hold no ink,
    // and inkColumns returns -1.
    assertEquals(-1, inkColumns(Bitmap.createBitmap(bottom, 0, 0, 200, 25))[0]);
  }

  @Test
  public void aCardPanelDrawsACardFromPiecesOrASheetAndPlaysTheDealSoundOnce() {
    // Card art is set through static setters shared by every CardPanel.
    CardPanel.setStandardSize(new Dimension(73, 98));
    CardPanel.setBackgroundImage(solid(73, 98, Color.WHITE));
    Bitmap[] bigSuits = new Bitmap[4], faces = new Bitmap[12];
    // Each suit and face image gets its own colour, so a pixel shows which image was drawn.
    for (int i = 0; i < 4; i++)
      bigSuits[i] = solid(5, 5, Color.rgb(0, 0, 100 + i));
    for (int i = 0; i < 12; i++)
      faces[i] = solid(10, 10, Color.rgb(0, 100 + i, 0));
    CardPanel.setBigSuitsImages(bigSuits);
    CardPanel.setFaces(faces);
    CardPanel.setFacedownImage(solid(73, 98, Color.MAGENTA));
    final List<String> sounds = new ArrayList<String>();
    CardPanel.setSoundPlayer(new SoundPlayer() {
      public void playSound(String name) {
        sounds.add(name);
      }
    });

    // The queen (12) of suit 2, which is a black suit.
    CardPanel panel = new CardPanel(new PlayingCard(12, 2));
    Bitmap queen = draw(panel, 73, 98);
    assertEquals(Color.WHITE, queen.getPixel(1, 1));
    // The 5 px suit image for suit 2 has its corner at (11, 33). 33 is BIG_SUIT_Y at mdpi, as the
    // last test checks.
    assertEquals(Color.rgb(0, 0, 102), queen.getPixel(11 + 2, 33 + 2));
    // The 10 px face image with index 6 sits with its corner at (16, 8).
    assertEquals(Color.rgb(0, 106, 0), queen.getPixel(16 + 5, 8 + 5));
    // Some pixel in the corner area holds the black suit colour, which shows the value was drawn.
    boolean valueInk = false;
    for (int x = 4; x < 20; x++)
      for (int y = 10; y < 24; y++)
        valueInk |= queen.getPixel(x, y) == CardPanel.BLACK_SUIT_COLOR;
    assertTrue(valueInk);

    // A null card with true shows the facedown image. Two draws after that leave exactly one deal
    // sound.
    panel.setCard(null, true);
    assertEquals(Color.MAGENTA, draw(panel, 73, 98).getPixel(30, 30));
    draw(panel, 73, 98);
    assertEquals(1, sounds.size());
    assertEquals(CardPanel.SOUND_DEAL, sounds.get(0));

    // The sheet has 13 columns by 4 rows of 73 × 98 cells, shifted 1 px by a border. Each cell's
    // red is its column and its green is its row.
    Bitmap sheet = Bitmap.createBitmap(13 * 73 + 2, 4 * 98 + 2, Bitmap.Config.ARGB_8888);
    Canvas sheetCanvas = new Canvas(sheet);
    android.graphics.Paint cell = new android.graphics.Paint();
    for (int value = 0; value < 13; value++)
      for (int row = 0; row < 4; row++) {
        cell.setColor(Color.rgb(value, row, 200));
        sheetCanvas.drawRect(value * 73 + 1, row * 98 + 1, value * 73 + 74, row * 98 + 99, cell);
      }
    CardPanel.setCardsSheetImage(sheet);
    panel.setCard(new PlayingCard(3, 1));
    Bitmap fromSheet = solid(73, 98, Color.BLACK);
    panel.drawFromSheet(new Canvas(fromSheet));
    // Card 3 of suit 1 reads (2, 2, 200): column 2 for value 3 and row 2 for suit 1, so sheet rows
    // do not follow suit numbers.
    assertEquals(Color.rgb(2, 2, 200), fromSheet.getPixel(30, 30));
  }

  @Test
  public void aFlipBookStepsAnIntervalAFrameStopsOnTheLastAndTellsEachListenerOnce() {
    Bitmap[] frames = {solid(4, 4, Color.RED), solid(4, 4, Color.GREEN), solid(4, 4, Color.BLUE)};
    // Three frames 100 ms apart, played once.
    FlipBook book = new FlipBook(frames, 100, 1);
    final int[] completed = new int[1];
    FlipBookListener listener = new FlipBookListener() {
      public void flipBookCompleted() {
        completed[0]++;
      }
    };
    book.addFlipBookListener(listener);
    // Added twice, but told once.
    book.addFlipBookListener(listener);
    assertEquals(Color.RED, draw(book, 4, 4).getPixel(1, 1));
    book.start();
    // Starting steps to the second frame at once, before any interval passes.
    idleFor(0);
    assertEquals(Color.GREEN, draw(book, 4, 4).getPixel(1, 1));
    idleFor(100);
    assertEquals(Color.BLUE, draw(book, 4, 4).getPixel(1, 1));
    // Reaching the last frame does not complete the book yet. The callback comes later, while the
    // last frame stays shown.
    assertEquals(0, completed[0]);
    idleFor(1000);
    assertEquals(Color.BLUE, draw(book, 4, 4).getPixel(1, 1));
    assertEquals(1, completed[0]);

    // With 2 as the last argument, green shows at 350 ms and the book still ends on blue, which
    // fits a second pass over the frames.
    FlipBook twice = new FlipBook(frames, 100, 2);
    twice.addFlipBookListener(listener);
    twice.start();
    idleFor(350);
    assertEquals(Color.GREEN, draw(twice, 4, 4).getPixel(1, 1));
    assertEquals(1, completed[0]);
    idleFor(1000);
    assertEquals(Color.BLUE, draw(twice, 4, 4).getPixel(1, 1));
    // The second book tells the shared listener once more, taking the count from 1 to 2.
    assertEquals(2, completed[0]);
  }

  @Test
  public void anImagePanelDrawsItsBitmapAtTheBitmapsSize() {
    // An image panel takes its size from its bitmap, 6 × 4, and paints only that area.
    ImagePanel panel = new ImagePanel(solid(6, 4, Color.CYAN));
    assertEquals(6, panel.getWidth());
    assertEquals(4, panel.getHeight());
    Bitmap drawn = draw(panel, 10, 10);
    assertEquals(Color.CYAN, drawn.getPixel(5, 3));
    assertEquals(Color.BLACK, drawn.getPixel(6, 3));
    assertEquals(Color.BLACK, drawn.getPixel(5, 4));
  }

  @Test
  public void durationsReadInTheLargestUnitAndTheMapFormIsCompact() {
    // Fully qualified because java.time.Duration is imported for idleFor. Under a minute, values
    // below 1 s show three decimals and larger ones one, so 12345 ms gives 12.3.
    assertEquals("0.050 sec", new net.priralia.android.ui.Duration(50).toString());
    assertEquals("12.3 sec", new net.priralia.android.ui.Duration(12345).toString());
    assertEquals("1 min, 5 sec", new net.priralia.android.ui.Duration(65000).toString());
    assertEquals("1 hr, 2 min, 5 sec", new net.priralia.android.ui.Duration(3725000).toString());
    // Each larger unit is followed by every smaller one down to seconds. 90061000 ms is 1 day, 1
    // h, 1 min and 1 s, and days stay plural even for 1.
    assertEquals("1 days, 1 hr, 1 min, 1 sec", new net.priralia.android.ui.Duration(90061000).toString());
    assertEquals("12.3 sec", new net.priralia.android.ui.Duration(12345).toMapString());
    // The map form pads seconds to two digits, drops seconds once days appear and shows 51 days
    // alone.
    assertEquals("1m:05s", new net.priralia.android.ui.Duration(65000).toMapString());
    assertEquals("1h:2m:05s", new net.priralia.android.ui.Duration(3725000).toMapString());
    assertEquals("1d:1h:1m", new net.priralia.android.ui.Duration(90061000).toMapString());
    assertEquals("51 days", new net.priralia.android.ui.Duration(51L * 24 * 3600 * 1000).toMapString());
  }

  @Test
  public void theAdsHelperHashesTheDeviceIdBuildsTheTestRequestAndNamesEachError() {
    // Robolectric lets the test set the secure device ID, so the derived ID is fixed.
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "test");
    // The expected value is the 32-digit uppercase hex ID the helper derives from the ID test.
    assertEquals("098F6BCD4621D373CADE4E832627B4F6", GoogleMobileAdsHelper.getAdmobDeviceId(context));
    assertFalse(GoogleMobileAdsHelper.isTestDevice(context));
    assertFalse(GoogleMobileAdsHelper.isDebuggingDevice(context));

    AdRequest request = GoogleMobileAdsHelper.getAdrequest();
    // The request lists 21 test devices, among them the emulator and one listed device ID.
    assertEquals(21, request.getTestDevices().size());
    assertTrue(request.getTestDevices().contains(AdRequest.DEVICE_ID_EMULATOR));
    assertTrue(request.getTestDevices().contains("111D74EC9C6C7140696CDFAEDCC69183"));

    // Known AdRequest codes map to their names. An undefined code such as 9 gets a NOT YET DEFINED
    // message.
    assertEquals("INTERNAL_ERROR", GoogleMobileAdsHelper.getErrorMessage(AdRequest.ERROR_CODE_INTERNAL_ERROR));
    assertEquals("INVALID_REQUEST", GoogleMobileAdsHelper.getErrorMessage(AdRequest.ERROR_CODE_INVALID_REQUEST));
    assertEquals("NETWORK_ERROR", GoogleMobileAdsHelper.getErrorMessage(AdRequest.ERROR_CODE_NETWORK_ERROR));
    assertEquals("NO_FILL", GoogleMobileAdsHelper.getErrorMessage(AdRequest.ERROR_CODE_NO_FILL));
    assertTrue(GoogleMobileAdsHelper.getErrorMessage(9).startsWith("NOT YET DEFINED"));
  }

  @Test
  public void eachAmazonCallbackReachesTheAdMobListenerWithErrorCodesMapped() {
    final List<String> calls = new ArrayList<String>();
    // A recording AdMob listener shows which callback each Amazon event reaches.
    AmazonAdmobInterstitialListener listener = new AmazonAdmobInterstitialListener(new CustomEventInterstitialListener() {
      public void onAdClicked() {
        calls.add("clicked");
      }

      public void onAdClosed() {
        calls.add("closed");
      }

      public void onAdFailedToLoad(int errorCode) {
        calls.add("failed " + errorCode);
      }

      public void onAdLoaded() {
        calls.add("loaded");
      }
    });
    listener.onAdLoaded(null, null);
    listener.onAdExpanded(null);
    listener.onAdCollapsed(null);
    listener.onAdDismissed(null);
    for (AdError.ErrorCode code : new AdError.ErrorCode[] {AdError.ErrorCode.INTERNAL_ERROR, AdError.ErrorCode.NETWORK_ERROR,
        AdError.ErrorCode.NETWORK_TIMEOUT, AdError.ErrorCode.NO_FILL, AdError.ErrorCode.REQUEST_ERROR})
      listener.onAdFailedToLoad(null, new AdError(code));
    // Expanded counts as a click, and both collapsed and dismissed count as closed. The error
    // codes map to AdRequest's internal error 0, invalid request 1, network error 2 (timeouts too)
    // and no fill 3.
    assertEquals(List.of("loaded", "clicked", "closed", "closed", "failed 0", "failed 2", "failed 2", "failed 3", "failed 1"), calls);
  }

  @Test
  public void theSoundManagerPlaysLoadedSoundsByName() throws Exception {
    SoundManager manager = new SoundManager();
    manager.initSounds(2, context);
    manager.addSound("lock", R.raw.lock);
    // The pool is private, so reflection fetches it to ask its Robolectric shadow what was played.
    Field field = SoundManager.class.getDeclaredField("mSoundPool");
    field.setAccessible(true);
    SoundPool pool = (SoundPool) field.get(manager);
    // An unknown name plays nothing.
    manager.playSound("unknown");
    assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.lock));
    manager.playSound("lock");
    assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.lock));
  }

  private static DisplayMetrics display(int densityDpi, int width, int height) {
    DisplayMetrics metrics = new DisplayMetrics();
    metrics.densityDpi = densityDpi;
    // Android's density is dpi over 160, so 320 dpi gives 2.0.
    metrics.density = densityDpi / 160f;
    metrics.widthPixels = width;
    metrics.heightPixels = height;
    return metrics;
  }

  @Test
  public void theDisplayPicksTheResolutionAndTheResolutionPicksLayoutValues() {
    // 120 dpi is at most low density, so the code is ldpi (1).
    assertEquals(1, ApplicationPanel.determineResolutionStatic(context, display(120, 240, 320), true));
    assertEquals(2, ApplicationPanel.determineResolutionStatic(context, display(160, 320, 480), true));
    assertEquals(0, ApplicationPanel.determineResolutionStatic(context, display(240, 480, 800), true));
    // 720 × 1280 at density 2 has a smallest width of 360 dp, under 600, so the code is xhdpi
    // phone (3).
    assertEquals(3, ApplicationPanel.determineResolutionStatic(context, display(320, 720, 1280), true));
    // 2560 × 1600 at density 2 has a smallest width of 800 dp, so the code is the tablet code 6.
    assertEquals(6, ApplicationPanel.determineResolutionStatic(context, display(320, 2560, 1600), true));
    assertEquals(4, ApplicationPanel.determineResolutionStatic(context, display(480, 1080, 1920), true));
    // 640 dpi is above xxhdpi (480), so the code is quad HD when supported and 1080p (4)
    // otherwise.
    assertEquals(5, ApplicationPanel.determineResolutionStatic(context, display(640, 1440, 2560), true));
    assertEquals(4, ApplicationPanel.determineResolutionStatic(context, display(640, 1440, 2560), false));
    // Null metrics read the context's own display, which is mdpi under Robolectric.
    assertEquals(2, ApplicationPanel.determineResolutionStatic(context, null, false));

    assertEquals(2, ApplicationPanel.getResolution());
    // CardPanel's table gives 33 at mdpi, the y the card drawing test samples.
    assertEquals(33, ApplicationPanel.getValue(CardPanel.BIG_SUIT_Y));
    // One-entry tables scale by the mdpi factor: 6 × 0.667 = 4.002 rounds to 4, and 480 × 0.667 =
    // 320.16 rounds to 320.
    assertEquals(4, ApplicationPanel.getValue(new int[] {6}));
    assertEquals(320, ApplicationPanel.getValue(new int[] {480}));
  }
}
