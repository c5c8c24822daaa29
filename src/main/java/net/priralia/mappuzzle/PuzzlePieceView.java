/*
 * Draws one puzzle piece bitmap centred in a view, shrinking it to a width cap set by the view
 * width and the shared gViewFactor, then has the piece draw its label from the image's top-left
 * corner.
 */
package net.priralia.mappuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class PuzzlePieceView extends View
{
	/**
	 * Static, so one value caps every instance; 1 allows the full view width.
	 */
	public static float gViewFactor = 1;
	
	private PuzzlePiece mPiece;
	
	public PuzzlePieceView(Context context, PuzzlePiece piece) 
	{
	    super(context);
	    mPiece = piece;
	}
	
	public String getTownName()
	{
		// Gives an empty name when the view has no piece.
		String name = "";
		if(mPiece != null)
		{
			name = mPiece.getTownName();
		}
		return name;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(mPiece != null)
		{
			Bitmap pieceBitmap = mPiece.getBitmap();
			int pieceWidth = pieceBitmap.getWidth();
			int pieceHeight = pieceBitmap.getHeight();
			double pieceRatio = (double)pieceWidth / pieceHeight;
			
			boolean scale = false;
			// Only the width is capped and the height follows the ratio, e.g. view 400 by 300,
			// factor 0.5, bitmap 300 by 150: cap 200, image 200 by 100, offsets 100 and 100.
			if(pieceWidth > getMaximumImageWidth())
			{
				scale = true;
			}
			
			int imageWidth = pieceWidth;
			int imageHeight = pieceHeight;
			if(scale)
			{
				imageWidth = getMaximumImageWidth();
				imageHeight = (int)Math.round(imageWidth / pieceRatio);
			}
	
			int offsetY = (getHeight() - imageHeight) / 2;
			int offsetX = (getWidth() - imageWidth) / 2;

			Rect rect = new Rect(offsetX, offsetY, offsetX+imageWidth, offsetY+imageHeight);
			canvas.drawBitmap(pieceBitmap, null, rect, PieceGallery.gGalleryPiecePaint);
			mPiece.drawLabel(canvas, offsetX, offsetY, true);
		}
	}
	
	protected int getMaximumImageWidth()
	{
		return (int)(getWidth() * gViewFactor);
	}
}
