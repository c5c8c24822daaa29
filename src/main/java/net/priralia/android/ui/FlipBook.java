/*
 * Animates a sequence of bitmaps as a drawable component. start() arms a CountDownTimer lasting
 * one frame interval per image; each tick advances the frame index and requests a redraw, and
 * onDraw paints the current frame. When the timer finishes it either restarts for another loop or
 * notifies the registered listeners once.
 */
package net.priralia.android.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.CountDownTimer;

import java.util.Vector;

public class FlipBook extends Component {

    private FlipBookTimer mTimer;
    private Bitmap[] mImages;
    private long mInterval;
    private int mImageIndex;
    private int mLoops;
    private int mLoopsLeft;
    public Vector<FlipBookListener> mListeners = new Vector<FlipBookListener>();

    /**
     * The images array must hold at least one bitmap, because the component takes its size from
     * the first frame.
     */
    public FlipBook(Bitmap[] images, long interval, int loops){
        mImages = images;
        mInterval = interval;
        mLoops = loops;
        setSize(images[0].getWidth(), images[0].getHeight());
    }

    /**
     * Adding a listener that is already registered does nothing, so it is not notified twice.
     */
    public void addFlipBookListener(FlipBookListener listener){
        if(!mListeners.contains(listener)){
            mListeners.add(listener);
        }
    }

    /**
     * The loop count is reset here, but the frame index is reset only when a loop repeats.
     */
    public void start(){
        mLoopsLeft = mLoops;
        // For example, 4 images at 100 ms give a 400 ms timer ticking every 100 ms.
        mTimer = new FlipBookTimer(mImages.length * mInterval, mInterval);
        mTimer.start();
    }

    private class FlipBookTimer extends CountDownTimer {
        private int mTicks = 0;
        public FlipBookTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Each further loop restarts this timer from the first frame. The listeners are told
            // once, after the last loop.
            if (--mLoopsLeft > 0) {
                mImageIndex = 0;
                start();
            } else {
                notifyFlipBookListeners();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The index stops at the last frame, so any extra tick before onFinish cannot run past
            // the array.
            if(mImageIndex < mImages.length-1){
                mImageIndex++;
                invalidate();
            }
        }
    }

    public void notifyFlipBookListeners(){
        for(int i=0;i<mListeners.size();i++){
            FlipBookListener listener = mListeners.get(i);
            listener.flipBookCompleted();
        }
    }

    private void stopTimer() {
        Thread thread = new Thread() {
            public void run() {
                mTimer.cancel();
            }
        };
    }

    @Override
    public void onDraw(Canvas g){
        // A null entry in the array is not drawn; the image count is printed instead.
        Bitmap image = mImages[mImageIndex];
        if(image == null){
            System.out.println("image count"+ mImages.length);
        } else {
            g.drawBitmap(mImages[mImageIndex], 0, 0, null);
        }
    }



}
