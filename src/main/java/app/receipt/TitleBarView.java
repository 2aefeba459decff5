/*
 * Builds a fixed-height title bar in code, as a RelativeLayout with a background bitmap, a back
 * icon on the left, a centred title, and two right-edge views that both start hidden. The
 * constructor calls init once, and init creates, positions and adds each child. Backgrounds and
 * icons are decoded from base64 PNG strings through BitmapCodec. The four child views are public
 * fields, so callers reach them directly to show, hide, relabel or attach listeners once the
 * constructor returns.
 */
package app.receipt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.codec.BitmapCodec;
import app.codec.DimenUtil;
import app.codec.StringResources;
import app.images.EncodedImageTwo;
import app.images.EncodedPngTwo;
import app.images.PngDataSecond;

/**
 * There is only a (Context) constructor, so the view is made with new rather than inflated from
 * XML, because layout inflation needs a (Context, AttributeSet) constructor.
 */
public class TitleBarView extends RelativeLayout {
    /**
     * Set in init and added as a child; it is never hidden here, so it shows from the start.
     */
    public ImageView backIcon;
    /**
     * Created GONE in init, so a caller must set it VISIBLE before it takes space or draws.
     */
    public ImageView rightIcon;
    /**
     * Its text is replaced on the TextView directly; init only sets the first label.
     */
    public TextView titleText;
    /**
     * A TextView used as a button, created GONE, with no click listener set here.
     */
    public TextView exitButton;

    /**
     * The fields are null until init runs on the next line. Any code that reads them before init
     * finishes sees null.
     */
    public TitleBarView(Context context) {
        super(context);
        backIcon = null;
        rightIcon = null;
        titleText = null;
        exitButton = null;
        init();
    }

    /**
     * Order matters for drawing. RelativeLayout draws children in the order they are added, so the
     * title draws over backIcon, and exitButton draws over rightIcon where they overlap.
     */
    private void init() {

        // Every instance gets the same fixed id. So if one hierarchy holds two bars, an id lookup
        // cannot tell them apart.
        this.setId(0x00080003);
        // Width fills the parent. Height is the result of DimenUtil.dipToPx(48), and the
        // right-edge rules below depend on this height.
        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtil.dipToPx(48)));
        // Images are embedded as base64-encoded PNG data
        if(Build.VERSION.SDK_INT>=16) {
            new EncodedPngTwo();
            // View.setBackground exists only from API 16. That is why this branch is gated on
            // SDK_INT and the else branch uses the older setBackgroundDrawable with the same
            // bitmap.
            this.setBackground(new BitmapDrawable(this.getResources(), BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAtAAAABkCAIAAAAg8ZCBAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6OEM0MEVCQkNEOTA0MTFFNEIzQUFCMENGMEQxMDAxQ0QiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6OEM0MEVCQkREOTA0MTFFNEIzQUFCMENGMEQxMDAxQ0QiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4QzQwRUJCQUQ5MDQxMUU0QjNBQUIwQ0YwRDEwMDFDRCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4QzQwRUJCQkQ5MDQxMUU0QjNBQUIwQ0YwRDEwMDFDRCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PkBjczsAAAF+SURBVHja7NYxDQBACMDA5x3iihnFeCBhu5PQqVHZDwDg0pcAADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwAwHAAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwAwHAAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwAwHAAAhgMAMBwAAIYDADAcAIDhAADYGgEGAFgGAjODaKelAAAAAElFTkSuQmCC")));
        } else
        {
            new EncodedPngTwo();
            // setBackgroundDrawable is the pre-16 call; the image and resources are the same as in
            // the branch above.
            this.setBackgroundDrawable(new BitmapDrawable(this.getResources(), BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAtAAAABkCAIAAAAg8ZCBAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6OEM0MEVCQkNEOTA0MTFFNEIzQUFCMENGMEQxMDAxQ0QiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6OEM0MEVCQkREOTA0MTFFNEIzQUFCMENGMEQxMDAxQ0QiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4QzQwRUJCQUQ5MDQxMUU0QjNBQUIwQ0YwRDEwMDFDRCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4QzQwRUJCQkQ5MDQxMUU0QjNBQUIwQ0YwRDEwMDFDRCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PkBjczsAAAF+SURBVHja7NYxDQBACMDA5x3iihnFeCBhu5PQqVHZDwDg0pcAADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwAwHAAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwAwHAAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwAwHAAAhgMAMBwAAIYDADAcAIDhAADYGgEGAFgGAjODaKelAAAAAElFTkSuQmCC")));
        }

        RelativeLayout.LayoutParams backIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With no horizontal rule, the icon sits at the left edge.
        backIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // The child uses the bar's own context, so it shares the bar's theme and resources.
        this.backIcon = new ImageView(this.getContext());
        this.backIcon.setLayoutParams(backIconParams);
        // The padding is added around the bitmap, so the view is wider and taller than the image
        // by DimenUtil.dipToPx(10) on each side.
        this.backIcon.setPadding(DimenUtil.dipToPx(10), DimenUtil.dipToPx(10), DimenUtil.dipToPx(10), DimenUtil.dipToPx(10));
        new PngDataSecond();
        this.backIcon.setImageBitmap(BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAABcAAAApCAYAAADeWrJ9AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6OTM2REI5RjFEOTA0MTFFNDkyNDhCMTA4OUQ2MDQ4MjIiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6OTM2REI5RjJEOTA0MTFFNDkyNDhCMTA4OUQ2MDQ4MjIiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo5MzZEQjlFRkQ5MDQxMUU0OTI0OEIxMDg5RDYwNDgyMiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo5MzZEQjlGMEQ5MDQxMUU0OTI0OEIxMDg5RDYwNDgyMiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PrnIVccAAADvSURBVHjazNdNDoIwFATgxkO4hd7EuOBSXk5OIm7Z47a+xpJUpO37GRKbTEyBfAMqgboQggOmp4wUH+doeAqfET/9yWFGT7lTujQ/Uzz6jON4UQbE11KErXgVtuBNWIuzYA3OhqW4CJbgYpiLq2AOroZbuAmu4Wa4hEPgPRwGb3EonONweMUPgVd8DN/jhnr0ufQwzc98QZ75YQX5BF6w3QAt2NsIKyjtgBTUdpoLWgeYCjgHqQu4l6gqkPxA4gLp30tUoLk52AXaW5tVgHzLXVBvuayCv15Z1AquqAXXRLlQnmk+Ux7IpeLPOvQtwACiERtM3uopRgAAAABJRU5ErkJggg=="));
        // Added first, so any view added later draws on top of it where they overlap.
        this.addView(this.backIcon);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The title is centred on the whole bar, not on the gap between the icons. A long title
        // can run under backIcon or the right-hand views.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.titleText = new TextView(this.getContext());
        // setTextSize(float) reads its argument as scaled pixels (sp), so whatever pxToFloat(18)
        // returns is scaled again by the user's font-size setting.
        this.titleText.setTextSize(DimenUtil.pxToFloat(18));
        this.titleText.setTextColor(Color.WHITE);
        this.titleText.setLayoutParams(titleParams);
        // The initial title comes from StringResources rather than a literal, unlike the exit
        // label below.
        this.titleText.setText(StringResources.getTransactionReceiptLabel());
        this.addView(this.titleText);
        RelativeLayout.LayoutParams rightIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The icon is pinned to the right edge, centred vertically.
        rightIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rightIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // rightIcon and exitButton carry the same two rules, ALIGN_PARENT_RIGHT and
        // CENTER_VERTICAL. So they occupy the same right-edge slot.
        this.rightIcon = new ImageView(this.getContext());
        this.rightIcon.setLayoutParams(rightIconParams);
        // It is GONE rather than INVISIBLE, so it takes no space. Nothing in the bar is laid out
        // relative to it, so showing it moves no other child.
        this.rightIcon.setVisibility(View.GONE);
        // The 10-unit padding matches backIcon, so both icons sit the same distance from their
        // edge of the bar.
        this.rightIcon.setPadding(DimenUtil.dipToPx(10), DimenUtil.dipToPx(10), DimenUtil.dipToPx(10), DimenUtil.dipToPx(10));
        new EncodedImageTwo();
        this.rightIcon.setImageBitmap(BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAADQAAAA0CAYAAADFeBvrAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6RTE4NTQwRTJERTdFMTFFNDk1ODNDN0Y2MzZCMkYzRTgiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6RTE4NTQwRTNERTdFMTFFNDk1ODNDN0Y2MzZCMkYzRTgiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpFMTg1NDBFMERFN0UxMUU0OTU4M0M3RjYzNkIyRjNFOCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpFMTg1NDBFMURFN0UxMUU0OTU4M0M3RjYzNkIyRjNFOCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PkSm/zAAAAUFSURBVHja1Jp/TJVVGMdfLtepC5fij2iuFhEIbXCBhYj1R66WOf03opwYYBlaW/3TVvaHNceYpuRy/tNfrn/SuemmtuXmdMaPyqUgDCgFHWIgiFLm1ERu39Oed3t6PO/9cd7zwu1sn+2+P/ac873nOec953lOWjQadSyWXPAiKAZ5IAcsAHPo+S1wHfSB30A7OAku2mpAmgVBhaAaVIInDW0MgP3gG9DpqzVKkCGrQHPUfjlNto3aZdJDJWAvWObx/CZoAd3kVur6T3qmXG8euWMBeB7M97DTBjaDc0H10EywC9zX/KtXwXbwHEhPwmYIlIJGMKCxe5/qnJmozUQrzgVnNBV2gTeTFBFLXCVo19Sj6s6xJagCjIkKboCN1AjHMmoY1IJRUed1UO5XkBqct4Xh78GiAIRI5oOjou6/wEpTQeUaMZ8H1CuxemsLmGRtuB2rp2KNmRFmZAK8M4VCJG9RG9yi2vZMooJmg07RM/XTKMZlreip89TWuIJ2CzGfpYAYl09E276MJ6hUdO1xS1OyzTF1RAyFUi9B6uUf2cs3wWOGFWeAD8AJcI0G8hBdfwQyfc5+fHy3UdsfErRadOcmwwpfAr/HWa+NgxofomqEvdU6QS3shR5DV1sD7iWxEN3qw/X4iqJFCioWFa0zqCSb3DTZ8rqhqNeEnQgXtIs9UD4fNqjgsKaxfbTwfBt8DM5p3hnUTb8Jrv34gvYLLmiQPWgyMJ4FHoiGHtKsktPEn+eWKsNeamA2rriC8oXx5Ra6f5JEen24/xbvf2UoqETYWRLClmgF2x6pPf/PBhvfp8R1Fxj2ePcOGBP3Mg033B3C1golqIjdaAUTBobnieuhGO+qnWqWuPeHoaBJ2h27JaIE5bMbpgGKB7TV5ujKE+CA5v4ZH2GRHvZ7ifLDfuaD7wa8uBzXTAhqI/eoD7u1zFZ/WPjvuGO/PAK+Bm/oQhrgfR8u54gxNFcJyhCTgs2SBg6CVzXP7oEN4FufdfA2z1GC0p3gSrmHGBUxrQNnLdcXDtM0OpvFzWyWAs29IxRlvWupDt7mO2qWG+U+aFnQLHE9QW5212IdPFA5ogT1sxs5TrBFfWxHLNvMY7/7lKBedqMoYEGTAdh8lv3+NUTLB7dUgBnO/6eo9i/nS6Ew5Wf4ACujJZCNosbnL8LlbJZiMYZOul/bK+xruzuFgiLxaGTtVnujf7vMoWSTW6rUfG7xX1wMPgSrAnC3tex6P0+nRMT6ar2lf3AxBdn9xhB0VIk2F8kgCc/G9VqKx20WlQ5ZjM91MLvN7rMQ67KG/yzDHafeglsMiOtLltytVnxiGnQZPKW6VcTOHrfwT26nQKOKRRda6J2Fwo1bY4WCS0Qo+EQKhoKPiVBwcbxgfZPw+8YUErRFtK0p0XTK+RRMp9SIdEp7oukUh5JJMuG1aRrF1PpJeMVKSW6bhpTkpzZSki4rKVEbFRNF1hSIUYnp70Tdtyi74SutXy6mySil+esC6q0QudiIJjpUZuvgRbbHwYtuUG0Y3JekU0jZ6+BFts2TJO7RmJ0eR2OGKQhflmSvKRFLwQ46XqM7GrMzmaMxJoeXImAPeMHj+Q3wEx1eukDX4yxmMVccXvKKYzSD98QGNNDjZa+AUwEcL1M2X57K42W6Pb17ADDb0MZl2s/sE7HqaTnRyMvTdEQzQkkAlWZZKI5ojpKAXkq7/CACNb7KPwIMAEwNdQqS5Z+3AAAAAElFTkSuQmCC"));
        // Added after the title, so it draws over a long title that reaches the right edge.
        this.addView(this.rightIcon);
        // These are the same rules as rightIconParams. If both views are made visible, exitButton,
        // added later, is drawn on top of rightIcon.
        RelativeLayout.LayoutParams exitParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        exitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        exitParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        this.exitButton = new TextView(this.getContext());
        // The label is a fixed literal, not taken from StringResources like the title, so it does
        // not change with the title text.
        this.exitButton.setText("退出");
        this.exitButton.setTextColor(Color.WHITE);
        // As with the title, the value is taken as sp. The smaller argument, 13 against 18, gives
        // smaller text than the title at any font scale.
        this.exitButton.setTextSize(DimenUtil.pxToFloat(13));
        this.exitButton.setLayoutParams(exitParams);
        // Left, top and bottom use 5 and right uses 10. The right gap then equals the icons' 10
        // padding, so the text ends the same distance from the bar's right edge as the rightIcon
        // image.
        this.exitButton.setPadding(DimenUtil.dipToPx(5), DimenUtil.dipToPx(5), DimenUtil.dipToPx(10), DimenUtil.dipToPx(5));
        // It starts hidden like rightIcon, so a fresh bar shows only the back icon and the title
        // on its background.
        this.exitButton.setVisibility(View.GONE);
        // Added last, so it is the topmost child and is drawn over every other view it overlaps.
        this.addView(this.exitButton);
    }

}
