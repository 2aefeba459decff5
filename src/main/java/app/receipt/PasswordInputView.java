package app.receipt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitix.powerenter.PEEditText;

import app.codec.BitmapCodec;
import app.codec.ColorPalette;
import app.codec.DimenUtil;
import app.codec.StringResources;
import app.images.DataBlockE;
import app.ui.ColorButton;
import app.ui.PressImageView;

/**
 * Page that asks for the login password. It has a header prompt, a white panel with a read-only
 * name row and a password field, and a confirm button at the bottom. The child ids 300–303 appear
 * as literals below, not through the matching fields, so change both together.
 */
public class PasswordInputView extends PageContainerView {
    private final int headerId = 300;
    private final int titleId = 301;
    private final int noticeId = 302;
    private final int inputLabelId = 303;
    private TextView headerLabel = null;
    private TextView titleText = null;
    private TextView noticeText = null;
    private RelativeLayout contentPanel = null;
    private RelativeLayout inputPanel = null;
    public ColorButton submitButton = null;
    public TextView inputLabel = null;
    public PEEditText inputField = null;
    public PressImageView progressView = null;

    public PasswordInputView(Context context) {
        super(context);
        init();
    }

    /**
     * The header is added first. RelativeLayout resolves BELOW rules by id, not by add order, so
     * the order only sets drawing: later children draw on top.
     */
    private void init() {
        initHeaderLabel();
        initContent();
        initSubmitButton();
    }

    private void initSubmitButton() {
        // The button is 160x48dp, anchored at bottom centre, with 20dp of space below.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DimenUtil.dipToPx(160), DimenUtil.dipToPx(48));
        layoutParams.setMargins(DimenUtil.dipToPx(0), DimenUtil.dipToPx(0), DimenUtil.dipToPx(0), DimenUtil.dipToPx(20));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        this.submitButton = new ColorButton(getContext());
        this.submitButton.setId(524292);
        this.submitButton.setLayoutParams(layoutParams);
        this.submitButton.setTextColor(Color.WHITE);
        this.submitButton.setGravity(Gravity.CENTER);
        this.submitButton.setTextSize(DimenUtil.pxToFloat(13));
        this.submitButton.setText(StringResources.getConfirmLabel());
        // The button starts disabled, and nothing in this class enables it, so the code that owns
        // the page must turn it on.
        this.submitButton.setEnabled(false);
        addView(this.submitButton);
    }

    private void initContent() {
        // The panel is full width and a fixed 250dp tall. It sits below the header through id 300,
        // so the header must keep that id.
        RelativeLayout.LayoutParams contentLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtil.dipToPx(250));
        contentLayout.addRule(RelativeLayout.BELOW, 300);
        contentLayout.setMargins(DimenUtil.dipToPx(0), DimenUtil.dipToPx(10), DimenUtil.dipToPx(0), DimenUtil.dipToPx(0));
        this.contentPanel = new RelativeLayout(getContext());
        this.contentPanel.setLayoutParams(contentLayout);
        this.contentPanel.setBackgroundColor(Color.WHITE);
        this.contentPanel.setFocusable(true);
        RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayout.setMargins(DimenUtil.dipToPx(20), DimenUtil.dipToPx(30), DimenUtil.dipToPx(0), DimenUtil.dipToPx(0));
        // The title is pinned to the panel top. The rows after it chain downward with BELOW:
        // 301, then 303, then 302, then the input panel.
        titleLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        this.titleText = new TextView(getContext());
        this.titleText.setId(301);
        this.titleText.setLayoutParams(titleLayout);
        this.titleText.setTextColor(ColorPalette.mediumGray());
        this.titleText.setTextSize(DimenUtil.pxToFloat(13));
        this.titleText.setText(StringResources.getUsernameLabel());
        this.contentPanel.addView(this.titleText);
        RelativeLayout.LayoutParams inputNameLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        inputNameLayout.addRule(RelativeLayout.BELOW, 301);
        inputNameLayout.setMargins(DimenUtil.dipToPx(20), DimenUtil.dipToPx(8), DimenUtil.dipToPx(20), DimenUtil.dipToPx(0));
        this.inputLabel = new TextView(getContext());
        this.inputLabel.setId(303);
        this.inputLabel.setLayoutParams(inputNameLayout);
        this.inputLabel.setEnabled(false);
        this.inputLabel.setSingleLine(true);
        this.inputLabel.setTextColor(ColorPalette.mediumGray());
        this.inputLabel.setTextSize(DimenUtil.pxToFloat(15));
        this.contentPanel.addView(this.inputLabel);
        RelativeLayout.LayoutParams noticeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        noticeLayout.addRule(RelativeLayout.BELOW, 303);
        noticeLayout.setMargins(DimenUtil.dipToPx(20), DimenUtil.dipToPx(30), DimenUtil.dipToPx(0), DimenUtil.dipToPx(0));
        this.noticeText = new TextView(getContext());
        this.noticeText.setId(302);
        this.noticeText.setTextColor(ColorPalette.mediumGray());
        this.noticeText.setTextSize(DimenUtil.pxToFloat(13));
        this.noticeText.setText(StringResources.getPasswordLabel());
        this.noticeText.setLayoutParams(noticeLayout);
        this.contentPanel.addView(this.noticeText);
        RelativeLayout.LayoutParams inputLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        inputLayout.addRule(RelativeLayout.BELOW, 302);
        inputLayout.setMargins(DimenUtil.dipToPx(0), DimenUtil.dipToPx(4), DimenUtil.dipToPx(0), DimenUtil.dipToPx(0));
        this.inputPanel = new RelativeLayout(getContext());
        this.inputPanel.setFocusable(true);
        this.inputPanel.setFocusableInTouchMode(true);
        this.inputPanel.setLayoutParams(inputLayout);
        this.inputPanel.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams pwdLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtil.dipToPx(45));
        pwdLayout.setMargins(DimenUtil.dipToPx(20), DimenUtil.dipToPx(4), DimenUtil.dipToPx(20), DimenUtil.dipToPx(0));
        this.inputField = new PEEditText(getContext());
        this.inputField.setLayoutParams(pwdLayout);
        this.inputField.setSingleLine(true);
        this.inputField.setPadding(DimenUtil.dipToPx(10), DimenUtil.dipToPx(0), DimenUtil.dipToPx(0), DimenUtil.dipToPx(5));
        this.inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The field holds at most 20 characters; longer typed or pasted text is cut to the first
        // 20.
        this.inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        this.inputField.setTextSize(DimenUtil.pxToFloat(15));
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable
        // instead. Both branches decode the same image, so a change to one must be copied to the
        // other.
        if (Build.VERSION.SDK_INT >= 16) {
            Resources resources = getResources();
            new DataBlockE();
            Bitmap inputBackground = BitmapCodec.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6Q0IxNTgxMjZEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6Q0IxNTgxMjdEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDQjE1ODEyNEQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDQjE1ODEyNUQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhXlHvsAAAGkSURBVHja7NixDYJAGIZhMA4hsWQEK0diCG2MM9DISG7wX6k4hv9FdgCT50k+Lrnyqje0EdGkS27IdQ0AAGuac2Putl8i7Zw79X0/exsAgPWUUuqPs6k2WhsRb5EGALC5WHvu8tOJNACA7VjarNt5CgCAbRJqAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUPMEAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgDwH6E2l1I6TwEAsA3ZZoc8PjXUxtxjuQAAYN1IO+Yx1UZrI6LeXXNDTqwBAKzr1fx+pN2/AgwAQhQsAba0ZjMAAAAASUVORK5CYII=");
            this.inputField.setBackground(new BitmapDrawable(resources, inputBackground));
        } else {
            Resources resources = getResources();
            new DataBlockE();
            Bitmap inputBackground = BitmapCodec.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6Q0IxNTgxMjZEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6Q0IxNTgxMjdEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDQjE1ODEyNEQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDQjE1ODEyNUQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhXlHvsAAAGkSURBVHja7NixDYJAGIZhMA4hsWQEK0diCG2MM9DISG7wX6k4hv9FdgCT50k+Lrnyqje0EdGkS27IdQ0AAGuac2Putl8i7Zw79X0/exsAgPWUUuqPs6k2WhsRb5EGALC5WHvu8tOJNACA7VjarNt5CgCAbRJqAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUPMEAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgDwH6E2l1I6TwEAsA3ZZoc8PjXUxtxjuQAAYN1IO+Yx1UZrI6LeXXNDTqwBAKzr1fx+pN2/AgwAQhQsAba0ZjMAAAAASUVORK5CYII=");
            this.inputField.setBackgroundDrawable(new BitmapDrawable(resources, inputBackground));
        }
        this.inputPanel.addView(this.inputField);
        RelativeLayout.LayoutParams progressLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The indicator sits at the right edge, vertically centred. Its 24dp right margin against
        // the field's 20dp places it 4dp inside the field's right end, over the text area.
        progressLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        progressLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        progressLayout.setMargins(DimenUtil.dipToPx(0), DimenUtil.dipToPx(0), DimenUtil.dipToPx(24), DimenUtil.dipToPx(0));
        this.progressView = new PressImageView(getContext());
        this.progressView.setBackgroundColor(Color.TRANSPARENT);
        // GONE, so the indicator takes no space until it is shown.
        this.progressView.setVisibility(View.GONE);
        this.progressView.setLayoutParams(progressLayout);
        this.inputPanel.addView(this.progressView);
        this.contentPanel.addView(this.inputPanel);
        addView(this.contentPanel);
    }

    private void initHeaderLabel() {
        // The height of 100 is raw pixels, not passed through dipToPx, so its on-screen size
        // varies with density; for example, 100px is 50dp at 2x.
        RelativeLayout.LayoutParams headerLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 100);
        // The header goes below the sibling with id 524291. RelativeLayout ignores the rule if no
        // such sibling is in this container, and the header then sits at the top.
        headerLayout.addRule(RelativeLayout.BELOW, 524291);
        headerLayout.setMargins(DimenUtil.dipToPx(0), DimenUtil.dipToPx(10), DimenUtil.dipToPx(0), DimenUtil.dipToPx(0));
        this.headerLabel = new TextView(getContext());
        this.headerLabel.setId(300);
        this.headerLabel.setLayoutParams(headerLayout);
        this.headerLabel.setGravity(Gravity.CENTER);
        this.headerLabel.setBackgroundColor(Color.WHITE);
        this.headerLabel.setTextColor(ColorPalette.darkGray());
        this.headerLabel.setTextSize(DimenUtil.pxToFloat(13));
        this.headerLabel.setText(StringResources.getConfirmLoginPasswordPrompt());
        addView(this.headerLabel);
    }
}
