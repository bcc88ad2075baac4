/*
 * An ImageView that draws its bitmap through its own matrix, overlays a movable and resizable crop
 * rectangle, and cuts that region out of the bitmap. resetPoints fits the bitmap with a
 * scale-and-translate matrix, centres a square rectangle and clamps it to the picture; onDraw
 * calls it on its first frames. onTouchEvent decides per gesture whether the touch grabs the
 * rectangle, and while it does, adjustRectangle asks getAffectedSide for a corner, an edge or a
 * whole-box drag and accepts a move only if the new corners stay on the picture and each side
 * stays at least 2×buffer long. getCroppedBitmap and isTooSmallCroppedBitmap map the rectangle to
 * bitmap pixels when the picture is shown narrower than the bitmap, and otherwise use view pixels
 * directly. The rectangle, its saved copy and the gesture's previous point are static fields, and
 * goLastStep restores the copy taken at the start of the last gesture.
 */
package com.welmelin.welmelin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tortemex.sdk.util.MULog;
import com.welmelin.welmelin.util.GetFocus4Edit;

public class CropView extends ImageView {
	/**
	 * initCropView sets these up: paint strokes the white 8px border, paintAlpha is black at alpha
	 * 100 of 255 for dimming, and paintWhite fills the background opaque white.
	 */
	Paint paint = new Paint();
    Paint paintAlpha = new Paint();
    Paint paintWhite = new Paint();
	
	/**
	 * On-screen size of the drawable under the ImageView's own image matrix (intrinsic size times
	 * the matrix scale entries), refreshed in onMeasure and resetPoints.
	 */
	private int imageScaledWidth;
	private int imageScaledHeight;
	/**
	 * Codes 0 to 8 name the part of the rectangle a drag moves (whole box, an edge or a corner),
	 * held in currentSide; NONE, ZOOM, DRAG_PIC and DRAG_BOX are gesture modes held in mode. NONE
	 * serves both, so currentSide == NONE means no part is picked yet.
	 */
	private static final int DRAG = 0;
	private static final int LEFT = 1;
	private static final int TOP = 2;
	private static final int RIGHT = 3;
	private static final int BOTTOM = 4;
	private static final int LEFTTOP = 5;
	private static final int LEFTBOTTOM = 6;
	private static final int RIGHTTOP = 7;
	private static final int RIGHTBOTTOM = 8;
	private static final int NONE = 9;
	private static final int ZOOM = 10;
	private static final int DRAG_PIC = 11;
	private static final int DRAG_BOX = 12;
	/**
	 * Smallest side isTooSmallCroppedBitmap accepts, and the default rectangle side when the
	 * bitmap is drawn at full size.
	 */
	public static final int MIN_WIDTH = 640;
	private int initial_size = MIN_WIDTH;
	/**
	 * The post-decrement reads 2 and then 1, so onDraw rebuilds the points on its first two
	 * frames; after that the test always fails.
	 */
	private int invaCount = 2;
	private int currentSide = NONE;
	/**
	 * Static, so every CropView instance shares these points. leftTop and rightBottom are the crop
	 * rectangle in view pixels, the old pair is the snapshot goLastStep restores, relativeLT and
	 * relativeRB hold the rectangle in bitmap pixels, and previous is the last touch point of a
	 * box drag.
	 */
	private static Point leftTop, rightBottom, oldleftTop, oldrightBottom, relativeLT, relativeRB, center, previous;
	/**
	 * Touch tolerance around edges and corners, and half the minimum box side; initCropView
	 * replaces this value.
	 */
	private static int buffer = 20;
	float x_down = 0;
	float y_down = 0;
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 0.1f;
	float oldRotation = 0f;
	/**
	 * matrix places the bitmap for onDraw and for cropping; matrix1 is rebuilt in resetPoints and
	 * resizePicture and copied into it; savedMatrix snapshots matrix when a gesture starts.
	 */
	Matrix matrix = new Matrix();
	Matrix matrix1 = new Matrix();
	Matrix savedMatrix = new Matrix();
	int mode = NONE;
	int heightScreen;
	int widthScreen;
	boolean matrixCheck = false;

	public CropView(Context context) {
		super(context);
		initCropView();
	}

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		initCropView();
	}

	public CropView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCropView();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A rectangle still at the origin has never been laid out, so build it now from the
		// current view size.
		if (leftTop.equals(0, 0)) {
			resetPoints(true);
		}
		if (invaCount-- > 0) {
			resetPoints(true);
		}

		// The cast requires the drawable to be a BitmapDrawable; any other drawable throws
		// ClassCastException here.
		BitmapDrawable drawable = (BitmapDrawable) getDrawable();
		int width = drawable.getBitmap().getWidth();
		int height = drawable.getBitmap().getHeight();

		// Filled first, so any area the matrix leaves uncovered shows white instead of the
		// ImageView's own drawing.
		canvas.drawRect(0, 0, getWidth(), getHeight(), paintWhite);//填充空白区域
		
		canvas.save();
		// Drawn with matrix rather than the ImageView's image matrix, so what the user sees lines
		// up with the coordinates getCroppedBitmap uses.
		canvas.drawBitmap(drawable.getBitmap(), matrix, null);
		canvas.restore();

		
		int imageWidth = getWidth();
		int imageHeight = getHeight();

		int right = imageWidth;
		int bottom = imageHeight;

		// dim everything outside the crop rectangle
		canvas.drawRect(0, 0, right, leftTop.y, paintAlpha);
		// Top and bottom bands span the full width and the two side bands only the rectangle's
		// height, so no area is darkened twice.
		canvas.drawRect(0, rightBottom.y, right, bottom, paintAlpha);
		canvas.drawRect(0, leftTop.y, leftTop.x, rightBottom.y, paintAlpha);
		canvas.drawRect(rightBottom.x, leftTop.y, right, rightBottom.y,paintAlpha);

		// Four lines with the 8px stroke, centred on the rectangle's edges.
		canvas.drawLine(leftTop.x, leftTop.y, rightBottom.x, leftTop.y, paint);
		canvas.drawLine(leftTop.x, rightBottom.y, rightBottom.x, rightBottom.y,paint);
		canvas.drawLine(leftTop.x, leftTop.y, leftTop.x, rightBottom.y, paint);
		canvas.drawLine(rightBottom.x, leftTop.y, rightBottom.x, rightBottom.y,paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// values[0] and values[4] are the x and y scale of the image matrix; e.g. a 2000px-wide
		// bitmap shown at scale 0.5 gives imageScaledWidth 1000. It reads whatever image matrix is
		// set before super.onMeasure runs.
		float[] values = new float[9];
		getImageMatrix().getValues(values);
		imageScaledWidth = Math.round(getDrawable().getIntrinsicWidth()
				* values[0]);
		imageScaledHeight = Math.round(getDrawable().getIntrinsicHeight()
				* values[4]);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index, so second-finger events match POINTER_DOWN and
		// POINTER_UP.
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Snapshots the rectangle for goLastStep and records the landing point; a touch within
			// buffer of the rectangle, inside or on its margin, grabs the box, and anything else
			// is DRAG_PIC.
			oldleftTop.set(leftTop.x, leftTop.y);
			oldrightBottom.set(rightBottom.x, rightBottom.y);
			previous.set((int) event.getX(), (int) event.getY());
			if (isActionInsideRectangle(event.getX(), event.getY())) {
				mode = DRAG_BOX;
			} else {
				mode = DRAG_PIC;
			}
			x_down = event.getX();
			y_down = event.getY();

			savedMatrix.set(matrix);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger switches to ZOOM, and moves in that mode leave the rectangle alone.
			mode = ZOOM;
			oldDist = spacing(event);
			savedMatrix.set(matrix);
			midPoint(mid, event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends the gesture; the next move, with mode NONE, starts a
			// fresh one from its own position.
			mode = NONE;
			currentSide = NONE;
			break;
		case MotionEvent.ACTION_UP:
			// A fresh Point, so the next gesture's previous comes from its own down or first move.
			// Resetting currentSide lets getAffectedSide pick a new part.
			previous = new Point();
			mode = NONE;
			currentSide = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Starts a gesture when a move arrives with mode NONE, e.g. after a pointer-up,
			// repeating the down handling at this event's position.
			if(mode == NONE)
			{
				oldleftTop.set(leftTop.x, leftTop.y);
				oldrightBottom.set(rightBottom.x, rightBottom.y);
				previous.set((int) event.getX(), (int) event.getY());
				if (isActionInsideRectangle(event.getX(), event.getY())) {
					mode = DRAG_BOX;
				} else {
					mode = DRAG_PIC;
				}
				x_down = event.getX();
				y_down = event.getY();

				savedMatrix.set(matrix);
			}
			if (mode == ZOOM) {
			} else if (mode == DRAG_BOX) {
				// adjustRectangle measures DRAG deltas from previous, so it must run before
				// previous is advanced below.
				adjustRectangle((int) event.getX(), (int) event.getY());
				invalidate();
				// previous advances on every move, so the DRAG delta in adjustRectangle is per
				// event, not per gesture.
				previous.set((int) event.getX(), (int) event.getY());
			} else if (mode == DRAG_PIC) {
				
			}
			break;
		}

		// Always consumes the event so the view keeps receiving the rest of the gesture.
		return true;
	}


	/**
	 * Maps the bitmap corners (0,0) and (width,height) through m's scale and translate entries;
	 * e.g. scale 0.5 and translate (40,100) on a 2000×1500 bitmap give left 40, top 100, right
	 * 1040, bottom 850, since values[3] is 0 for the matrices built here.
	 */
	private RectF getPicRect(Matrix m) {
		RectF r = new RectF();
		BitmapDrawable drawable = (BitmapDrawable) getDrawable();
		float[] values = {1,0,0,0,1,0,0,0,1};
		m.getValues(values);
		r.left = values[0] * 0 + values[1] * 0 + values[2];
		r.top = values[3] * 0 + values[4] * 0 + values[5];
		r.right = values[0] * drawable.getBitmap().getWidth() + values[1] * 0
				+ values[2];
		r.bottom = values[3] * drawable.getBitmap().getWidth() + values[4]
				* drawable.getBitmap().getHeight() + values[5];

		return r;
	}

	/**
	 * Same fit as the scaled-down branch of resetPoints: scale the bitmap to imageScaledWidth and
	 * centre it, leaving the rectangle as it is.
	 */
	private void resizePicture() {
		float imageMaxWidth = ((BitmapDrawable) getDrawable()).getBitmap().getWidth();
  		float scale = imageScaledWidth/imageMaxWidth ;
		matrix1 = new Matrix();
		matrix1.postScale(scale, scale, 0, 0);
		// Integer division halves the spare space, so an odd remainder loses half a pixel.
		matrix1.postTranslate((getWidth() - imageScaledWidth) / 2,
				(getHeight() - imageScaledHeight) / 2);
		matrix.set(matrix1);
		invalidate();
	}
	
	private void initCropView() {
		// CENTER_INSIDE only shrinks images that are too large, and resetPoints reads that
		// matrix's scale to choose how matrix fits the bitmap.
		this.setScaleType(ScaleType.CENTER_INSIDE);
		this.setAdjustViewBounds(true);

		paint.setColor(Color.WHITE);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(8);

		paintAlpha.setColor(Color.BLACK);
		paintAlpha.setAlpha(100);

		paintWhite.setColor(Color.WHITE);
		paintWhite.setAlpha(255);
		
		// Allocates the static points; each new instance replaces the ones any other CropView
		// holds.
		leftTop = new Point();
		rightBottom = new Point();
		oldleftTop = new Point ();
		oldrightBottom = new Point();
		center = new Point();
		previous = new Point();

		relativeLT = new Point();
		relativeRB = new Point();

		matrix = new Matrix();
		// buffer takes the value dp2px returns for 10.
		buffer = GetFocus4Edit.dp2px(getContext(), 10);
	}

	/**
	 * Rebuilds matrix from the image matrix's scale, recentres a square rectangle when
	 * isChangeRect is true, snapshots it, then clamps it to the picture. With false the existing
	 * rectangle is kept and only clamped.
	 */
	public void resetPoints(boolean isChangeRect) {
		float[] values = new float[9];
		getImageMatrix().getValues(values);
		imageScaledWidth = Math.round(getDrawable().getIntrinsicWidth()
				* values[0]);
		imageScaledHeight = Math.round(getDrawable().getIntrinsicHeight()
				* values[4]);
		float imageMaxWidth = ((BitmapDrawable) getDrawable()).getBitmap()
				.getWidth();
		
		matrix1 = new Matrix();
		// Scaled-down case: e.g. a 2000×1500 bitmap shown at 1000×750 gives scale 0.5 and is
		// centred, and the rectangle side is the smaller scaled side, 750. Otherwise the bitmap is
		// centred at full size and the side is MIN_WIDTH.
		if (imageScaledWidth < imageMaxWidth) {
			float scale = imageScaledWidth / imageMaxWidth;
			matrix1.postScale(scale, scale, 0, 0);
			matrix1.postTranslate((getWidth() - imageScaledWidth) / 2,
					(getHeight() - imageScaledHeight) / 2);
			initial_size = imageScaledWidth<imageScaledHeight?imageScaledWidth:imageScaledHeight;
		} else {
			matrix1.postTranslate(
					(getMeasuredWidth() - ((BitmapDrawable) getDrawable()).getBitmap().getWidth()) / 2,
					(getMeasuredHeight() - ((BitmapDrawable) getDrawable()).getBitmap().getHeight()) / 2);
			initial_size = MIN_WIDTH;
		}
		matrix.set(matrix1);
		center.set(getWidth() / 2, getHeight() / 2);
		if (isChangeRect) {
			// Square of initial_size centred in the view; e.g. a 1080×1500 view with side 750
			// gives leftTop (165,375) and rightBottom (915,1125).
			leftTop.set((getWidth() - initial_size) / 2,
					(getHeight() - initial_size) / 2);
			rightBottom.set(leftTop.x + initial_size, leftTop.y + initial_size);
		}
		// Taken before clamping, so goLastStep returns to the unclamped rectangle.
		oldleftTop.set(leftTop.x, leftTop.y) ;
		oldrightBottom.set(rightBottom.x, rightBottom.y) ;
		
        RectF r = getPicRect(matrix);
		
		// keep the crop rectangle inside the picture
		leftTop.x = leftTop.x<r.left?(int) r.left:leftTop.x>r.right?(int) r.right-buffer*2:leftTop.x;
		// As for x above, a corner before the picture's start snaps to it, and one past the far
		// edge moves 2×buffer inside it, leaving room for the minimum box.
		leftTop.y = leftTop.y<r.top?(int) r.top:leftTop.y>r.bottom?(int) r.bottom-buffer*2:leftTop.y;
		// Right and bottom clamp to the picture edge, then are pushed to at least 2×buffer past
		// leftTop; e.g. buffer 20 and leftTop.x 500 force rightBottom.x to at least 540.
		rightBottom.x = rightBottom.x>r.right?(int) r.right:rightBottom.x<(leftTop.x+buffer*2)?leftTop.x+buffer*2:rightBottom.x;
		rightBottom.y = rightBottom.y>r.bottom?(int) r.bottom:rightBottom.y<(leftTop.y+buffer*2)?leftTop.y+buffer*2:rightBottom.y;
	}

	/**
	 * Hit test on the rectangle grown by buffer on every side, so grabbing an edge or corner from
	 * just outside still counts as the box.
	 */
	private static boolean isActionInsideRectangle(float x, float y) {
		return ((x >= (leftTop.x - buffer) && x <= (rightBottom.x + buffer)) && (y >= (leftTop.y - buffer) && y <= (rightBottom.y + buffer)));
	}

	/**
	 * True only when the point is within the picture's mapped bounds, computed as in getPicRect,
	 * and also within the view, so the box cannot move onto uncovered area or off-screen.
	 */
	private boolean isInImageRange(PointF point) {
		BitmapDrawable drawable = (BitmapDrawable) getDrawable();
		float[] values = {1,0,0,0,1,0,0,0,1};
		matrix.getValues(values);
		float LeftTopX = values[0] * 0 + values[1] * 0 + values[2];
		float LeftTopY = values[3] * 0 + values[4] * 0 + values[5];
		float RightDownX = values[0] * drawable.getBitmap().getWidth() + values[1] * 0
				+ values[2];
		float RightDownY = values[3] * drawable.getBitmap().getWidth() + values[4]
				* drawable.getBitmap().getHeight() + values[5];

		boolean isinImage = point.x >= LeftTopX && point.x <= RightDownX
				&& point.y >= LeftTopY && point.y <= RightDownY;
		return isinImage && point.x <= getWidth() && point.x >= 0
				&& point.y <= getHeight() && point.y >= 0;
	}

	/**
	 * Applies one move event to the part getAffectedSide picks; each branch tests its candidate
	 * corners with isInImageRange before writing, and if the test fails the rectangle stays
	 * unchanged for this event.
	 */
	private void adjustRectangle(int x, int y) {
		currentSide = getAffectedSide(x, y);
		switch (currentSide) {
		case DRAG:
			// Delta since the last move event; e.g. previous (300,400) and finger (310,395) shift
			// both corners by (10,-5).
			int dx = x - previous.x;
			int dy = y - previous.y;
			boolean pointLT = isInImageRange(new PointF(leftTop.x + dx, leftTop.y  + dy));
			boolean pointRD = isInImageRange(new PointF(rightBottom.x + dx, rightBottom.y  + dy));
			// 可以同时移动
			if (pointLT && pointRD) {
				leftTop.set(leftTop.x + dx, leftTop.y + dy);
				rightBottom.set(rightBottom.x + dx, rightBottom.y + dy);
			} else {
				// 判断左上角点向哪个方向移动可以
				boolean pointLD = isInImageRange(new PointF(leftTop.x + dx, rightBottom.y + dy));
				boolean pointRT = isInImageRange(new PointF(rightBottom.x + dx, leftTop.y + dy));
				// When the full move is blocked, moves only in x if the shifted top corners are in
				// range, else only in y if the shifted left corners are; otherwise the box stays
				// put.
				if (pointLT && pointRT) {
					leftTop.set(leftTop.x + dx, leftTop.y);
					rightBottom.set(rightBottom.x + dx, rightBottom.y);
				} else if (pointLT && pointLD) {
					leftTop.set(leftTop.x, leftTop.y + dy);
					rightBottom.set(rightBottom.x, rightBottom.y + dy);
				}
			}
			break;
		case LEFT:
			// Edge branches set one coordinate to the finger's, and keep it only if the new point
			// is on the picture and the box stays at least 2×buffer wide and high, e.g. 40px with
			// buffer 20.
			int xDif = x - leftTop.x;
			if (isInImageRange(new PointF(leftTop.x+xDif, leftTop.y))
					&& ((rightBottom.x - (leftTop.x + xDif)) >= buffer*2)
					&& ((rightBottom.y - leftTop.y) >= buffer*2)) {
				leftTop.set(leftTop.x + xDif, leftTop.y);
			}
			break;
		case TOP:
			int yDif = y - leftTop.y;
			if (isInImageRange(new PointF(leftTop.x, leftTop.y+yDif))
					&& ((rightBottom.x - leftTop.x) >= buffer*2)
					&& ((rightBottom.y - (leftTop.y + yDif)) >= buffer*2)) {
				leftTop.set(leftTop.x, leftTop.y + yDif);
			}
			break;
		case RIGHT:
			int xDif1 = x - rightBottom.x;
			if (isInImageRange(new PointF(rightBottom.x+xDif1, rightBottom.y))
					&& ((rightBottom.x + xDif1 - leftTop.x) >= buffer*2)
					&& ((rightBottom.y - leftTop.y) >= buffer*2)) {
				rightBottom.set(rightBottom.x + xDif1, rightBottom.y);
			}
			break;
		case BOTTOM:
			int yDif1 = y - rightBottom.y;
			if (isInImageRange(new PointF(rightBottom.x, rightBottom.y+yDif1))
					&& ((rightBottom.x - leftTop.x) >= buffer*2)
					&& ((rightBottom.y + yDif1 - leftTop.y) >= buffer*2)) {
				rightBottom.set(rightBottom.x, rightBottom.y + yDif1);
			}
			break;
		case LEFTTOP:
			int xDif2 = x - leftTop.x;
			int yDif2 = y - leftTop.y;
			if (isInImageRange(new PointF(leftTop.x+xDif2, leftTop.y+yDif2))
					&& ((rightBottom.x - (leftTop.x + xDif2)) >= buffer*2)
					&& ((rightBottom.y - (leftTop.y + yDif2)) >= buffer*2)) {
				leftTop.set(leftTop.x + xDif2, leftTop.y + yDif2);
			}
			break;
		case LEFTBOTTOM:
			// Mixed corners move one coordinate of each point, so each new value is tested on its
			// own corner: the left x on leftTop and the bottom y on rightBottom.
			int xDif3 = x - leftTop.x;
			int yDif3 = y - rightBottom.y;
			boolean xDif3InImage = isInImageRange(new PointF(leftTop.x+xDif3, leftTop.y));
			boolean yDif3InImage = isInImageRange(new PointF(rightBottom.x, rightBottom.y+yDif3));
			if (xDif3InImage && yDif3InImage
					&& ((rightBottom.x - (leftTop.x + xDif3)) >= buffer*2)
					&& ((rightBottom.y + yDif3 - leftTop.y) >= buffer*2)) {
				leftTop.set(leftTop.x + xDif3, leftTop.y);
				rightBottom.set(rightBottom.x, rightBottom.y + yDif3);
			}
			break;
		case RIGHTTOP:
			// Same pattern: the new top y is tested on leftTop and the new right x on rightBottom.
			int xDif4 = x - rightBottom.x;
			int yDif4 = y - leftTop.y;
			boolean xDif4InImage = isInImageRange(new PointF(leftTop.x, leftTop.y+yDif4));
			boolean yDif4InImage = isInImageRange(new PointF(rightBottom.x+xDif4, rightBottom.y));  
			if (xDif4InImage && yDif4InImage
					&& ((rightBottom.x + xDif4 - leftTop.x) >= buffer*2)
					&& ((rightBottom.y - (leftTop.y + yDif4)) >= buffer*2)) {
				leftTop.set(leftTop.x, leftTop.y + yDif4);
				rightBottom.set(rightBottom.x + xDif4, rightBottom.y);
			}
			break;
		case RIGHTBOTTOM:
			int xDif5 = x - rightBottom.x;
			int yDif5 = y - rightBottom.y;
			if (isInImageRange(new PointF(rightBottom.x+xDif5, rightBottom.y+yDif5))
					&& ((rightBottom.x + xDif5 - leftTop.x) >= buffer*2)
					&& ((rightBottom.y + yDif5 - leftTop.y) >= buffer*2)) {
				rightBottom.set(rightBottom.x + xDif5, rightBottom.y + yDif5);
			}
			break;
		}
	}

	/**
	 * A picked part sticks until currentSide is reset on pointer-up or up. Otherwise corners are
	 * tested before edges, each a band of ±buffer around its line, so a touch near a corner
	 * resizes two sides; the edge bands run the full view, and a touch outside every band drags
	 * the box.
	 */
	private int getAffectedSide(float x, float y) {
		if (currentSide != NONE) {
			return currentSide;
		} else if ((x >= leftTop.x - buffer && x <= leftTop.x + buffer) && (y >= leftTop.y - buffer && y <= leftTop.y + buffer)) {
			return LEFTTOP;
		} else if ((x >= leftTop.x - buffer && x <= leftTop.x + buffer) && (y >= rightBottom.y - buffer && y <= rightBottom.y + buffer)) {
			return LEFTBOTTOM;
		} else if ((x >= rightBottom.x - buffer && x <= rightBottom.x + buffer) && (y >= leftTop.y - buffer && y <= leftTop.y + buffer)) {
			return RIGHTTOP;
		} else if ((x >= rightBottom.x - buffer && x <= rightBottom.x + buffer) && (y >= rightBottom.y - buffer && y <= rightBottom.y + buffer)) {
			return RIGHTBOTTOM;
		} else if (x >= leftTop.x - buffer && x <= leftTop.x + buffer) {
			return LEFT;
		} else if (y >= leftTop.y - buffer && y <= leftTop.y + buffer) {
			return TOP;
		} else if (x >= rightBottom.x - buffer && x <= rightBottom.x + buffer) {
			return RIGHT;
		} else if (y >= rightBottom.y - buffer && y <= rightBottom.y + buffer) {
			return BOTTOM;
		}
		return DRAG;
	}

	private boolean isTooSmall() {
		// True when either side, in view pixels, is under MIN_WIDTH.
		return ((rightBottom.x - leftTop.x) < MIN_WIDTH)
				|| ((rightBottom.y - leftTop.y) < MIN_WIDTH);
	}
	public void goLastStep(){
		// Restores the rectangle saved at the last touch-down, gesture start from a move, or
		// resetPoints call.
		leftTop.set(oldleftTop.x, oldleftTop.y) ;
		rightBottom.set(oldrightBottom.x, oldrightBottom.y);
		invalidate();
	}
	/**
	 * Returns the bitmap pixels under the rectangle, or null when the mapped region has zero width
	 * or height or createBitmap throws, in which case the exception is logged.
	 */
	public Bitmap getCroppedBitmap() {
		Bitmap croppedBitmap = null;
		BitmapDrawable drawable = (BitmapDrawable) getDrawable();
		// A view-sized render of what onDraw shows; only the full-size branch crops from it.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		canvas.drawBitmap(drawable.getBitmap(), matrix, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		
		float[] values = {1,0,0,0,1,0,0,0,1};
		matrix.getValues(values);
		float LeftTopX = values[0] * 0 + values[1] * 0 + values[2];
		float LeftTopY = values[3] * 0 + values[4] * 0 + values[5];
		float RightDownX = values[0] * drawable.getBitmap().getWidth() + values[1] * 0
				+ values[2];
		float RightDownY = values[3] * drawable.getBitmap().getWidth() + values[4]
				* drawable.getBitmap().getHeight() + values[5];
		// picture is shown scaled down: map the rectangle back to bitmap coordinates
		if((RightDownX - LeftTopX)<drawable.getBitmap().getWidth()){
			// Proportional mapping; e.g. a picture spanning x 40 to 1040 for a 2000px bitmap maps
			// leftTop.x 290 to (290-40)/1000×2000 = 500.
			relativeLT.set((int) ((leftTop.x-LeftTopX)/(RightDownX-LeftTopX)*drawable.getBitmap().getWidth()), (int) ((leftTop.y-LeftTopY)/(RightDownY-LeftTopY)*drawable.getBitmap().getHeight()));
			relativeRB.set((int) ((rightBottom.x-LeftTopX)/(RightDownX-LeftTopX)*drawable.getBitmap().getWidth()), (int) ((rightBottom.y-LeftTopY)/(RightDownY-LeftTopY)*drawable.getBitmap().getHeight()));

			// Clamped to the bitmap so createBitmap gets an in-range region; a rectangle wholly
			// off one side collapses to zero size and returns null below.
			relativeLT.x = relativeLT.x<0?0:relativeLT.x;
			relativeLT.y = relativeLT.y<0?0:relativeLT.y;
			relativeRB.x = relativeRB.x<0?0:relativeRB.x;
			relativeRB.y = relativeRB.y<0?0:relativeRB.y;
			relativeLT.x = relativeLT.x>drawable.getBitmap().getWidth()?drawable.getBitmap().getWidth():relativeLT.x;
			relativeLT.y = relativeLT.y>drawable.getBitmap().getHeight()?drawable.getBitmap().getHeight():relativeLT.y;
			relativeRB.x = relativeRB.x>drawable.getBitmap().getWidth()?drawable.getBitmap().getWidth():relativeRB.x;
			relativeRB.y = relativeRB.y>drawable.getBitmap().getHeight()?drawable.getBitmap().getHeight():relativeRB.y;
			
			if(relativeLT.x == relativeRB.x || relativeLT.y == relativeRB.y){
				return null ;
			}
		try {
			croppedBitmap = Bitmap.createBitmap(drawable.getBitmap(),
					relativeLT.x, relativeLT.y, relativeRB.x
							- relativeLT.x, relativeRB.y - relativeLT.y);
	
		} catch (Exception e) {
			MULog.printException(e);
		}
		}else{
			try {
				// Full-size case: the rectangle's view coordinates index the view-sized render
				// directly.
				croppedBitmap = Bitmap.createBitmap(bitmap,
						leftTop.x, leftTop.y, rightBottom.x
								- leftTop.x, rightBottom.y - leftTop.y);
		
			} catch (Exception e) {
				MULog.printException(e);
			}
		}

		return croppedBitmap;
	}
	/**
	 * Same mapping as getCroppedBitmap, but true when the region would be empty or either side is
	 * under MIN_WIDTH, counted in bitmap pixels when the picture is scaled down and in view pixels
	 * otherwise.
	 */
	public boolean isTooSmallCroppedBitmap() {
		BitmapDrawable drawable = (BitmapDrawable) getDrawable();
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		canvas.drawBitmap(drawable.getBitmap(), matrix, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		
		float[] values = {1,0,0,0,1,0,0,0,1};
		matrix.getValues(values);
		float LeftTopX = values[0] * 0 + values[1] * 0 + values[2];
		float LeftTopY = values[3] * 0 + values[4] * 0 + values[5];
		float RightDownX = values[0] * drawable.getBitmap().getWidth() + values[1] * 0
				+ values[2];
		float RightDownY = values[3] * drawable.getBitmap().getWidth() + values[4]
				* drawable.getBitmap().getHeight() + values[5];
		if((RightDownX - LeftTopX)<drawable.getBitmap().getWidth()){
			relativeLT.set((int) ((leftTop.x-LeftTopX)/(RightDownX-LeftTopX)*drawable.getBitmap().getWidth()), (int) ((leftTop.y-LeftTopY)/(RightDownY-LeftTopY)*drawable.getBitmap().getHeight()));
			relativeRB.set((int) ((rightBottom.x-LeftTopX)/(RightDownX-LeftTopX)*drawable.getBitmap().getWidth()), (int) ((rightBottom.y-LeftTopY)/(RightDownY-LeftTopY)*drawable.getBitmap().getHeight()));

			relativeLT.x = relativeLT.x<0?0:relativeLT.x;
			relativeLT.y = relativeLT.y<0?0:relativeLT.y;
			relativeRB.x = relativeRB.x<0?0:relativeRB.x;
			relativeRB.y = relativeRB.y<0?0:relativeRB.y;
			relativeLT.x = relativeLT.x>drawable.getBitmap().getWidth()?drawable.getBitmap().getWidth():relativeLT.x;
			relativeLT.y = relativeLT.y>drawable.getBitmap().getHeight()?drawable.getBitmap().getHeight():relativeLT.y;
			relativeRB.x = relativeRB.x>drawable.getBitmap().getWidth()?drawable.getBitmap().getWidth():relativeRB.x;
			relativeRB.y = relativeRB.y>drawable.getBitmap().getHeight()?drawable.getBitmap().getHeight():relativeRB.y;
			
			if(relativeLT.x == relativeRB.x || relativeLT.y == relativeRB.y
					|| (relativeRB.x - relativeLT.x<CropView.MIN_WIDTH || relativeRB.y - relativeLT.y<CropView.MIN_WIDTH)){
				return true ;
			}
			return false ;
		
		}else{
			if(rightBottom.x - leftTop.x<CropView.MIN_WIDTH || rightBottom.y - leftTop.y<CropView.MIN_WIDTH){
				return true ;
			}
			return false ;
		}
	}
	@Override
	public void setImageBitmap(Bitmap bm) {
		 super.setImageBitmap(bm);
	}
	

	private void midPoint(PointF point, MotionEvent event) {
		// Average of the first two pointers' positions, so it needs two pointers down, as on
		// POINTER_DOWN.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private float rotation(MotionEvent event) {
		// Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0, via atan2.
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	private float spacing(MotionEvent event) {
		float x = 0, y = 0;
		// If reading a pointer throws IllegalArgumentException it is logged, and any difference
		// not yet computed stays 0 in the distance.
		try {
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
		} catch (IllegalArgumentException exception) {
			MULog.printException(exception);
		}
		return (float) Math.sqrt(x * x + y * y);
	}
}
