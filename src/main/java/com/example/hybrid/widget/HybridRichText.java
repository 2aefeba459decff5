/*
 * Displays text with one bitmap beside it, whose source, size and side come from XML attributes.
 * The constructor reads those attributes and calls drawDrawable, which rescales the bitmap and
 * places it on the left, top, right or bottom through the compound drawables.
 */
package com.example.hybrid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.example.hybrid.R;

/**
 * Hybrid 富文本显示
 *
 */
public class HybridRichText extends TextView {

    /**
     * Values of the location attribute; 1, LEFT, is also the default.
     */
    public static final int LEFT = 1;
    public static final int TOP = 2;
    public static final int RIGHT = 3;
    public static final int BOTTOM = 4;

    private int mWidth;
    private int mHeight;
    private Drawable mDrawable;
    private int mLocation;

    public HybridRichText(Context context) {
        this(context,null);
    }

    public HybridRichText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With null attributes, as the one-argument constructor passes, the values fall back to
        // their defaults: 0 for width and height and 1 for location.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Hybrid_RichText);
        mWidth = ta.getDimensionPixelSize(R.styleable.Hybrid_RichText_drawable_width,0);
        mHeight = ta.getDimensionPixelSize(R.styleable.Hybrid_RichText_drawable_height,0);
        mDrawable = ta.getDrawable(R.styleable.Hybrid_RichText_drawable_src);
        mLocation = ta.getInt(R.styleable.Hybrid_RichText_drawable_location,1);
        // The typed array is recycled only after all values are read, as the framework requires.
        ta.recycle();
        drawDrawable();
    }

    public void drawDrawable(){
        if(mDrawable != null){
            // The source must be a BitmapDrawable, since it is cast to one.
            Bitmap bitmap = ((BitmapDrawable)mDrawable).getBitmap();
            BitmapDrawable drawable;
            // If either size is 0 the bitmap is copied at its own size; otherwise it is scaled to
            // exactly mWidth by mHeight.
            if(mWidth == 0 || mHeight == 0){
                drawable = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(bitmap,bitmap.getWidth(),bitmap.getHeight(),true));
            }else {
                drawable = new BitmapDrawable(getResources(),getBitmap(bitmap,mWidth,mHeight));
            }
            // A location outside 1 to 4 leaves the text without any drawable.
            switch (mLocation){
                case LEFT:
                    setCompoundDrawablesWithIntrinsicBounds(drawable,null, null, null);
                    break;
                case TOP:
                    setCompoundDrawablesWithIntrinsicBounds(null,drawable, null, null);
                    break;
                case RIGHT:
                    setCompoundDrawablesWithIntrinsicBounds(null,null, drawable, null);
                    break;
                case BOTTOM:
                    setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                    break;
                default:
                    break;
            }
        }
    }

    public Bitmap getBitmap(Bitmap origin, int newWidth, int newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();// 创建操作图片用的matrix对象
        // Each axis is scaled on its own, so the aspect ratio is not kept: a 100 by 50 bitmap
        // sized to 40 by 40 scales by 0.4 and 0.8.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);// 执行图片的缩放
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }
}
