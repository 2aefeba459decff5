/*
 * Builds a header bar for a screen entirely in code: a 48dp-high RelativeLayout with a bitmap
 * background, a left icon, a centred title, and a right-edge slot shared by an icon and a text
 * exit button. The constructor runs buildLayout once. That method creates every child, sets its
 * RelativeLayout rules and stores it in a public field, so the owning screen can change text,
 * visibility or listeners afterwards. Both right-edge views start hidden, and the bar sets no
 * click handling of its own.
 */
package app.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.codec.ImageDecoder;
import app.codec.ScreenMetrics;
import app.codec.UiStrings;

/**
 * Each child is placed only by RelativeLayout rules against the bar itself, never against another
 * child, so removing or reordering one child does not move the others.
 */
public class TitleBar extends RelativeLayout{
    
    /************************************************************************
     *  属性
     *
     ***********************************************************************/
    public ImageView leftIcon = null;//左侧图标
    /**
     * Like the other view fields, this is assigned once in buildLayout and exposes the live child
     * view; assigning a different view to the field does not swap it into the bar, which keeps the
     * original child.
     */
    public ImageView rightIcon = null;//右侧图标
    public TextView titleText = null;//标题
    public TextView exitButton = null;//退出按钮
    
    /**
     * All children exist once the constructor returns, so callers can use the public fields right
     * away; each child is created with this view's Context.
     */
    public TitleBar(Context context) {
        super(context);
        this.buildLayout();
    }
     
    /************************************************************************
     *  生成布局
     *
     ***********************************************************************/
    @SuppressLint("NewApi")
    private void buildLayout(){
        // LayoutParams here resolves to RelativeLayout.LayoutParams, inherited as a nested type,
        // which is why the child params below accept addRule; the bar fills its parent's width
        // while its height is fixed at 48dp converted to pixels.
        int width = LayoutParams.MATCH_PARENT;
        int height= ScreenMetrics.dpToPx(48);
        
        // A fixed numeric id rather than a generated one; findViewById returns the first match, so
        // it must stay unique within whatever view tree the bar joins.
        this.setId(524291);
        this.setLayoutParams( new LayoutParams(width, height) );
        
        // setBackground exists only from API 16 (Jelly Bean); older devices need
        // setBackgroundDrawable, and the SuppressLint on buildLayout silences the lint warning
        // this guarded call would otherwise raise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            // The bitmap is decoded from an embedded Base64 string on every construction, so each
            // TitleBar holds its own copy; as a BitmapDrawable with default fill gravity it
            // stretches to the bar's full width and 48dp height.
            this.setBackground( new BitmapDrawable(this.getResources(), ImageDecoder.decodeBase64Image( "iVBORw0KGgoAAAANSUhEUgAAAtAAAABkCAIAAAAg8ZCBAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6OEM0MEVCQkNEOTA0MTFFNEIzQUFCMENGMEQxMDAxQ0QiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6OEM0MEVCQkREOTA0MTFFNEIzQUFCMENGMEQxMDAxQ0QiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4QzQwRUJCQUQ5MDQxMUU0QjNBQUIwQ0YwRDEwMDFDRCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4QzQwRUJCQkQ5MDQxMUU0QjNBQUIwQ0YwRDEwMDFDRCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PkBjczsAAAF+SURBVHja7NYxDQBACMDA5x3iihnFeCBhu5PQqVHZDwDg0pcAADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwAwHAAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwAwHAAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwAwHAAAhgMAMBwAAIYDADAcAIDhAADYGgEGAFgGAjODaKelAAAAAElFTkSuQmCC" )) );
        }else{
            // Only the setter differs from the branch above; a change to the background decoding
            // has to be made in both branches, or devices on either side of API 16 will show
            // different bars.
            this.setBackgroundDrawable( new BitmapDrawable(this.getResources(), ImageDecoder.decodeBase64Image( "iVBORw0KGgoAAAANSUhEUgAAAtAAAABkCAIAAAAg8ZCBAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6OEM0MEVCQkNEOTA0MTFFNEIzQUFCMENGMEQxMDAxQ0QiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6OEM0MEVCQkREOTA0MTFFNEIzQUFCMENGMEQxMDAxQ0QiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4QzQwRUJCQUQ5MDQxMUU0QjNBQUIwQ0YwRDEwMDFDRCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4QzQwRUJCQkQ5MDQxMUU0QjNBQUIwQ0YwRDEwMDFDRCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PkBjczsAAAF+SURBVHja7NYxDQBACMDA5x3iihnFeCBhu5PQqVHZDwDg0pcAADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwAwHAAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwAwHAAAhgMAMBwAAIYDADAcAIDhAAAwHACA4QAADAcAgOEAAAwHAIDhAAAMBwBgOAAADAcAYDgAAMMBAGA4AADDAQBgOAAAwwEAGA4AAMMBABgOAMBwAAAYDgDAcAAAGA4AwHAAAIYDAMBwAACGAwAwHAAAhgMAMBwAAIYDADAcAIDhAADYGgEGAFgGAjODaKelAAAAAElFTkSuQmCC" )) );
        }

        //左侧图标
        LayoutParams leftIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // With no horizontal rule the icon sits at the parent's left edge by default;
        // CENTER_VERTICAL centres it within the 48dp height.
        leftIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        this.leftIcon = new ImageView(this.getContext());
        this.leftIcon.setLayoutParams(leftIconParams);
        // The 10dp padding on all sides insets the image from the left edge and enlarges the touch
        // area without resizing the bitmap; with WRAP_CONTENT the view is the image size plus 20dp
        // in each dimension.
        this.leftIcon.setPadding( ScreenMetrics.dpToPx(10), ScreenMetrics.dpToPx(10), ScreenMetrics.dpToPx(10), ScreenMetrics.dpToPx(10) );
        this.leftIcon.setImageBitmap( ImageDecoder.decodeBase64Image( "iVBORw0KGgoAAAANSUhEUgAAABcAAAApCAYAAADeWrJ9AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6OTM2REI5RjFEOTA0MTFFNDkyNDhCMTA4OUQ2MDQ4MjIiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6OTM2REI5RjJEOTA0MTFFNDkyNDhCMTA4OUQ2MDQ4MjIiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo5MzZEQjlFRkQ5MDQxMUU0OTI0OEIxMDg5RDYwNDgyMiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo5MzZEQjlGMEQ5MDQxMUU0OTI0OEIxMDg5RDYwNDgyMiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PrnIVccAAADvSURBVHjazNdNDoIwFATgxkO4hd7EuOBSXk5OIm7Z47a+xpJUpO37GRKbTEyBfAMqgboQggOmp4wUH+doeAqfET/9yWFGT7lTujQ/Uzz6jON4UQbE11KErXgVtuBNWIuzYA3OhqW4CJbgYpiLq2AOroZbuAmu4Wa4hEPgPRwGb3EonONweMUPgVd8DN/jhnr0ufQwzc98QZ75YQX5BF6w3QAt2NsIKyjtgBTUdpoLWgeYCjgHqQu4l6gqkPxA4gLp30tUoLk52AXaW5tVgHzLXVBvuayCv15Z1AquqAXXRLlQnmk+Ux7IpeLPOvQtwACiERtM3uopRgAAAABJRU5ErkJggg==" ) );
        // Children are added in drawing order (left icon, title, right icon, exit button), so
        // where they overlap, later views draw over earlier ones.
        this.addView(this.leftIcon);
        
        
        //标题
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT centres the title on the whole bar, not on the space between the icons,
        // so only the text's own width keeps it clear of the side views.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.titleText = new TextView(this.getContext());
        // The one-argument setTextSize treats the value as scaled pixels, so the rendered size
        // follows the user's font-scale setting.
        this.titleText.setTextSize(ScreenMetrics.toFloat(18));
        this.titleText.setTextColor(Color.WHITE);
        this.titleText.setLayoutParams(titleParams);
        // The title is read from UiStrings once at build time and not refreshed; callers change it
        // through the public titleText field.
        this.titleText.setText(UiStrings.getReceiptTitle());
        this.addView(this.titleText);
        
        //右侧图标
        LayoutParams rightIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These two rules are identical to those on exitButton, so both views occupy the same slot
        // at the right edge.
        rightIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rightIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        this.rightIcon = new ImageView(this.getContext());
        this.rightIcon.setLayoutParams(rightIconParams);
        // GONE means it takes no space until a caller shows it; if both it and exitButton are made
        // visible they overlap, with exitButton on top because it is added later.
        this.rightIcon.setVisibility(View.GONE);
        this.rightIcon.setPadding( ScreenMetrics.dpToPx(10), ScreenMetrics.dpToPx(10), ScreenMetrics.dpToPx(10), ScreenMetrics.dpToPx(10) );
        this.rightIcon.setImageBitmap( ImageDecoder.decodeBase64Image( "iVBORw0KGgoAAAANSUhEUgAAADQAAAA0CAYAAADFeBvrAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6RTE4NTQwRTJERTdFMTFFNDk1ODNDN0Y2MzZCMkYzRTgiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6RTE4NTQwRTNERTdFMTFFNDk1ODNDN0Y2MzZCMkYzRTgiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpFMTg1NDBFMERFN0UxMUU0OTU4M0M3RjYzNkIyRjNFOCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpFMTg1NDBFMURFN0UxMUU0OTU4M0M3RjYzNkIyRjNFOCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PkSm/zAAAAUFSURBVHja1Jp/TJVVGMdfLtepC5fij2iuFhEIbXCBhYj1R66WOf03opwYYBlaW/3TVvaHNceYpuRy/tNfrn/SuemmtuXmdMaPyqUgDCgFHWIgiFLm1ERu39Oed3t6PO/9cd7zwu1sn+2+P/ac873nOec953lOWjQadSyWXPAiKAZ5IAcsAHPo+S1wHfSB30A7OAku2mpAmgVBhaAaVIInDW0MgP3gG9DpqzVKkCGrQHPUfjlNto3aZdJDJWAvWObx/CZoAd3kVur6T3qmXG8euWMBeB7M97DTBjaDc0H10EywC9zX/KtXwXbwHEhPwmYIlIJGMKCxe5/qnJmozUQrzgVnNBV2gTeTFBFLXCVo19Sj6s6xJagCjIkKboCN1AjHMmoY1IJRUed1UO5XkBqct4Xh78GiAIRI5oOjou6/wEpTQeUaMZ8H1CuxemsLmGRtuB2rp2KNmRFmZAK8M4VCJG9RG9yi2vZMooJmg07RM/XTKMZlreip89TWuIJ2CzGfpYAYl09E276MJ6hUdO1xS1OyzTF1RAyFUi9B6uUf2cs3wWOGFWeAD8AJcI0G8hBdfwQyfc5+fHy3UdsfErRadOcmwwpfAr/HWa+NgxofomqEvdU6QS3shR5DV1sD7iWxEN3qw/X4iqJFCioWFa0zqCSb3DTZ8rqhqNeEnQgXtIs9UD4fNqjgsKaxfbTwfBt8DM5p3hnUTb8Jrv34gvYLLmiQPWgyMJ4FHoiGHtKsktPEn+eWKsNeamA2rriC8oXx5Ra6f5JEen24/xbvf2UoqETYWRLClmgF2x6pPf/PBhvfp8R1Fxj2ePcOGBP3Mg033B3C1golqIjdaAUTBobnieuhGO+qnWqWuPeHoaBJ2h27JaIE5bMbpgGKB7TV5ujKE+CA5v4ZH2GRHvZ7ifLDfuaD7wa8uBzXTAhqI/eoD7u1zFZ/WPjvuGO/PAK+Bm/oQhrgfR8u54gxNFcJyhCTgs2SBg6CVzXP7oEN4FufdfA2z1GC0p3gSrmHGBUxrQNnLdcXDtM0OpvFzWyWAs29IxRlvWupDt7mO2qWG+U+aFnQLHE9QW5212IdPFA5ogT1sxs5TrBFfWxHLNvMY7/7lKBedqMoYEGTAdh8lv3+NUTLB7dUgBnO/6eo9i/nS6Ew5Wf4ACujJZCNosbnL8LlbJZiMYZOul/bK+xruzuFgiLxaGTtVnujf7vMoWSTW6rUfG7xX1wMPgSrAnC3tex6P0+nRMT6ar2lf3AxBdn9xhB0VIk2F8kgCc/G9VqKx20WlQ5ZjM91MLvN7rMQ67KG/yzDHafeglsMiOtLltytVnxiGnQZPKW6VcTOHrfwT26nQKOKRRda6J2Fwo1bY4WCS0Qo+EQKhoKPiVBwcbxgfZPw+8YUErRFtK0p0XTK+RRMp9SIdEp7oukUh5JJMuG1aRrF1PpJeMVKSW6bhpTkpzZSki4rKVEbFRNF1hSIUYnp70Tdtyi74SutXy6mySil+esC6q0QudiIJjpUZuvgRbbHwYtuUG0Y3JekU0jZ6+BFts2TJO7RmJ0eR2OGKQhflmSvKRFLwQ46XqM7GrMzmaMxJoeXImAPeMHj+Q3wEx1eukDX4yxmMVccXvKKYzSD98QGNNDjZa+AUwEcL1M2X57K42W6Pb17ADDb0MZl2s/sE7HqaTnRyMvTdEQzQkkAlWZZKI5ojpKAXkq7/CACNb7KPwIMAEwNdQqS5Z+3AAAAAElFTkSuQmCC" ) );
        this.addView(this.rightIcon);
        
        //退出按钮
        LayoutParams exitParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        exitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        exitParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        this.exitButton = new TextView(this.getContext());
        // The label is a literal string here, unlike the title, which comes from UiStrings.
        this.exitButton.setText("退出");
        this.exitButton.setTextColor(Color.WHITE);
        this.exitButton.setTextSize( ScreenMetrics.toFloat(13) );
        this.exitButton.setLayoutParams(exitParams);
        // Padding is 5dp on the left, top and bottom but 10dp on the right, so the text ends 10dp
        // from the bar's edge, the same inset the right icon's 10dp padding gives its image.
        this.exitButton.setPadding(ScreenMetrics.dpToPx(5), ScreenMetrics.dpToPx(5), ScreenMetrics.dpToPx(10), ScreenMetrics.dpToPx(5));
        // Starts hidden like rightIcon; no click listener is set here, so once shown the label
        // does nothing until a caller attaches one.
        this.exitButton.setVisibility(View.GONE);
        this.addView(this.exitButton);
    }
}
