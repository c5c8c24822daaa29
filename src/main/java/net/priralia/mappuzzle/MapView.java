/*
 * Wraps a MapPanel in an Android View. onDraw and onTouchEvent pass straight to the panel. The
 * other methods forward puzzle actions to it and then call invalidate, so the view redraws with
 * the changed state. The panel is built in the constructor, so it exists before any other call.
 */
package net.priralia.mappuzzle;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

import net.priralia.android.ui.ApplicationPanel;

/**
 * The Android view that shows the map: it draws its MapPanel and hands it every touch.
 */
public class MapView extends View
{
	private MapActivity mActivity;
	private MapPanel mMapPanel;
	private PieceGallery mPieceGallery;

	public MapView(MapActivity activity, SharedPreferences preferences, String gameName)
	{
		super(activity);
		mActivity = activity;
		// The panel gets this view as its parent, so its own invalidate calls reach this view.
		mMapPanel = new MapPanel(this, activity, preferences, gameName);
	}

	public MapPanel getMapPanel()
	{
		return mMapPanel;
	}

	public void setPieceGallery(PieceGallery gallery)
	{
		mPieceGallery = gallery;
	}

	public boolean areSoundsEnabled()
	{
		return mMapPanel.areSoundsEnabled();
	}

	/**
	 * Flips the panel's sound setting, and the gallery's sound effects follow it.
	 */
	public void toggleSoundEffects()
	{
		mMapPanel.toggleSoundEffects();
		// The activity updates the gallery after the flip, so it sees the new setting.
		mActivity.setGallerySounds();
	}

	public void loadSavedPieces(Vector<PuzzlePiece> pieces, PieceGallery gallery)
	{
		mMapPanel.loadSavedPieces(pieces, gallery);
		invalidate();
	}

	public void resetPuzzle(boolean unlock)
	{
		mMapPanel.resetPuzzle(unlock);
		invalidate();
	}

	public void search(String query, PieceGallery gallery)
	{
		mMapPanel.searchPiece(query, gallery);
		invalidate();
	}

	public void setPreSearchSize()
	{
		// Only records a size in the panel, so no redraw is requested.
		mMapPanel.setPreSearchSize();
	}

	public void doneWithInterstitial()
	{
		mMapPanel.doneWithInterstitial();
		invalidate();
	}

	public Bitmap getPuzzleBackground()
	{
		return mMapPanel.getBackgroundImage();
	}

	public Bitmap getBitmapScaled(String name)
	{
		// Uses the static resolution code from the last determineResolutionNew call, or hdpi (0)
		// if it has not run.
		return mActivity.getBitmap(name, ApplicationPanel.getResolution());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		mMapPanel.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The panel's answer decides whether this view keeps receiving the rest of the gesture.
		return mMapPanel.onTouchEvent(event);
	}
}
