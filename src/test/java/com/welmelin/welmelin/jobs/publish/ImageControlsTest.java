/*
 * Exercises image-editing views on their own, with no activity around them. Each view is measured
 * and laid out at a fixed size, fed synthetic MotionEvents, and drawn onto a bitmap canvas whose
 * Robolectric shadow records the paths, text, lines and rectangles drawn on it. The helpers at the
 * end build those events and canvases, and frame reads CropView's crop frame back from the lines
 * it draws. One test runs in native graphics mode, so its text metrics are real instead of
 * recorded.
 */
package com.welmelin.welmelin.jobs.publish;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.welmelin.welmelin.AppTest;
import com.welmelin.welmelin.imageedit.widget.PaintView;
import com.welmelin.welmelin.imageedit.widget.StickTextItem;
import com.welmelin.welmelin.imageedit.widget.StickTextView;
import com.welmelin.welmelin.widget.CropView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image controls no screen uses, as views: what they draw and return (Robolectric's recorded canvas). */
public class ImageControlsTest extends AppTest {

	@Test
	public void paintViewDrawsStrokesPastTheTouchToleranceInItsPaint() {
		PaintView paint = new PaintView(RuntimeEnvironment.getApplication(), null);
		// Layout has to happen before touching or drawing, so that the drawing bitmap takes the
		// view's 200x100 size.
		layout(paint, 200, 100);
		paint.reset();
		paint.changeColor(Color.BLUE);
		// changeSize(12) sets paintSize to 12 but leaves the paint's stroke width at 2, so the two
		// values are separate.
		paint.changeSize(12);
		assertEquals(12f, paint.paintSize(), 0);
		assertEquals(2f, paint.getPaint().getStrokeWidth(), 0);
		assertEquals(Color.BLUE, paint.getPaint().getColor());
		// The small move to 12,11 stands for jitter. The check only needs one path starting at
		// 10,10 to be recorded in the drawing bitmap.
		paint.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		paint.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 12, 11));
		paint.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 40));
		paint.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 90, 60));
		paint.onTouchEvent(touch(MotionEvent.ACTION_UP, 90, 60));
		assertEquals("200x100", paint.drawingBitmap.getWidth() + "x" + paint.drawingBitmap.getHeight());
		// Counts the paths that start at 10,10 by splitting the bitmap's recorded description on
		// that prefix: n matches give n+1 pieces.
		assertEquals(1, shadowOf(paint.drawingBitmap).getDescription().split("Path \\[Point\\(10.0,10.0").length - 1);
		Canvas screen = canvas(200, 100);
		paint.draw(screen);
		// Drawing the view replays its drawing bitmap, so the screen's description contains the
		// bitmap's description.
		assertTrue(shadowOf(screen).getDescription().contains(shadowOf(paint.drawingBitmap).getDescription()));

		// Keeps the bitmap reference because hide recycles the bitmap and resets the paint size to
		// 0.
		Bitmap drawn = paint.drawingBitmap;
		paint.hide();
		assertEquals(View.GONE, paint.getVisibility());
		assertTrue(drawn.isRecycled());
		assertEquals(0f, paint.paintSize(), 0);
	}

	@Test
	public void stickTextDrawsEachLineCentredAndTurnsWithTheFingers() {
		StickTextView sticker = new StickTextView(RuntimeEnvironment.getApplication());
		layout(sticker, 400, 300);
		// Adding text centres the item horizontally, so x is 200 in a 400-wide view.
		sticker.addStickText("Hello\nWorld", null);
		StickTextItem item = sticker.currentItem;
		assertEquals(200f, item.x, 0);
		sticker.changeColor(Color.RED);
		Canvas screen = canvas(400, 300);
		sticker.draw(screen);
		ShadowCanvas drawn = shadowOf(screen);
		// There is one text event per line of "Hello\nWorld". The second line is drawn one line
		// height, h, below the baseline, centre-aligned in the chosen colour.
		assertEquals(2, drawn.getTextHistoryCount());
		assertEquals("Hello World", drawn.getDrawnTextEvent(0).text + " " + drawn.getDrawnTextEvent(1).text);
		assertEquals(item.baseline + item.h, drawn.getDrawnTextEvent(1).y, 0);
		assertEquals(Color.RED, drawn.getDrawnTextEvent(0).paint.getColor());
		assertEquals(Paint.Align.CENTER, drawn.getDrawnTextEvent(0).paint.getTextAlign());
		// After changeSize(60) the item's text size is 50 while paintSize reports 60.
		sticker.changeSize(60);
		assertEquals("50.0 60.0", item.getPaint().getTextSize() + " " + sticker.paintSize());

		// The drag goes from 100 px right of the box centre to 100 px below it. That is a quarter
		// turn about the centre, read as 90 degrees.
		float cx = item.dstRect.centerX(), cy = item.dstRect.centerY();
		assertTrue(sticker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, cx + 100, cy)));
		sticker.onTouchEvent(touch(MotionEvent.ACTION_MOVE, cx, cy + 100));
		sticker.onTouchEvent(touch(MotionEvent.ACTION_UP, cx, cy + 100));
		assertEquals(90f, item.roateAngle, 0.01);

		// Reads txtSize before the pinch, because the pinch scales from it rather than from the
		// current size of 50.
		float size = StickTextItem.txtSize;
		sticker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 100));
		// The second finger starts 100 px left of the first and moves to about 96,40, which is 120
		// px away and turned 30 degrees. The pinch therefore adds 30 degrees and scales the text
		// by 120/100 = 1.2.
		sticker.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, 100, 100, 100));
		sticker.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 100, 200 - 120 * (float) Math.cos(Math.PI / 6), 100 - 120 * (float) Math.sin(Math.PI / 6)));
		assertEquals(90f + 30f, item.roateAngle, 0.01);
		assertEquals(size * 1.2f, item.getPaint().getTextSize(), 0.01);

		// After clear nothing is drawn, and a touch down is no longer consumed.
		sticker.clear();
		screen = canvas(400, 300);
		sticker.draw(screen);
		assertEquals(0, shadowOf(screen).getTextHistoryCount());
		assertFalse(sticker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 100)));
	}

	/** Real text metrics: the box that takes touches holds every line, and a new size resizes it and sticks. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void stickTextBoxHoldsEveryLineAndFollowsTheTextSize() {
		StickTextView sticker = new StickTextView(RuntimeEnvironment.getApplication());
		layout(sticker, 400, 300);
		sticker.addStickText("Hello\nWorld", null);
		StickTextItem item = sticker.currentItem;
		float cx = item.dstRect.centerX();
		// Grabs the box 5 px above the bottom of the second line and drags 10 px right. The box
		// must reach that low for the drag to move the item without turning it.
		drag(sticker, cx, item.baseline + item.h - 5, cx + 10, item.baseline + item.h - 5);
		assertEquals(0f, item.roateAngle, 0);
		assertEquals(cx + 10, item.dstRect.centerX(), 0.01);

		cx = item.dstRect.centerX();
		float cy = item.dstRect.centerY();
		// After resizing to 72, a point 120 px right of the centre is expected to fall inside the
		// box, so the drag moves the item 10 px and leaves the angle at 0.
		sticker.changeSize(72);
		drag(sticker, cx + 120, cy, cx + 130, cy);
		assertEquals(0f, item.roateAngle, 0);
		assertEquals(cx + 10, item.dstRect.centerX(), 0.01);
		// The fingers then spread from 100 to 120 px apart, and the text size is expected to stay
		// at the chosen 72.
		sticker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 100));
		sticker.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, 100, 100, 100));
		sticker.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 100, 80, 100));
		assertEquals(72f, item.getPaint().getTextSize(), 0.01);
	}

	@Test
	public void cropViewFramesTheShorterSideAndCropsWhatTheFrameHolds() {
		CropView crop = new CropView(RuntimeEnvironment.getApplication());
		// A 1000x800 image in a 500x400 view is shown at half scale. The square frame over the
		// shorter side is 400 px, centred from x 50 to 450, and it crops 800x800 image pixels.
		crop.setImageBitmap(Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888));
		layout(crop, 500, 400);
		crop.draw(canvas(500, 400));
		assertEquals("(50,0)-(450,400) rects 5", frame(crop));
		assertEquals("800x800", size(crop.getCroppedBitmap()));
		assertFalse(crop.isTooSmallCroppedBitmap());

		// A drag inside the frame moves it 10 px left and then 10 px up. The top is already at 0
		// and stays there, which gives (40,0)-(440,400).
		crop.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 250, 200));
		crop.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 240, 200));
		crop.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 240, 190));
		crop.onTouchEvent(touch(MotionEvent.ACTION_UP, 240, 190));
		assertEquals("(40,0)-(440,400) rects 5", frame(crop));

		// Dragging the bottom-right corner 100 px in each direction shrinks the frame to 300 px.
		// That crops 600x600 image pixels, which the view reports as too small.
		crop.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 440, 400));
		crop.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 435, 395));
		crop.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 340, 300));
		crop.onTouchEvent(touch(MotionEvent.ACTION_UP, 340, 300));
		assertEquals("(40,0)-(340,300) rects 5", frame(crop));
		assertEquals("600x600", size(crop.getCroppedBitmap()));
		assertTrue(crop.isTooSmallCroppedBitmap());
		// goLastStep restores the frame from before the corner drag.
		crop.goLastStep();
		assertEquals("(40,0)-(440,400) rects 5", frame(crop));

		// Dragging the top edge down 100 px moves only the top.
		drag(crop, 240, 0, 240, 2, 240, 100);
		assertEquals("(40,100)-(440,400) rects 5", frame(crop));
		// The first 5 px move raises the bottom to 395. The further move to y 50 leaves the frame
		// as it was, and the left edge never moves.
		drag(crop, 40, 400, 40, 395, 40, 50);
		assertEquals("(40,100)-(440,395) rects 5", frame(crop));
		// The top goes down to 105 on the small move, and the move to y 398 changes nothing more.
		drag(crop, 440, 100, 440, 105, 440, 398);
		assertEquals("(40,105)-(440,395) rects 5", frame(crop));
		// The right edge follows the 5 px move to 445, but the move to 520, past the 500-wide
		// view, is not applied.
		drag(crop, 440, 105, 445, 105, 520, 105);
		assertEquals("(40,105)-(445,395) rects 5", frame(crop));
	}

	/** The frame's top-left and bottom-right corners from the four lines the view draws, and its rectangle count. */
	private static String frame(CropView crop) {
		// Uses a fresh canvas so that only this draw's four lines and five rectangles are
		// recorded.
		Canvas c = canvas(500, 400);
		crop.draw(c);
		ShadowCanvas s = shadowOf(c);
		assertEquals(4, s.getLinePaintHistoryCount());
		// %.0f rounds the float corner coordinates to whole pixels.
		return String.format("(%.0f,%.0f)-(%.0f,%.0f) rects %d", s.getDrawnLine(0).startX, s.getDrawnLine(0).startY, s.getDrawnLine(3).stopX,
				s.getDrawnLine(3).stopY, s.getRectPaintHistoryCount());
	}

	private static String size(Bitmap b) {
		return b.getWidth() + "x" + b.getHeight();
	}

	private static void layout(View v, int w, int h) {
		// EXACTLY specs force the size whatever the view would measure. Layout then places the
		// view at the origin, which the views need before they size bitmaps or centre items.
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	private static Canvas canvas(int w, int h) {
		// An ARGB_8888 bitmap-backed canvas, whose shadow records every draw call made on it.
		return new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
	}

	/** One finger down at the first x,y pair, moved through the others and lifted at the last. */
	private static void drag(View v, float... xy) {
		// Needs at least one x,y pair. With a single pair no move is sent and the up lands where
		// the down did.
		v.onTouchEvent(touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]));
		for (int i = 2; i < xy.length; i += 2)
			v.onTouchEvent(touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
		v.onTouchEvent(touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]));
	}

	/** One event with a pointer per x,y pair. */
	private static MotionEvent touch(int action, float... xy) {
		// Pointer ids run 0, 1 and so on. An odd trailing value is dropped by the integer
		// division.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event times are 0, with no meta or button state, precision 1 on both axes,
		// device 0, no edge flags, source 0 and flags 0.
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
