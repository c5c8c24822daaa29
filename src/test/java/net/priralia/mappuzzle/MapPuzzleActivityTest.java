/*
 * Drives the map puzzle activity under Robolectric through real touch events, menu clicks and
 * intents, then checks views, saved preferences, painted background pixels and played sounds.
 * knownState resets the statics that outlive an activity, and it must run before each start, which
 * builds the activity with an optional intent and drains the main looper. The touch, drag and lock
 * helpers send MotionEvents in view coordinates, converting piece locations with the panel's
 * scroll offset, which is read by reflection like the sound pool. Tests seed and read the
 * "MapPuzzleActivity" preferences, and they read stderr to see what the ad stubs caused.
 */
package net.priralia.mappuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.media.SoundPool;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import net.priralia.android.ui.ApplicationPanel;
import net.priralia.android.ui.Component;
import net.priralia.android.ui.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * NATIVE graphics makes Canvas drawing produce real pixels, which the colour checks on the
 * background and the map need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapPuzzleActivityTest {
  /**
   * The piece names in the order getCompletePieceSet lists them; the first test compares them
   * index by index.
   */
  private static final String[] TOWNS = {"brackenfield", "dunmere", "elderby", "fallowmoor", "greywick", "hollin"};

  /**
   * Set by start; every helper below reads it, so they only work after start.
   */
  private MapPuzzleActivity activity;

  /** No cached piece images, the gallery shown; the piece set stays, as in one process. */
  @Before
  public void knownState() throws Exception {
    // initializeCaches is private and static, so it is reached by reflection and called with a
    // null receiver.
    Method initializeCaches = PuzzlePiece.class.getDeclaredMethod("initializeCaches");
    initializeCaches.setAccessible(true);
    initializeCaches.invoke(null);
    // These statics survive from one test's activity to the next, so a hidden gallery, a shown
    // button or a piece left mid-drag would change the next start.
    MapActivity.gGalleryHidden = false;
    MapPanel.gHasButton = false;
    MapPanel.setPieceDragging(null);
    // Robolectric leaves ANDROID_ID null; like Launcher, each test sets one before any start.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test");
  }

  /**
   * A null intent gives the default launch; draining the looper finishes the work posted during
   * setup before anything is asserted.
   */
  private MapPuzzleActivity start(Intent intent) {
    activity = Robolectric.buildActivity(MapPuzzleActivity.class, intent).setup().get();
    idle();
    return activity;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * The same file that the tests seed before a start and read afterwards; mode 0 is private.
   */
  private static SharedPreferences savedPreferences() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("MapPuzzleActivity", 0);
  }

  private MapPanel panel() {
    return activity.getMapPanel();
  }

  private static void touch(View view, int action, int x, int y) {
    // Down time, event time and meta state are all 0. Dispatch is synchronous, and the looper is
    // then drained so that any work posted by the touch also runs.
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    idle();
  }

  private static Bitmap draw(View view) {
    // Uses the view's current size; a view not yet laid out has size 0, and createBitmap throws on
    // that.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  private static int[] offset(Component component) throws Exception {
    // The panel's scroll offsets are private fields of Component; drag subtracts them from a
    // piece's map location to get the touch point inside the view.
    Field x = Component.class.getDeclaredField("xOffset");
    Field y = Component.class.getDeclaredField("yOffset");
    x.setAccessible(true);
    y.setAccessible(true);
    return new int[] {x.getInt(component), y.getInt(component)};
  }

  private static SoundPool soundPool(MapPanel panel) throws Exception {
    // Follows the panel's private SoundManager to its SoundPool, so Robolectric's shadow can
    // report which sound resources were played.
    Field manager = ApplicationPanel.class.getDeclaredField("mSoundManager");
    manager.setAccessible(true);
    Field pool = SoundManager.class.getDeclaredField("mSoundPool");
    pool.setAccessible(true);
    return (SoundPool) pool.get(manager.get(panel));
  }

  /** Taps the gallery's selected piece, as a finger would. */
  private PuzzlePiece tapGallery() {
    PieceGallery gallery = activity.mPieceGallery;
    // Read before the tap, because the tap takes the piece out of the gallery and changes the
    // selection.
    PuzzlePiece piece = (PuzzlePiece) gallery.getSelectedItem();
    View view = gallery.getSelectedView();
    // The centre of the selected item's view in gallery coordinates, so the tap lands on that
    // item.
    int x = (view.getLeft() + view.getRight()) / 2;
    int y = (view.getTop() + view.getBottom()) / 2;
    touch(gallery, MotionEvent.ACTION_DOWN, x, y);
    touch(gallery, MotionEvent.ACTION_UP, x, y);
    return piece;
  }

  /** Drags a piece on the map by the given amount, in steps, and lets it go. */
  private void drag(PuzzlePiece piece, int... moves) throws Exception {
    int[] o = offset(panel());
    // Presses 10 px inside the piece's top-left corner, in view coordinates.
    int x = piece.getLocation().x - o[0] + 10;
    int y = piece.getLocation().y - o[1] + 10;
    touch(activity.mMapView, MotionEvent.ACTION_DOWN, x, y);
    // moves must come in x,y pairs, each added to the finger position and sent as one ACTION_MOVE;
    // for example 30,20,-50,0 moves the finger a net -20,+20.
    for (int i = 0; i < moves.length; i += 2) {
      x += moves[i];
      y += moves[i + 1];
      touch(activity.mMapView, MotionEvent.ACTION_MOVE, x, y);
    }
    touch(activity.mMapView, MotionEvent.ACTION_UP, x, y);
  }

  private PuzzlePiece piece(String town) {
    for (PuzzlePiece piece : activity.getCompletePieceSet())
      if (piece.getTownName().equals(town))
        return piece;
    return null;
  }

  /** Drops a piece that is on the map onto its place. */
  private void lock(PuzzlePiece piece, Point place) throws Exception {
    // Moves the finger by the distance from the piece's current location to place, so a piece that
    // follows the finger ends at place.
    drag(piece, place.x - piece.getLocation().x, place.y - piece.getLocation().y);
  }

  private static void saveLocked(String list) {
    // The locked list is comma-terminated; the session start is put 90 s in the past so completion
    // tests can expect about 90000 ms. commit writes synchronously, before the next start reads
    // it.
    savedPreferences().edit().putString("Locked Pieces", list).putLong("Session Start Time", System.currentTimeMillis() - 90000).commit();
  }

  @Test
  public void startShowsGalleryMenuMapAndBannerFullScreen() {
    start(null);
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    assertFalse(activity.getActionBar().isShowing());
    assertEquals(6, activity.getTotalPieceCount());
    for (int i = 0; i < TOWNS.length; i++)
      assertEquals(TOWNS[i], activity.getCompletePieceSet().get(i).getTownName());
    assertEquals(6, activity.mPieceGallery.getCount());

    int[] gallery = new int[2], map = new int[2], banner = new int[2], menu = new int[2];
    activity.mPieceGallery.getLocationInWindow(gallery);
    activity.mMapView.getLocationInWindow(map);
    // The banner is looked up by the id 1.
    AdView adView = activity.findViewById(1);
    adView.getLocationInWindow(banner);
    View menuView = menuView();
    menuView.getLocationInWindow(menu);
    assertTrue(menuView instanceof MenuPanelView);
    // The menu icon is left of the gallery and above the map.
    assertTrue(menu[0] < gallery[0] && menu[1] < map[1]);
    assertEquals(0, gallery[1]);
    // The gallery reaches the right edge of the root layout.
    assertEquals(activity.mRootLinearLayout.getWidth(), gallery[0] + activity.mPieceGallery.getWidth());
    assertTrue(map[1] >= activity.mPieceGallery.getHeight());
    // The banner begins where the map ends.
    assertEquals(map[1] + activity.mMapView.getHeight(), banner[1]);
    assertTrue(adView.getHeight() > 0);
  }

  @Test
  public void tappingAGalleryPiecePutsItCentredOnTheMapAndStartsTheClock() {
    start(null);
    // No session start is saved until the first piece leaves the gallery.
    assertEquals(0, savedPreferences().getLong("Session Start Time", 0));
    PuzzlePiece piece = tapGallery();

    assertEquals(5, activity.mPieceGallery.getCount());
    assertEquals(1, panel().getComponentCount());
    assertEquals(piece, panel().getComponent(0));
    View map = activity.mMapView;
    // Centred in the map view: a 400-wide map and a 100-wide piece give x = 150.
    assertEquals(new Point((map.getWidth() - piece.getBitmap().getWidth()) / 2, (map.getHeight() - piece.getBitmap().getHeight()) / 2), piece.getLocation());
    assertTrue(savedPreferences().getLong("Session Start Time", 0) > 0);
  }

  @Test
  public void aPieceDroppedOnItsPlaceLocksPaintsPlaysAndSaves() throws Exception {
    start(null);
    PuzzlePiece piece = tapGallery();
    Point start = piece.getLocation();
    // The finger moves +30,+20 and then -50,0, a net -20,+20, which the piece's location must
    // match.
    drag(piece, 30, 20, -50, 0);
    assertEquals(new Point(start.x - 20, start.y + 20), piece.getLocation());
    assertFalse(piece.isLocked());
    // The colour at 60,50 while nothing is locked there; the reset test expects it back.
    assertEquals(0x1c3a2a, activity.getPuzzleBackground().getPixel(60, 50) & 0xffffff);

    // The saved list below shows that the tapped piece is brackenfield; 40,30 is the place it
    // locks at.
    lock(piece, new Point(40, 30));
    assertTrue(piece.isLocked());
    // A locked piece leaves the panel's component list.
    assertEquals(0, panel().getComponentCount());
    int painted = activity.getPuzzleBackground().getPixel(60, 50);
    assertTrue(Color.blue(painted) > Color.green(painted) && Color.red(painted) > 0x80);
    assertTrue(shadowOf(soundPool(panel())).wasResourcePlayed(R.raw.lock));
    assertEquals("brackenfield,", savedPreferences().getString("Locked Pieces", null));
  }

  @Test
  public void draggingTheMapScrollsItWithinThePicture() throws Exception {
    start(null);
    View map = activity.mMapView;
    touch(map, MotionEvent.ACTION_DOWN, 200, 200);
    touch(map, MotionEvent.ACTION_MOVE, 150, 170);
    // The finger moved -50,-30, so the picture scrolls the other way, by 50,30.
    assertEquals(50, offset(panel())[0]);
    assertEquals(30, offset(panel())[1]);
    touch(map, MotionEvent.ACTION_MOVE, -2000, -2000);
    // A far move clamps the offset at the 640x480 picture size minus the view size; a far move the
    // other way clamps it at 0.
    assertEquals(640 - map.getWidth(), offset(panel())[0]);
    assertEquals(480 - map.getHeight(), offset(panel())[1]);
    touch(map, MotionEvent.ACTION_MOVE, 3000, 3000);
    touch(map, MotionEvent.ACTION_UP, 3000, 3000);
    assertEquals(0, offset(panel())[0]);
    assertEquals(0, offset(panel())[1]);
  }

  /**
   * Presses a piece on the map, moves it a pixel, then holds it 10 px from the map's right edge;
   * returns where the finger stays.
   */
  private Point holdNearTheRightEdge(PuzzlePiece piece) {
    View map = activity.mMapView;
    int x = piece.getLocation().x + 10, y = piece.getLocation().y + 10;
    touch(map, MotionEvent.ACTION_DOWN, x, y);
    touch(map, MotionEvent.ACTION_MOVE, x, y + 1);
    touch(map, MotionEvent.ACTION_MOVE, map.getWidth() - 10, y + 1);
    return new Point(map.getWidth() - 10, y + 1);
  }

  @Test
  public void holdingAPieceNearTheRightEdgeScrollsTheMapAndPieceUntilTheEdge() throws Exception {
    start(null);
    PuzzlePiece piece = tapGallery();
    View map = activity.mMapView;
    Point finger = holdNearTheRightEdge(piece);
    int pieceX = piece.getLocation().x, offsetX = offset(panel())[0];

    // 45 ms of looper time lets the auto-scroll take at least one step; the piece moves by exactly
    // what the map scrolled, so it stays under the finger.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(45));
    int scrolled = offset(panel())[0] - offsetX;
    assertTrue(scrolled > 0 && offsetX + scrolled < 640 - map.getWidth());
    assertEquals(pieceX + scrolled, piece.getLocation().x);

    // Two seconds of holding scrolls to the end, so the offset stops at 640 minus the map width.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    touch(map, MotionEvent.ACTION_UP, finger.x, finger.y);
    draw(map);
    assertEquals(640 - map.getWidth(), offset(panel())[0]);
    assertEquals(0, offset(panel())[1]);
  }

  @Test
  public void lockingTheLastPieceShowsTheCompletePanelSavesTheBestTimeAndResetsOnTap() throws Exception {
    // Five of the six pieces are saved as locked, so the one tapped from the gallery is hollin,
    // and 500,330 is where it locks.
    saveLocked("brackenfield,dunmere,elderby,fallowmoor,greywick,");
    start(null);
    lock(tapGallery(), new Point(500, 330));
    assertTrue(panel().isPuzzleCompleteMode());
    long best = savedPreferences().getLong("Fastest Time", Long.MAX_VALUE);
    // The time is measured from the start seeded 90 s back, plus this test's own run time.
    assertTrue(best >= 90000 && best < 100000);
    // Within 2 s of completion the activity prints that no interstitial is loaded; the stub's
    // isLoaded is always false.
    assertTrue(stderrOf(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))).contains("Interstitial not loaded"));

    // In complete mode any touch on the map resets the puzzle.
    touch(activity.mMapView, MotionEvent.ACTION_DOWN, 100, 100);
    assertFalse(panel().isPuzzleCompleteMode());
    assertEquals(6, activity.mPieceGallery.getCount());
    assertEquals("", savedPreferences().getString("Locked Pieces", null));
  }

  private static String stderrOf(Runnable action) {
    // Collects everything written to System.err while action runs; the old stream is put back even
    // if action throws.
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream oldErr = System.err;
    System.setErr(new PrintStream(err, true));
    try {
      action.run();
    } finally {
      System.setErr(oldErr);
    }
    return err.toString();
  }

  private static int count(String text, String part) {
    // part is a regex; the -1 limit keeps trailing empty strings, so a match at the end counts:
    // "aXbX" split on "X" gives 3 parts, so the count is 2.
    return text.split(part, -1).length - 1;
  }

  @Test
  public void aNewStartRestoresLockedPiecesAndAFullListResets() throws Exception {
    // Two locked pieces are restored on start: they are marked locked, painted and kept out of the
    // gallery (6 - 2 = 4).
    saveLocked("dunmere,elderby,");
    long startTime = savedPreferences().getLong("Session Start Time", 0);
    start(null);
    assertEquals(4, activity.mPieceGallery.getCount());
    assertTrue(piece("dunmere").isLocked() && piece("elderby").isLocked());
    assertEquals(2, panel().getLockCount());
    assertEquals(0, panel().getComponentCount());
    // 230,80 is inside dunmere's area, whose place is 200,60, and 450,80 is inside elderby's, at
    // 420,40; each must carry its own paint.
    int pink = activity.getPuzzleBackground().getPixel(230, 80), green = activity.getPuzzleBackground().getPixel(450, 80);
    assertTrue(Color.red(pink) > Color.green(pink) && Color.blue(pink) > 0x80);
    assertTrue(Color.green(green) > Color.red(green) && Color.green(green) > Color.blue(green));
    // A restore keeps the saved session start rather than restarting the clock.
    assertEquals(startTime, savedPreferences().getLong("Session Start Time", 0));

    // finish and knownState imitate a new launch in the same process; a saved list naming all six
    // pieces is a finished puzzle, which start clears.
    activity.finish();
    knownState();
    saveLocked("brackenfield,dunmere,elderby,fallowmoor,greywick,hollin,");
    start(null);
    assertEquals(6, activity.mPieceGallery.getCount());
    assertEquals(0, panel().getLockCount());
    assertEquals("", savedPreferences().getString("Locked Pieces", null));
  }

  /** The menu icon's view, at the left of the gallery row. */
  private View menuView() {
    // The root's first child is the gallery row; the menu icon is the first child of that row's
    // first child.
    return ((ViewGroup) ((ViewGroup) activity.mRootLinearLayout.getChildAt(0)).getChildAt(0)).getChildAt(0);
  }

  private ViewGroup openMenu() {
    // A tap at 5,5 inside the icon; the menu is the latest AlertDialog that Robolectric recorded.
    touch(menuView(), MotionEvent.ACTION_DOWN, 5, 5);
    touch(menuView(), MotionEvent.ACTION_UP, 5, 5);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    // The dialog's custom view; the test below uses its children 0 to 3 as reset, sound, clean-up
    // and high scores.
    return (ViewGroup) shadowOf(dialog).getView();
  }

  @Test
  public void theMenuResetsTogglesSoundsCleansLoosePiecesAndOpensHighScores() throws Exception {
    start(null);
    lock(tapGallery(), new Point(40, 30));
    tapGallery();
    assertEquals(1, panel().getComponentCount());

    // Child 2 sends loose pieces back to the gallery, and locked brackenfield stays.
    openMenu().getChildAt(2).performClick();
    assertEquals(0, panel().getComponentCount());
    assertEquals(5, activity.mPieceGallery.getCount());
    assertTrue(piece("brackenfield").isLocked());

    // Child 1 turns sound effects off, both in preferences and on the views; the played list is
    // then cleared, so only later plays count.
    openMenu().getChildAt(1).performClick();
    assertFalse(savedPreferences().getBoolean("Sound Effects", true));
    assertFalse(activity.mPieceGallery.isSoundEffectsEnabled());
    SoundPool pool = soundPool(panel());
    shadowOf(pool).clearPlayed();
    PuzzlePiece piece = tapGallery();
    // The selected piece may be dunmere or elderby; each is dropped on its own place.
    lock(piece, piece == piece("dunmere") ? new Point(200, 60) : new Point(420, 40));
    assertTrue(piece.isLocked());
    assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.lock));

    // Child 0 resets everything, and the spot brackenfield painted shows the bare background
    // again.
    openMenu().getChildAt(0).performClick();
    assertEquals(6, activity.mPieceGallery.getCount());
    assertEquals(0, panel().getLockCount());
    assertEquals("", savedPreferences().getString("Locked Pieces", null));
    assertEquals(0x1c3a2a, activity.getPuzzleBackground().getPixel(60, 50) & 0xffffff);

    // Child 3 opens the high scores page as a VIEW intent that names this game.
    openMenu().getChildAt(3).performClick();
    Intent page = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, page.getAction());
    assertTrue(page.getDataString().contains("game=MapPuzzle"));

    openMenu();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The positive button closes the menu.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertFalse(dialog.isShowing());
  }

  @Test
  public void aSearchPutsTheNamedPieceOnTheMapAndAnUnknownNameChangesNothing() throws Exception {
    // "Dunmere" finds the piece named "dunmere", so the search does not need the exact case.
    start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Dunmere"));
    assertEquals(piece("dunmere"), panel().getComponent(0));
    assertEquals(5, activity.mPieceGallery.getCount());

    activity.finish();
    knownState();
    start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Atlantis"));
    assertEquals(0, panel().getComponentCount());
    assertEquals(6, activity.mPieceGallery.getCount());
  }

  @Test
  public void hidingTheGalleryShowsAButtonThatBringsItBack() throws Exception {
    start(null);
    activity.hideGallery();
    idle();
    // The hidden gallery and its row take no height; a mostly red button appears at the map's
    // top-left corner.
    assertEquals(0, activity.mPieceGallery.getHeight());
    assertEquals(0, activity.mRootLinearLayout.getChildAt(0).getHeight());
    int button = draw(activity.mMapView).getPixel(2, 2);
    assertTrue(Color.red(button) > 0xe0 && Color.blue(button) < 0x60);

    // Touching that corner brings the gallery back at 80 px, its height at default density.
    touch(activity.mMapView, MotionEvent.ACTION_DOWN, 10, 10);
    assertFalse(MapActivity.gGalleryHidden);
    assertEquals(80, activity.mPieceGallery.getHeight());

    // With the gallery back, auto-scroll at the edge still works.
    holdNearTheRightEdge(tapGallery());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(45));
    assertTrue(offset(panel())[0] > 0);
  }

  @Test
  public void theBannerIsRequestedWithTestDevicesAndAnUnloadedInterstitialReleasesTheMap() {
    // In these stubs only InterstitialAd.loadAd reports a failure, since the banner's loadAd only
    // keeps the request, so start prints exactly one failure.
    assertEquals(1, count(stderrOf(() -> start(null)), "Ad Failed to Load"));
    AdView adView = activity.findViewById(1);
    assertTrue(adView.getRequest().getTestDevices().contains(AdRequest.DEVICE_ID_EMULATOR));
    assertTrue(adView.getRequest().getTestDevices().contains("0AEA8AB00EE50700355B35DDE15A387F"));

    // With no ad loaded, showInterstitial falls back to doneWithInterstitial and loads once more,
    // which prints one more failure.
    String shown = stderrOf(() -> activity.showInterstitial());
    assertTrue(shown.contains("Interstitial not loaded, so call doneWithInterstitial"));
    assertEquals(1, count(shown, "Ad Failed to Load"));
  }

  @Test
  @Config(qualifiers = "xxhdpi")
  public void anXxhdpiScreenPicksItsAssetsGalleryScaleAndValues() {
    start(null);
    // xxhdpi is resolution index 4: a 96 px menu icon, a 200 px gallery, a 288 gallery width, and
    // getValue turns 6 into 12.
    assertEquals(4, ApplicationPanel.getResolution());
    assertEquals(96, menuView().getWidth());
    assertEquals(200, activity.mPieceGallery.getHeight());
    assertEquals(288, MapActivity.gScaledGalleryWidth);
    assertEquals(12, ApplicationPanel.getValue(new int[] {6}));
  }

  @Test
  public void pieceLinesTakeFourOrSevenFieldsWithAnyOtherColourPink() {
    start(null);
    // Fields are trimmed and the colour is matched regardless of case; toString shows 0,0 instead
    // of the line's position. Another colour gives PINK, five fields give null, and three fields
    // throw.
    assertEquals("addPiece(\"elderby\",0,0,GREEN);", PuzzlePiece.createFromCSV(activity, " elderby , 420, 40, Green").toString());
    PuzzlePiece labelled = PuzzlePiece.createFromCSV(activity, "dunmere,200,60,teal,Dunmere,4,14");
    assertEquals("addPiece(\"dunmere\",0,0,PINK);", labelled.toString());
    assertNull(PuzzlePiece.createFromCSV(activity, "dunmere,200,60,pink,Dunmere"));
    try {
      PuzzlePiece.createFromCSV(activity, "dunmere,200,60");
      fail();
    } catch (ArrayIndexOutOfBoundsException expected) {
    }
  }

  @Test
  public void aPieceLocksOnlyWithinTheMarginOnBothAxes() throws Exception {
    start(null);
    PuzzlePiece piece = tapGallery();
    // Each drag starts from where the last one left the piece. Being off by 4 px on either axis
    // fails, while being off by 3 on x and -3 on y locks.
    lock(piece, new Point(44, 30));
    assertFalse(piece.isLocked());
    lock(piece, new Point(40, 34));
    assertFalse(piece.isLocked());
    lock(piece, new Point(43, 27));
    assertTrue(piece.isLocked());
  }

  @Test
  public void theScrollStepGrowsTowardTheEdgeWithNoGapBetweenBands() {
    start(null);
    MapPanel panel = panel();
    int margin = panel.getAutoScrollMargin();
    // The auto-scroll margin is 15% of the map width: a 480-wide map gives 72.
    assertEquals(activity.mMapView.getWidth() * 15 / 100, margin);
    int base = panel.getScrollPixelInterval(true);
    int[] percents = {95, 85, 75, 65, 50, 45, 35, 25, 15, 5};
    float[] factors = {.8f, .9f, 1, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f, 1.6f, 1.7f};
    for (int i = 0; i < percents.length; i++) {
      // Each distance falls in a different band, from 95% down to 5% of the margin, so each band's
      // step is checked: base times 0.8 at the outer band up to 1.7 at the edge, truncated to an
      // int.
      panel.calculateScrollSpeed(Math.round(margin * percents[i] / 100f), true);
      assertEquals("at " + percents[i] + "%", (int) (base * factors[i]), panel.getCurrentScrollAmount());
    }
  }

  @Test
  public void eachResolutionReadsItsOwnAssetFolder() {
    start(null);
    // The width of threelines.png for resolution indexes 0 to 7.
    int[] iconSizes = {48, 24, 32, 64, 96, 128, 64, 48};
    for (int resolution = 0; resolution < iconSizes.length; resolution++)
      assertEquals(iconSizes[resolution], activity.getBitmap("threelines.png", resolution).getWidth());
    // An empty name gives null.
    assertNull(activity.getBitmap("", 0));
    // Scale 1 uses the base folder; other scales each have a named subfolder.
    assertEquals("", MapPanel.getScalePathForResolution(1));
    assertEquals("scale12/", MapPanel.getScalePathForResolution(1.2f));
    assertEquals("scaleTwoThirds/", MapPanel.getScalePathForResolution(2 / 3f));
    assertEquals("scale25/", MapPanel.getScalePathForResolution(2.5f));
  }

  @Test
  public void theBitmapHelpersMakeMutableCopiesAndLoadTheJpegBackground() {
    start(null);
    Bitmap decoded = MapActivity.decodeMutableBitmapFromResourceId(activity, android.R.drawable.star_big_on);
    assertTrue(decoded.isMutable());
    // createBitmap from a colour array is immutable; the copies must be mutable and keep the
    // row-major pixels, so index 2 is (0,1) and index 1 is (1,0).
    Bitmap source = Bitmap.createBitmap(new int[] {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE}, 2, 2, Bitmap.Config.ARGB_8888);
    assertFalse(source.isMutable());
    Bitmap copy = MapActivity.convertToMutable(activity, source);
    assertTrue(copy.isMutable());
    assertEquals(Color.BLUE, copy.getPixel(0, 1));
    source = Bitmap.createBitmap(new int[] {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE}, 2, 2, Bitmap.Config.ARGB_8888);
    copy = MapActivity.convertToMutableA(source);
    assertTrue(copy.isMutable());
    assertEquals(Color.GREEN, copy.getPixel(1, 0));

    // Clearing mBackground makes the loader build the image again; RGB_565 has no alpha channel.
    activity.mBackground = null;
    activity.loadBackground2017();
    assertTrue(activity.getBackgroundImage().isMutable());
    assertEquals(640, activity.getBackgroundImage().getWidth());
    assertEquals(Bitmap.Config.RGB_565, activity.getBackgroundImage().getConfig());

    activity.mBackground = null;
    activity.loadPuzzleBackgroundAlex();
    // 320,240 is the centre of the 640x480 picture, and it must be fully opaque.
    assertEquals(255, Color.alpha(activity.getBackgroundImage().getPixel(320, 240)));
  }
}
