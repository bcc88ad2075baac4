/*
 * Freehand drawing surface: touch-down starts a path, each move past the tolerance appends a
 * smoothed segment, and touch-up draws the finished path once into an offscreen bitmap, then
 * empties it. onDraw paints that bitmap and then the live path over it. Paint and path exist only
 * after reset, so reset must run before the first touch and again after hide clears them. Sizes
 * are exchanged with callers at six times the stroke width.
 */
package com.welmelin.welmelin.imageedit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class PaintView extends View {
    public static final float STROKE_WIDTH = 2f;
    /**
     * Moves under 4 px in both x and y add no segment.
     */
    private static final float TOUCH_TOLERANCE = 4;

    /**
     * Committed strokes; created on the first touch-down at the view's size, or replaced by reset.
     */
    public Bitmap drawingBitmap = null;

    private Canvas behindCanvas;
    private Canvas frontCanvas;

    private Paint mPaint;
    private Path mPath;

    /**
     * Last accepted point; the next segment uses it as its control point.
     */
    private float mX, mY;
    private boolean flag;

    private boolean isDoubleTap=false;
    long preTapTime=0;

    protected ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleListener();

    /**
     * onScale returns false so the detector keeps accumulating the scale factor rather than
     * resetting it each event.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }
    }

    protected ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(getContext(), mScaleListener);

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void changeColor(int color) {
        if(mPaint != null) {
            mPaint.setColor(color);
        }
    }

    /**
     * The default width 2 reports 12; 0 while no paint exists.
     */
    public float paintSize() {
        return mPaint != null ? mPaint.getStrokeWidth() * 6f : 0f;
    }

    public void changeSize(float size) {
        if(mPaint != null) {
            // Size 30 gives width 5, so paintSize returns 30 again.
            mPaint.setStrokeWidth(size / 6f);
        }
    }

    public Paint getPaint() {
        return mPaint;
    }

    /**
     * Claims down, move and up so the rest of the gesture keeps arriving; other actions return
     * false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean ret = false;
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                ret = true;
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                ret = true;
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                ret = true;
                break;
        }
        return ret;
    }

    private void touch_start(float x, float y) {
        Log.v("PaintView", "Touch-down");
        if(drawingBitmap == null) {
            // Sized at first touch, so the view must be laid out by then.
            drawingBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            behindCanvas = new Canvas();
            behindCanvas.setBitmap(drawingBitmap);
        }
        mPath.moveTo(x, y);
        mX = x;
        mY = y;

    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Ends at the midpoint with the old point as control: from (0,0) to (10,4) the segment
            // ends at (5,2), rounding the polyline's corners.
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
            // onDraw shows the stroke in progress; it reaches the bitmap once, at touch-up, so
            // translucent colors do not build up along it.
            invalidate();
        }
    }

    private void touch_up() {
        Log.v("PaintView", "Touch-up");
        behindCanvas.drawPath(mPath, mPaint);
        // rewind empties the path but keeps its storage for the next stroke.
        mPath.rewind();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(drawingBitmap != null) {
            canvas.drawBitmap(drawingBitmap,0,0,null);
        }
        if(mPath != null) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    public void hide() {
        this.setVisibility(GONE);
        mPaint = null;
        mPath = null;
        // drawingBitmap stays non-null though recycled, so reset replaces it.
        if(drawingBitmap != null && !drawingBitmap.isRecycled()) {
            drawingBitmap.recycle();
        }
    }

    public void reset() {
        // The bitmap is rebuilt only if one existed; otherwise the next touch-down creates it.
        // Paint and path are always rebuilt, dropping any Paint given to resetPaint(Paint).
        if(drawingBitmap != null) {
            if(!drawingBitmap.isRecycled())
                drawingBitmap.recycle();

            drawingBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            behindCanvas = new Canvas();
            behindCanvas.setBitmap(drawingBitmap);

            invalidate();
        }
        resetPaint();
        mPath = new Path();
    }

    public void resetPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xFFFF0000);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(STROKE_WIDTH);
    }

    public void resetPaint(Paint p) {
        // Keeps the caller's object itself, so changeColor and changeSize then modify that Paint.
        mPaint = p;
    }
}
