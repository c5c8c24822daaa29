/*
 * A draggable map-puzzle piece: it decodes a town's image from the assets, pads the component out
 * to a minimum touch size, follows the user's finger, and snaps into place once it comes within a
 * small margin of its lock point. Pieces are built by the static createPiece factories, usually
 * from one CSV line, which scale the lock point and the label offset by the activity's resolution
 * scale. getBitmap lazily decodes and caches the image by town name in a static table and sizes
 * the component on that call. Touch events flow through onTouchEvent into mousePressed,
 * mouseDragged and mouseReleased, and every move or release runs checkForLock. On locking, the
 * piece paints itself colour-filtered onto the activity's shared background bitmap, registers with
 * the MapPanel and leaves its parent.
 */
package net.priralia.mappuzzle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.io.InputStream;
import java.util.Hashtable;

import net.priralia.android.ui.ApplicationPanel;
import net.priralia.android.ui.Component;
import net.priralia.android.ui.Dimension;

public class PuzzlePiece extends Component {
	/**
	 * Colour codes kept in the color field; each value minus one is the index into a colour-filter
	 * set, so GREEN (3) selects index 2.
	 */
	public static final int BLUE = 1;
	public static final int PINK = 2;
	public static final int GREEN = 3;
	public static final int ORANGE = 4;
	public static final int YELLOW = 5;
		
	/**
	 * Single-element arrays like this one are what ApplicationPanel.getValue is called with.
	 */
	private static final int[] SMALL_PIECE_BORDER_STROKE_SIZE = { 2 };
	private static final int[] SELECTION_EDGE_SIZE = { 20 };
	/**
	 * Scales each channel by the given value over 255: white input maps to (250, 255, 221) and
	 * black stays black.
	 */
	public static float[] BOARD_MATRIX = getMatrixFromRGB(250, 255, 221);

	public static float[] BLUE_MATRIX_2014 = getMatrixFromRGB(161, 153, 196);
	public static float[] PINK_MATRIX_2014 = getMatrixFromRGB(240, 155, 190);
	public static float[] GREEN_MATRIX_2014 = getMatrixFromRGB(124, 197, 161);
	public static float[] ORANGE_MATRIX_2014 = getMatrixFromRGB(243, 174, 0);
	public static float[] YELLOW_MATRIX_2014 = getMatrixFromRGB(255, 245, 0);

	/**
	 * Invert matrices map black input to white and white input to the given colour, so the piece's
	 * dark areas take this colour.
	 */
	public static float[] BLUE_MATRIX_2017 = getInvertMatrixFromRGB(245, 127, 34);
	public static float[] PINK_MATRIX_2017 = getInvertMatrixFromRGB(190, 82, 82);
	public static float[] GREEN_MATRIX_2017 = getInvertMatrixFromRGB(117, 175, 124);
	public static float[] ORANGE_MATRIX_2017 = getInvertMatrixFromRGB(156, 99, 169);
	public static float[] YELLOW_MATRIX_2017 = getInvertMatrixFromRGB(104, 155, 146);

	public static ColorMatrixColorFilter CMCF_BOARD = new ColorMatrixColorFilter(
			new ColorMatrix(BOARD_MATRIX));

	public static ColorMatrixColorFilter CMCF_BLUE_2014 = new ColorMatrixColorFilter(
			new ColorMatrix(BLUE_MATRIX_2014));
	public static ColorMatrixColorFilter CMCF_PINK_2014 = new ColorMatrixColorFilter(
			new ColorMatrix(PINK_MATRIX_2014));
	public static ColorMatrixColorFilter CMCF_GREEN_2014 = new ColorMatrixColorFilter(
			new ColorMatrix(GREEN_MATRIX_2014));
	public static ColorMatrixColorFilter CMCF_ORANGE_2014 = new ColorMatrixColorFilter(
			new ColorMatrix(ORANGE_MATRIX_2014));
	public static ColorMatrixColorFilter CMCF_YELLOW_2014 = new ColorMatrixColorFilter(
			new ColorMatrix(YELLOW_MATRIX_2014));

	public static ColorMatrixColorFilter CMCF_BLUE_2017 = new ColorMatrixColorFilter(
			new ColorMatrix(BLUE_MATRIX_2017));
	public static ColorMatrixColorFilter CMCF_PINK_2017 = new ColorMatrixColorFilter(
			new ColorMatrix(PINK_MATRIX_2017));
	public static ColorMatrixColorFilter CMCF_GREEN_2017 = new ColorMatrixColorFilter(
			new ColorMatrix(GREEN_MATRIX_2017));
	public static ColorMatrixColorFilter CMCF_ORANGE_2017 = new ColorMatrixColorFilter(
			new ColorMatrix(ORANGE_MATRIX_2017));
	public static ColorMatrixColorFilter CMCF_YELLOW_2017 = new ColorMatrixColorFilter(
			new ColorMatrix(YELLOW_MATRIX_2017));

	/**
	 * Both sets are ordered BLUE, PINK, GREEN, ORANGE, YELLOW, which matches the colour constants
	 * minus one; getColorFilter relies on this order.
	 */
	public static ColorFilter[] COLOR_FILTERS_2014 = new ColorFilter[] { CMCF_BLUE_2014,
			CMCF_PINK_2014, CMCF_GREEN_2014, CMCF_ORANGE_2014, CMCF_YELLOW_2014 };
	public static ColorFilter[] COLOR_FILTERS_2017 = new ColorFilter[] { CMCF_BLUE_2017,
			CMCF_PINK_2017, CMCF_GREEN_2017, CMCF_ORANGE_2017, CMCF_YELLOW_2017 };

	/**
	 * Output red is 255 - r, green is 255 - 0.5g, blue is 255 - b, and alpha passes through
	 * unchanged.
	 */
	private static final float[] INVERSION_MATRIX = { -1, 0, 0, 0, 255, 0, -0.5f, 0, 0, 255, 0, 0,
			-1, 0, 255, 0, 0, 0, 1, 0 };

	private static int[] LOCK_MARGIN = new int[] { 6 };
	/**
	 * Appended to the scale folder and town name to form the asset path that createPieceImage
	 * opens.
	 */
	public static String gExtension = ".png";

	public PuzzlePieceView mView;

	private int[] MINIMUM_PIECE_SIZES = { 72 };
	private int BASE_MINIMUM_PIECE_SIZE = 72;

	private ColorMatrixColorFilter mGhostFilter = new ColorMatrixColorFilter(getGhostMatrix());

	protected boolean locked = false;
	private Bitmap mGhostImage;

	private Paint mLockImageColorFilterPaint = new Paint(), mLabelPaint = new Paint(),
			mSmallPieceHighlightPaint, mBoardPiecePaint;

	private Rect mSmallPieceHighlightRect;

	private int mSmallPieceStrokeWidth;

	private Point dragMouseStart;

	private Point dragPieceStart;

	private boolean mDragging = false;

	private String mLabel = null;
	private Point mLabelPoint = new Point(0, 0);
	private int mLabelColor = 0xFF444444;

	/**
	 * Where the image sits inside a padded component; it stays (0, 0) unless the image is smaller
	 * than the minimum piece size.
	 */
	private Point mImageOffset = new Point(0, 0);

	private Paint mGhostImagePaint;

	/**
	 * Set only by the getBitmap call that decodes the image, because that call is the one that
	 * computes the component size.
	 */
	private boolean mSizeSet = false;

	private int mMinimumPieceSize;

	private String townName;

	private Context mContext;

	private MapPanel mMapPanel;

	/**
	 * lockPaintPoint is the scaled point where the image itself belongs on the background;
	 * lockPoint is where the component's top-left must sit, which is lockPaintPoint less the
	 * padding offset once getBitmap has run.
	 */
	private Point lockPoint, lockPaintPoint;

	/**
	 * Shared by all pieces and keyed by "default" plus the town name, so two pieces with the same
	 * town name share one decoded bitmap.
	 */
	private static Hashtable<String, Bitmap> gLegacyCache;

	private int color;

	static {
		// Built at class load, so the static cache helpers work before any piece is constructed.
		initializeCaches();
	}

	/**
	 * The context must be a MapActivity; each cast of mContext in this class depends on it.
	 */
	public PuzzlePiece(Context context, String town, Point pLockPoint, int pColor) {
		mContext = context;
		mMapPanel = ((MapActivity) mContext).getMapPanel();
		townName = town;
		lockPoint = pLockPoint;
		// A copy, so later changes to lockPoint in getBitmap leave the background paint position
		// untouched.
		lockPaintPoint = new Point(lockPoint.x, lockPoint.y);
		color = pColor;

		mSmallPieceHighlightPaint = new Paint();
		mSmallPieceHighlightPaint.setAlpha(32);

		mSmallPieceStrokeWidth = ApplicationPanel.getValue(SMALL_PIECE_BORDER_STROKE_SIZE);

		mSmallPieceHighlightPaint.setStrokeWidth(mSmallPieceStrokeWidth);
		mSmallPieceHighlightPaint.setStyle(Paint.Style.FILL);

		mBoardPiecePaint = new Paint();
		int creamColor = Color.parseColor("#fcfcfc");
		int charcoalColor = Color.parseColor("#222222");

		// Black pixels draw as #222222 and white pixels as #fcfcfc, with greys spread between
		// them.
		float[] colorizedMatrix = getColorizedMatrix(charcoalColor, creamColor);
		ColorMatrixColorFilter boardCMCF = new ColorMatrixColorFilter(colorizedMatrix);
		mBoardPiecePaint.setColorFilter(boardCMCF);
	}

	@SuppressLint("NewApi")
	private static void initializeCaches() {
		gLegacyCache = new Hashtable<String, Bitmap>();
	}

	/**
	 * Builds a colour matrix that maps black to the first colour and white to the second.
	 */
	public float[] getColorizedMatrix(int pBlackReplacementColor, int pWhiteReplacementColor) {
		int whiteRed = Color.red(pWhiteReplacementColor);
		int whiteGreen = Color.green(pWhiteReplacementColor);
		int whiteBlue = Color.blue(pWhiteReplacementColor);

		int blackRed = Color.red(pBlackReplacementColor);
		int blackGreen = Color.green(pBlackReplacementColor);
		int blackBlue = Color.blue(pBlackReplacementColor);

		// Each colour channel is out = (white - black) / 255 * in + black, so input 0 gives the
		// black replacement and input 255 gives the white one; alpha passes through unchanged.
		return new float[] { //
				(float) (whiteRed - blackRed) / 0xFF, 0, 0, 0, blackRed, //
						0, (float) (whiteGreen - blackGreen) / 0xFF, 0, 0, blackGreen, //
						0, 0, (float) (whiteBlue - blackBlue) / 0xFF, 0, blackBlue, //
						0, 0, 0, 1, 0, };
	}

	public Dimension getSize() {
		// setSize is first called inside getBitmap, so the size is only correct after the image
		// has been loaded.
		if (!mSizeSet)
			getBitmap();
		return super.getSize();
	}

	public int getHeight() {
		if (!mSizeSet)
			getBitmap();
		return super.getHeight();
	}

	@SuppressLint("NewApi")
	private int calculateMinimumPieceSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		// Real display metrics are filled in only on API 17 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			((Activity) mContext).getWindowManager().getDefaultDisplay().getRealMetrics(
					metrics);
		}

		float xDensity = metrics.xdpi;
		float yDensity = metrics.ydpi;
		float maxValue = Math.max(yDensity, xDensity);
		System.out.println("density is " + maxValue);
		float sizeInInches = 0.35f;

		// The piece must be at least 0.35 inch wide and tall at the denser axis; at 320 dpi that
		// gives (int)(320 * 0.35) = 112 pixels.
		return (int) (maxValue * sizeInInches);
	}

	public Bitmap getBitmap() {

		Bitmap internalPieceImage = getPieceFromCache("default", townName);

		// On a cache hit the image is returned as-is; sizing, the offset and the lock point are
		// recomputed only on the call that loads the image.
		if (internalPieceImage == null) {
			if (townName.equals("ghana"))
				System.err.println("int, getBitmap() for " + townName);

			internalPieceImage = createPieceImage();
			mMinimumPieceSize = calculateMinimumPieceSize();
			int imageOffsetX = 0;
			int imageOffsetY = 0;

			int componentWidth = internalPieceImage.getWidth();
			int componentHeight = internalPieceImage.getHeight();

			int pieceWidth = internalPieceImage.getWidth();
			int pieceHeight = internalPieceImage.getHeight();

			// Pads a small image and centres it: a 60-pixel-wide image with a minimum of 112 gives
			// an offset of (112 - 60) / 2 = 26 and a component 112 wide.
			if (internalPieceImage.getWidth() < mMinimumPieceSize) {
				imageOffsetX = (mMinimumPieceSize - internalPieceImage.getWidth()) / 2;
				componentWidth = mMinimumPieceSize;
			}
			if (internalPieceImage.getHeight() < mMinimumPieceSize) {
				imageOffsetY = (mMinimumPieceSize - internalPieceImage.getHeight()) / 2;
				componentHeight = mMinimumPieceSize;
			}

			mImageOffset = new Point(imageOffsetX, imageOffsetY);

			// Rebuilt from lockPaintPoint each time, so repeated loads never subtract the offset
			// twice; with lockPaintPoint.x 300 and offset 26, lockPoint.x is 274 and the image
			// still lands at 274 + 26 = 300.
			lockPoint = new Point(lockPaintPoint.x, lockPaintPoint.y);
			lockPoint.x -= imageOffsetX;
			lockPoint.y -= imageOffsetY;

			setSize(componentWidth, componentHeight);

			mSmallPieceHighlightRect = new Rect(1, 1, componentWidth - 2, componentHeight - 2);

			mSizeSet = true;
		}

		return internalPieceImage;
	}

	@SuppressLint("NewApi")
	private static Bitmap getPieceFromCache(String imageTypeString, String pTownName) {
		// Plain concatenation, so the key for town "x" is "defaultx".
		String key = imageTypeString + pTownName;

		return gLegacyCache.get(key);
	}

	@SuppressLint("NewApi")
	private void removeFromCache(String imageTypeString, String pTownName) {
		String key = imageTypeString + pTownName;

		gLegacyCache.remove(key);
	}

	@SuppressLint("NewApi")
	private static void cachePieceImage(String imageTypeString, String pTownName, Bitmap bitmap) {
		String key = imageTypeString + pTownName;

		gLegacyCache.put(key, bitmap);
	}

	@SuppressLint("NewApi")
	private Bitmap createPieceImage() {
		AssetManager am = mContext.getAssets();
		InputStream image;

		float scale = ((MapActivity) mContext).getScaleForResolution();
		String scaleFolder = ((MapActivity) mContext).getScalePathForResolution(scale);
		String filename = scaleFolder + townName + gExtension;

		Bitmap bitmap;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inMutable needs API 11, so older devices decode an immutable bitmap.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				options.inMutable = true;
			}
			// ARGB_4444 uses two bytes per pixel, half of ARGB_8888, at the cost of colour depth.
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			options.inTempStorage = new byte[4096];

			image = am.open(filename);
			bitmap = BitmapFactory.decodeStream(image, null, options);
			image.close();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		cachePieceImage("default", townName, bitmap);
		return bitmap;
	}

	public void onDraw(Canvas canvas) {
		if (locked) {
			Paint debugPaint = new Paint();
			Rect debugRect = new Rect(0, 0, 20, 20);
			canvas.drawRect(debugRect, debugPaint);
			canvas.drawText(getTownName(), 10, 10, debugPaint);
		} else {
			// On MDPI and LDPI screens the drag highlight is never drawn.
			boolean lowResolution = false;

			if (ApplicationPanel.getResolution() == ApplicationPanel.RESOLUTION_MDPI
					|| ApplicationPanel.getResolution() == ApplicationPanel.RESOLUTION_LDPI) {
				lowResolution = true;
			}

			// draw outline around updated piece as a nod to the user as it moves
			if (!lowResolution && isDragging()
					&& (getWidth() <= mMinimumPieceSize || getHeight() <= mMinimumPieceSize)) {
				int selectionWidth = ApplicationPanel.getValue(SELECTION_EDGE_SIZE);

				// These margins keep the strokes inside the rectangle: with a stroke width of 2,
				// the front margin is 1 and the back margin is 0.
				int backStrokeMargin = mSmallPieceStrokeWidth / 2 - 1;
				int frontStrokeMargin = mSmallPieceStrokeWidth / 2;

				// corner at top left
				canvas.drawLine(frontStrokeMargin, frontStrokeMargin, frontStrokeMargin,
						selectionWidth, mSmallPieceHighlightPaint);
				canvas.drawLine(frontStrokeMargin, frontStrokeMargin, selectionWidth,
						frontStrokeMargin, mSmallPieceHighlightPaint);

				// corner at top right
				canvas.drawLine(mSmallPieceHighlightRect.width() - backStrokeMargin,
						frontStrokeMargin,
						mSmallPieceHighlightRect.width() - backStrokeMargin - selectionWidth,
						frontStrokeMargin, mSmallPieceHighlightPaint);
				canvas.drawLine(mSmallPieceHighlightRect.width() - backStrokeMargin,
						frontStrokeMargin, mSmallPieceHighlightRect.width() - backStrokeMargin,
						selectionWidth, mSmallPieceHighlightPaint);

				// corner at bottom right
				canvas.drawLine(mSmallPieceHighlightRect.width() - backStrokeMargin,
						mSmallPieceHighlightRect.height() - backStrokeMargin,
						mSmallPieceHighlightRect.width() - backStrokeMargin,
						mSmallPieceHighlightRect.height() - backStrokeMargin - selectionWidth,
						mSmallPieceHighlightPaint);
				canvas.drawLine(mSmallPieceHighlightRect.width() - backStrokeMargin,
						mSmallPieceHighlightRect.height() - backStrokeMargin,
						mSmallPieceHighlightRect.width() - backStrokeMargin - selectionWidth,
						mSmallPieceHighlightRect.height() - backStrokeMargin,
						mSmallPieceHighlightPaint);

				// corner at bottom left
				canvas.drawLine(frontStrokeMargin, mSmallPieceHighlightRect.height()
						- backStrokeMargin, selectionWidth, mSmallPieceHighlightRect.height()
						- backStrokeMargin, mSmallPieceHighlightPaint);
				canvas.drawLine(frontStrokeMargin, mSmallPieceHighlightRect.height()
						- backStrokeMargin, frontStrokeMargin, mSmallPieceHighlightRect.height()
						- backStrokeMargin - selectionWidth, mSmallPieceHighlightPaint);

				// Fills the rectangle with the translucent highlight paint (alpha 32, fill style)
				// behind the image drawn next.
				canvas.drawRect(mSmallPieceHighlightRect, mSmallPieceHighlightPaint);
			}

			Bitmap pieceImage = getBitmap();

			// The board paint's colour filter recolours the image's black and white, and the image
			// is drawn at the padding offset.
			canvas.drawBitmap(pieceImage, mImageOffset.x, mImageOffset.y, mBoardPiecePaint);
		}

		if (mLabel != null && !locked) {
			drawLabel(canvas);
		}
	}

	public void drawLabel(Canvas canvas) {
		drawLabel(canvas, mImageOffset.x, mImageOffset.y, false);
	}

	/**
	 * The label is drawn at the scaled label point plus the given offset; when fromView is false,
	 * text running past the right edge widens the component to fit it and triggers a redraw.
	 */
	public void drawLabel(Canvas canvas, int xOffset, int yOffset, boolean fromView) {
		if (mLabel != null) {
			MapActivity activity = ((MapActivity) mContext);
			mLabelPaint.setColor(mLabelColor);

			if (activity.isLabelTextBold()) {
				mLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
			}

			// Base size times resolution scale: a base of 12 at scale 1.5 rounds to 18; MDPI and
			// LDPI screens use a fixed 10 instead.
			int textSize = Math.round(activity.getBaseTextSize()
					* activity.getScaleForResolution());

			if (ApplicationPanel.getResolution() == ApplicationPanel.RESOLUTION_LDPI
					|| ApplicationPanel.getResolution() == ApplicationPanel.RESOLUTION_MDPI) {
				textSize = 10;
			}

			mLabelPaint.setTextSize(textSize);

			mLabelPaint.setAntiAlias(true);

			int textX = mLabelPoint.x + xOffset;
			int textY = mLabelPoint.y + yOffset;

			int textFarRight = textX + (int) mLabelPaint.measureText(mLabel);

			// Only the width grows; the height and the highlight rectangle's inset of 1 and 2
			// pixels are kept.
			if (textFarRight > getWidth() && !fromView) {
				setSize(textFarRight, getHeight());

				mSmallPieceHighlightRect = new Rect(1, 1, getWidth() - 2, getHeight() - 2);
				invalidate();
			}

			canvas.drawText(mLabel, textX, textY, mLabelPaint);
		}
	}

	public boolean isDragging() {
		return MapPanel.isDragging(this);
	}

	public void unlock() {
		locked = false;
	}

	public void setColor(int pColor) {
		color = pColor;
	}

	public boolean isLocked() {
		return locked;
	}

	public void mouseDragged(MotionEvent e) {
		if (!locked) {
			Point newMouse = new Point((int) e.getX(), (int) e.getY());
			int motionX = newMouse.x;
			int motionY = newMouse.y;

			// dragMouseStart is not updated during a drag, so each move shifts the piece by the
			// press point minus the current point: press at (40, 40), move to (45, 38), and the
			// piece moves 5 right and 2 up.
			int deltaX = dragMouseStart.x - newMouse.x;
			int deltaY = dragMouseStart.y - newMouse.y;

			dragged(deltaX, deltaY, motionX, motionY);

		}
	}

	/**
	 * The auto-scroll check and the lock check run on every move, so a piece can snap into place
	 * mid-drag.
	 */
	private void dragged(int deltaX, int deltaY, int motionX, int motionY) {
		if (!locked) {
			setLocation(getLocation().x - deltaX, getLocation().y - deltaY);
			dragPieceStart = getLocation();
		}

		((MapActivity) mContext).getMapPanel().checkForAutoScroll(motionX, motionY);

		checkForLock();
	}

	/**
	 * Locked pieces return false so the touch passes on; actions other than move, down and up also
	 * return false.
	 */
	public boolean onTouchEvent(MotionEvent evt) {
		boolean returnValue = false;

		if (!locked) {
			switch (evt.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// Moves before a down event on this piece are consumed without moving it.
					if (mDragging) {
						mouseDragged(evt);
					}
					returnValue = true;
					break;
				case MotionEvent.ACTION_DOWN:
					mDragging = true;
					MapPanel.setPieceDragging(this);
					mousePressed(evt);
					returnValue = true;
					break;
				case MotionEvent.ACTION_UP:
					returnValue = mouseReleased(evt);
					break;
			}
		}
		return returnValue;

	}

	/**
	 * Removing and re-adding the piece to its parent brings it to the front before the drag
	 * starts.
	 */
	public void mousePressed(MotionEvent e) {
		Component parent = getParent();
		parent.remove(this);
		parent.add(this);

		dragPieceStart = getLocation();
		dragMouseStart = new Point((int) e.getX(), (int) e.getY());
	}

	/**
	 * Locks without any distance check. getBitmap runs first so the lock point has been shifted by
	 * the padding offset before the piece is placed there.
	 */
	public void autoLock() {
		System.err.println("Autolocking " + getTownName() + " at + " + lockPoint);
		locked = true;

		getBitmap();

		setLocation(lockPoint.x, lockPoint.y);
		paintImageOntoBackground();

		MapPanel mapPanel = ((MapActivity) mContext).mMapView.getMapPanel();
		mapPanel.lockPiece(this);

		Component parent = getParent();
		if (parent != null) {
			parent.remove(this);
		}
		invalidate();
	}

	/**
	 * Steps BLUE, GREEN, PINK, ORANGE, YELLOW and back to BLUE; Color.WHITE also goes to BLUE, and
	 * any other value stays as it is.
	 */
	public void cycleColor() {
		if (color == BLUE) {
			setColor(GREEN);
		} else if (color == GREEN) {
			setColor(PINK);
		} else if (color == PINK) {
			setColor(ORANGE);
		} else if (color == ORANGE) {
			setColor(YELLOW);
		} else if (color == YELLOW) {
			setColor(BLUE);
		} else if (color == Color.WHITE) {
			setColor(BLUE);
		}

		invalidate();
	}

	/**
	 * Renders the piece as an addPiece("town",x,y,COLOUR); call using its current location;
	 * unknown colours print as Color.white.
	 */
	public String toString() {
		String cs = "Color.white";
		if (color == BLUE) {
			cs = "BLUE";
		} else if (color == GREEN) {
			cs = "GREEN";
		} else if (color == PINK) {
			cs = "PINK";
		} else if (color == ORANGE) {
			cs = "ORANGE";
		} else if (color == YELLOW) {
			cs = "YELLOW";
		} else if (color == Color.WHITE) {
			cs = "Color.white";
		}

		return "addPiece(\"" + townName + "\"," + getLocation().x + "," + getLocation().y + ","
				+ cs + ");";
	}

	private ColorFilter getColorFilter() {
		ColorFilter returnValue;

		int colortouse = 0;

		ColorFilter[] colorSet = ((MapActivity) mContext).getColorSet();

		// Colour sets are indexed as COLOR_FILTERS_2014 is: BLUE 0, PINK 1, GREEN 2, ORANGE 3,
		// YELLOW 4, and any other colour uses index 0.
		switch (color) {
			case BLUE:
				returnValue = colorSet[0];
				break;
			case GREEN:
				returnValue = colorSet[2];
				break;
			case PINK:
				returnValue = colorSet[1];
				break;
			case ORANGE:
				returnValue = colorSet[3];
				break;
			case YELLOW:
				returnValue = colorSet[4];
				break;
			default:
				returnValue = colorSet[colortouse];
		}

		return returnValue;
	}

	/**
	 * Ends the drag in the order cancel scroll, clear the MapPanel's dragging piece, try to lock,
	 * then redraw the whole map view.
	 */
	public boolean mouseReleased(MotionEvent e) {
		boolean retVal = false;

		if (!locked) {
			mDragging = false;
			((MapActivity) mContext).getMapPanel().cancelScrollTimer();
			MapPanel.setPieceDragging(null);

			System.err.println("Piece dropped at " + getLocation().x + ", " + getLocation().y);
			checkForLock();

			invalidatePanel();
			retVal = true;
		}

		return retVal;
	}

	private void invalidatePanel() {
		((MapActivity) mContext).mMapView.invalidate();
	}

	/**
	 * Locks only when both axes are strictly inside the margin: with a margin of 6, an offset of
	 * (5, -3) locks and (6, 0) does not.
	 */
	private void checkForLock() {
		int lockMargin = ApplicationPanel.getValue(LOCK_MARGIN);

		if (!locked) {
			Point location = getLocation();
			int deltaX = location.x - lockPoint.x;
			int deltaY = location.y - lockPoint.y;

			if (Math.abs(deltaX) < lockMargin && Math.abs(deltaY) < lockMargin) {
				// Cleared before locking so the MapPanel no longer treats this piece as held while
				// it is detached.
				MapPanel.setPieceDragging(null); // make sure we get free of press
													// hold behaviour

				setLocation(lockPoint);
				locked = true;

				// The image is painted onto the background before the piece leaves its parent, so
				// it stays visible once the component is gone.
				paintImageOntoBackground();

				// The parent must be a MapPanel at this point, since the cast would otherwise
				// fail.
				MapPanel mapPanel = (MapPanel) getParent();
				mapPanel.lockPiece(this);
				mapPanel.remove(this);
				mapPanel.playLockSound();
				
				invalidate();

				mapPanel.checkPuzzleComplete();

				if (mapPanel != null) {
					mapPanel.saveLockedPieces();
				}
			}
		}
	}

	/**
	 * Draws the piece with its colour filter onto the activity's background bitmap at
	 * lockPaintPoint, the unpadded image position.
	 */
	private void paintImageOntoBackground() {
		Bitmap backgroundImage = ((MapActivity) mContext).getPuzzleBackground();
		Canvas backgroundCanvas = new Canvas(backgroundImage);

		Bitmap pieceImage = getBitmap();
		// Removed from the cache before the recycle below, so a later getBitmap decodes a fresh
		// image instead of getting the recycled one.
		removeFromCache("default", townName);

		ColorFilter colorFilter = getColorFilter();
		mLockImageColorFilterPaint.setColorFilter(colorFilter);

		backgroundCanvas.drawBitmap(pieceImage, lockPaintPoint.x, lockPaintPoint.y,
				mLockImageColorFilterPaint);

		pieceImage.recycle();
	}

	public String getTownName() {
		return townName;
	}

	/**
	 * Each channel is multiplied by its value over 255 with no offset, so white maps to the given
	 * colour and black stays black.
	 */
	public static float[] getMatrixFromRGB(int pRed, int pGreen, int pBlue) {
		float red = pRed / 255f;
		float green = pGreen / 255f;
		float blue = pBlue / 255f;

		return new float[] { //
		red, 0, 0, 0, 0, //
				0, green, 0, 0, 0, //
				0, 0, blue, 0, 0, //
				0, 0, 0, 1, 0 //
		};
	}

	public static float[] getInvertMatrixFromRGB(int pRed, int pGreen, int pBlue) {
		float red = (pRed - 0xFF) / 255f;
		float green = (pGreen - 0xFF) / 255f;
		float blue = (pBlue - 0xFF) / 255f;

		return new float[] { //
		red, 0, 0, 0, 255, //
				0, green, 0, 0, 255, //
				0, 0, blue, 0, 255, //
				0, 0, 0, 1, 0 //
		};
	}

	/**
	 * Adds the given values to each channel at unchanged scale, so black maps to the given colour.
	 */
	public static float[] getGalleryMatrixFromRGB(int pRed, int pGreen, int pBlue) {
		return new float[] { //
		1, 0, 0, 0, pRed, //
				0, 1, 0, 0, pGreen, //
				0, 0, 1, 0, pBlue, //
				0, 0, 0, 1, 0 //
		};
	}

	/**
	 * All colour rows are zero and alpha is scaled by 0.4, so every pixel turns black and an
	 * opaque one keeps 102 of 255 alpha.
	 */
	public static float[] getGhostMatrix() {
		return new float[] { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
				0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0.4f, 0f };
	}

	/**
	 * The offset is scaled like the lock point: (20, 10) at scale 1.5 becomes (30, 15), relative
	 * to the component's image offset.
	 */
	public void setLabel(String label, int pX, int pY) {
		mLabel = label;
		int scaledX = Math.round(((MapActivity) mContext).getScaleForResolution() * pX);
		int scaledY = Math.round(((MapActivity) mContext).getScaleForResolution() * pY);
		mLabelPoint = new Point(scaledX, scaledY);
	}

	/**
	 * Expects name, x, y, colour and optionally label, labelX, labelY, such as "town, 120, 80,
	 * green". Only 4 or 7 fields build a piece, and other counts from 4 up return null. Fewer than
	 * 4 fields or a non-numeric coordinate throws, and a label cannot contain a comma because the
	 * line is split on commas.
	 */
	public static PuzzlePiece createFromCSV(Context context, String s) {
		PuzzlePiece retVal = null;

		String[] elements = s.split(",");
		String imageName = elements[0].trim();
		int xPos = Integer.parseInt(elements[1].trim());
		int yPos = Integer.parseInt(elements[2].trim());
		String color = elements[3].trim();

		if (elements.length == 4) {
			retVal = createPiece(context, imageName, xPos, yPos, color);
		} else if (elements.length == 7) {
			String label = elements[4].trim();
			int labelX = Integer.parseInt(elements[5].trim());
			int labelY = Integer.parseInt(elements[6].trim());

			retVal = createPiece(context, imageName, xPos, yPos, color, label, labelX, labelY);
		}

		return retVal;
	}

	protected static PuzzlePiece createPiece(Context pContext, String townName, int pX, int pY,
			String colorStr) {
		int colorInt = getColorFromString(colorStr);

		return createPiece(pContext, townName, pX, pY, colorInt);
	}

	/**
	 * Case-insensitive; any name not matched, including an empty one, becomes PINK.
	 */
	private static int getColorFromString(String colorStr) {
		int colorInt;

		if (colorStr.equalsIgnoreCase("orange")) {
			colorInt = ORANGE;
		} else if (colorStr.equalsIgnoreCase("green")) {
			colorInt = GREEN;
		} else if (colorStr.equalsIgnoreCase("blue")) {
			colorInt = BLUE;
		} else if (colorStr.equalsIgnoreCase("yellow")) {
			colorInt = YELLOW;
		} else if (colorStr.equalsIgnoreCase("pink")) {
			colorInt = PINK;
		} else {
			colorInt = PINK;
		}
		return colorInt;
	}

	protected static PuzzlePiece createPiece(Context pContext, String townName, int pX, int pY,
			String colorStr, String label, int labelX, int labelY) {
		int colorInt = getColorFromString(colorStr);
		return createPiece(pContext, townName, pX, pY, colorInt, label, labelX, labelY);
	}

	protected static PuzzlePiece createPiece(Context pContext, String townName, int pX, int pY,
			int colorInt, String label, int pLabelX, int pLabelY) {
		PuzzlePiece retVal = createPiece(pContext, townName, pX, pY, colorInt);
		retVal.setLabel(label, pLabelX, pLabelY);
		return retVal;
	}

	/**
	 * The CSV coordinates are in unscaled units: (100, 40) at scale 1.5 becomes a lock point of
	 * (150, 60).
	 */
	protected static PuzzlePiece createPiece(Context pContext, String townName, int pX, int pY,
			int colorInt) {
		float scaleForResolution = ((MapActivity) pContext).getScaleForResolution();
		int scaledX = Math.round(pX * scaleForResolution);
		int scaledY = Math.round(pY * scaleForResolution);
		
		return new PuzzlePiece(pContext, townName, new Point(scaledX, scaledY),
				colorInt);
	}
}
