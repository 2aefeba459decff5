/*
 * Builds a full-width vertical banner whose background is a bitmap decoded from an embedded Base64
 * string, with one centered black text label on top of it. The constructor calls init once. init
 * sets the banner's own layout params and orientation, then installs the background, then creates
 * and adds the label. The label is exposed through the public countLabel field so callers can
 * change its text after construction.
 */
package app.receipt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.codec.BitmapCodec;
import app.codec.DimenUtil;
import app.images.PngDataHolderAlt;

public class BannerView extends LinearLayout{

    /**
     * Assigned during init, so it is non-null once the constructor returns. The label is given no
     * id, so this reference is the way to reach it.
     */
    public TextView countLabel = null;

    public BannerView(Context context)
    {
        super(context);

        init();
    }
    private void init()
    {
        // Width follows the parent and height follows the content. In a vertical LinearLayout the
        // measured height is at least the background drawable's minimum height, so the decoded
        // bitmap's size also counts toward the banner's height.
        setLayoutParams( new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) );
        setOrientation(LinearLayout.VERTICAL);
        // setBackground only exists from API 16, so older devices need the deprecated
        // setBackgroundDrawable. Both branches decode the same string and wrap it the same way;
        // only the setter call differs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Resources resources = getResources();
            new PngDataHolderAlt();
            // The string is decoded on every construction, and nothing here caches the result, so
            // each BannerView holds its own bitmap.
            Bitmap bitmap= BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAXEAAABKCAYAAABNTWR+AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyFpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NDkxMSwgMjAxMy8xMC8yOS0xMTo0NzoxNiAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QUIzMzg2RjVBQjQzMTFFNEE3NTJBQkIwRTQzQ0ZDREMiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QUIzMzg2RjRBQjQzMTFFNEE3NTJBQkIwRTQzQ0ZDREMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIChXaW5kb3dzKSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjg3OUI5RUJGQTZFMzExRTQ5MTJCQTg2NTVCMUI5RjY0IiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjg3OUI5RUMwQTZFMzExRTQ5MTJCQTg2NTVCMUI5RjY0Ii8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+GcMntAAAATVJREFUeNrs1rENwyAURVHjIeL0NHGmYHRPETcwQLIE+WwB0jkSgvoVV6Ra6xZKnDvn/N0AmFpr7YjrjGZfKSJexsMsAMvFvOzjB24KgCXdqfduBoBF7SYAEHEARBwAEQcQcQBEHAARB0DEAUQcABEHQMQBRBwAEQdAxAEQcQARB0DEARBxAEQcQMQBEHEARBxAxAEQcQBEHAARBxBxAEQcABEHQMQBRBwAEQdAxAFEHAARB0DEARBxABEHQMQBEHEAEQdAxAEQcQBEHEDEARBxAEQcABEHEHEARBwAEQcQcQBEHAARB0DEAUQcABEHQMQBEHEAEQdAxAEQcQARB0DEARBxAEQcQMQBmC7irbXDDADriX4/xk/8NAXAkt6p1joeJc4n5/yzCcD0P/BnXK9o9vUXYAB4fSO4f1um6gAAAABJRU5ErkJggg==");
            // Passing Resources lets BitmapDrawable take its target density from the display
            // metrics, so the bitmap is scaled for the screen density rather than drawn at raw
            // pixel size.
            setBackground(new BitmapDrawable(resources,bitmap));
        } else {
            Resources resources = getResources();
            new PngDataHolderAlt();
            Bitmap bitmap= BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAXEAAABKCAYAAABNTWR+AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyFpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NDkxMSwgMjAxMy8xMC8yOS0xMTo0NzoxNiAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QUIzMzg2RjVBQjQzMTFFNEE3NTJBQkIwRTQzQ0ZDREMiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QUIzMzg2RjRBQjQzMTFFNEE3NTJBQkIwRTQzQ0ZDREMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIChXaW5kb3dzKSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjg3OUI5RUJGQTZFMzExRTQ5MTJCQTg2NTVCMUI5RjY0IiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjg3OUI5RUMwQTZFMzExRTQ5MTJCQTg2NTVCMUI5RjY0Ii8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+GcMntAAAATVJREFUeNrs1rENwyAURVHjIeL0NHGmYHRPETcwQLIE+WwB0jkSgvoVV6Ra6xZKnDvn/N0AmFpr7YjrjGZfKSJexsMsAMvFvOzjB24KgCXdqfduBoBF7SYAEHEARBwAEQcQcQBEHAARB0DEAUQcABEHQMQBRBwAEQdAxAEQcQARB0DEARBxAEQcQMQBEHEARBxAxAEQcQBEHAARBxBxAEQcABEHQMQBRBwAEQdAxAFEHAARB0DEARBxABEHQMQBEHEAEQdAxAEQcQBEHEDEARBxAEQcABEHEHEARBwAEQcQcQBEHAARB0DEAUQcABEHQMQBEHEAEQdAxAEQcQARB0DEARBxAEQcQMQBmC7irbXDDADriX4/xk/8NAXAkt6p1joeJc4n5/yzCcD0P/BnXK9o9vUXYAB4fSO4f1um6gAAAABJRU5ErkJggg==");
            setBackgroundDrawable(new BitmapDrawable(resources,bitmap));
        }

        // The label spans the full banner width, so Gravity.CENTER centers the text within that
        // width.
        LayoutParams countLabelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        countLabel = new TextView(getContext());
        countLabel.setLayoutParams(countLabelParams);
        // Only the left side is padded, so the centering area is shifted: with 10dp of left
        // padding, the text's center sits 5dp right of the banner's center.
        countLabel.setPadding(DimenUtil.dipToPx(10), 0, 0, 0);
        countLabel.setGravity(Gravity.CENTER);
        countLabel.setText("个");
        countLabel.setTextColor(Color.BLACK);
        // The single-float setTextSize overload treats its value as scaled pixels (sp), so the
        // final size also follows the user's font-scale setting.
        countLabel.setTextSize( DimenUtil.pxToFloat(18) );
        addView(countLabel);
    }
}
