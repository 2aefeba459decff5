/*
 * View that records a finger-drawn signature into a bitmap. While the finger moves, points are
 * added to a Path, which onDraw paints over the bitmap. When the finger lifts, the Path is drawn
 * into the bitmap through drawCanvas and then reset, so finished strokes stay after the Path is
 * emptied. The bitmap is created at the view's size on the first onSizeChanged or onDraw, and
 * after that it only grows. setSigningListener must be called before any touch, since every touch
 * event notifies the listener.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import callback.SignatureListener;

public class SignatureView extends View {

    private SignatureListener signingListener;
    private Bitmap bitmap = null;
    private Canvas drawCanvas;
    private Paint paint;
    private Path path;
    private float lastX, lastY;
    private boolean cleared;

    private int color = Color.TRANSPARENT;

    public SignatureView(Context context) {
        super(context);
        init();
    }

    public SignatureView(Context context, AttributeSet attributes) {
        super(context, attributes);
        init();
    }

    public SignatureView(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
        init();
    }

    /**
     * Returns null until the view has been sized or drawn, because the bitmap is created lazily.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setSigningListener(SignatureListener listener) {
        signingListener = listener;
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3.0f);
        paint.setStyle(Style.STROKE);
        paint.setColor(Color.BLACK);

        path = new Path();
        setWillNotDraw(false);
    }

    /**
     * Does nothing before the bitmap exists. drawPaint fills the whole bitmap white whatever the
     * stroke style, and then the paint goes back to black for later strokes.
     */
    public void clear() {
        if (drawCanvas != null) {
            paint.setColor(Color.WHITE);
            drawCanvas.drawPaint(paint);
            paint.setColor(Color.BLACK);
            drawCanvas.drawColor(color);
            cleared = true;
            invalidate();
        }
    }

    public boolean isCleared() {
        return cleared;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(bitmap);
            drawCanvas.drawColor(color);
        }

        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(bitmap);
            drawCanvas.drawColor(color);
        }

        int previousWidth = 0, previousHeight = 0;
        if (bitmap != null) {
            previousWidth = bitmap.getWidth();
            previousHeight = bitmap.getHeight();
        }

        // Example: a 300x200 bitmap resized to 400x150 grows its width from 300 to 400 while its
        // height stays 200. The result is a 400x200 bitmap with the old content copied at the top
        // left.
        if (previousWidth >= width && previousHeight >= height) {
            return;
        }

        if (previousWidth < width) {
            previousWidth = width;
        }

        if (previousHeight < height) {
            previousHeight = height;
        }

        // grow the backing bitmap and keep what was already drawn
        Bitmap newBitmap = Bitmap.createBitmap(previousWidth, previousHeight, Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas();
        newCanvas.setBitmap(newBitmap);
        if (bitmap != null) {
            newCanvas.drawBitmap(bitmap, 0, 0, null);
        }

        bitmap = newBitmap;
        drawCanvas = newCanvas;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        signingListener.beginSigning();
        float eventX = event.getX();
        float eventY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = eventX;
                lastY = eventY;
                path.moveTo(lastX, lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                path.quadTo(lastX, lastY, eventX, eventY);
                lastX = eventX;
                lastY = eventY;
                // Only a move marks the view as signed, so a tap that never moves leaves isCleared
                // unchanged.
                cleared = false;
                break;
            case MotionEvent.ACTION_UP:
                drawCanvas.drawPath(path, paint);
                path.reset();
                break;
        }

        invalidate();
        // Returning true claims the whole gesture, so this view keeps receiving its MOVE and UP
        // events.
        return true;
    }
}
