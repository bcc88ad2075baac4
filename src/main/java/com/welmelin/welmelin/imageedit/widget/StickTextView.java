/*
 * Overlay view that edits one text sticker, currentItem. A one-finger touch inside the item's rect
 * drags it, one outside rotates it about the rect center, and a second finger switches to
 * rotate-and-zoom driven by the change in angle and spacing between the two pointers. Each move
 * event applies only the change since the last handled event, then stores the new positions. Color
 * and size setters act on the item's own paint, and onDraw hands the canvas to the item.
 */
package com.welmelin.welmelin.imageedit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;

public class StickTextView extends View {

    /**
     * The only item drawn or touched; while null, touches are declined.
     */
    public StickTextItem currentItem = null;
    /**
     * Returned live by getItem and emptied by clear.
     */
    private LinkedHashMap<Integer,StickTextItem> lstItems = new LinkedHashMap<Integer,StickTextItem>();

    /**
     * Primary pointer position at the last handled event.
     */
    float oldX;
    float oldY;
    float oldX2;
    float oldY2;
    /**
     * Pointer angle and spacing at the previous rotate-zoom step.
     */
    float oldDegree;
    float oldDistance;

    /**
     * Mode set on down or pointer-down and read on move; up returns to idle.
     */
    private static int STATUS_IDLE = 0;
    private static int STATUS_MOVE = 1;
    private static int STATUS_ROTATE_ZOOM = 2;
    private static int STATUS_ROTATE = 3;

    private int currentStatus;


    private Context mContext;
    /**
     * Copied from the behind view when it is set; later resizes are not tracked.
     */
    public int width;
    public int height;

    private View behindView;

    public StickTextView(Context context) {
        super(context);
        init(context);
    }

    public StickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.setDrawingCacheEnabled(true);
        mContext = context;
    }

    public void setBehindView(View v) {
        this.behindView = v;
        // Read at once, so the view must already be laid out or both are 0.
        width = v.getWidth();
        height = v.getHeight();
    }

    public void addStickText(String text, Paint txtPaint) {
        // Replaces any current item; init reads this view's size and the static text size, so a
        // new sticker inherits the last size.
        currentItem = new StickTextItem(this.getContext());
        currentItem.init(text, txtPaint, this);
        invalidate();
    }

    public void changeColor(int color) {
        if(currentItem != null) {
            // Changes the item's own paint copy, not the caller's.
            currentItem.getPaint().setColor(color);
            invalidate();
        }
    }

    public float paintSize() {
        // Inverse of changeSize: text size 36 reports 43.2.
        return currentItem != null ? (float)(currentItem.getPaint().getTextSize() * 1.2)  : 0f;
    }

    public void changeSize(int size) {
        if(currentItem != null) {
            // The size is stored in the static txtSize, which the next two-finger scale starts
            // from, and the item re-measures w, h and dstRect at it.
            StickTextItem.txtSize = (float)(size / 1.2);
            // Size 60 sets txtSize to 50; factor 1 keeps it, so this call only rescales the rect
            // to the re-measured text.
            currentItem.updateRotateAndScale(0f, 1f);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(currentItem != null) {
            currentItem.draw(canvas);
        }
    }

    public void save() {
        // Only forces the cache to be built; the returned bitmap is not kept here.
        this.getDrawingCache();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = super.onTouchEvent(event);

        if(currentItem == null) {
            // Declining the down stops the rest of the gesture reaching this view.
            ret = false;
        } else {
            int action = event.getAction();
            float x = event.getX();
            float y = event.getY();

            // Masking drops the pointer index so pointer down and up match for any finger.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Both branches claim the gesture and record the start point; only the mode
                    // differs.
                    if(currentItem.dstRect.contains(x, y)) {
                        ret = true;
                        currentStatus = STATUS_MOVE;
                        oldX = x;
                        oldY = y;
                    } else {
                        ret = true;
                        currentStatus = STATUS_ROTATE;
                        oldX = x;
                        oldY = y;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    ret = false;
                    currentStatus = STATUS_IDLE;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A third or later pointer is declined and leaves the mode as it is.
                    if (event.getActionIndex() > 1) {
                        ret = false;
                        break;
                    }
                    float dis = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    // Fingers 5 px apart or less keep the mode, which also keeps oldDistance above
                    // 5 as a divisor.
                    if (dis > 5) {
                        oldX = event.getX(0);
                        oldY = event.getY(0);
                        oldX2 = event.getX(1);
                        oldY2 = event.getY(1);

                        oldDegree = rotation(event);
                        oldDistance = distance(event);

                        currentStatus = STATUS_ROTATE_ZOOM;
                        ret = true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    ret = true;
                    if(currentStatus == STATUS_MOVE) {
                        // Delta since the previous event: old (100,100) and now (110,95) move the
                        // item by (10,-5).
                        float offsetX = x - oldX;
                        float offsetY = y - oldY;
                        {
                            if(currentItem != null) {
                                currentItem.updatePosition(offsetX, offsetY);
                                invalidate();
                            }
                        }
                        oldX = x;
                        oldY = y;

                    } else  if(currentStatus == STATUS_ROTATE) {
                        {
                            if(currentItem != null) {
                                // Rotates by the angle swept around the rect center since the last
                                // event.
                                currentItem.updateRotate(oldX,oldY, x,y);
                                invalidate();
                            }
                        }
                        oldX = x;
                        oldY = y;
                    } else if (currentStatus == STATUS_ROTATE_ZOOM) {
                        // Any pointer count other than two leaves the item and the stored values
                        // unchanged.
                        if (event.getPointerCount() == 2) {
                            float newDegree = rotation(event);
                            float newDistance = distance(event);

                            // Pointers 100 apart moving to 120 give ds 1.2, scaling txtSize by
                            // 1.2. Crossing the atan2 ±180 seam makes dr jump by about 360, which
                            // draws the same orientation.
                            float dr = newDegree - oldDegree;
                            float ds = newDistance / oldDistance;
                            {//do scale and rotate call
                                if(currentItem != null) {
                                    currentItem.updateRotateAndScale(dr,ds);
                                    // x and y come from pointer 0, so the item also pans with the
                                    // first finger.
                                    currentItem.updatePosition(x - oldX, y - oldY);
                                    invalidate();
                                }
                            }

                            oldDegree = newDegree;
                            oldDistance = newDistance;
                            oldX = x;
                            oldY = y;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        return ret;
    }

    public LinkedHashMap<Integer, StickTextItem> getItem() {
        return lstItems;
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    private float distance(MotionEvent event) {
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Degrees of the line from pointer 1 to pointer 0, from -180 to 180 via atan2.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Signed angle between two vectors from the origin: (1,0) to (0,-1) gives cos 0 and cross -1,
     * so -90.
     */
    private float rotation(float oldX, float oldY, float newX, float newY) {
        float targetVectorX = oldX;
        float targetVectorY = oldY;
        float curVectorX = newX;
        float curVectorY = newY;

        double src = Math.sqrt(targetVectorX * targetVectorX + targetVectorY * targetVectorY);
        double cur = Math.sqrt(curVectorX * curVectorX + curVectorY * curVectorY);
        double cos = (targetVectorX * curVectorX + targetVectorY * curVectorY) / (src * cur);
        if(cos > 1 || cos < -1) // acos is undefined outside [-1, 1]
            return 0f;

        float angle = (float) Math.toDegrees(Math.acos(cos));
        float direction = (targetVectorX * curVectorY - curVectorX * targetVectorY > 0) ? 1f : -1f;
        angle = angle * direction;

        return angle;
    }

    public void clear() {
        // Afterwards touches are declined and nothing is drawn until addStickText.
        lstItems.clear();
        currentItem = null;
        this.invalidate();
    }
}
