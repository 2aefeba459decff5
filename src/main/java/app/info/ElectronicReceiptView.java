/*
 * Builds, entirely in code, a full-size overlay with a centered panel that asks for an email
 * address for an electronic receipt. The constructor calls init, which styles the root view and
 * then calls buildViews; buildViews creates every child once, and nothing is rebuilt later. Inside
 * the panel, a RelativeLayout stacks a title, an image, a hint, the email field, a notice, a
 * footer image and a button row, each placed below the one before it through fixed ids. The email
 * field and both buttons are public fields, and this class attaches no listeners and reads no
 * input, so the code that holds the view supplies all behavior.
 */
package app.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.codec.ImageDecoder;
import app.codec.ScreenMetrics;
import app.codec.ThemeColors;
import app.ui.FocusBackgroundEditText;
import app.ui.PressStateButton;
import app.ui.PressStateSmallButton;

/**
 * The root is a LinearLayout with the default horizontal orientation, and its only child is the
 * panel built in buildViews.
 */
public class ElectronicReceiptView extends LinearLayout
{
    /**
     * These ids exist only for the RelativeLayout BELOW rules, where each rule finds a sibling by
     * id. They only need to differ from one another among mainPanel's children. Changing one means
     * changing both its setId call and the addRule that points at it, or the dependent view falls
     * back to the panel's top edge.
     */
    private final int titleId = 600;
    private final int previewImageId = 601;
    private final int emailHintId = 602;
    private final int emailInputId = 603;
    private final int noticeId = 604;
    private final int footerImageId = 605;

    /**
     * These are private and are not read again after buildViews, so outside code can reach only
     * the three public controls below.
     */
    private TextView titleText = null;
    private TextView emailHintText = null;
    private TextView noticeText = null;
    private ImageView previewImage = null;
    private ImageView footerImage = null;

    /**
     * Callers use these directly, for example to read emailInput's text or to set click handlers
     * on the buttons, because the class exposes no accessor or callback of its own.
     */
    public FocusBackgroundEditText  emailInput = null;
    public PressStateButton         skipButton = null;
    public PressStateSmallButton    sendButton = null;

    /**
     * There is only a Context constructor, so the view must be created in code. XML inflation
     * calls the two-argument (Context, AttributeSet) constructor, which this class does not
     * declare.
     */
    public ElectronicReceiptView(Context context)
    {
        super(context);

        // This runs after super(context), so getContext() and getResources() are available to
        // buildViews.
        init();
    }

    private void init()
    {
        // An alpha of 125 out of 255 is about 49% opacity, so whatever lies behind the overlay
        // shows through dimmed rather than hidden.
        this.setBackgroundColor(Color.argb(125, 0, 0, 0));
        // The root fills its parent while mainPanel wraps its content, so this gravity centers the
        // panel both horizontally and vertically.
        this.setGravity(Gravity.CENTER);

        // The root sets its own params to fill both directions. A parent that receives this view
        // through addView keeps these params only if it accepts LinearLayout.LayoutParams.
        LinearLayout.LayoutParams rootLp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(rootLp);

        buildViews();
    }

    /**
     * The lint suppression is needed because setBackground requires API 16. The runtime SDK check
     * below keeps older devices on setBackgroundDrawable.
     */
    @SuppressLint("NewApi")
    private void buildViews()
    {
        // The panel wraps its content, and the left and right margins keep it from touching the
        // screen edges when its content is as wide as the root.
        LinearLayout.LayoutParams mainPanelLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainPanelLP.setMargins(ScreenMetrics.dpToPx(10), 0, ScreenMetrics.dpToPx(10), 0);
        RelativeLayout mainPanel = new RelativeLayout(getContext());
        mainPanel.setLayoutParams(mainPanelLP);
        // Panel background is an embedded Base64 PNG
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            mainPanel.setBackground(new BitmapDrawable(getResources(), ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAlgAAAFaCAYAAADCRiNKAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6RDY5Q0MzNzJFMjdGMTFFNDhENENDQjY0MkJDNUQxNzQiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6RDY5Q0MzNzNFMjdGMTFFNDhENENDQjY0MkJDNUQxNzQiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpENjlDQzM3MEUyN0YxMUU0OEQ0Q0NCNjQyQkM1RDE3NCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpENjlDQzM3MUUyN0YxMUU0OEQ0Q0NCNjQyQkM1RDE3NCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Pv0FXqsAAAbDSURBVHja7N09S5VxHMbxo4HZUJNoS7uQJCQ97W090hANEkURTjW1F/QmWirqFfRgiy/A0CHQBHcnxakgToHcXf/0xEHO8encS/L5wAVqnuU3fbk9nPqqqmrswVh2PbuYjWYj2YkGAMDh9j1bzZazL9mH7NtuL+rbIbD6s9vZ0+ys+wIA/FVC60X2Oav2E1jlidWbbMINAQA6ms8eZIvb/6G/wy9Pbr1AXAEAdHcum9tqpx0Dayp7mw26GQDArga32mmq/YftfyK8kr3PjrgVAMC+bGQ3sun2wBrOlrIh9wEAOJD17HS21voT4TNxBQDQk9JSz8sX5QlWeXq1kg24CwBAT35lJ8sTrDviCgCgFkezmyWwLrsFAEBtbpXAGncHAIDajJf3YP3MF8fcAgCgFs0SWJU7AADUp98JAAAEFgCAwAIAEFgAAAgsAACBBQAgsAAAEFgAAAILAEBgAQAgsAAABBYAgMACABBYAAAILAAAgQUAILAAABBYAAACCwBAYAEAILAAAAQWAIDAAgBAYAEACCwAAIEFACCwAAAQWAAAAgsAQGABACCwAAAEFgCAwAIAQGABAAgsAACBBQCAwAIAEFgAAAILAEBgAQAgsAAABBYAgMACAEBgAQAILAAAgQUAgMACABBYAAACCwAAgQUAILAAAAQWAIDAAgBAYAEACCwAAIEFAIDAAgAQWAAAAgsAAIEFACCwAAAEFgCAwAIAQGABAAgsAACBBQCAwAIAEFgAAAILAACBBQAgsAAABBYAAAILAEBgAQAILAAAgQUAgMACABBYAAACCwAAgQUAILAAAAQWAAACCwBAYAEACCwAAAQWAIDAAgAQWAAAAgsAAIEFACCwAAAEFgAAAgsAQGABAAgsAAAEFgCAwAIAEFgAAAgsAACBBQAgsAAABBYAAAILAEBgAQAILAAABBYAgMACABBYAAAILAAAgQUAILAAAAQWAAACCwBAYAEACCwAAAQWAIDAAgAQWAAACCwAAIEFACCwAAAQWAAAAgsAQGABAAgsAAAEFgCAwAIAEFgAAAgsAACBBQAgsAAAEFgAAAILAEBgAQAgsAAABBYAgMACABBYAAAILAAAgQUAILAAABBYAAACCwBAYAEAILAAAAQWAIDAAgBAYAEACCwAAIEFACCwAAAQWAAAAgsAQGABACCwAAAEFgCAwAIAQGABAAgsAACBBQAgsAAAEFgAAAILAEBgAQAgsAAABBYAgMACAEBgAQAILAAAgQUAgMACABBYAAACCwBAYAEAILAAAAQWAIDAAgBAYAEACCwAAIEFAIDAAgAQWAAAAgsAAIEFACCwAAAEFgCAwAIAQGABAAgsAACBBQCAwAIAEFgAAAILAACBBQAgsAAABBYAAAILAEBgAQAILAAAgQUAgMACABBYAAACCwAAgQUAILAAAAQWAAACCwBAYAEACCwAAIEFAIDAAgAQWAAAAgsAAIEFACCwAAAEFgAAAgsAQGABAAgsAAAEFgCAwAIAEFgAAAILAACBBQAgsAAABBYAAAILAEBgAQAILAAABBYAgMACABBYAAAILAAAgQUAILAAAAQWAAACCwBAYAEACCwAAAQWAIDAAgAQWAAACCwAAIEFACCwAAAQWAAAAgsAQGABAAgsAAAEFgCAwAIAEFgAAAgsAACBBQAgsAAAEFgAAAILAEBgAQAILCcAABBYAAACCwBAYAEAILAAAAQWAIDAAgBAYAEACCwAAIEFAIDAAgAQWAAAAgsAQGABACCwAAAEFgCAwAIAQGABAAgsAACBBQCAwAIAEFgAAAILAACBBQAgsAAABBYAgMACAEBgAQAILAAAgQUAgMACABBYAAACCwAAgQUAILAAAAQWAAACCwBAYAEACCwAAIEFAIDAAgAQWAAAAgsAAIEFACCwAAAEFgAAAgsAQGABAAgsAAAEFgCAwAIAEFgAAAILAACBBQAgsAAABBYAAAILAEBgAQAILAAABBYAgMACAPj/AqvpDAAAtWmWwFpzBwCA2qyVwFpwBwCA2iyUwJpxBwCA2sz0VVU1nC9WsgH3AADoye/sVOs9WK/cAwCgZ69LW5UnWOWb8hRrKRtyFwCAA1nPxrLV1udgladY97MNtwEA2LfSUPdKXJVv2j9o9FP2JKvcCABgz0o7Pc6mWz9o/Ymw3d3sZTboXgAAOyof2P4oe9f+w06BVZxpbL7xfcLdAAA6ms8eNjp8pmi3/4uw/OL5bDL76n4AAP/MZdeyC40uH9je7QnWduWJ1tXsUjaajWTH3RcAOOR+NDbfuL6czWYfs8XdXvRHgAEAtldxXEAy+ugAAAAASUVORK5CYII=")));
        }
        else
        {
            mainPanel.setBackgroundDrawable(new BitmapDrawable(getResources(), ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAlgAAAFaCAYAAADCRiNKAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6RDY5Q0MzNzJFMjdGMTFFNDhENENDQjY0MkJDNUQxNzQiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6RDY5Q0MzNzNFMjdGMTFFNDhENENDQjY0MkJDNUQxNzQiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpENjlDQzM3MEUyN0YxMUU0OEQ0Q0NCNjQyQkM1RDE3NCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpENjlDQzM3MUUyN0YxMUU0OEQ0Q0NCNjQyQkM1RDE3NCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Pv0FXqsAAAbDSURBVHja7N09S5VxHMbxo4HZUJNoS7uQJCQ97W090hANEkURTjW1F/QmWirqFfRgiy/A0CHQBHcnxakgToHcXf/0xEHO8encS/L5wAVqnuU3fbk9nPqqqmrswVh2PbuYjWYj2YkGAMDh9j1bzZazL9mH7NtuL+rbIbD6s9vZ0+ys+wIA/FVC60X2Oav2E1jlidWbbMINAQA6ms8eZIvb/6G/wy9Pbr1AXAEAdHcum9tqpx0Dayp7mw26GQDArga32mmq/YftfyK8kr3PjrgVAMC+bGQ3sun2wBrOlrIh9wEAOJD17HS21voT4TNxBQDQk9JSz8sX5QlWeXq1kg24CwBAT35lJ8sTrDviCgCgFkezmyWwLrsFAEBtbpXAGncHAIDajJf3YP3MF8fcAgCgFs0SWJU7AADUp98JAAAEFgCAwAIAEFgAAAgsAACBBQAgsAAAEFgAAAILAEBgAQAgsAAABBYAgMACABBYAAAILAAAgQUAILAAABBYAAACCwBAYAEAILAAAAQWAIDAAgBAYAEACCwAAIEFACCwAAAQWAAAAgsAQGABACCwAAAEFgCAwAIAQGABAAgsAACBBQCAwAIAEFgAAAILAEBgAQAgsAAABBYAgMACAEBgAQAILAAAgQUAgMACABBYAAACCwAAgQUAILAAAAQWAIDAAgBAYAEACCwAAIEFAIDAAgAQWAAAAgsAAIEFACCwAAAEFgCAwAIAQGABAAgsAACBBQCAwAIAEFgAAAILAACBBQAgsAAABBYAAAILAEBgAQAILAAAgQUAgMACABBYAAACCwAAgQUAILAAAAQWAAACCwBAYAEACCwAAAQWAIDAAgAQWAAAAgsAAIEFACCwAAAEFgAAAgsAQGABAAgsAAAEFgCAwAIAEFgAAAgsAACBBQAgsAAABBYAAAILAEBgAQAILAAABBYAgMACABBYAAAILAAAgQUAILAAAAQWAAACCwBAYAEACCwAAAQWAIDAAgAQWAAACCwAAIEFACCwAAAQWAAAAgsAQGABAAgsAAAEFgCAwAIAEFgAAAgsAACBBQAgsAAAEFgAAAILAEBgAQAgsAAABBYAgMACABBYAAAILAAAgQUAILAAABBYAAACCwBAYAEAILAAAAQWAIDAAgBAYAEACCwAAIEFACCwAAAQWAAAAgsAQGABACCwAAAEFgCAwAIAQGABAAgsAACBBQAgsAAAEFgAAAILAEBgAQAgsAAABBYAgMACAEBgAQAILAAAgQUAgMACABBYAAACCwBAYAEAILAAAAQWAIDAAgBAYAEACCwAAIEFAIDAAgAQWAAAAgsAAIEFACCwAAAEFgCAwAIAQGABAAgsAACBBQCAwAIAEFgAAAILAACBBQAgsAAABBYAAAILAEBgAQAILAAAgQUAgMACABBYAAACCwAAgQUAILAAAAQWAAACCwBAYAEACCwAAIEFAIDAAgAQWAAAAgsAAIEFACCwAAAEFgAAAgsAQGABAAgsAAAEFgCAwAIAEFgAAAILAACBBQAgsAAABBYAAAILAEBgAQAILAAABBYAgMACABBYAAAILAAAgQUAILAAAAQWAAACCwBAYAEACCwAAAQWAIDAAgAQWAAACCwAAIEFACCwAAAQWAAAAgsAQGABAAgsAAAEFgCAwAIAEFgAAAgsAACBBQAgsAAAEFgAAAILAEBgAQAILCcAABBYAAACCwBAYAEAILAAAAQWAIDAAgBAYAEACCwAAIEFAIDAAgAQWAAAAgsAQGABACCwAAAEFgCAwAIAQGABAAgsAACBBQCAwAIAEFgAAAILAACBBQAgsAAABBYAgMACAEBgAQAILAAAgQUAgMACABBYAAACCwAAgQUAILAAAAQWAAACCwBAYAEACCwAAIEFAIDAAgAQWAAAAgsAAIEFACCwAAAEFgAAAgsAQGABAAgsAAAEFgCAwAIAEFgAAAILAACBBQAgsAAABBYAAAILAEBgAQAILAAABBYAgMACAPj/AqvpDAAAtWmWwFpzBwCA2qyVwFpwBwCA2iyUwJpxBwCA2sz0VVU1nC9WsgH3AADoye/sVOs9WK/cAwCgZ69LW5UnWOWb8hRrKRtyFwCAA1nPxrLV1udgladY97MNtwEA2LfSUPdKXJVv2j9o9FP2JKvcCABgz0o7Pc6mWz9o/Ymw3d3sZTboXgAAOyof2P4oe9f+w06BVZxpbL7xfcLdAAA6ms8eNjp8pmi3/4uw/OL5bDL76n4AAP/MZdeyC40uH9je7QnWduWJ1tXsUjaajWTH3RcAOOR+NDbfuL6czWYfs8XdXvRHgAEAtldxXEAy+ugAAAAASUVORK5CYII=")));
        }

        // The title is the first child and carries no position rule, so it sits at the panel's
        // top-left corner, offset only by its own margins.
        RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLP.setMargins(ScreenMetrics.dpToPx(20), ScreenMetrics.dpToPx(10), 0, 0);
        titleText = new TextView(getContext());
        titleText.setId(titleId);
        titleText.setLayoutParams(titleLP);
        // The title reads "Electronic receipt".
        titleText.setText("电子收据");
        // setTextSize with a single float interprets the value as scaled pixels, so the title
        // grows with the user's font-size setting.
        titleText.setTextSize(ScreenMetrics.toFloat(13));
        titleText.setTextColor(ThemeColors.getDeepPurple());
        mainPanel.addView(titleText);

        // MATCH_PARENT width with FIT_XY stretches the bitmap to the full panel width whatever its
        // own size, distorting its proportions if needed. The BELOW rule is resolved at layout
        // time by matching titleId.
        RelativeLayout.LayoutParams previewImgLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        previewImgLP.addRule(RelativeLayout.BELOW, titleId);
        previewImgLP.topMargin = ScreenMetrics.dpToPx(5);
        previewImage = new ImageView(getContext());
        previewImage.setId(previewImageId);
        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
        previewImage.setLayoutParams(previewImgLP);
        previewImage.setImageBitmap(ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAATkAAAABCAIAAAAq3U7SAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6RUQzNTU4NUJEODBBMTFFNEI5MTBDRTk2OUNCNzQxQkIiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6RUQzNTU4NUNEODBBMTFFNEI5MTBDRTk2OUNCNzQxQkIiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpFRDM1NTg1OUQ4MEExMUU0QjkxMENFOTY5Q0I3NDFCQiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpFRDM1NTg1QUQ4MEExMUU0QjkxMENFOTY5Q0I3NDFCQiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Piqi9rAAAAAWSURBVHjaYuwInMQwCkbBKBj0ACDAADmnAW33Tkl3AAAAAElFTkSuQmCC"));
        mainPanel.addView(previewImage);

        // The hint, which reads "Please enter an email address", goes under the preview image with
        // a 10-unit left inset that the email field and the notice repeat, so the three align on
        // their left edges.
        RelativeLayout.LayoutParams emailHintLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emailHintLP.addRule(RelativeLayout.BELOW, previewImageId);
        emailHintLP.setMargins(ScreenMetrics.dpToPx(10), ScreenMetrics.dpToPx(10), 0, 0);
        emailHintText = new TextView(getContext());
        emailHintText.setId(emailHintId);
        emailHintText.setLayoutParams(emailHintLP);
        emailHintText.setText("请输入电子邮箱");
        emailHintText.setTextColor(ThemeColors.getDarkGray());
        mainPanel.addView(emailHintText);

        // The field wraps its content, so its width depends on how FocusBackgroundEditText
        // measures itself rather than on the panel width.
        RelativeLayout.LayoutParams emailEditLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emailEditLP.addRule(RelativeLayout.BELOW, emailHintId);
        emailEditLP.setMargins(ScreenMetrics.dpToPx(10), ScreenMetrics.dpToPx(8), 0, 0);
        emailInput = new FocusBackgroundEditText(getContext());
        emailInput.setId(emailInputId);
        emailInput.setLayoutParams(emailEditLP);
        // Only the left padding is set, and the other three sides are set to zero. This overwrites
        // any padding the field's background would otherwise provide.
        emailInput.setPadding(ScreenMetrics.dpToPx(5), 0, 0, 0);
        // The email variation only changes the keyboard layout and input hints; it does not
        // validate the address, so any text up to the length limit can still be entered.
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // setFilters replaces the field's whole filter list. Text longer than 50 characters,
        // whether typed or pasted, is cut to its first 50.
        emailInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
        mainPanel.addView(emailInput);

        // The notice goes under the email field, and the footer image uses its id to position
        // itself beneath it.
        RelativeLayout.LayoutParams hintTextLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintTextLP.setMargins(ScreenMetrics.dpToPx(10), ScreenMetrics.dpToPx(5), 0, 0);
        hintTextLP.addRule(RelativeLayout.BELOW, emailInputId);
        noticeText = new TextView(getContext());
        noticeText.setId(noticeId);
        noticeText.setLayoutParams(hintTextLP);
        // The notice tells the user that a receipt will be sent to them.
        noticeText.setText("示例钱包将为你发送电子收据");
        // 0xff888888 is a fully opaque medium gray, since the leading ff is the alpha byte.
        noticeText.setTextColor(0xff888888);
        mainPanel.addView(noticeText);

        // Like the preview image, the footer image is stretched to the panel width by FIT_XY, and
        // it anchors the button row through footerImageId.
        RelativeLayout.LayoutParams fooImgLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fooImgLP.addRule(RelativeLayout.BELOW, noticeId);
        fooImgLP.topMargin = ScreenMetrics.dpToPx(5);
        footerImage = new ImageView(getContext());
        footerImage.setId(footerImageId);
        footerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        footerImage.setLayoutParams(fooImgLP);
        footerImage.setImageBitmap(ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAlgAAAACCAYAAACE7KJkAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6Mjk2OTgyMkZFMjU1MTFFNEFFRkZBRENBN0JEQkYwMEYiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6Mjk2OTgyMzBFMjU1MTFFNEFFRkZBRENBN0JEQkYwMEYiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDoyOTY5ODIyREUyNTUxMUU0QUVGRkFEQ0E3QkRCRjAwRiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDoyOTY5ODIyRUUyNTUxMUU0QUVGRkFEQ0E3QkRCRjAwRiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PpRcj7EAAAAtSURBVHja7NAxDQAwDASxRirXou72QBIQGW3pCFwl+QcAgDV3ejYAAOxpAQYAWpMD9qcHmJ8AAAAASUVORK5CYII="));
        mainPanel.addView(footerImage);

        // The row needs no id because no view is positioned relative to it, and it is the last
        // child placed in mainPanel.
        RelativeLayout.LayoutParams buttonPanelLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonPanelLP.addRule(RelativeLayout.BELOW, footerImageId);
        LinearLayout buttonPanel = new LinearLayout(getContext());
        buttonPanel.setLayoutParams(buttonPanelLP);
        buttonPanel.setOrientation(LinearLayout.HORIZONTAL);

        // One params object with zero width and weight 1 is shared by both buttons. Each button
        // therefore gets half of the width left after the cutter is measured. Editing buttonLP
        // later would change both buttons at once.
        LinearLayout.LayoutParams buttonLP = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLP.weight = 1.0f;
        skipButton = new PressStateButton(getContext());
        // These ids are set without any lookup in this class, so any code that finds the buttons
        // by id must use these exact values.
        skipButton.setId(540673);
        skipButton.setLayoutParams(buttonLP);
        // The skip button is labelled "Don't send".
        skipButton.setText("不发送");
        skipButton.setGravity(Gravity.CENTER);
        skipButton.setTextColor(ThemeColors.getBlackGrayShade());
        buttonPanel.addView(skipButton);

        // The cutter is a local view kept in no field. It sits between the two buttons in the row.
        ImageView cutter = new ImageView(getContext());
        cutter.setImageBitmap(ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAAEAAABJCAYAAAD8HkyIAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6MkM0NEMwNjRFMjU1MTFFNEE5NDJFNkRCRjlCNkMyRTciIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6MkM0NEMwNjVFMjU1MTFFNEE5NDJFNkRCRjlCNkMyRTciPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDoyQzQ0QzA2MkUyNTUxMUU0QTk0MkU2REJGOUI2QzJFNyIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDoyQzQ0QzA2M0UyNTUxMUU0QTk0MkU2REJGOUI2QzJFNyIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Pv3qui4AAAAcSURBVHjaYnjy5MldJgYGBiUQwTBK0JAQAggwAJlDBE6KJsKMAAAAAElFTkSuQmCC"));
        cutter.setScaleType(ImageView.ScaleType.FIT_XY);
        // The cutter gets its own wrap-content params with no weight, so it keeps its measured
        // width and only the remaining width is split between the buttons.
        buttonPanel.addView(cutter, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        sendButton = new PressStateSmallButton(getContext());
        sendButton.setId(540674);
        sendButton.setLayoutParams(buttonLP);
        // The send button is labelled "Send". Both buttons use the same text color, so they are
        // told apart only by label and position.
        sendButton.setText("发送");
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setTextColor(ThemeColors.getBlackGrayShade());
        buttonPanel.addView(sendButton);

        // The button row is added last among mainPanel's children, below the footer image, so it
        // ends up at the bottom of the panel's stack.
        mainPanel.addView(buttonPanel);

        // mainPanel is the root's only child, and its margins and the root's centering gravity set
        // where it appears on screen.
        addView(mainPanel);
    }
}
