/*
 * Builds a fixed panel that is shown when a puzzle is finished: a stack of centred text labels for
 * the completion message, the elapsed time, the best time and a prompt to play again. The
 * constructor lays out every label once, passing each size, position and font value through
 * mMapPanel.getValue first, and adds the labels as children of this Component. Callers then pass
 * both times to setTimes, which rewrites the two value labels and asks for a redraw.
 */
package net.priralia.mappuzzle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import net.priralia.android.ui.Component;
import net.priralia.android.ui.Duration;
import net.priralia.android.ui.Label;

public class PuzzleCompletePanel extends Component
{
	/**
	 * Each layout number sits in a one-element array because mMapPanel.getValue takes an int
	 * array; the raw values are laid out for a 480 by 480 panel before getValue is applied.
	 */
	private final int[] PANEL_WIDTH = {480};
	private final int[] PANEL_HEIGHT = {480};
	
	private final int[] PUZZLE_COMPLETE_HEIGHT = {88};
	private final int[] PUZZLE_COMPLETE_Y = {20};
	
	private final int[] NEW_BEST_TIME_HEIGHT = {88};
	private final int[] NEW_BEST_TIME_Y = {120};
	
	private final int[] TIME_CAPTION_X = {103};
	private final int[] TIME_CAPTION_Y = {105};
	private final int[] TIME_CAPTION_WIDTH = {88};
	private final int[] TIME_CAPTION_HEIGHT = {40};
	private final int[] TIME_VALUE_X = {210};
	private final int[] TIME_VALUE_Y = {135};
	private final int[] TIME_VALUE_WIDTH = {88};
	private final int[] TIME_VALUE_HEIGHT = {40};
	
	private final int[] BEST_TIME_CAPTION_X = {103};
	private final int[] BEST_TIME_CAPTION_Y = {215};
	private final int[] BEST_TIME_CAPTION_WIDTH = {88};
	private final int[] BEST_TIME_CAPTION_HEIGHT = {40};
	private final int[] BEST_TIME_VALUE_X = {210};
	private final int[] BEST_TIME_VALUE_Y = {245};
	private final int[] BEST_TIME_VALUE_WIDTH = {88};
	private final int[] BEST_TIME_VALUE_HEIGHT = {40};
	
	private final int[] TAP_SCREEN_Y = {330};
	private final int[] TAP_SCREEN_HEIGHT = {40};
	
	private final int[] PUZZLE_COMPLETE_FONT_SIZE = {40};
	private final int[] NEW_BEST_TIME_FONT_SIZE = {35};
	private final int[] TIME_FONT_SIZE = {60};
	private final int[] CAPTION_FONT_SIZE = {29};
	private final int[] TAP_SCREEN_FONT_SIZE = {35};
		
	/**
	 * Parsed once per instance, so the three colours are fixed for the panel's lifetime.
	 */
	private final int GENERIC_WHITE = Color.parseColor("#f0f0f0");
	private final int NEW_BEST_TIME_COLOR = Color.parseColor("#eb9317"); //orange
	private final int TIME_VALUE_COLOR = Color.parseColor("#f0f0f0"); //white
	
	/**
	 * Used only while constructing, to resolve the layout arrays.
	 */
	private MapPanel mMapPanel;
	private Typeface mTypeface;
	
	private Label mPuzzleCompleteLabel;
	private Label mNewBestTimeLabel;
	private Label mTimeCaptionLabel;
	private Label mTimeValueLabel;
	private Label mBestTimeCaptionLabel;
	private Label mBestTimeValueLabel;
	private Label mTapScreenLabel;
	
	/**
	 * Both hold the last values given to setTimes and are formatted as milliseconds by
	 * getTimeString.
	 */
	private long mTime;
	private long mBestTime;
	
	public PuzzleCompletePanel(MapPanel mapPanel, Typeface typeface)
	{
		mMapPanel = mapPanel;
		// The size must be set before any label is built, because every label takes getWidth() as
		// its own width.
		setSize(mMapPanel.getValue(PANEL_WIDTH), mMapPanel.getValue(PANEL_HEIGHT));
		
		mTypeface = typeface;
		
		int puzzleCompleteFontSize = mMapPanel.getValue(PUZZLE_COMPLETE_FONT_SIZE);
		mPuzzleCompleteLabel = new Label("PUZZLE COMPLETE!", puzzleCompleteFontSize);
		// Every label starts at x 0, spans the full panel width and is centre-aligned, so its text
		// is centred horizontally whatever its length.
		mPuzzleCompleteLabel.setAlignment(Label.CENTER);
		mPuzzleCompleteLabel.setForeground(Color.WHITE);
		mPuzzleCompleteLabel.setTypeFace(mTypeface);
		mPuzzleCompleteLabel.setLocation(0, mMapPanel.getValue(PUZZLE_COMPLETE_Y));
		mPuzzleCompleteLabel.setSize(getWidth(), mMapPanel.getValue(PUZZLE_COMPLETE_HEIGHT));
		add(mPuzzleCompleteLabel);
		
		int newBestTimeFontSize = mMapPanel.getValue(NEW_BEST_TIME_FONT_SIZE);
		mNewBestTimeLabel = new Label("New Best Time!", newBestTimeFontSize);
		mNewBestTimeLabel.setAlignment(Label.CENTER);
		mNewBestTimeLabel.setForeground(NEW_BEST_TIME_COLOR);
		mNewBestTimeLabel.setTypeFace(mTypeface);
		mNewBestTimeLabel.setLocation(0, mMapPanel.getValue(NEW_BEST_TIME_Y));
		mNewBestTimeLabel.setSize(getWidth(), mMapPanel.getValue(NEW_BEST_TIME_HEIGHT));
		// Starts hidden, so the band at NEW_BEST_TIME_Y stays blank.
		mNewBestTimeLabel.setVisible(false);
		add(mNewBestTimeLabel);
		
		// Read once here and shared by the time pair and the best-time pair.
		int timeSize = mMapPanel.getValue(TIME_FONT_SIZE);
		int captionSize = mMapPanel.getValue(CAPTION_FONT_SIZE);
		
		mTimeCaptionLabel = new Label("Time", captionSize);
		mTimeCaptionLabel.setAlignment(Label.CENTER);
		mTimeCaptionLabel.setForeground(GENERIC_WHITE);
		mTimeCaptionLabel.setTypeFace(mTypeface);
		mTimeCaptionLabel.setLocation(0, mMapPanel.getValue(TIME_CAPTION_Y));
		mTimeCaptionLabel.setSize(getWidth(), mMapPanel.getValue(TIME_CAPTION_HEIGHT));
		add(mTimeCaptionLabel);
		
		// Initial text that shows until setTimes replaces it.
		mTimeValueLabel = new Label("0:0:0:0", timeSize);
		mTimeValueLabel.setAlignment(Label.CENTER);
		mTimeValueLabel.setForeground(TIME_VALUE_COLOR);
		mTimeValueLabel.setTypeFace(mTypeface);
		mTimeValueLabel.setLocation(0, mMapPanel.getValue(TIME_VALUE_Y));
		mTimeValueLabel.setSize(getWidth(), mMapPanel.getValue(TIME_VALUE_HEIGHT));
		add(mTimeValueLabel);
		
		mBestTimeCaptionLabel = new Label("Best Time", captionSize);
		mBestTimeCaptionLabel.setAlignment(Label.CENTER);
		mBestTimeCaptionLabel.setForeground(GENERIC_WHITE);
		mBestTimeCaptionLabel.setTypeFace(mTypeface);
		mBestTimeCaptionLabel.setLocation(0, mMapPanel.getValue(BEST_TIME_CAPTION_Y));
		mBestTimeCaptionLabel.setSize(getWidth(), mMapPanel.getValue(BEST_TIME_CAPTION_HEIGHT));
		add(mBestTimeCaptionLabel);
		
		mBestTimeValueLabel = new Label("0:0:1:0", timeSize);
		mBestTimeValueLabel.setAlignment(Label.CENTER);
		mBestTimeValueLabel.setForeground(TIME_VALUE_COLOR);
		mBestTimeValueLabel.setTypeFace(mTypeface);
		mBestTimeValueLabel.setLocation(0, mMapPanel.getValue(BEST_TIME_VALUE_Y));
		mBestTimeValueLabel.setSize(getWidth(), mMapPanel.getValue(BEST_TIME_VALUE_HEIGHT));
		add(mBestTimeValueLabel);
		
		int tapScreenFontSize = mMapPanel.getValue(TAP_SCREEN_FONT_SIZE);
		mTapScreenLabel = new Label("Tap screen to play again", tapScreenFontSize);
		mTapScreenLabel.setAlignment(Label.CENTER);
		mTapScreenLabel.setForeground(GENERIC_WHITE);
		mTapScreenLabel.setTypeFace(mTypeface);
		mTapScreenLabel.setLocation(0, mMapPanel.getValue(TAP_SCREEN_Y));
		mTapScreenLabel.setSize(getWidth(), mMapPanel.getValue(TAP_SCREEN_HEIGHT));
		add(mTapScreenLabel);
	}
	
	/**
	 * Call after construction and before the panel is shown; otherwise the value labels keep their
	 * initial text.
	 */
	public void setTimes(long time, long bestTime)
	{
		mTime = time;
		mBestTime = bestTime;
		
		setLabelsForTime();
	}
	
	/**
	 * Both value labels go through this one method, so the current and best times always share the
	 * same Duration format.
	 */
	private String getTimeString(long ms)
	{
		return new Duration(ms).toMapString();
	}
	
	private void setLabelsForTime()
	{
		mTimeValueLabel.setText(getTimeString(mTime));
		mBestTimeValueLabel.setText(getTimeString(mBestTime));
		
		// TODO: In some cases, display the NEW BEST TIME label
		if(mTime == mBestTime)
		{
		}
		// Requests a redraw so the new text appears; without it the old values would stay on
		// screen until something else triggered drawing.
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) 
	{   
        super.onDraw(canvas);
    }
}
