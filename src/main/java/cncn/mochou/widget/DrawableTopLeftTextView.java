/*
 * Text view that, when a top compound drawable is present, draws its own copy of the text just
 * below that drawable's height and paints the drawable's bitmap clipped to the drawable's bounds,
 * then lets TextView draw as usual. init caches the paint, the font height and the compound
 * drawables once at construction, and onDraw reads only those cached values.
 */
package cncn.mochou.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableTopLeftTextView extends TextView {

    private Paint mPaint;

    /**
     * 字体的高度
     */
    private float fFontHeight;

    private Drawable[] drawables;
    /**
     * Horizontal pixel offset of the bitmap; anything drawn past the drawable's bounds is cut off
     * by the clip in onDraw.
     */
    private int leftMargin = 40;


    public DrawableTopLeftTextView(Context context) {
        super(context);
        init();
    }

    public DrawableTopLeftTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawableTopLeftTextView(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The drawable must be a BitmapDrawable, otherwise the cast throws ClassCastException.
     */
    private static final Bitmap getBitmap(Drawable d) {
        return ((BitmapDrawable) d).getBitmap();
    }

    private void init() {
        mPaint = getPaint();
        mPaint.setColor(Color.parseColor("#cccccccc"));

        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Font height rounded up, e.g. ascent -30.2 and descent 7.9 give 38.1, stored as 39.
        fFontHeight = (float) Math.ceil(fm.descent - fm.ascent);
        // Read once here, so drawables set after construction are not seen by onDraw.
        drawables = this.getCompoundDrawables();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawables != null) {
            Drawable dTopDrawable = drawables[1];
            if(dTopDrawable!=null){
                float iDrawableHeight = dTopDrawable.getIntrinsicHeight();
                // Baseline of the text, e.g. a 48 px drawable and 39 px font give 48 + 39 - 5 =
                // 82.
                float y = iDrawableHeight + fFontHeight - 5;
                String s = getText().toString();
                canvas.drawText(s, 0, y, mPaint);
                // save/restore keeps the clip limited to the drawable painting so super.onDraw is
                // not clipped.
                canvas.save();
                canvas.clipRect(dTopDrawable.getBounds());
                canvas.drawBitmap(getBitmap(dTopDrawable), leftMargin, 0, mPaint);
                dTopDrawable.draw(canvas);
                canvas.restore();
            }
        }
        super.onDraw(canvas);
    }
}
