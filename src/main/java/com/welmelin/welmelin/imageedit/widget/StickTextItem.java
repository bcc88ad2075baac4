/*
 * One text sticker: init measures the text with a copy of the given paint, centers it in the
 * parent and sets dstRect, the text anchor (x, baseline) and a matrix. The update methods move,
 * rotate or rescale these together with roateAngle, and draw positions text from x, baseline and
 * roateAngle alone. Text size is the static txtSize, shared by every item.
 */
package com.welmelin.welmelin.imageedit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

public class StickTextItem {
    /**
     * A new item starts at whatever size the last scale or changeSize left here.
     */
    public static float txtSize = 36f;
    public String text;
    public Bitmap bitmap;
    public Matrix matrix;
    public RectF dstRect;
    /**
     * x is the center used with CENTER alignment; w and h are whole-pixel width and one-line
     * height.
     */
    public float x,y,w,h;
    public float pw,ph;
    /**
     * First line's baseline: rect top plus ascent; each later line is h lower.
     */
    public float baseline;
    public RectF srcRect;
    public Paint txtPaint;
    public StickTextView parentView;
    /**
     * Degrees accumulated by every rotation, applied about dstRect's center in draw.
     */
    public float roateAngle = 0f;
    public float strokeWidth = 5f;

    public StickTextItem(Context context){

    }

    public void init(String addText, Paint p, StickTextView parent) {

        this.text = addText;
        this.parentView = parent;
        // Copies the paint, then overrides color, stroke, style, alignment and size, so only other
        // settings such as typeface carry over.
        if(p != null)
            txtPaint = new Paint(p);
        else
            txtPaint = new Paint();

        txtPaint.setColor(Color.WHITE);
        txtPaint.setStrokeWidth(5f);
        txtPaint.setAntiAlias(true);
        txtPaint.setStyle(Paint.Style.FILL);
        txtPaint.setTextAlign(Paint.Align.CENTER);
        txtPaint.setTextSize(txtSize);

        Paint.FontMetrics fm = txtPaint.getFontMetrics();
        w = (int) txtPaint.measureText(text);
        h = (int) Math.abs(fm.ascent) + (int) Math.abs(fm.descent);
        pw = parent.getWidth();
        ph = parent.getHeight();

        float dstWidth = Math.min(w, parent.getWidth() >> 1);
        // Keeps the aspect ratio; empty text makes w 0 and this NaN.
        float dstHeight = ((int)dstWidth) * h / w;

        // Centering uses width capped at half the parent, but dstRect uses full w and h for each
        // line. Parent 800x600, w 200, h 40 gives x 300, y 280.
        x = (parent.getWidth() >> 1) - dstWidth / 2f;
        y = (parent.getHeight() >> 1) - dstHeight / 2f;

        // Height spans every newline-separated line; width is w, measured over the whole string.
        dstRect = new RectF(x,y,x+w, y+h*text.split("\n").length);
        x = dstRect.centerX();
        baseline = y + Math.abs(fm.ascent);

        matrix = new Matrix();
        matrix.postTranslate(dstRect.left, dstRect.top);
    }

    public Paint getPaint() {
        return txtPaint;
    }

    public void updatePosition(float xOffset, float yOffset) {
        dstRect.offset(xOffset, yOffset);

        x +=xOffset;
        y += yOffset;
        baseline += yOffset;
        matrix.postTranslate(xOffset,yOffset);
    }

    /**
     * acos of the normalized dot product of the center-to-old and center-to-new vectors gives the
     * angle, and the cross product's sign gives its direction: center (0,0), old (10,0), new
     * (0,10) give cos 0 and cross 100, so +90.
     */
    public void updateRotate(float oldX, float oldY, float newX, float newY) {
        float targetVectorX = oldX - dstRect.centerX();
        float targetVectorY = oldY - dstRect.centerY();
        float curVectorX = newX - dstRect.centerX();
        float curVectorY = newY - dstRect.centerY();

        float src = (float)Math.sqrt(targetVectorX * targetVectorX + targetVectorY * targetVectorY);
        float cur = (float)Math.sqrt(curVectorX * curVectorX + curVectorY * curVectorY);
        double cos = (targetVectorX * curVectorX + targetVectorY * curVectorY) / (src * cur);
        if(cos > 1 || cos < -1) // acos is undefined outside [-1, 1]
            return;

        float angle = (float) Math.toDegrees(Math.acos(cos));
        float direction = (targetVectorX * curVectorY - curVectorX * targetVectorY > 0) ? 1f : -1f;
        angle = angle * direction;
        roateAngle +=angle;

        matrix.postRotate(angle, dstRect.centerX(), dstRect.centerY());
    }

    public void updateRotateAndScale(float da, float dscale) {
        // Scales the shared static size, which changeSize also sets.
        txtSize = txtSize * dscale;
        txtPaint.setTextSize(txtSize);

        Paint.FontMetrics fm = txtPaint.getFontMetrics();
        w = (int) txtPaint.measureText(text);
        h = (int) Math.abs(fm.ascent) + (int) Math.abs(fm.descent);
        // The rect scale is the re-measured width over the current rect width, so the rect tracks
        // the text: text re-measured at 300 wide turns a 200x40 rect into 300x60 about its center.
        dscale = w / dstRect.width();
        matrix.postScale(dscale,dscale, dstRect.centerX(), dstRect.centerY());
        scaleRect(dstRect, dscale);

        roateAngle += da;
        x =dstRect.centerX();
        // Baseline follows the scaled rect's top; y keeps its old value.
        baseline = dstRect.top + Math.abs(fm.ascent);

        matrix.postRotate(da, dstRect.centerX(), dstRect.centerY());
    }

    private static void scaleRect(RectF rect, float scale) {
        float rw = rect.width();
        float rh = rect.height();
        float nw = rw * scale;
        float nh = rh * scale;
        scaleRect(rect,nw,nh);
    }

    private static void scaleRect(RectF rect, float nw, float nh) {

        // Half the change goes to each side so the center holds: widening 100 to 150 takes 25 from
        // left and adds 25 to right.
        float dw = (nw - rect.width()) / 2f;
        float dh = (nh - rect.height()) / 2f;
        rect.left -= dw;
        rect.top -= dh;
        rect.right += dw;
        rect.bottom += dh;
    }

    /**
     * Each call recycles the previous scratch bitmap, allocates a parent-sized one and draws every
     * line to it and to the given canvas, both rotated by roateAngle about dstRect's center.
     */
    public void draw(Canvas mainCanvas) {
        if(bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        bitmap = Bitmap.createBitmap((int)pw,(int)ph, Bitmap.Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas();
        tmpCanvas.setBitmap(bitmap);
        tmpCanvas.rotate(roateAngle, dstRect.centerX(), dstRect.centerY());
        mainCanvas.rotate(roateAngle, dstRect.centerX(), dstRect.centerY());

        String[] str = text.split("\n");
        for(int i = 0; i < str.length; i++) {
            tmpCanvas.drawText(str[i], x, baseline + i * h, txtPaint);
            mainCanvas.drawText(str[i], x, baseline + i * h, txtPaint);
        }
    }
}
