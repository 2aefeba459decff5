/*
 * Builds a three-page receipt screen entirely in code, with a title bar and a ViewFlipper placed
 * below a view with a fixed id. init creates the flipper first, then adds pages in a fixed order:
 * an empty first page, a detail page of fifteen label/value rows with a divider image after row
 * 10, and a white panel with a pressable image above a second image. The flipper therefore holds
 * the first page at index 0, the detail page at 1 and the panel at 2. buildDetailPage creates
 * three LayoutParams objects that all fifteen row builders share, so they must exist before any
 * row is built. Labels get fixed Chinese text here, while the public value views start blank for
 * callers to fill.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.codec.BitmapCodec;
import app.codec.ColorPalette;
import app.codec.DimenUtil;
import app.receipt.PageContainerView;
import app.receipt.TitleBarView;
import app.widget.PressImageView4;

/**
 * All child views are created inside the constructor through init, so the public view fields are
 * non-null once construction returns.
 */
public class TransactionReceiptView extends PageContainerView {
    // views
    public ViewFlipper flipper=null;
    /**
     * Flipper child 0. Nothing in this class adds children to it, and its FrameLayout params make
     * it fill the flipper.
     */
    private LinearLayout firstPage=null; 
    /**
     * Flipper child 1. It is vertical, and its children appear in the order buildDetailPage calls
     * the builders, not the order the builders are declared.
     */
    private LinearLayout detailPage=null;
    // 第三个页面的容器
    private LinearLayout bottomPanel=null; 
    // 第三个页面中的图片按钮
    public PressImageView4 codeView=null;
    // 第三个页面中按钮下方的图片
    public ImageView bottomImage=null;
    // rows
    private LinearLayout row1Container=null;
    /**
     * Each container is one horizontal row holding its label and then its value. Every container
     * shares the single rowParams instance.
     */
    private LinearLayout row2Container=null;
    private LinearLayout row3Container=null;
    private LinearLayout row4Container=null;
    private LinearLayout row5Container=null;
    private LinearLayout row6Container=null;
    private LinearLayout row7Container=null;
    private LinearLayout row8Container=null;
    private LinearLayout row9Container=null;
    private LinearLayout row10Container=null;
    private LinearLayout row11Container=null;
    private LinearLayout row12Container=null;
    private LinearLayout row13Container=null;
    private LinearLayout row14Container=null;
    private LinearLayout row15Container=null;
    /**
     * Labels stay private because their text is fixed at build time. Only the value views beside
     * them are exposed.
     */
    private TextView row1Label=null;
    private TextView row2Label=null;
    private TextView row3Label=null;
    private TextView row4Label=null;
    private TextView row5Label=null;
    private TextView row6Label=null;
    private TextView row7Label=null;
    private TextView row8Label=null;
    private TextView row9Label=null;
    private TextView row10Label=null;
    private TextView row11Label=null;
    private TextView row12Label=null;
    private TextView row13Label=null;
    private TextView row14Label=null;
    private TextView row15Label=null;
    /**
     * Public so callers can show data. Each starts with no text and sits to the right of the label
     * with the same number, for example row13Value beside 交易金额 (transaction amount) and row11Value
     * beside 付款卡号 (paying card number).
     */
    public TextView row1Value=null;
    public TextView row2Value=null;
    public TextView row3Value=null;
    public TextView row4Value=null;
    public TextView row5Value=null;
    public TextView row6Value=null;
    public TextView row7Value=null;
    public TextView row8Value=null;
    public TextView row9Value=null;
    public TextView row10Value=null;
    public TextView row11Value=null;
    public TextView row12Value=null;
    public TextView row13Value=null;
    public TextView row14Value=null;
    public TextView row15Value=null;
    // 行、标签、数值的布局参数
    private LinearLayout.LayoutParams rowParams=null;
    /**
     * Shared by all fifteen labels. Width 0 plus weight 4 gives each label 4 of every 10 parts of
     * the width left after margins.
     */
    private LinearLayout.LayoutParams labelParams=null;
    /**
     * Shared by all fifteen values. Weight 6 against the label's 4 gives values 60 percent of the
     * row's free width. Editing this one object later changes every value view at once.
     */
    private LinearLayout.LayoutParams valueParams=null;

    /**
     * Every child view is built here, so a view constructed this way is complete with no further
     * setup call.
     */
    public TransactionReceiptView(Context context) {
        super(context);	
        this.init();
    }

    /**
     * The steps run in a fixed order. The flipper must exist before the three page builders,
     * because each of them adds its page to it. The title bar is added before the flipper, so the
     * flipper is the last child of this container.
     */
    private void init(){
        // These are RelativeLayout params, so the BELOW rule and the margins take effect only
        // while this container lays out its children as a RelativeLayout.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The same DimenUtil.dipToPx(10) value is used on all four sides, so the flipper is inset
        // equally from the container and from the view it sits below.
        params.setMargins(DimenUtil.dipToPx(10), DimenUtil.dipToPx(10), DimenUtil.dipToPx(10), DimenUtil.dipToPx(10));
        // 置于指定id的视图下方
        params.addRule(RelativeLayout.BELOW, 524291);
        // The flipper takes the layout params built above. Its three pages use FrameLayout params
        // because ViewFlipper is a FrameLayout subclass.
        this.flipper=new ViewFlipper(this.getContext());
        this.flipper.setLayoutParams(params);
        // 首个页面
        this.buildFirstPage();
        // 详情页面
        this.buildDetailPage();
        // 第三个页面
        this.buildBottomPanel();
        // title bar
        this.contentView=new TitleBarView(this.getContext());
        // contentView is a field inherited from PageContainerView. It holds the TitleBarView added
        // here as a child of this container.
        this.addView(this.contentView);
        // flipper添加到最后
        this.addView(this.flipper);
    }

    /**
     * 首个页面
     */
    private void buildFirstPage(){
        // The page has no orientation set, so it keeps LinearLayout's default horizontal
        // orientation.
        this.firstPage=new LinearLayout(this.getContext());
        this.firstPage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This is the first child added, so it becomes index 0 and the page the flipper displays
        // first.
        this.flipper.addView(this.firstPage);
    }
    /**
     * 详情页面
     */
    private void buildDetailPage(){
        // Height 0 with weight 1 makes every row take an equal share of the detail page's height
        // after the fixed-height divider. For example, a 901 px page with a 1 px divider leaves
        // 900 px, and 900 / 15 gives 60 px per row.
        this.rowParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        this.rowParams.weight=1;
        // The leftMargin is taken out before weights split the width. For example, a 500 px row
        // with two 20 px margins leaves 460 px, giving the label 4/10 = 184 px and the value 276
        // px.
        this.labelParams=new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        this.labelParams.leftMargin=DimenUtil.dipToPx(10);
        this.labelParams.weight=4;
        this.valueParams=new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        this.valueParams.leftMargin=DimenUtil.dipToPx(10);
        this.valueParams.weight=6;
        // The page fills the flipper. Its rows scale with the screen height instead of scrolling,
        // because every row has weight-based height.
        this.detailPage=new LinearLayout(this.getContext());
        this.detailPage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.detailPage.setOrientation(LinearLayout.VERTICAL);
        // row
        this.buildRow1();
        // The call order here sets the vertical order of the rows: row 1 is at the top and row 15
        // at the bottom.
        this.buildRow2();
        this.buildRow3();
        this.buildRow4();
        this.buildRow5();
        this.buildRow6();
        this.buildRow7();
        this.buildRow8();
        this.buildRow9();
        this.buildRow10();
        // divider
        this.buildDivider();
        // Rows 11 to 15 are built after the divider, so the divider separates row 10 (凭证号) from
        // row 11 (付款卡号).
        this.buildRow11();
        this.buildRow12();
        this.buildRow13();
        this.buildRow14();
        this.buildRow15();
        // The detail page is added only after all its rows exist. As the second flipper child it
        // is index 1.
        this.flipper.addView(this.detailPage);
    }
    /**
     * divider
     */
    private void buildDivider(){
        // The divider has no weight, so it keeps its fixed height while the weighted rows share
        // the rest of the page.
        ImageView imageView=new ImageView(this.getContext());
        // Full width and DimenUtil.dipToPx(1) tall. The bitmap is drawn into these bounds using
        // the ImageView's default scale type.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dipToPx(1)));
        // The image comes from an embedded base64 string decoded through BitmapCodec, so no
        // drawable resource is involved.
        imageView.setImageBitmap(BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAoAAAAABCAIAAADB3IggAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NTRENjI0QjhEOTBCMTFFNEFBNDZENEY1MTdFMkExODkiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NTRENjI0QjlEOTBCMTFFNEFBNDZENEY1MTdFMkExODkiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo1NEQ2MjRCNkQ5MEIxMUU0QUE0NkQ0RjUxN0UyQTE4OSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo1NEQ2MjRCN0Q5MEIxMUU0QUE0NkQ0RjUxN0UyQTE4OSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PgkXGWwAAAAdSURBVHjaYvz44QPDKBgFo2AUjIJRMAroCwACDAAs7QLThqFAWAAAAABJRU5ErkJggg=="));
        // It is added to detailPage at the point buildDetailPage calls this method, which is
        // between row 10 and row 11.
        this.detailPage.addView(imageView);
    }
    /**
     * row 15
     */
    private void buildRow15(){
        // Bottom row of the detail page, labeled 签购单接受邮箱 (receipt email address). Like every row
        // builder, it reuses the shared rowParams, labelParams and valueParams, so it must run
        // after buildDetailPage has created them.
        this.row15Container=new LinearLayout(this.getContext());
        this.row15Container.setLayoutParams(this.rowParams);
        this.row15Container.setOrientation(LinearLayout.HORIZONTAL);
        this.row15Label=new TextView(this.getContext());
        this.row15Label.setLayoutParams(this.labelParams);
        this.row15Label.setGravity(Gravity.CENTER_VERTICAL);
        // Only the label gets text. row15Value stays empty until a caller sets it.
        this.row15Label.setText("签购单接受邮箱");
        this.row15Label.setTextColor(ColorPalette.mediumGray());
        // Text size comes from DimenUtil.pxToFloat(13) and goes to setTextSize(float), which
        // Android interprets as a scaled-pixel value. All 30 row text views use this same size.
        this.row15Label.setTextSize(DimenUtil.pxToFloat(13));
        this.row15Value=new TextView(this.getContext());
        this.row15Value.setLayoutParams(this.valueParams);
        this.row15Value.setGravity(Gravity.CENTER_VERTICAL);
        this.row15Value.setTextColor(ColorPalette.darkGray());
        this.row15Value.setTextSize(DimenUtil.pxToFloat(13));
        this.row15Container.addView(this.row15Label);
        this.row15Container.addView(this.row15Value);
        // Adding the row to detailPage here is what places it. Calling this builder at a different
        // point in buildDetailPage moves the row.
        this.detailPage.addView(this.row15Container);
    }
    /**
     * row 14
     */
    private void buildRow14(){
        // Row 14, labeled 电子签购单 (electronic sales slip), is the second row below the divider.
        this.row14Container=new LinearLayout(this.getContext());
        this.row14Container.setLayoutParams(this.rowParams);
        this.row14Container.setOrientation(LinearLayout.HORIZONTAL);
        this.row14Label=new TextView(this.getContext());
        this.row14Label.setLayoutParams(this.labelParams);
        this.row14Label.setGravity(Gravity.CENTER_VERTICAL);
        // Labels use ColorPalette.mediumGray on the next line, while values use darkGray.
        this.row14Label.setText("电子签购单");
        this.row14Label.setTextColor(ColorPalette.mediumGray());
        this.row14Label.setTextSize(DimenUtil.pxToFloat(13));
        this.row14Value=new TextView(this.getContext());
        this.row14Value.setLayoutParams(this.valueParams);
        this.row14Value.setGravity(Gravity.CENTER_VERTICAL);
        this.row14Value.setTextColor(ColorPalette.darkGray());
        this.row14Value.setTextSize(DimenUtil.pxToFloat(13));
        // The label is added before the value, which puts the 40 percent label column on the left.
        this.row14Container.addView(this.row14Label);
        this.row14Container.addView(this.row14Value);
        this.detailPage.addView(this.row14Container);
    }
    /**
     * row 13
     */
    private void buildRow13(){
        // Row 13, labeled 交易金额 (transaction amount). It is built the same way as the other rows;
        // only the label text differs.
        this.row13Container=new LinearLayout(this.getContext());
        this.row13Container.setLayoutParams(this.rowParams);
        this.row13Container.setOrientation(LinearLayout.HORIZONTAL);
        this.row13Label=new TextView(this.getContext());
        this.row13Label.setLayoutParams(this.labelParams);
        this.row13Label.setGravity(Gravity.CENTER_VERTICAL);
        this.row13Label.setText("交易金额");
        this.row13Label.setTextColor(ColorPalette.mediumGray());
        this.row13Label.setTextSize(DimenUtil.pxToFloat(13));
        // Both text views use CENTER_VERTICAL, so the text stays centred vertically however tall
        // the weighted row becomes.
        this.row13Value=new TextView(this.getContext());
        this.row13Value.setLayoutParams(this.valueParams);
        this.row13Value.setGravity(Gravity.CENTER_VERTICAL);
        this.row13Value.setTextColor(ColorPalette.darkGray());
        this.row13Value.setTextSize(DimenUtil.pxToFloat(13));
        this.row13Container.addView(this.row13Label);
        this.row13Container.addView(this.row13Value);
        this.detailPage.addView(this.row13Container);
    }
    /**
     * row 12
     */
    private void buildRow12(){
        // Row 12, labeled 交易时间 (transaction time).
        this.row12Container=new LinearLayout(this.getContext());
        this.row12Container.setLayoutParams(this.rowParams);
        this.row12Container.setOrientation(LinearLayout.HORIZONTAL);
        this.row12Label=new TextView(this.getContext());
        this.row12Label.setLayoutParams(this.labelParams);
        this.row12Label.setGravity(Gravity.CENTER_VERTICAL);
        this.row12Label.setText("交易时间");
        this.row12Label.setTextColor(ColorPalette.mediumGray());
        this.row12Label.setTextSize(DimenUtil.pxToFloat(13));
        // row12Value is public, and its text is expected to be set by code outside this class.
        this.row12Value=new TextView(this.getContext());
        this.row12Value.setLayoutParams(this.valueParams);
        this.row12Value.setGravity(Gravity.CENTER_VERTICAL);
        this.row12Value.setTextColor(ColorPalette.darkGray());
        this.row12Value.setTextSize(DimenUtil.pxToFloat(13));
        this.row12Container.addView(this.row12Label);
        this.row12Container.addView(this.row12Value);
        this.detailPage.addView(this.row12Container);
    }
    /**
     * row 11
     */
    private void buildRow11(){
        // Row 11, labeled 付款卡号 (paying card number), is the first row after the divider.
        this.row11Container=new LinearLayout(this.getContext());
        this.row11Container.setLayoutParams(this.rowParams);
        this.row11Container.setOrientation(LinearLayout.HORIZONTAL);
        this.row11Label=new TextView(this.getContext());
        this.row11Label.setLayoutParams(this.labelParams);
        this.row11Label.setGravity(Gravity.CENTER_VERTICAL);
        this.row11Label.setText("付款卡号");
        this.row11Label.setTextColor(ColorPalette.mediumGray());
        this.row11Label.setTextSize(DimenUtil.pxToFloat(13));
        this.row11Value=new TextView(this.getContext());
        this.row11Value.setLayoutParams(this.valueParams);
        this.row11Value.setGravity(Gravity.CENTER_VERTICAL);
        this.row11Value.setTextColor(ColorPalette.darkGray());
        this.row11Value.setTextSize(DimenUtil.pxToFloat(13));
        this.row11Container.addView(this.row11Label);
        this.row11Container.addView(this.row11Value);
        this.detailPage.addView(this.row11Container);
    }
    /**
     * row 10
     */
    private void buildRow10(){
        // Row 10, labeled 凭证号 (voucher number), is the last row above the divider.
        this.row10Container=new LinearLayout(this.getContext());
        this.row10Container.setLayoutParams(this.rowParams);
        this.row10Container.setOrientation(LinearLayout.HORIZONTAL);
        this.row10Label=new TextView(this.getContext());
        this.row10Label.setLayoutParams(this.labelParams);
        this.row10Label.setGravity(Gravity.CENTER_VERTICAL);
        this.row10Label.setText("凭证号");
        this.row10Label.setTextColor(ColorPalette.mediumGray());
        this.row10Label.setTextSize(DimenUtil.pxToFloat(13));
        this.row10Value=new TextView(this.getContext());
        this.row10Value.setLayoutParams(this.valueParams);
        this.row10Value.setGravity(Gravity.CENTER_VERTICAL);
        this.row10Value.setTextColor(ColorPalette.darkGray());
        this.row10Value.setTextSize(DimenUtil.pxToFloat(13));
        this.row10Container.addView(this.row10Label);
        this.row10Container.addView(this.row10Value);
        this.detailPage.addView(this.row10Container);
    }
    /**
     * row 9
     */
    private void buildRow9(){
        // Row 9, labeled 批次号 (batch number).
        this.row9Container=new LinearLayout(this.getContext());
        this.row9Container.setLayoutParams(this.rowParams);
        this.row9Container.setOrientation(LinearLayout.HORIZONTAL);
        this.row9Label=new TextView(this.getContext());
        this.row9Label.setLayoutParams(this.labelParams);
        this.row9Label.setGravity(Gravity.CENTER_VERTICAL);
        this.row9Label.setText("批次号");
        this.row9Label.setTextColor(ColorPalette.mediumGray());
        this.row9Label.setTextSize(DimenUtil.pxToFloat(13));
        this.row9Value=new TextView(this.getContext());
        this.row9Value.setLayoutParams(this.valueParams);
        this.row9Value.setGravity(Gravity.CENTER_VERTICAL);
        this.row9Value.setTextColor(ColorPalette.darkGray());
        this.row9Value.setTextSize(DimenUtil.pxToFloat(13));
        this.row9Container.addView(this.row9Label);
        this.row9Container.addView(this.row9Value);
        this.detailPage.addView(this.row9Container);
    }
    /**
     * row 8
     */
    private void buildRow8(){
        // Row 8, labeled 授权号 (authorization number).
        this.row8Container=new LinearLayout(this.getContext());
        this.row8Container.setLayoutParams(this.rowParams);
        this.row8Container.setOrientation(LinearLayout.HORIZONTAL);
        this.row8Label=new TextView(this.getContext());
        this.row8Label.setLayoutParams(this.labelParams);
        this.row8Label.setGravity(Gravity.CENTER_VERTICAL);
        this.row8Label.setText("授权号");
        this.row8Label.setTextColor(ColorPalette.mediumGray());
        this.row8Label.setTextSize(DimenUtil.pxToFloat(13));
        this.row8Value=new TextView(this.getContext());
        this.row8Value.setLayoutParams(this.valueParams);
        this.row8Value.setGravity(Gravity.CENTER_VERTICAL);
        this.row8Value.setTextColor(ColorPalette.darkGray());
        this.row8Value.setTextSize(DimenUtil.pxToFloat(13));
        this.row8Container.addView(this.row8Label);
        this.row8Container.addView(this.row8Value);
        this.detailPage.addView(this.row8Container);
    }
    /**
     * row 7
     */
    private void buildRow7(){
        // Row 7, labeled 检索参考号 (retrieval reference number).
        this.row7Container=new LinearLayout(this.getContext());
        this.row7Container.setLayoutParams(this.rowParams);
        this.row7Container.setOrientation(LinearLayout.HORIZONTAL);
        this.row7Label=new TextView(this.getContext());
        this.row7Label.setLayoutParams(this.labelParams);
        this.row7Label.setGravity(Gravity.CENTER_VERTICAL);
        this.row7Label.setText("检索参考号");
        this.row7Label.setTextColor(ColorPalette.mediumGray());
        this.row7Label.setTextSize(DimenUtil.pxToFloat(13));
        this.row7Value=new TextView(this.getContext());
        this.row7Value.setLayoutParams(this.valueParams);
        this.row7Value.setGravity(Gravity.CENTER_VERTICAL);
        this.row7Value.setTextColor(ColorPalette.darkGray());
        this.row7Value.setTextSize(DimenUtil.pxToFloat(13));
        this.row7Container.addView(this.row7Label);
        this.row7Container.addView(this.row7Value);
        this.detailPage.addView(this.row7Container);
    }
    /**
     * row 6
     */
    private void buildRow6(){
        // Row 6, labeled 收单机构号 (acquiring institution number).
        this.row6Container=new LinearLayout(this.getContext());
        this.row6Container.setLayoutParams(this.rowParams);
        this.row6Container.setOrientation(LinearLayout.HORIZONTAL);
        this.row6Label=new TextView(this.getContext());
        this.row6Label.setLayoutParams(this.labelParams);
        this.row6Label.setGravity(Gravity.CENTER_VERTICAL);
        this.row6Label.setText("收单机构号");
        this.row6Label.setTextColor(ColorPalette.mediumGray());
        this.row6Label.setTextSize(DimenUtil.pxToFloat(13));
        this.row6Value=new TextView(this.getContext());
        this.row6Value.setLayoutParams(this.valueParams);
        this.row6Value.setGravity(Gravity.CENTER_VERTICAL);
        this.row6Value.setTextColor(ColorPalette.darkGray());
        this.row6Value.setTextSize(DimenUtil.pxToFloat(13));
        this.row6Container.addView(this.row6Label);
        this.row6Container.addView(this.row6Value);
        this.detailPage.addView(this.row6Container);
    }
    /**
     * row 5
     */
    private void buildRow5(){
        // Row 5, labeled 终端号 (terminal number).
        this.row5Container=new LinearLayout(this.getContext());
        this.row5Container.setLayoutParams(this.rowParams);
        this.row5Container.setOrientation(LinearLayout.HORIZONTAL);
        this.row5Label=new TextView(this.getContext());
        this.row5Label.setLayoutParams(this.labelParams);
        this.row5Label.setGravity(Gravity.CENTER_VERTICAL);
        this.row5Label.setText("终端号");
        this.row5Label.setTextColor(ColorPalette.mediumGray());
        this.row5Label.setTextSize(DimenUtil.pxToFloat(13));
        this.row5Value=new TextView(this.getContext());
        this.row5Value.setLayoutParams(this.valueParams);
        this.row5Value.setGravity(Gravity.CENTER_VERTICAL);
        this.row5Value.setTextColor(ColorPalette.darkGray());
        this.row5Value.setTextSize(DimenUtil.pxToFloat(13));
        this.row5Container.addView(this.row5Label);
        this.row5Container.addView(this.row5Value);
        this.detailPage.addView(this.row5Container);
    }
    /**
     * row 4
     */
    private void buildRow4(){
        // Row 4, labeled 商户编号 (merchant number).
        this.row4Container=new LinearLayout(this.getContext());
        this.row4Container.setLayoutParams(this.rowParams);
        this.row4Container.setOrientation(LinearLayout.HORIZONTAL);
        this.row4Label=new TextView(this.getContext());
        this.row4Label.setLayoutParams(this.labelParams);
        this.row4Label.setGravity(Gravity.CENTER_VERTICAL);
        this.row4Label.setText("商户编号");
        this.row4Label.setTextColor(ColorPalette.mediumGray());
        this.row4Label.setTextSize(DimenUtil.pxToFloat(13));
        this.row4Value=new TextView(this.getContext());
        this.row4Value.setLayoutParams(this.valueParams);
        this.row4Value.setGravity(Gravity.CENTER_VERTICAL);
        this.row4Value.setTextColor(ColorPalette.darkGray());
        this.row4Value.setTextSize(DimenUtil.pxToFloat(13));
        this.row4Container.addView(this.row4Label);
        this.row4Container.addView(this.row4Value);
        this.detailPage.addView(this.row4Container);
    }
    /**
     * row 3
     */
    private void buildRow3(){
        // Row 3, labeled 商户名称 (merchant name).
        this.row3Container=new LinearLayout(this.getContext());
        this.row3Container.setLayoutParams(this.rowParams);
        this.row3Container.setOrientation(LinearLayout.HORIZONTAL);
        this.row3Label=new TextView(this.getContext());
        this.row3Label.setLayoutParams(this.labelParams);
        this.row3Label.setGravity(Gravity.CENTER_VERTICAL);
        this.row3Label.setText("商户名称");
        this.row3Label.setTextColor(ColorPalette.mediumGray());
        this.row3Label.setTextSize(DimenUtil.pxToFloat(13));
        this.row3Value=new TextView(this.getContext());
        this.row3Value.setLayoutParams(this.valueParams);
        this.row3Value.setGravity(Gravity.CENTER_VERTICAL);
        this.row3Value.setTextColor(ColorPalette.darkGray());
        this.row3Value.setTextSize(DimenUtil.pxToFloat(13));
        this.row3Container.addView(this.row3Label);
        this.row3Container.addView(this.row3Value);
        this.detailPage.addView(this.row3Container);
    }
    /**
     * row 2
     */
    private void buildRow2(){
        // Row 2, labeled 交易状态 (transaction status).
        this.row2Container=new LinearLayout(this.getContext());
        this.row2Container.setLayoutParams(this.rowParams);
        this.row2Container.setOrientation(LinearLayout.HORIZONTAL);
        this.row2Label=new TextView(this.getContext());
        this.row2Label.setLayoutParams(this.labelParams);
        this.row2Label.setGravity(Gravity.CENTER_VERTICAL);
        this.row2Label.setText("交易状态");
        this.row2Label.setTextColor(ColorPalette.mediumGray());
        this.row2Label.setTextSize(DimenUtil.pxToFloat(13));
        this.row2Value=new TextView(this.getContext());
        this.row2Value.setLayoutParams(this.valueParams);
        this.row2Value.setGravity(Gravity.CENTER_VERTICAL);
        this.row2Value.setTextColor(ColorPalette.darkGray());
        this.row2Value.setTextSize(DimenUtil.pxToFloat(13));
        this.row2Container.addView(this.row2Label);
        this.row2Container.addView(this.row2Value);
        this.detailPage.addView(this.row2Container);
    }
    /**
     * row 1
     */
    private void buildRow1(){
        // Row 1, labeled 交易类型 (transaction type). It is the first row built, so it sits at the top
        // of the detail page.
        this.row1Container=new LinearLayout(this.getContext());
        this.row1Container.setLayoutParams(this.rowParams);
        this.row1Container.setOrientation(LinearLayout.HORIZONTAL);
        this.row1Label=new TextView(this.getContext());
        this.row1Label.setLayoutParams(this.labelParams);
        this.row1Label.setGravity(Gravity.CENTER_VERTICAL);
        this.row1Label.setText("交易类型");
        this.row1Label.setTextColor(ColorPalette.mediumGray());
        this.row1Label.setTextSize(DimenUtil.pxToFloat(13));
        this.row1Value=new TextView(this.getContext());
        this.row1Value.setLayoutParams(this.valueParams);
        this.row1Value.setGravity(Gravity.CENTER_VERTICAL);
        this.row1Value.setTextColor(ColorPalette.darkGray());
        this.row1Value.setTextSize(DimenUtil.pxToFloat(13));
        this.row1Container.addView(this.row1Label);
        this.row1Container.addView(this.row1Value);
        // Nothing is added to detailPage before this call, so this row becomes its first child at
        // index 0.
        this.detailPage.addView(this.row1Container);
    }
    /**
     * bottom panel
     */
    private void buildBottomPanel(){
        // Flipper child 2, a white full-size page. Its gravity and orientation stack codeView
        // above bottomImage and centre the pair both ways.
        this.bottomPanel=new LinearLayout(this.getContext());
        this.bottomPanel.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.bottomPanel.setGravity(Gravity.CENTER);
        this.bottomPanel.setOrientation(LinearLayout.VERTICAL);
        this.bottomPanel.setBackgroundColor(Color.WHITE);
        // The image class is shown only by name, so this code sets nothing on it but an id and its
        // layout params.
        this.codeView=new PressImageView4(this.getContext());
        // A fixed numeric id, which lets code holding this view tree find it with
        // findViewById(262144). It is also reachable through the public codeView field.
        this.codeView.setId(262144);
        // Wrap-content on both sides makes the panel size it to its own measured content.
        this.codeView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.bottomPanel.addView(this.codeView);
        // bottomImage is public, so callers can replace or hide the image set below.
        this.bottomImage=new ImageView(this.getContext());
        this.bottomImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Like the divider, this bitmap is decoded at construction time from an embedded base64
        // string through BitmapCodec.
        this.bottomImage.setImageBitmap(BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAWUAAAAlCAYAAACaqvhjAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6OUE1NzBDNjlFMDIzMTFFNDkzQTdGMTc1MkFGNTI3MUEiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6OUE1NzBDNkFFMDIzMTFFNDkzQTdGMTc1MkFGNTI3MUEiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo5QTU3MEM2N0UwMjMxMUU0OTNBN0YxNzUyQUY1MjcxQSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo5QTU3MEM2OEUwMjMxMUU0OTNBN0YxNzUyQUY1MjcxQSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Pu4rUBwAAA9LSURBVHja7F3dddpaEx173XdIBehWYFyBlQqMK0B58WtwBSYVhLz6xXIFERVYVBC5gogKIirwJ91vJtqMj5AEOgIEs5ZWiPnROXNm9uyZ86OL9/d3KpOnpyc6AhmmV0RnOUuz4qTXKL1mJ9TnSXrF6RWch393/Lm/v6/1Q5cdUsiv9JqebeMsDYubXt9PzLa89PqZXv55+NvHn21BecrMoX+AxmRiOu8c9ftn+zlLTQmAPe4zMAQMkm3YsPR1zP5zaHJU+PP09PSeXkF6VWrvtqCcDdTX9Ar31Pm+MlBJGwYGI0rSa5let9xe2wM5OgeATonYT4/BcdgyGGc2+8r2O24pOGT+9JZeP7iMcWhytPhTBZh3YcqZXBVEhzZkrAZlCYaslTLi968M79swmFs6rRpk10WA6ZXTVNtB12NHz+53w39bpde8JbtKOPjMGHwOzZY7jT/bgvLQYLBtsxcZFN0OpyDyZ22+JvuTF1HB4ByS+Hs05mMSlwHgxhB4bYFy5ujPyrZf+H4jsH3baXjWjt8MPl9rlDGGzOZtZhRHhT/39/d/8Sd9XYo//+yQomsQ2pdMWElJCRgmLbUVU5lDlTHryT/jrjHTibhcoWXRQrCd8D0iYOdtBPgpA4dr6PtDCfiN+HsjsPsl2atHHx3+pGBcGX8utlwSl/DAzZWC2nSc3+pvK27Tit9PIKoOgSHaas+MDbvPjpTJp5aYTV2RQb84Y/AHkXrhLdtSBEx5weDUZzaZtDhW1+DUfbBpBwJJvANIIRC88e9IpuAX6GnG/m8KYHcWs9KjxJ8UmCvhzzZMGQch2IPDePRxsuOFDeQXty1gA9UGk1hqs8NO3Kf1ZTFD2t9kRNG6yVOegPTYJvpsH75hfBKDo8fMAG8AoH2LgOACaxX5VfG7K/5u3bT+DrLJBOza598KC2ws5O+MOJ1fsZ5tYcPR4k9KbhNb5Qs0xDaVMmID6RkU4imwEeeRyREBJ1sA6cB99yku62LM//9hMCAX2NCpyQzs54b1dL2BXQobNJWimkqbhwDCQ1qvU5rkjUEzNPwOMui6EhQEsRvKV4Ho4DWEzwkgu5ZLCp3Hn7qg3AeHX7ScmktqJmmVGIHU4PQAPVB7s8YusBRt1ALaslTOb8iRQ8rXa474tXbor/z3xNDWxBBYxPAOseTSVPB0wbnmBYxyxrorkhfabqOAo2zCNQC+lExCHudb8DebE32SQQR8jz4E9ABKGYHBr55baN/R4k/dHX11QdlT0SDkf+c8YDYjZASAggAUFDBUv6XB6kP01kulxmBERPla6XjHe0pNTXaa9YBFzcCpe4YSykhFbYd/Ywzvux0F5QQApr+BuUTscOL0CJxf+H0MhlVtbWIA+xW3I4RSANrWH/C3iNuy5HtOG9SNBKpn7qOrygQD0KEG5X8NNi0ZgNsgGTkJ/Nk40ccLnYeQGk3IXNQnNpRhS9ErpPX1mz4bSgYwr+A8bQBzNkCPUC7wNujohZpbihaBYbzx2ISG9zFjkO2gmXxjfY3V7+5r8uRQJQC2KvbW22FMXcheisCqD4A/KGHsTdmTA6yvqIQyh/v5BiDUAb4MuKsQnqPHn8aYcgrI6MBFBhFwQ76z8XiWSwYO//6NMpIEUow3yhdp2wZlTPGoJOVdUbNrgwPu5xuZ64gJtBGZmsijKrn0OCX06CzIdm7V3xAU3qj+DruwIBOZUL68ygSKb5RvKhEiMG5wvGK+v8dsWcsCgvWU9eKw7WkwXqoMY5udgSeLP4WbR3jB87eCtz9TPsMa1+yUu0V67HAHfysniQ2AFKg03abMDE66MoDxnD/nU3OrH2IFvqaAgZ/rGxjMC4zJD/63q/VknQaPSthsZNDXSumuSX31GViuAATnytYiyILIEHSb0MtzwXtSPsGyzxW0a8w6uQbWveJMbZut4SeLPxt39KXAPE2vC1YsRsywoM4TbGCTEXfqla+kQpRHZYw5As8VM31ViomA0TgtpLYrbtcX+rgM7Y3yCbQF9+EP5TsMmwBlrS8HHAb1MVHgcgdRPqL9HrjThshyppiB56fBccTeXhVbXTAQiI7uqPl1yoECHVexvhncfwTtaqoNsw2ATGBTGtC+sk6vgclLf/o7MteMfZ8c/lTdZu0qRWGHbwGAhDlMIZL94fTiypAGmoxAamkhKGNFeQ3UlFbFBqUQrS+wTywAjxieAyz4RhlMQuuLycW4bSzniQy/GyldyDgFdJjnGjQtLtjhM63XaGNl15odLwAgCXTlUfPrvSP12lGg0WP7daCN04bKbzGU3lYFn52zLgJDWUUyi5DsHHF61Pjz9PSUnRSXpFcl/CldfZH9IHR8SeaZfKm/yaqAR0Pa57OSIspnlE0G8BNeLwE4ZF0kpg+mZW8xf28ADumAUdsEIV+1Xf42hv6G3CYboNwzsBmX7+lB/3FzwA3rrKvg/KpKDgkD0AocaKpsdkH57kxZRYDvyyqaps93WND6KgvtQ3jYvmaM25QqsPz2Qnm9mgxlLk8xSMQA8c0byuvLTcnJ4U8VpjwqiFImpWigkbReInKoGmVKH/5lI7iDAZZlXVj4/wJRcVRS1xFWY/M8CkeB4YDbO+Yofkf5rLpPzddu+wXRWkR0hfcNN4xDV+Qz28onWt9pFit7WQIbFOb3k1nWIwDhHTuzzRMHI/pYU44pn2BrYtJYylYP7HMBrS+vRJkYbF3YaWzZx04Of6qsU55AVAkKItgcnF2iPaYT+Fu428zEFmOlrJGKXhK5SaUfuDNLFv8P+PsjaKctSSBSo1FMyc4qEA0IWJ6oC/hX1F0JS/SG5YJNn0NWJOdhNL2NPoF/ZTPHHxijK/CjuIHSWwC244Pt4oqcJeX1V6kRu4bAZktODn8uS0oXeOrTTHXQM0QGZGmJ4fPfoVOTGsbzQB9noh2V9kVKsXOIoCNDO5tkqBNDyvlAea25DRmC3qsyOGQ8pyZRRX0KK5qVZCdNlr+wrqnFxvp7Sa+xduop4BX/HdHHw91tyUniT1n5AqPUzFCTwnqNjvakOvEM7LFu6jWDeywN0WxS8B2J9j2oDzXJVH3KJxIGiiG3XaMdFrxGh3+n/NFYHhjLKT1wtirLc4HdhJSv4SWyt2wwYAYndVHMYFbMxnxL9/0C6Xpi6ONsD5lVp/Bn51PieIIPT8TSUWdgGKyi6I8z2gPKjwlcsvFXSYNG8H3NSiX9dIBdhJQX3E31qF2cekrrO3qkmH9jkZGXsTSMxjPKd0JFagxHnPbd1mCNXS1r9Ck/Ma5Iv9l7v5WuItbf0BIQIduTskIIAbfp8fIYtOIN5ZjMri4Kyi025GTxZxNTnhrSqirv6Z1k4w33GNQwbFd9z2TInnKqfgl7rCuZAcgjelbALjzlKG2AcqwMRh9n6NH6tlNhew59XJT/nbq/TtlkB+EG5olnGywKvm/rGFSf1lcLEAeBX3w1HQwcBTxlMrfc/5PGn8sNLBm3TEaqAQOozcSGiLqCgb7jQcyAIJvZ/sQR94JfBzUHac5gOFegEitgCWh90q3OI22KJII2DCGC92FA5opt4OaMfsOO+43WNxVo4ylzQg3Mp/DA1x7Y0xWVT9SFSr9hi20teqxS06Uxf4O/DQveW1gkH53EH8bVrZnytMAA8BD3VQG7ilWUCGh94iLZMv3xWZGmJWV6pnUGbPaB8tnkWQPGK22IlaH0CupLLutCBs6nZraAy3KcmNY3rDxDOaUo4o9Bb9eUzybfUn44d9dZstjHbAMrelOsa0n2VxyIn7yzzfRaAOWsT/+C7bpgU3EBOXHJ3nbvk8afyzKWfH9/P4MO+opp7OucBE+lJa5KWzzKD+qZgTPeUvNrcrPfxnWsscGAhzw4Cbf7J4DqrsY8AyP9QvnjzH8bjMAFZoA7sTxmEUse35/83W3bJiWdCdnf6l5H+gYmmpQEPp3u2u6PQ+vzFVq+WGKoscoGXmqW4pIG+48suVP4k+JrKf5clqQyHp8W94cHDQ/cnu3JqfQe/ZUh+slOrBgM7hswSa/B9gTQDm+Dwcoyms+sP5lh/7MDAGJEdnnssnv8gJKNAGP23ivf17SGM2Sd4Xcjqr9BQoD+mZleE+d82GDKCyquJ/c3ANasBYf/zKysTx8PQfJbBJ4LsrNtumopxeMxO2r8SYntGv6UAfOlYsmYtszTHwv5tLgV1HGaPoKyavSUVP2rgYlWTYleGgZmH/QyqpjahgxcAs4CgHFN5uyDLiaGupsw3++U7+GXmphbwDLkfJA7GPPXmg6gz7zt0eE8NbtfkCJvAm8B5XlNe9tFQgj4PRg3j7ota/hD+aH/R48/2eFuiD+bgPmyIErpeo0cwyeMLG7JgXzKlyQ9Ur7A/YHysyWoJmC8ATCPDEZRB5BvIaUMt3A8V5UNHisyS4c/s2Jm6xf8/pAjNG4hrvLIHnk6xxsEjarAbPrtQ9kxGIF917Vhj+1u2gIwy07BWzUm6BsubXcMpW1ZNMCSTwJ/eHOeJsU5KKd/QNY3Y8qNynIof5R5W6xmTB+Xn8jBHgMAH6oBGAg2Phi1y6ywzMgdvucYAHkXJhiqksOAyut4MbfToc1L2aRu7TAYhzUBzAWGWHXyb0rFJ43tW2STRNWnPTuGEhSRvVqmTGT9MgQy2dH2zun8K1w+Hb+s4Y8an07gT4qpH/BHgJj/fc3+vcxodHrFADILptomB2/7QYXXzPT0NuCBArU6gorpsVF7BY5ocpjfnGItOc33GzQC0+tN/bA9HrLZ5LoGI4u5/XfAmpYH5vxlgBwp5taGeNyux4L3e1T8KKT4gPSbbNlvfCBqZ/FHAXOPgXgNf/5h1oD1mkNaDiW7p6bcTqnbxjBQ0ZaG41L+0MNnYHfOBuN5JDuHDHmUnyYX0uEdo7mNjmUp0s0RMrms7S8bxmHUMGMeUvEB83KuQkz5mcUjYPsBHdbTYqIt+n5S+JMBMzNjI/789+DU9AMR32DCE3ukah3UYdGPk9/04FAbW1yRGXfpUUwOZxWykL8LfZPNNUNmOd+o2e37EwCC6MAYcJlMmbRsU877iz/UwS3/mx6cmmLrB/z5h780pNMVPGd1UFI6sGUwXXsunqwckImZrvRPttkjSDclIbW7W/CQsqqTxZ8UeycpMK/hzyWdRZzL4Sg/PatjZ8YnTM/pGPMJ2UZW9PG4xrMP/T/LPOukPjAH6fUXf/4rX5RJx8sXZ2meJfePLPU+y1lsgm6tz/9PgAEAoI7nkXRfvucAAAAASUVORK5CYII="));
        this.bottomPanel.addView(this.bottomImage);
        // Added last, so this panel is index 2 in the flipper. Changing the order of the build
        // calls in init would renumber the pages.
        this.flipper.addView(this.bottomPanel);
    }
}
