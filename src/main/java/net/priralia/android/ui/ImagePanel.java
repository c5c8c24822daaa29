/*
 * Draws a single bitmap at the component's origin and sizes the component to that bitmap.
 */
package net.priralia.android.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class ImagePanel extends Component {
    protected Bitmap mBitmap;
    private int borderColor = Color.WHITE;

    /**
     * A null bitmap leaves the size unset and nothing is drawn.
     */
    public ImagePanel(Bitmap bitmap){
        if(bitmap != null){
            mBitmap = bitmap;
            setSize(mBitmap.getWidth(), mBitmap.getHeight());
        }
    }

    public void setBorderColor(int borderColor){
        this.borderColor = borderColor;
    }

    public Bitmap getImage(){
        return mBitmap;
    }

    /**
     * A null bitmap keeps the previous image and size, but a redraw is still requested.
     */
    public void setImage(Bitmap bitmap){
        if(bitmap != null){
            mBitmap = bitmap;
            setSize(mBitmap.getWidth(), mBitmap.getHeight());
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas g){
        if(mBitmap!=null){
            g.drawBitmap(mBitmap, 0, 0, null);
        }
        // Component's own drawing runs after the bitmap, so it paints on top of it.
        super.onDraw(g);
    }

}
