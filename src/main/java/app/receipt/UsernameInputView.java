/*
 * Builds a fixed-size panel, 200 by 70 dp, centered inside a transparent RelativeLayout that fills
 * its parent with 20 dp of side padding. The panel is a vertical LinearLayout. Its background and
 * top icon are bitmaps decoded from embedded Base64 PNG strings through BitmapCodec, and its lower
 * half shows a single-line white prompt. Everything is created in the constructor. Callers reach
 * the icon and the prompt through the public icon and hintText fields, while the panel itself
 * stays private.
 */
package app.receipt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.codec.BitmapCodec;
import app.codec.DimenUtil;
import app.images.PngAssetFour;
import app.images.PngAssetFive;

public class UsernameInputView extends RelativeLayout {

	public ImageView icon = null;
	public TextView hintText = null;
	
	/**
	 * Private panel holding the icon and the prompt; it is the only child added to this layout.
	 */
	private LinearLayout container = null;
	
	public UsernameInputView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * 用户名输入框
	 */
	@SuppressLint("NewApi")
	private void init(){
		// Both dimensions fill the parent, and the params are LinearLayout ones, so this view is
		// sized for a LinearLayout parent.
		int itemW = LayoutParams.MATCH_PARENT;
		int itemH = LayoutParams.MATCH_PARENT;
		this.setLayoutParams(new LinearLayout.LayoutParams(itemW, itemH));
		this.setBackgroundColor(Color.TRANSPARENT);
		// Gravity CENTER places the 200 by 70 dp panel in the middle of whatever space remains
		// after the padding.
		this.setGravity(Gravity.CENTER);
		this.setPadding(DimenUtil.dipToPx(20), DimenUtil.dipToPx(0), DimenUtil.dipToPx(20), DimenUtil.dipToPx(0));
		
		int containerW = DimenUtil.dipToPx(200);
		int containerH = DimenUtil.dipToPx(70);
		// Unqualified LayoutParams resolves to RelativeLayout.LayoutParams here, which matches the
		// panel being added to this RelativeLayout.
		LayoutParams linearLayoutParams = new LayoutParams(containerW, containerH);
		this.container = new LinearLayout(getContext());
		this.container.setLayoutParams(linearLayoutParams);
		// View.setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable with the same decoded bitmap. The NewApi lint suppression on init
		// covers the guarded call.
		if(Build.VERSION.SDK_INT >= 16){
			// asset class instance; its image constant is inlined below
			new PngAssetFour();
			// Passing Resources to BitmapDrawable lets it scale the decoded bitmap by the screen
			// density.
			this.container.setBackground(new BitmapDrawable(this.getResources(), 
					BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAT8AAACRCAYAAAC1x7+BAAAAJG5wVGMAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAHSEAlgAAACYklEQVR42uzaoUpDYRjH4bNxWFidGKyKYhfBqsLAoKCIBm9ixcuweAsGFwx6AaJpYXcgWoUZrIOx4PvpGZxLcOd7HviH7bQ3/MLOWkf9flHTiV3GjmN7sbUCYHl9xkaxp9h9bLZ40KrFbyd2F9tyL6CB3mJXsXH60K6+3I+9Ch/QYJuxl6p3v/HrxYaxrtsADdetetdL8RvEVtwEyETq3XWK35lbAJk5SfHbcAcgM+spfqU7AJkp224A5Ej8APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxAxA/APEDxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwAxA9A/ADxAxA/APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxAxA/QPwAxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwAxA8QPwDxAxA/APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxA8QPQPwAxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwA8QMQPwDxAxA/APEDED8A8QMQPwDxA/gX8Zs7A5CZeYrfuzsAmflI8XtwByAzjyl+t7FvtwAykXp3k+I3iZ3Hpm4CNNy06t1k8bb3OXZQ+P0PaK7Ut8Oqd0VZezCKbccuYqex3dhqrONmwBKaxb5i4+Lv3cawqP275UeAAQCO0yfOBdlBLAAAAABJRU5ErkJggg==")));
		}
		else {
			// asset class instance; its image constant is inlined below
			new PngAssetFour();
			this.container.setBackgroundDrawable(new BitmapDrawable(this.getResources(), 
					BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAT8AAACRCAYAAAC1x7+BAAAAJG5wVGMAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAHSEAlgAAACYklEQVR42uzaoUpDYRjH4bNxWFidGKyKYhfBqsLAoKCIBm9ixcuweAsGFwx6AaJpYXcgWoUZrIOx4PvpGZxLcOd7HviH7bQ3/MLOWkf9flHTiV3GjmN7sbUCYHl9xkaxp9h9bLZ40KrFbyd2F9tyL6CB3mJXsXH60K6+3I+9Ch/QYJuxl6p3v/HrxYaxrtsADdetetdL8RvEVtwEyETq3XWK35lbAJk5SfHbcAcgM+spfqU7AJkp224A5Ej8APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxAxA/APEDxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwAxA9A/ADxAxA/APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxAxA/QPwAxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwAxA8QPwDxAxA/APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxA8QPQPwAxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwA8QMQPwDxAxA/APEDED8A8QMQPwDxA/gX8Zs7A5CZeYrfuzsAmflI8XtwByAzjyl+t7FvtwAykXp3k+I3iZ3Hpm4CNNy06t1k8bb3OXZQ+P0PaK7Ut8Oqd0VZezCKbccuYqex3dhqrONmwBKaxb5i4+Lv3cawqP275UeAAQCO0yfOBdlBLAAAAABJRU5ErkJggg==")));
		}
		this.container.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 lets the icon and the prompt split the panel height evenly: of
		// the 70 dp, each row gets about 35 dp.
		LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		iconLayoutParams.weight = 1.0f;
		this.icon = new ImageView(getContext());
		this.icon.setLayoutParams(iconLayoutParams);
		// CENTER draws the bitmap unscaled in the middle of its row, cropping it if the row is
		// smaller.
		this.icon.setScaleType(ScaleType.CENTER);
		// asset class instance; its image constant is inlined below
		new PngAssetFive();
		this.icon.setImageBitmap(BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAB4AAAAeCAYAAAA7MK6iAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6MDE4RkE5MzhERDlBMTFFNEIwNjNFM0I3NkY0Nzc3RUEiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6MDE4RkE5MzlERDlBMTFFNEIwNjNFM0I3NkY0Nzc3RUEiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDowMThGQTkzNkREOUExMUU0QjA2M0UzQjc2RjQ3NzdFQSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDowMThGQTkzN0REOUExMUU0QjA2M0UzQjc2RjQ3NzdFQSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PqNzHKYAAAIKSURBVHjazJfPK0RRFMdnBqNkgaXSlLU1kZ0ojVhYCWWtZPwqmSIezSRlY6PZ+AvsxELKBgsblB8lNn7FMEtp8HxPnVfX7c39oZnGrc/ivnvu+XbvO+fec4Ou6wYMWjnoYJpABFQBmpwB1+AY7IBd8KX1SMIKqoEDXt3fjfoX4BJkpLEnMAMqVb5Von3gRXB4CEZBxMe2HgyDI8H+DnTbCJeClOCAnLVodkakDZzy3G+wDII64RKwyZM+QRyELEQ9ykCChaltyOLyhHU2fFdtkwWDvABqi7mE+4WV5kNUFP9mOmVhit5nFo7nUdRjlX3fggpR2BEit0SaRGkxDXoNVzcBwtL3cnDOGjFPOCzkabOPs1khwicVoknBbsRnvIvHbijQ6EMPf9hXrMLViCclm64cvs54vIU6a9wZUqxmUXI8IYwlpLExhZ9JtpmnzgF3ajX/z0/cRpRoYLutAB+LacPolMVtRL0D6gNcUSfLe2+aGks+ouMW8x/AYyhg31zDb9prMV9bHbPd6kPD4HIMgitmE1wm6eQocjlpIe6l08JfDpApzQFCl0FUc4C0mhyZcxpR0yMzKlwUwaJeEkRNga/FlVzXYtEKAY9UAUufpX9Z7OWrvD2xLW9FBnIU9HU+thGfgv7etqA3ecKkOT3oGfP2lydM0OLR1gnaQaPi0bYN9kBW5/BHgAEA07d2Rjhj3ZcAAAAASUVORK5CYII="));
		this.container.addView(this.icon);
		
		LinearLayout.LayoutParams usernameEditLinearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		usernameEditLinearLayoutParams.weight = 1.0f;
		hintText = new TextView(getContext());
		hintText.setLayoutParams(usernameEditLinearLayoutParams);
		// Horizontal padding of 10 dp keeps the text clear of the panel edges. There is no
		// vertical padding, so the weight alone sets its height.
		hintText.setPadding(DimenUtil.dipToPx(10), DimenUtil.dipToPx(0), DimenUtil.dipToPx(10), DimenUtil.dipToPx(0));
		hintText.setTextColor(Color.WHITE);
		// Fixed prompt text shown in a plain TextView; callers can replace it through the public
		// hintText field.
		hintText.setText("请输入用户名");
		hintText.setTextSize(DimenUtil.pxToFloat(13));
		// Single-line mode keeps the prompt within its half of the panel, cutting off long text
		// rather than wrapping it into the icon row.
		hintText.setSingleLine(true);
		hintText.setGravity(Gravity.CENTER);
		this.container.addView(hintText);
		
		// The panel is added last, after both rows are in place, as the sole child of this layout.
		this.addView(this.container);
	}

}
