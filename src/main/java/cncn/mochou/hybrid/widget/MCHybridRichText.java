/*
 * Text view that shows one image beside its text, configured by the mc_drawable attributes. The
 * constructor reads the source drawable, an optional target width and height, and a side, then
 * calls drawDrawable. drawDrawable rescales the bitmap and sets it as the compound drawable on
 * that side.
 */
package cncn.mochou.hybrid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import cncn.mochou.R;

/**
 * 文本内图片处理
 */
public class MCHybridRichText extends TextView {

    /**
     * Values for mc_drawable_location; an absent attribute defaults to 1, LEFT, and values outside
     * 1 to 4 place no image.
     */
    public static final int LEFT = 0x01;
    public static final int TOP = 0x02;
    public static final int RIGHT = 0x03;
    public static final int BOTTOM = 0x04;

    private Drawable mDrawable;
    private int mWidth;
    private int mHeight;
    private int mLocation;

    public MCHybridRichText(Context context) {
        this(context, null);
    }

    public MCHybridRichText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MCHybrid_RichText);
        // A size of 0, the default, means the image keeps its own pixel size.
        mWidth = typedArray.getDimensionPixelSize(R.styleable.MCHybrid_RichText_mc_drawable_width, 0);
        mHeight = typedArray.getDimensionPixelSize(R.styleable.MCHybrid_RichText_mc_drawable_height, 0);
        mDrawable = typedArray.getDrawable(R.styleable.MCHybrid_RichText_mc_drawable_src);
        mLocation = typedArray.getInt(R.styleable.MCHybrid_RichText_mc_drawable_location, 1);
        typedArray.recycle();

        drawDrawable();
    }

    /**
     * The source must be a BitmapDrawable, or the cast throws. Unless both width and height are
     * non-zero, the bitmap is copied at its own size, and setCompoundDrawablesWithIntrinsicBounds
     * then takes its bounds from the new bitmap.
     */
    public void drawDrawable() {
        if (mDrawable != null) {
            Bitmap bitmap = ((BitmapDrawable) mDrawable).getBitmap();
            BitmapDrawable bitmapDrawable;
            if (mWidth != 0 && mHeight != 0)
                bitmapDrawable = new BitmapDrawable(getResources(), getBitmap(bitmap, mWidth, mHeight));
            else
                bitmapDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true));
            switch (mLocation) {
                case LEFT:
                    this.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);
                    break;
                case TOP:
                    this.setCompoundDrawablesWithIntrinsicBounds(null, bitmapDrawable, null, null);
                    break;
                case RIGHT:
                    this.setCompoundDrawablesWithIntrinsicBounds(null, null, bitmapDrawable, null);
                    break;
                case BOTTOM:
                    this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, bitmapDrawable);
                    break;
            }
        }
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept: a 100 by 50 bitmap asked for
     * 40 by 40 gets scaleW 0.4 and scaleH 0.8 and comes back 40 by 40, with filtering on.
     */
    public Bitmap getBitmap(Bitmap bitmap, int width, int height) {
        float scaleW = (float) width / bitmap.getWidth();
        float scaleH = (float) height / bitmap.getHeight();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }
}
