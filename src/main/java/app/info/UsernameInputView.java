/*
 * Shows a centered hint card: a fixed 200x70dp box drawn over an embedded background image, with
 * an icon stacked above a single-line prompt asking for a username. Everything is built once by
 * initViews from the constructor. The icon and hint are left public so callers can change the
 * image or text afterward. Images come from base64 strings decoded by ImageDecoder, and every size
 * goes through ScreenMetrics.
 */
package app.info;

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

import app.codec.ImageDecoder;
import app.codec.ScreenMetrics;

/**
 * 用户名输入提示视图
 */

public class UsernameInputView extends RelativeLayout {
	
	// 垂直布局容器
	private LinearLayout container = null;
	
	// 图标区域
	public ImageView icon = null;
	
	// 提示文本区域
	public TextView hint = null;

	public UsernameInputView(Context context) {
		
		super(context);
		
		initViews();
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initViews() {
		// These LinearLayout params make the view fill its parent. The 20dp side padding keeps the
		// card away from the edges, and center gravity places the fixed-size container in the
		// middle of the space that remains.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setBackgroundColor(Color.TRANSPARENT);
		setGravity(Gravity.CENTER);
		setPadding(ScreenMetrics.dpToPx(20), ScreenMetrics.dpToPx(0), ScreenMetrics.dpToPx(20), ScreenMetrics.dpToPx(0));
		// The card size is fixed in dp and does not grow with the text; if dpToPx multiplies by a
		// density of 2, the card is 400x140 pixels.
		int width = ScreenMetrics.dpToPx(200);
		int height = ScreenMetrics.dpToPx(70);
		LayoutParams params = new LayoutParams(width, height);
		container = new LinearLayout(getContext());
		container.setLayoutParams(params);
		
		// setBackground exists only from API 16 (Jelly Bean), so older releases must use the
		// deprecated setBackgroundDrawable; this is why both suppress annotations sit on
		// initViews. Both branches decode the same image, so the card looks the same on every API
		// level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			container.setBackground(new BitmapDrawable(getResources(), ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAT8AAACRCAYAAAC1x7+BAAAAJG5wVGMAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAHSEAlgAAACYklEQVR42uzaoUpDYRjH4bNxWFidGKyKYhfBqsLAoKCIBm9ixcuweAsGFwx6AaJpYXcgWoUZrIOx4PvpGZxLcOd7HviH7bQ3/MLOWkf9flHTiV3GjmN7sbUCYHl9xkaxp9h9bLZ40KrFbyd2F9tyL6CB3mJXsXH60K6+3I+9Ch/QYJuxl6p3v/HrxYaxrtsADdetetdL8RvEVtwEyETq3XWK35lbAJk5SfHbcAcgM+spfqU7AJkp224A5Ej8APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxAxA/APEDxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwAxA9A/ADxAxA/APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxAxA/QPwAxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwAxA8QPwDxAxA/APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxA8QPQPwAxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwA8QMQPwDxAxA/APEDED8A8QMQPwDxA/gX8Zs7A5CZeYrfuzsAmflI8XtwByAzjyl+t7FvtwAykXp3k+I3iZ3Hpm4CNNy06t1k8bb3OXZQ+P0PaK7Ut8Oqd0VZezCKbccuYqex3dhqrONmwBKaxb5i4+Lv3cawqP275UeAAQCO0yfOBdlBLAAAAABJRU5ErkJggg==")));	
		} else {
			container.setBackgroundDrawable(new BitmapDrawable(getResources(), ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAT8AAACRCAYAAAC1x7+BAAAAJG5wVGMAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAHSEAlgAAACYklEQVR42uzaoUpDYRjH4bNxWFidGKyKYhfBqsLAoKCIBm9ixcuweAsGFwx6AaJpYXcgWoUZrIOx4PvpGZxLcOd7HviH7bQ3/MLOWkf9flHTiV3GjmN7sbUCYHl9xkaxp9h9bLZ40KrFbyd2F9tyL6CB3mJXsXH60K6+3I+9Ch/QYJuxl6p3v/HrxYaxrtsADdetetdL8RvEVtwEyETq3XWK35lbAJk5SfHbcAcgM+spfqU7AJkp224A5Ej8APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxAxA/APEDxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwAxA9A/ADxAxA/APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxAxA/QPwAxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwAxA8QPwDxAxA/APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxAxA/APEDED8A8QMQPwDxA8QPQPwAxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwAxA9A/ADED0D8AMQPQPwA8QMQPwDxAxA/APEDED8A8QMQPwDxA/gX8Zs7A5CZeYrfuzsAmflI8XtwByAzjyl+t7FvtwAykXp3k+I3iZ3Hpm4CNNy06t1k8bb3OXZQ+P0PaK7Ut8Oqd0VZezCKbccuYqex3dhqrONmwBKaxb5i4+Lv3cawqP275UeAAQCO0yfOBdlBLAAAAABJRU5ErkJggg==")));		
		}
		container.setOrientation(LinearLayout.VERTICAL);
		
		// Both children get height 0 and weight 1, which splits the container's 70dp height evenly
		// and gives the icon and the hint 35dp each. A nonzero height here would be reserved
		// first, and the weights would then split only the remaining space.
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		
		iconParams.weight = 1;
		icon = new ImageView(getContext());
		icon.setLayoutParams(iconParams);
		// CENTER draws the bitmap at its own size without scaling it, and crops it if it is larger
		// than its 35dp slot.
		icon.setScaleType(ScaleType.CENTER);
		icon.setImageBitmap(ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAB4AAAAeCAYAAAA7MK6iAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6MDE4RkE5MzhERDlBMTFFNEIwNjNFM0I3NkY0Nzc3RUEiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6MDE4RkE5MzlERDlBMTFFNEIwNjNFM0I3NkY0Nzc3RUEiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDowMThGQTkzNkREOUExMUU0QjA2M0UzQjc2RjQ3NzdFQSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDowMThGQTkzN0REOUExMUU0QjA2M0UzQjc2RjQ3NzdFQSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PqNzHKYAAAIKSURBVHjazJfPK0RRFMdnBqNkgaXSlLU1kZ0ojVhYCWWtZPwqmSIezSRlY6PZ+AvsxELKBgsblB8lNn7FMEtp8HxPnVfX7c39oZnGrc/ivnvu+XbvO+fec4Ou6wYMWjnoYJpABFQBmpwB1+AY7IBd8KX1SMIKqoEDXt3fjfoX4BJkpLEnMAMqVb5Von3gRXB4CEZBxMe2HgyDI8H+DnTbCJeClOCAnLVodkakDZzy3G+wDII64RKwyZM+QRyELEQ9ykCChaltyOLyhHU2fFdtkwWDvABqi7mE+4WV5kNUFP9mOmVhit5nFo7nUdRjlX3fggpR2BEit0SaRGkxDXoNVzcBwtL3cnDOGjFPOCzkabOPs1khwicVoknBbsRnvIvHbijQ6EMPf9hXrMLViCclm64cvs54vIU6a9wZUqxmUXI8IYwlpLExhZ9JtpmnzgF3ajX/z0/cRpRoYLutAB+LacPolMVtRL0D6gNcUSfLe2+aGks+ouMW8x/AYyhg31zDb9prMV9bHbPd6kPD4HIMgitmE1wm6eQocjlpIe6l08JfDpApzQFCl0FUc4C0mhyZcxpR0yMzKlwUwaJeEkRNga/FlVzXYtEKAY9UAUufpX9Z7OWrvD2xLW9FBnIU9HU+thGfgv7etqA3ecKkOT3oGfP2lydM0OLR1gnaQaPi0bYN9kBW5/BHgAEA07d2Rjhj3ZcAAAAASUVORK5CYII="));
		container.addView(icon);
		
		LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		hintParams.weight = 1;
		hint = new TextView(getContext());
		hint.setLayoutParams(hintParams);
		// The 10dp side padding and single-line mode keep the prompt inside the 200dp card. Text
		// that still does not fit stays on one line instead of making the 35dp slot taller.
		hint.setPadding(ScreenMetrics.dpToPx(10), ScreenMetrics.dpToPx(0), ScreenMetrics.dpToPx(10), ScreenMetrics.dpToPx(0));
		hint.setTextColor(0xffffffff);
		hint.setText("请输入用户名");
		hint.setTextSize(ScreenMetrics.toFloat(13));
		hint.setSingleLine(true);
		hint.setGravity(Gravity.CENTER);
		container.addView(hint);
		// Only the container is a direct child of this view, so the icon and hint are arranged by
		// the container's vertical weights rather than by this RelativeLayout.
		addView(container);
		return;
	}
}
