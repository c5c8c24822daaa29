/*
 * Draws a fixed icon at the top-left corner. A finger lifted on it calls handleMenu on the
 * activity.
 */
package net.priralia.mappuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the menu icon at its own size; a tap opens the activity's menu.
 */
public class MenuPanelView extends View
{
	private Bitmap mIcon;

	public MenuPanelView(Context context, Bitmap icon)
	{
		super(context);
		mIcon = icon;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The parent's measure specs are ignored, so the view is exactly the icon's pixel size.
		setMeasuredDimension(mIcon.getWidth(), mIcon.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawBitmap(mIcon, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning true for every action keeps the gesture, so the UP arrives. The context must
		// be a MapActivity or the cast fails.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			((MapActivity) getContext()).handleMenu();
		}
		return true;
	}
}
