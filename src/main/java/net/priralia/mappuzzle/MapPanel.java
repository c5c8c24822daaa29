/*
 * Shows a puzzle map that scrolls over a background image, where pieces are dropped, dragged and
 * locked in place. The inherited xOffset/yOffset mark the visible window into the map image.
 * onTouchEvent sends touches to the dragged piece, to child components, or to map panning. While a
 * piece is dragged near a view edge, checkForAutoScroll starts a ScrollTimer whose ticks shift
 * both the offsets and the piece. Locked piece names, the session start time and the fastest time
 * are kept in SharedPreferences. When every piece is locked, an overlay shows the times, and the
 * next touch resets the puzzle.
 */
package net.priralia.mappuzzle;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Date;
import java.util.Vector;

import net.priralia.android.ui.ApplicationPanel;
import net.priralia.android.ui.Component;
import net.priralia.android.ui.Dimension;
import net.priralia.android.ui.SoundManager;

public class MapPanel extends ApplicationPanel {

    /**
     * The auto-scroll timer ticks every 15 ms, and each tick moves the map by mCurrentScrollAmount
     * pixels.
     */
    private static final long SCROLL_TIMER_INTERVAL = 15;
    /**
     * handleScrollTick compares against these direction codes, so they only need to be distinct
     * from each other.
     */
    private static final int SCROLL_DIRECTION_UP = 1;
    private static final int SCROLL_DIRECTION_DOWN = 2;
    private static final int SCROLL_DIRECTION_LEFT = 0;
    private static final int SCROLL_DIRECTION_RIGHT = 3;

    private static final int[] MODERN_GALLERY_WIDTH = new int[] { 400 };
    private static final int[] MODERN_GALLERY_HEIGHT = new int[] { 72 };
    private static final int[] MODERN_GALLERY_X = new int[] { 10 };
    private static final int[] MODERN_GALLERY_Y = new int[] { 10 };

    private static final String SESSION_START_KEY = "Session Start Time";
    private static final String FASTEST_TIME_KEY = "Fastest Time";
    private static final String LOCKED_PIECES_KEY = "Locked Pieces";

    /**
     * When true, onDraw paints the gallery button bitmap at the top-left, and an ACTION_DOWN
     * inside its bounds opens the gallery.
     */
    public static boolean gHasButton = false;

    private static final String SOUND_LOCK = "soundLock";

    /**
     * Pieces locked in place, with no two sharing a town name (lockPiece checks). resetPuzzle
     * replaces it with a new empty vector.
     */
    private Vector<PuzzlePiece> vLocked;

    /**
     * Static, so it is shared by every MapPanel. While it is non-null, touches are forwarded to
     * this piece and edge auto-scrolling is active.
     */
    private static PuzzlePiece pieceDragging = null;

    /**
     * True between an ACTION_DOWN and an ACTION_UP handled by myTouchEvent. Panning on ACTION_MOVE
     * happens only while it is set.
     */
    private boolean mDragging = false;

    private MapActivity mActivity;

    /**
     * The last touch point seen while panning. mouseDragged replaces it on every move, so each pan
     * step uses only the distance since the previous event.
     */
    private Point dragMouseStart;
    private Point dragPieceStart;

    /**
     * Stays 0x0 until setPreSearchSize runs. With 0x0, searchPiece puts a piece at the offset
     * minus half its bitmap size.
     */
    private Dimension preSearchSize = new Dimension(0, 0);
    private boolean sessionStarted = false;
    /**
     * Long.MAX_VALUE means no time is recorded yet, so the first completed puzzle always becomes
     * the fastest.
     */
    private long mFastestTime = Long.MAX_VALUE;
    /**
     * Starts false, and startScrollTimer needs it true. So no timer starts until cancelScrollTimer
     * has run at least once, which checkForAutoScroll does whenever the piece is outside every
     * margin.
     */
    private boolean mCancelTimerFlag = false;
    private ScrollTimer mScrollTimer;
    /**
     * Pixels moved per timer tick. calculateScrollSpeed sets it, capped at 60, and it can change
     * while a timer is already running.
     */
    private int mCurrentScrollAmount = 0;
    private int mNumTimerTicks = 0;

    private Bitmap mShowGalleryBitmap;

    private Paint mPuzzleCompletePaint;

    private PuzzleCompletePanel mPuzzleCompletePanel;

    /**
     * While true, onDraw draws the dimmed completion overlay, and the next ACTION_DOWN resets the
     * puzzle.
     */
    private boolean mPuzzleCompleteMode = false;

    /**
     * Epoch milliseconds. startSession sets it, or loadStartTimeFromPreferences restores it.
     */
    private long mMapStartTime;
    private long mMapCompletedTime;

    private String mGameName;

    public int getCurrentScrollAmount() {
        return mCurrentScrollAmount;
    }

    public float getScaleForResolution() {
        return ((MapActivity) getContext()).getScaleForResolution();
    }

    /**
     * The calls run in this order because addComponents reads mActivity.getLockId(), so it has to
     * run after mActivity is assigned.
     */
    public MapPanel(View parentView, MapActivity activity, SharedPreferences pPreferences, String pGameName) {

        super(parentView, pPreferences);

        mResolution = determineResolutionNew();

        createPuzzleCompleteUI();

        loadFastestTime();

        mGameName = pGameName;

        vLocked = new Vector<PuzzlePiece>();

        setInitialOffset(activity);

        mActivity = activity;
        setBackground(activity.getPreferredBackgroundColor());

        addComponents();

    }

    /**
     * Builds the completion panel with the bundled asset font. If loading the asset throws, it
     * falls back to a bold Helvetica typeface.
     */
    private void createPuzzleCompleteUI() {

        Typeface puzzleCompleteTypeface;

        try {
            puzzleCompleteTypeface = Typeface.createFromAsset(getContext().getAssets(), "newfont.otf");
        } catch (Exception e) {
            puzzleCompleteTypeface = Typeface.create("Helvetica", Typeface.BOLD);
        }

        mPuzzleCompletePaint = new Paint();

        mPuzzleCompletePanel = new PuzzleCompletePanel(this, puzzleCompleteTypeface);
        mPuzzleCompletePanel.setLocation(0, 0);

    }

    @Override
    public boolean supportsQuadHd() {
        return true;
    }

    @Override
    protected String getGameName() {
        return mGameName;
    }

    /**
     * Copies the activity's starting view position into the offsets. The first onDraw clamps it
     * through fixOffsets.
     */
    protected void setInitialOffset(MapActivity activity) {
        Point activityOffset = activity.getInitialOffset();
        xOffset = activityOffset.x;
        yOffset = activityOffset.y;
    }

    /**
     * Moves the canvas origin to the component's location so it can draw in its own coordinates,
     * then moves it back so later drawing is not shifted.
     */
    private void drawComponent(Canvas canvas, Component component) {
        canvas.translate(component.getLocation().x, component.getLocation().y);
        component.onDraw(canvas);
        canvas.translate(-component.getLocation().x, -component.getLocation().y);
    }

    /**
     * Centers the panel horizontally at the top. It first fills the whole canvas with black at
     * alpha 127, which darkens the map beneath the panel.
     */
    private void drawPuzzleComplete(Canvas canvas) {

        mPuzzleCompletePanel.setBackground(Color.RED);
        mPuzzleCompletePanel.setLocation((mParentView.getWidth() - mPuzzleCompletePanel.getWidth()) / 2, 0);

        mPuzzleCompletePaint.setColor(Color.BLACK);
        mPuzzleCompletePaint.setAlpha(127);

        canvas.drawColor(mPuzzleCompletePaint.getColor());

        drawComponent(canvas, mPuzzleCompletePanel);

    }

    /**
     * Base scroll step as a linear mix of sizes; the density and image-size terms have zero
     * weights and add nothing. Example, horizontal, image 2000 and view 1000: 2.2*2 + 0.01*1000 +
     * 0.002*1000 = 4.4 + 10 + 2 = 16.4, which truncates to 16.
     */
    public int getScrollPixelInterval(boolean horizontal) {

        Bitmap backgroundImage = getBackgroundImage();

        float myDensity = getContext().getResources().getDisplayMetrics().density;

        float BASE_MULTIPLIER = 0;
        float MULTIPLIER_RATIO_MULTIPLIER = 2.2f;
        float MULTIPLIER_IMAGE_WIDTH = 0;
        float MULTIPLIER_WINDOW_WIDTH = .01f;
        float MULTIPLIER_UNSEEN_WIDTH = .002f;

        float imageSizeRatio;
        float imageWidth;
        float windowWidth;
        float unseenWidth;

        float result;

        // The vertical case puts heights into the variables named for widths, so one formula
        // serves both axes.
        if (horizontal) {
            imageSizeRatio = (float) backgroundImage.getWidth() / mParentView.getWidth();
            imageWidth = backgroundImage.getWidth();
            windowWidth = mParentView.getWidth();
            unseenWidth = backgroundImage.getWidth() - mParentView.getWidth();
        } else {
            imageSizeRatio = (float) backgroundImage.getHeight() / mParentView.getHeight();
            imageWidth = backgroundImage.getHeight();
            windowWidth = mParentView.getHeight();
            unseenWidth = backgroundImage.getHeight() - mParentView.getHeight();
        }

        result = BASE_MULTIPLIER * myDensity + MULTIPLIER_RATIO_MULTIPLIER * imageSizeRatio + MULTIPLIER_IMAGE_WIDTH * imageWidth
                + MULTIPLIER_WINDOW_WIDTH * windowWidth + MULTIPLIER_UNSEEN_WIDTH * unseenWidth;

        return (int) result;

    }

    /**
     * Each tick moves the offset and the dragged piece by the same amount, so the piece stays
     * under the finger on screen. The offset can pass its limit by less than one step, for example
     * 95 + 10 = 105 against a limit of 100. The next fixOffsets pulls it back to 100, but the
     * piece keeps the full step.
     */
    public void handleScrollTick(int scrollType) {

        int scrollAmountX;
        int scrollAmountY;
        int allowedSpaceX;
        int allowedSpaceY;

        Bitmap backgroundImage = getBackgroundImage();

        allowedSpaceX = backgroundImage.getWidth() - mParentView.getWidth();
        allowedSpaceY = backgroundImage.getHeight() - mParentView.getHeight();

        // The same per-tick amount is used on both axes; calculateScrollSpeed computed it for
        // whichever axis triggered the scroll.
        scrollAmountX = getCurrentScrollAmount();
        scrollAmountY = getCurrentScrollAmount();

        // Reads the static field once, so the whole tick works on one piece even if dragging
        // changes during the tick.
        PuzzlePiece tickPiece = pieceDragging;

        if (tickPiece == null) {
            cancelScrollTimer();
        } else {

            Point pieceLoc = tickPiece.getLocation();

            if (scrollType == SCROLL_DIRECTION_DOWN) {
                if (yOffset < allowedSpaceY) {
                    yOffset = yOffset + scrollAmountY;
                    tickPiece.setLocation(pieceLoc.x, pieceLoc.y + scrollAmountY);
                }
                // The check runs after the step, so the timer stops on the same tick that reaches
                // the edge.
                if (yOffset >= allowedSpaceY) {
                    cancelScrollTimer();
                }

            }
            if (scrollType == SCROLL_DIRECTION_UP) {
                if (yOffset > 0) {
                    yOffset = yOffset - scrollAmountY;
                    tickPiece.setLocation(pieceLoc.x, pieceLoc.y - scrollAmountY);
                }
                if (yOffset <= 0) {
                    cancelScrollTimer();
                }

            }
            if (scrollType == SCROLL_DIRECTION_LEFT) {
                if (xOffset > 0) {
                    xOffset = xOffset - scrollAmountX;
                    tickPiece.setLocation(pieceLoc.x - scrollAmountX, pieceLoc.y);
                }
                if (xOffset <= 0) {
                    cancelScrollTimer();
                }
            }
            if (scrollType == SCROLL_DIRECTION_RIGHT) {
                if (xOffset < allowedSpaceX) {
                    xOffset = xOffset + scrollAmountX;
                    tickPiece.setLocation(pieceLoc.x + scrollAmountX, pieceLoc.y);
                }
                if (xOffset >= allowedSpaceX) {
                    cancelScrollTimer();
                }
            }

            invalidate();
        }

    }

    /**
     * A duration of Long.MAX_VALUE keeps the timer ticking until it is cancelled. The direction is
     * fixed for each timer, so changing direction takes a cancel followed by a new start. Calls
     * made while a timer exists do nothing.
     */
    public void startScrollTimer(int scrollType) {

        if (mScrollTimer == null && mCancelTimerFlag) {
            mCancelTimerFlag = false;
            mScrollTimer = new ScrollTimer(Long.MAX_VALUE, SCROLL_TIMER_INTERVAL, scrollType);
            mScrollTimer.start();
        }

    }

    /**
     * Setting the flag first makes any tick that is already queued skip scrolling. The field is
     * cleared under the lock, and the timer's cancel is posted to a Handler on the calling
     * thread's looper rather than run right away.
     */
    public void cancelScrollTimer() {

        mCancelTimerFlag = true;

        synchronized (this) {
            final ScrollTimer timerToCancel = mScrollTimer;
            mScrollTimer = null;
            if (timerToCancel != null) {
                Handler mainHandler = new Handler();
                Runnable myRunnable = new Runnable() {
                    public void run() {
                        timerToCancel.cancel();
                    }
                };
                mainHandler.post(myRunnable);
            }
        }

    }

    /**
     * 15% of the view width, used for the horizontal and vertical edges alike. For example, a
     * width of 1000 gives a 150-pixel margin.
     */
    public int getAutoScrollMargin() {
        return (int) (mParentView.getWidth() * .15f);
    }

    /**
     * percent is the distance from the edge as a fraction of the margin, and the closer the piece
     * is to the edge, the larger the multiplier. Each compound += truncates to int. Example: base
     * 16, margin 150, distance 37 gives percent 0.247, so 16*1.5 = 24.
     */
    public void calculateScrollSpeed(int distanceFromEdge, boolean scrollingHorizontally) {

        int scrollAmount = 0;
        int baseMultiple = 0;
        int maxMultiplier = 60;

        baseMultiple = getScrollPixelInterval(scrollingHorizontally);

        int margin = getAutoScrollMargin();

        float percent = (distanceFromEdge / (float) margin);

        scrollAmount = 0;
        // Because of the 101 upper bound, every percent of 0.9 or more gets 0.8.
        if (percent >= .9f && percent < 101f) {
            scrollAmount += baseMultiple * .8f;
        }
        if (percent >= .8f && percent < .9f) {
            scrollAmount += baseMultiple * .9f;
        }
        if (percent >= .7f && percent < .8f) {
            scrollAmount += baseMultiple * 1;
        }
        if (percent >= .6f && percent < .7f) {
            scrollAmount += baseMultiple * 1.1f;
        }
        if (percent >= .5f && percent < .6f) {
            scrollAmount += baseMultiple * 1.2f;
        }
        if (percent >= .4f && percent < .5f) {
            scrollAmount += baseMultiple * 1.3f;
        }
        if (percent >= .3f && percent < .4f) {
            scrollAmount += baseMultiple * 1.4f;
        }
        if (percent >= .2f && percent < .3f) {
            scrollAmount += baseMultiple * 1.5f;
        }
        if (percent >= .1f && percent < .2f) {
            scrollAmount += baseMultiple * 1.6f;
        }
        // A negative distance, with the piece past the edge, also lands here and gets the top
        // multiplier of 1.7.
        if (percent < .1f) {
            scrollAmount += baseMultiple * 1.7f;
        }

        mCurrentScrollAmount = Math.min(scrollAmount, maxMultiplier);

    }

    /**
     * x and y are relative to the dragged piece's location; subtracting the offsets gives screen
     * coordinates. Left, right, up and down are tested in that order, so only one direction
     * scrolls at a time, and each test also needs room left to scroll that way.
     */
    public void checkForAutoScroll(int x, int y) {

        Bitmap backgroundImage = getBackgroundImage();

        int allowedSpaceX = backgroundImage.getWidth() - mParentView.getWidth();
        int allowedSpaceY = backgroundImage.getHeight() - mParentView.getHeight();

        if (pieceDragging != null) {

            int newX = pieceDragging.getLocation().x + x;
            int newY = pieceDragging.getLocation().y + y;

            int adjustedPositionX = newX - xOffset;
            int adjustedPositionY = newY - yOffset;

            int marginSize = getAutoScrollMargin();

            if (adjustedPositionX < marginSize && xOffset > 0) {
                calculateScrollSpeed(adjustedPositionX, true);
                startScrollTimer(SCROLL_DIRECTION_LEFT);
            } else if (adjustedPositionX > mParentView.getWidth() - marginSize && xOffset < allowedSpaceX) {
                calculateScrollSpeed(mParentView.getWidth() - adjustedPositionX, true);
                startScrollTimer(SCROLL_DIRECTION_RIGHT);
            } else if (adjustedPositionY < marginSize && yOffset > 0) {
                calculateScrollSpeed(adjustedPositionY, false);
                startScrollTimer(SCROLL_DIRECTION_UP);
            } else if (adjustedPositionY > mParentView.getHeight() - marginSize && yOffset < allowedSpaceY) {
                calculateScrollSpeed(mParentView.getHeight() - adjustedPositionY, false);
                startScrollTimer(SCROLL_DIRECTION_DOWN);
            } else {
                cancelScrollTimer();
            }
        }

    }

    public static void setPieceDragging(PuzzlePiece dragging) {
        pieceDragging = dragging;
    }

    /**
     * Sets up the lock sound and loads the gallery button bitmap from the folder for the current
     * scale. If loading fails, the stack trace is printed and mShowGalleryBitmap stays null.
     */
    public void addComponents() {

        mSoundManager = new SoundManager();
        mSoundManager.initSounds(10, getContext());

        mSoundManager.addSound(SOUND_LOCK, mActivity.getLockId());

        getContext().getAssets();

        try {
            String scalePath = ((MapActivity) getContext()).getScalePathForResolution(getScaleForResolution());
            mShowGalleryBitmap = ((MapActivity) getContext()).getAssetPathBitmap("showgallery.png", scalePath);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Maps a display scale to an asset folder prefix. Scales of about 1.2, 1/3 and 2/3 match by
     * range to tolerate float error; the rest need exact equality. For example, 0.5 gives
     * "scaleHalf/", and 1 or any unlisted scale gives the empty prefix.
     */
    public static String getScalePathForResolution(float pScale) {

        String scale = "";

        System.err.println("AJH: scale is " + pScale);

        if (pScale > 1.19f && pScale < 1.21f) {
            scale = "scale12/";
        }
        if (pScale > .32f && pScale < .34f) {
            scale = "scaleThird/";
        }

        if (pScale == .5f) {
            scale = "scaleHalf/";
        }
        if (pScale > .65f && pScale < .68f) {
            scale = "scaleTwoThirds/";
        }
        // This if/else chain is separate from the ifs above, but the scales it matches never fall
        // in their ranges, so it cannot overwrite an earlier match.
        if (pScale == .75f) {
            scale = "scaleThreeQuarters/";
        } else if (pScale == 1.25) {
            scale = "scale125/";
        } else if (pScale == 1.5) {
            scale = "scale15/";
        } else if (pScale == 2) {
            scale = "scale2/";
        } else if (pScale == 2.5) {
            scale = "scale25/";
        } else if (pScale == 3) {
            scale = "scale3/";
        }

        return scale;

    }

    public void playLockSound() {
        playSound(SOUND_LOCK);
    }

    /**
     * Clamps the offsets to the range 0 to image size minus view size. For an image narrower than
     * the view, xOffset is replaced with a centering value: image 800 and view 1000 give -100,
     * which draws the image at x=100. A short image is aligned to the top instead, because y
     * applies max(0) last.
     */
    private void fixOffsets() {

        Bitmap backgroundImage = getBackgroundImage();

        xOffset = Math.max(0, xOffset);
        xOffset = Math.min(backgroundImage.getWidth() - mParentView.getWidth(), xOffset);

        yOffset = Math.min(backgroundImage.getHeight() - mParentView.getHeight(), yOffset);
        yOffset = Math.max(0, yOffset);

        if (backgroundImage.getWidth() < mParentView.getWidth()) {
            xOffset = -(mParentView.getWidth() - backgroundImage.getWidth()) / 2;
        }

    }

    /**
     * Draws in this order: clamp the offsets, fill the color, draw the image shifted by the
     * negative offsets, then the components in map coordinates, then the button. The completion
     * overlay goes last so it covers everything.
     */
    @Override
    public void onDraw(Canvas pC) {

        fixOffsets();

        pC.drawColor(getBackground());

        Bitmap backgroundImage = getBackgroundImage();

        if (backgroundImage != null) {
            pC.drawBitmap(backgroundImage, -xOffset, -yOffset, null);
        }

        paintComponents(pC, xOffset, yOffset);

        if (gHasButton) {
            pC.drawBitmap(mShowGalleryBitmap, 0, 0, null);
        }

        if (mPuzzleCompleteMode) {
            drawPuzzleComplete(pC);
        }

    }

    /**
     * Pans the map by a delta, clamped like fixOffsets but without centering. A narrow image can
     * leave a negative xOffset here until the next fixOffsets recenters it.
     */
    public void dragged(int x, int y) {

        Bitmap backgroundImage = getBackgroundImage();

        xOffset += x;
        xOffset = Math.max(0, xOffset);
        xOffset = Math.min(backgroundImage.getWidth() - mParentView.getWidth(), xOffset);

        yOffset += y;
        yOffset = Math.min(backgroundImage.getHeight() - mParentView.getHeight(), yOffset);
        yOffset = Math.max(0, yOffset);

        invalidate();
    }

    @Override
    public String toString() {
        return "MassMapPanel";
    }

    /**
     * translatedPoint turns screen coordinates into map coordinates. In completion mode only
     * ACTION_DOWN is consumed, by resetting the puzzle. A gallery button hit does not consume the
     * event. A dragged piece gets an event translated to its own coordinates; otherwise child
     * components get the touch first, and map panning gets what they leave.
     */
    @Override
    public boolean onTouchEvent(MotionEvent pE) {

        Point point = new Point((int) pE.getX(), (int) pE.getY());
        Point translatedPoint = new Point(point.x + xOffset, point.y + yOffset);

        if (mPuzzleCompleteMode) {
            if (pE.getAction() == MotionEvent.ACTION_DOWN) {
                mPuzzleCompleteMode = false;
                ((MapActivity) getContext()).resetPuzzle();
                return true;
            }
        }

        if (gHasButton) {
            if (pE.getAction() == MotionEvent.ACTION_DOWN) {
                if (pE.getX() < mShowGalleryBitmap.getWidth() && pE.getY() < mShowGalleryBitmap.getHeight()) {
                    mActivity.showGallery();
                }
            }
        }

        boolean result = false;

        if (pieceDragging != null) {
            MotionEvent newEvent = createTranslatedMotionEvent(pE, translatedPoint, pieceDragging.getLocation());
            result = pieceDragging.onTouchEvent(newEvent);
        } else {
            result = super.onTouchEvent(pE);
            if (!result) {
                result = myTouchEvent(pE);
            }
        }

        return result;

    }

    /**
     * Consumes down, move and up events for panning. Any other action returns false.
     */
    public boolean myTouchEvent(MotionEvent pE) {

        boolean returnVal = false;

        switch (pE.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mDragging = true;
                mousePressed(pE);
                returnVal = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    mouseDragged(pE);
                }
                returnVal = true;
                break;

            case MotionEvent.ACTION_UP:
                mDragging = false;
                returnVal = true;
                break;

        }

        return returnVal;

    }

    public void mousePressed(MotionEvent e) {

        dragPieceStart = getLocation();
        dragMouseStart = new Point((int) e.getX(), (int) e.getY());

    }

    /**
     * The delta is previous minus new, so the map follows the finger: moving from x 300 to 320
     * gives -20, which pans left.
     */
    public void mouseDragged(MotionEvent e) {

        Point newMouse = new Point((int) e.getX(), (int) e.getY());

        int xAmount = dragMouseStart.x - newMouse.x;
        int yAmount = dragMouseStart.y - newMouse.y;

        dragMouseStart = newMouse;

        dragged(xAmount, yAmount);

    }

    /**
     * The first piece placed starts the session timer. The piece is centered within the reference
     * size, shifted by the current view offset. Example: reference 1000x600, bitmap 200x100 and
     * offset (50,40) put it at (450,290).
     */
    public void addPiece(PuzzlePiece pPuzzlePiece, Dimension pBaseReference) {

        if (!sessionStarted) {
            System.err.println("Session is now started!!!");
            sessionStarted = true;
            this.startSession();
        }

        this.add(pPuzzlePiece);

        pPuzzlePiece.setLocation(xOffset + (pBaseReference.getWidth() - pPuzzlePiece.getBitmap().getWidth()) / 2, yOffset + (pBaseReference.getHeight() - pPuzzlePiece.getBitmap().getHeight())
                / 2);

    }

    public int getLockCount() {
        return vLocked.size();
    }

    /**
     * Saves the locked town names as a comma list, overwriting any earlier list under the same
     * key.
     */
    public void saveLockedPieces() {

        String valueToSave = getLockedPieces();
        Editor editor = getPreferences().edit();
        editor.putString(LOCKED_PIECES_KEY, valueToSave);
        editor.commit();

    }

    /**
     * The start time is persisted so the elapsed time carries over when the puzzle is restored.
     */
    public void startSession() {
        mMapStartTime = System.currentTimeMillis();

        Editor editor = getPreferences().edit();
        editor.putLong(SESSION_START_KEY, mMapStartTime);
        editor.commit();
    }

    /**
     * Gives 0 if no session has ever been saved.
     */
    public void loadStartTimeFromPreferences() {
        mMapStartTime = getPreferences().getLong(SESSION_START_KEY, 0);
    }

    public void loadFastestTime() {
        mFastestTime = getPreferences().getLong(FASTEST_TIME_KEY, Long.MAX_VALUE);
    }

    /**
     * The saved start time is restored only when a piece list exists. If the restored pieces
     * already complete the puzzle, the puzzle is reset instead. Any exception is logged and
     * swallowed, so loading ends with whatever was locked before the failure.
     */
    public void loadSavedPieces(Vector<PuzzlePiece> allPieces, PieceGallery gallery) {

        try {

            String townList = getPreferences().getString(LOCKED_PIECES_KEY, "");

            if (townList != null && !townList.equals("")) {
                loadStartTimeFromPreferences();
            }

            System.err.println("Town List: " + townList);

            autoLockPieces(townList, allPieces, gallery);

            if (getLockCount() == mActivity.getTotalPieceCount()) {
                mActivity.resetPuzzle();
            }

        } catch (Exception e) {
            Log.d("MapPuzzle", "Exception reading locked pieces:" + e.getMessage());
        }

        System.err.println("Done loading pieces");

    }

    /**
     * String.split drops trailing empty strings, so the trailing comma written by getLockedPieces
     * adds no blank name. removePiece is called even when no piece matched. Names that are unknown
     * or already locked are only logged.
     */
    public void autoLockPieces(String commaList, Vector<PuzzlePiece> allPieces, PieceGallery gallery) {

        if (commaList != null && !commaList.trim().equals("")) {
            String[] towns = commaList.split(",");
            System.err.println("Autolock this many: " + towns.length);
            for (int i = 0; i < towns.length; i++) {
                PuzzlePiece foundPiece = getPieceByName(towns[i], allPieces);

                gallery.removePiece(foundPiece);

                if (foundPiece != null && !lockedVectorContainsPiece(foundPiece)) {
                    sessionStarted = true;
                    add(foundPiece);
                    foundPiece.autoLock();
                } else {
                    System.err.println("Piece is null " + towns[i]);
                }
            }
        }
    }

    /**
     * Linear search that returns the first piece with that town name, or null if none matches.
     */
    private PuzzlePiece getPieceByName(String townName, Vector<PuzzlePiece> allPieces) {
        for (int i = 0; i < allPieces.size(); i++) {
            PuzzlePiece piece = allPieces.get(i);
            if (piece.getTownName().equals(townName)) {
                return piece;
            }
        }
        return null;
    }

    /**
     * The loop ends only when getFirstPieceInList returns null, so each pass has to take its piece
     * out of the gallery list.
     */
    public void autoSolvePuzzle(PieceGallery gallery) {
        PuzzlePiece piece = gallery.getFirstPieceInList();
        while (piece != null) {
            sessionStarted = true;
            add(piece);
            piece.autoLock();
            piece = gallery.getFirstPieceInList();
        }
    }

    /**
     * Each name is followed by a comma, for example "A,B,"; nothing locked gives an empty string.
     */
    public String getLockedPieces() {
        StringBuffer sbuf = new StringBuffer();
        for (int i = 0; i < vLocked.size(); i++) {
            PuzzlePiece piece = vLocked.get(i);
            sbuf.append(piece.getTownName());
            sbuf.append(",");
        }

        return sbuf.toString();
    }

    public void searchPiece(String query, PieceGallery gallery) {
        PuzzlePiece piece = gallery.getPieceByName(query);
        if (piece != null) {
            addPiece(piece, preSearchSize);
        }
    }

    /**
     * Records the current view size as the area searchPiece centers new pieces in.
     */
    public void setPreSearchSize() {
        preSearchSize = new Dimension(mParentView.getWidth(), mParentView.getHeight());
    }

    public void lockPiece(PuzzlePiece pPiece) {

        System.err.println("lockPiece: " + pPiece.getTownName());

        if (!lockedVectorContainsPiece(pPiece)) {
            vLocked.add(pPiece);
        }

    }

    /**
     * Matches by town name, not by object identity, so a different instance with the same name
     * counts as locked.
     */
    public boolean lockedVectorContainsPiece(PuzzlePiece pPiece) {
        for (PuzzlePiece piece : vLocked) {
            if (piece.getTownName().equals(pPiece.getTownName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isPuzzleCompleteMode() {
        return mPuzzleCompleteMode;
    }

    /**
     * Without unlock, the saved list stays in preferences, so a later loadSavedPieces can lock
     * those pieces again.
     */
    public void resetPuzzle(boolean unlock) {
        removeAll();
        mPuzzleCompleteMode = false;
        vLocked = new Vector<PuzzlePiece>();
        mActivity.loadPuzzleBackground();
        sessionStarted = false;
        if (unlock) {
            String valueToSave = "";
            Editor editor = getPreferences().edit();
            editor.putString(LOCKED_PIECES_KEY, valueToSave);
            editor.commit();
            mActivity.unlockAllPieces();
        }
    }

    public void saveFastestTime() {
        Editor editor = getPreferences().edit();
        editor.putLong(FASTEST_TIME_KEY, mFastestTime);
        editor.commit();
    }

    public boolean puzzleIsComplete() {
        return getLockCount() == mActivity.getTotalPieceCount();
    }

    /**
     * The score is submitted before the fastest time is updated, and the fastest time is saved
     * only when beaten. If mMapStartTime was never set it stays 0, so the elapsed time becomes the
     * current epoch milliseconds. With score submission on, the interstitial is shown only when a
     * high-score name is stored.
     */
    public void checkPuzzleComplete() {

        if (getLockCount() == mActivity.getTotalPieceCount()) {

            System.err.println("Map Start Time was " + new Date(mMapStartTime));
            System.err.println("Map End Time was " + new Date(System.currentTimeMillis()));
            long puzzleTime = System.currentTimeMillis() - mMapStartTime;

            System.err.println("The fastset time is " + mFastestTime);

            submitScore(puzzleTime, true);

            if (puzzleTime < mFastestTime) {
                mFastestTime = puzzleTime;
                saveFastestTime();
            }

            mPuzzleCompletePanel.setTimes(puzzleTime, mFastestTime);

            mPuzzleCompleteMode = true;

            invalidate();

            if (mSubmitScores) {
                String highScoreName = readHighScoreNameFromPreferences();

                if (highScoreName != null && !highScoreName.equals("")) {
                    showInterstitialAfterDelay();
                }
            } else {
                showInterstitialAfterDelay();
            }
        }
    }

    /**
     * Shows the interstitial 2 seconds later on the calling thread's looper; with no
     * interstitials, doneWithInterstitial runs at once.
     */
    private void showInterstitialAfterDelay() {

        MapActivity mapActivity = (MapActivity) getContext();

        if (mapActivity.hasInterstitials()) {

            Handler handler = new Handler();

            Runnable r = new Runnable() {
                public void run() {
                    ((MapActivity) getContext()).showInterstitial();
                }
            };

            handler.postDelayed(r, 2000);
        } else {
            doneWithInterstitial();
        }
    }

    public void doneWithInterstitial() {
        // do nothing
    }

    public boolean areSoundsEnabled() {
        return mPlaySoundEffects;
    }

    /**
     * Identity comparison against the shared dragged piece.
     */
    public static boolean isDragging(PuzzlePiece puzzlePiece) {
        return (pieceDragging == puzzlePiece);
    }

    public Bitmap getBackgroundImage() {
        return ((MapActivity) getContext()).getBackgroundImage();
    }

    public void disposeBitmaps() {

    }

    @Override
    protected boolean hasNexus10Assets() {
        return true;
    }

    @Override
    protected boolean hasHTCOneAssets() {
        return true;
    }

    /**
     * A CountDownTimer used as a repeating tick; it ends only when cancelled, since its duration
     * is Long.MAX_VALUE.
     */
    private class ScrollTimer extends CountDownTimer {

        private int mScrollDirection;

        public ScrollTimer(long millisInFuture, long countDownInterval, int pDirection) {
            super(millisInFuture, countDownInterval);
            // Resets the outer panel's tick counter for each new timer.
            mNumTimerTicks = 0;
            mScrollDirection = pDirection;
        }

        @Override
        public void onFinish() {
            System.err.println("ScrollTimer.onFinish()");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mNumTimerTicks++;
            // Scrolls only while this timer is the current one and no cancel is pending. A timer
            // that is no longer current is passed to cancelTimer, and an exception during a tick
            // stops auto-scrolling.
            if (!mCancelTimerFlag && this == mScrollTimer) {
                try {
                    handleScrollTick(mScrollDirection);
                } catch (Exception e) {
                    cancelScrollTimer();
                }
            } else if (this != mScrollTimer) {
                cancelTimer(this);
            }

        }

    }

}
