/*
 * Builds a receipt panel entirely in code. The panel holds a title bar and a ViewFlipper. The
 * flipper's children are, in order, an empty container, a detail page and a signature page. The
 * detail page has fifteen label/value rows split by a 1dp-high image divider, and the signature
 * page holds a pad and a logo. The constructor calls setupLayout, which creates the flipper first
 * and then fills it in a fixed order, so each helper can rely on what the earlier steps built.
 * Callers fill in values through the public TextView fields and choose the visible page through
 * the public viewFlipper.
 */
package app.ui2;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.codec.ImageDecoder;
import app.codec.ScreenMetrics;
import app.codec.ThemeColors;
import app.images2.EncodedPngImageAlt;
import app.images2.PngIconThree;
import app.info.PanelView;
import app.info.TitleBar;
import app.pressimage.PressToggleImageView2;

/**
 * The whole view tree is built once in the constructor. Nothing is inflated from XML, and no
 * method here changes the tree afterwards.
 */
public class ReceiptView extends PanelView {

    /**
     * Public so callers can switch pages. Child 0 is the empty pageContainer, child 1 the detail
     * page and child 2 the signature page; the order of calls in setupLayout fixes these indices.
     */
    public ViewFlipper viewFlipper = null;
    /**
     * Flipper child 0. It never gets children of its own, so showing it shows a blank area.
     */
    private LinearLayout pageContainer = null;

    // 页面1：详情
    private LinearLayout detailPage = null;

    // 页面2：签名区域
    private LinearLayout signaturePage = null;
    /**
     * Public handle on the pad. It can also be found by the id set in setupSignatureArea.
     */
    public PressToggleImageView2 signaturePad = null;
    /**
     * Shown directly under the pad; its bitmap is decoded once from an embedded string during
     * setup.
     */
    public ImageView logo = null;

    // 交易详情页面元素
    private LinearLayout rowTransactionType = null;
    private LinearLayout rowTransactionStatus = null;
    private LinearLayout rowMerchantName = null;
    private LinearLayout rowMerchantNo = null;
    private LinearLayout rowTerminalNo = null;
    private LinearLayout rowAcquirerNo = null;
    private LinearLayout rowReferenceNo = null;
    private LinearLayout rowAuthCode = null;
    private LinearLayout rowBatchNo = null;
    private LinearLayout rowVoucherNo = null;
    private LinearLayout rowCardNo = null;
    private LinearLayout rowTransactionTime = null;
    private LinearLayout rowAmount = null;
    private LinearLayout rowEReceipt = null;
    private LinearLayout rowReceiptEmail = null;

    /**
     * Each label gets a fixed text in its row helper and is drawn in mid gray. Labels and row
     * containers are private, so only this class touches them.
     */
    private TextView labelTransactionType = null;
    private TextView labelTransactionStatus = null;
    private TextView labelMerchantName = null;
    private TextView labelMerchantNo = null;
    private TextView labelTerminalNo = null;
    private TextView labelAcquirerNo = null;
    private TextView labelReferenceNo = null;
    private TextView labelAuthCode = null;
    private TextView labelBatchNo = null;
    private TextView labelVoucherNo = null;
    private TextView labelCardNo = null;
    private TextView labelTransactionTime = null;
    private TextView labelAmount = null;
    private TextView labelEReceipt = null;
    private TextView labelReceiptEmail = null;

    /**
     * Value views start with no text, and callers set it through these public fields. Each one
     * sits to the right of its label in the same row and is drawn in dark gray. All of them are
     * non-null once the constructor returns.
     */
    public TextView transactionType = null;
    public TextView transactionStatus = null;
    public TextView merchantName = null;
    public TextView merchantNo = null;
    public TextView terminalNo = null;
    public TextView acquirerNo = null;
    public TextView referenceNo = null;
    public TextView authCode = null;
    public TextView batchNo = null;
    public TextView voucherNo = null;
    public TextView cardNo = null;
    public TextView transactionTime = null;
    public TextView amount = null;
    public TextView eReceipt = null;
    public TextView receiptEmail = null;

    /**
     * One LayoutParams instance each is shared by every row, every label and every value. Changing
     * a margin or weight on one of these objects after setup changes all fifteen rows at once, so
     * give a view its own params if only one row should differ.
     */
    private LinearLayout.LayoutParams rowParams = null;
    private LinearLayout.LayoutParams labelParams = null;
    private LinearLayout.LayoutParams valueParams = null;

    /**
     * Builds the full tree before returning, so no public field is null after construction.
     */
    public ReceiptView(Context context) {
        super(context);
        setupLayout();
    }

    /**
     * The flipper must exist before addPageContainer, setupDetailPage and setupSignatureArea add
     * children to it. Those three calls, in that order, give the flipper child indices 0, 1 and 2.
     */
    private void setupLayout() {
        // 创建页面容器
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // 10dp on every side, converted to pixels through ScreenMetrics for the current screen.
        containerParams.setMargins(
                ScreenMetrics.dpToPx(10),
                ScreenMetrics.dpToPx(10),
                ScreenMetrics.dpToPx(10),
                ScreenMetrics.dpToPx(10)
        );
        // Places the flipper under the sibling view whose id is 524291. The rule only applies when
        // the parent lays out its children as a RelativeLayout.
        containerParams.addRule(RelativeLayout.BELOW, 524291);

        // Created before any page helper runs, because each of them calls viewFlipper.addView.
        viewFlipper = new ViewFlipper(getContext());
        viewFlipper.setLayoutParams(containerParams);

        // 添加页面容器
        addPageContainer();

        // 设置详情页面
        setupDetailPage();

        // 设置签名区域
        setupSignatureArea();

        // 添加标题栏
        content = new TitleBar(getContext());
        // The title bar is stored in the inherited field content. It is added before the flipper,
        // so it is this panel's first child.
        addView(content);

        // Added only after all three pages are inside it.
        addView(viewFlipper);
    }

    /**
     * Adds flipper child 0, a full-size LinearLayout with no children. A ViewFlipper shows its
     * first child until the displayed child is changed, so this blank page is what appears first.
     */
    private void addPageContainer() {
        pageContainer = new LinearLayout(getContext());
        // FrameLayout params because the parent is a ViewFlipper, which is a FrameLayout subclass.
        pageContainer.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        viewFlipper.addView(pageContainer);
    }

    /**
     * Builds flipper child 1. The three shared LayoutParams are created before any add*Row call,
     * since each row helper reads them, and detailPage must exist before rows are added to it.
     */
    private void setupDetailPage() {
        // 页面1：交易详情
        rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        rowParams.weight=1;

        // Width 0 with weight 4, against the value's weight 6, splits each row 40/60 after
        // margins. Example: in a 1000px row where dpToPx(10) returns 10, the two left margins take
        // 20px and leave 980px, so the label gets 392px and the value 588px.
        labelParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        labelParams.leftMargin=ScreenMetrics.dpToPx(10);
        labelParams.weight=4;

        // The value's own 10dp left margin keeps a gap between the label text and the value text.
        valueParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        valueParams.leftMargin=ScreenMetrics.dpToPx(10);
        valueParams.weight=6;

        detailPage = new LinearLayout(getContext());
        detailPage.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // Vertical, so children stack top to bottom in the order the helpers below are called;
        // that call order is the on-screen order.
        detailPage.setOrientation(LinearLayout.VERTICAL);

        // 交易类型
        addTransactionTypeRow();
        // 交易状态
        addTransactionStatusRow();
        // 商户名称
        addMerchantNameRow();

        // 商户编号
        addMerchantNoRow();
        // 终端号
        addTerminalNoRow();
        // 收单机构号
        addAcquirerNoRow();
        // 检索参考号
        addReferenceNoRow();
        // 授权号
        addAuthCodeRow();
        // 批次号
        addBatchNoRow();
        // 凭证号
        addVoucherNoRow();

        // 分隔线
        addDividerLine();

        // 付款卡号
        addCardNoRow();
        // 交易时间
        addTransactionTimeRow();
        // 交易金额
        addAmountRow();
        // 电子签购单
        addEReceiptRow();
        // 签购单接受邮箱
        addReceiptEmailRow();


        // Added after pageContainer and before signaturePage, which puts it at flipper index 1.
        viewFlipper.addView(detailPage);
    }

    /**
     * Adds detail page child 10, between the voucher row and the card row. Its height is a fixed
     * 1dp with no weight, so the weighted rows share the rest of the height around it.
     */
    private void addDividerLine() {
        ImageView divider = new ImageView(getContext());
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenMetrics.dpToPx(1)
        );
        divider.setLayoutParams(dividerParams);
        new PngIconThree();
        // The bitmap comes from an embedded PNG string. It is decoded each time this helper runs,
        // which is once per ReceiptView.
        divider.setImageBitmap(ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAoAAAAABCAIAAADB3IggAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NTRENjI0QjhEOTBCMTFFNEFBNDZENEY1MTdFMkExODkiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NTRENjI0QjlEOTBCMTFFNEFBNDZENEY1MTdFMkExODkiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo1NEQ2MjRCNkQ5MEIxMUU0QUE0NkQ0RjUxN0UyQTE4OSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo1NEQ2MjRCN0Q5MEIxMUU0QUE0NkQ0RjUxN0UyQTE4OSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PgkXGWwAAAAdSURBVHjaYvz44QPDKBgFo2AUjIJRMAroCwACDAAs7QLThqFAWAAAAABJRU5ErkJggg=="));
        detailPage.addView(divider);
    }

    /**
     * Child 15, the bottom row of the detail page. Like every row helper, it builds a horizontal
     * row of a label with fixed text and an empty value view, both using the shared params.
     */
    private void addReceiptEmailRow() {
        rowReceiptEmail = new LinearLayout(getContext());
        rowReceiptEmail.setLayoutParams(rowParams);
        // Horizontal, so the label and value are laid out left to right in the order they are
        // added below.
        rowReceiptEmail.setOrientation(LinearLayout.HORIZONTAL);

        labelReceiptEmail = new TextView(getContext());
        labelReceiptEmail.setLayoutParams(labelParams);
        // The label fills the row's height (MATCH_PARENT), so CENTER_VERTICAL centres its text
        // within the row's weighted height.
        labelReceiptEmail.setGravity(Gravity.CENTER_VERTICAL);
        labelReceiptEmail.setText("签购单接受邮箱");
        labelReceiptEmail.setTextColor(ThemeColors.getMidGray());
        // Label and value in every row use the same size, derived from ScreenMetrics.toFloat(13).
        labelReceiptEmail.setTextSize(ScreenMetrics.toFloat(13));

        receiptEmail = new TextView(getContext());
        receiptEmail.setLayoutParams(valueParams);
        receiptEmail.setGravity(Gravity.CENTER_VERTICAL);
        receiptEmail.setTextColor(ThemeColors.getDarkGray());
        receiptEmail.setTextSize(ScreenMetrics.toFloat(13));

        // Label added first so it takes the left 40% slot and the value the right 60%.
        rowReceiptEmail.addView(labelReceiptEmail);
        rowReceiptEmail.addView(receiptEmail);
        detailPage.addView(rowReceiptEmail);
    }

    /**
     * Child 14, just above the receipt email row.
     */
    private void addEReceiptRow() {
        rowEReceipt = new LinearLayout(getContext());
        rowEReceipt.setLayoutParams(rowParams);
        rowEReceipt.setOrientation(LinearLayout.HORIZONTAL);

        labelEReceipt = new TextView(getContext());
        labelEReceipt.setLayoutParams(labelParams);
        labelEReceipt.setGravity(Gravity.CENTER_VERTICAL);
        labelEReceipt.setText("电子签购单");
        labelEReceipt.setTextColor(ThemeColors.getMidGray());
        labelEReceipt.setTextSize(ScreenMetrics.toFloat(13));

        eReceipt = new TextView(getContext());
        eReceipt.setLayoutParams(valueParams);
        eReceipt.setGravity(Gravity.CENTER_VERTICAL);
        eReceipt.setTextColor(ThemeColors.getDarkGray());
        eReceipt.setTextSize(ScreenMetrics.toFloat(13));

        rowEReceipt.addView(labelEReceipt);
        rowEReceipt.addView(eReceipt);
        detailPage.addView(rowEReceipt);
    }

    /**
     * Child 13, between the transaction time row and the e-receipt row.
     */
    private void addAmountRow() {
        rowAmount = new LinearLayout(getContext());
        rowAmount.setLayoutParams(rowParams);
        rowAmount.setOrientation(LinearLayout.HORIZONTAL);

        labelAmount = new TextView(getContext());
        labelAmount.setLayoutParams(labelParams);
        labelAmount.setGravity(Gravity.CENTER_VERTICAL);
        labelAmount.setText("交易金额");
        labelAmount.setTextColor(ThemeColors.getMidGray());
        labelAmount.setTextSize(ScreenMetrics.toFloat(13));

        amount = new TextView(getContext());
        amount.setLayoutParams(valueParams);
        amount.setGravity(Gravity.CENTER_VERTICAL);
        amount.setTextColor(ThemeColors.getDarkGray());
        amount.setTextSize(ScreenMetrics.toFloat(13));

        rowAmount.addView(labelAmount);
        rowAmount.addView(amount);
        detailPage.addView(rowAmount);
    }

    /**
     * Child 12, the second row below the divider.
     */
    private void addTransactionTimeRow() {
        rowTransactionTime = new LinearLayout(getContext());
        rowTransactionTime.setLayoutParams(rowParams);
        rowTransactionTime.setOrientation(LinearLayout.HORIZONTAL);

        labelTransactionTime = new TextView(getContext());
        labelTransactionTime.setLayoutParams(labelParams);
        labelTransactionTime.setGravity(Gravity.CENTER_VERTICAL);
        labelTransactionTime.setText("交易时间");
        labelTransactionTime.setTextColor(ThemeColors.getMidGray());
        labelTransactionTime.setTextSize(ScreenMetrics.toFloat(13));

        transactionTime = new TextView(getContext());
        transactionTime.setLayoutParams(valueParams);
        transactionTime.setGravity(Gravity.CENTER_VERTICAL);
        transactionTime.setTextColor(ThemeColors.getDarkGray());
        transactionTime.setTextSize(ScreenMetrics.toFloat(13));

        rowTransactionTime.addView(labelTransactionTime);
        rowTransactionTime.addView(transactionTime);
        detailPage.addView(rowTransactionTime);
    }

    /**
     * Child 11, the first row after the divider at index 10.
     */
    private void addCardNoRow() {
        rowCardNo = new LinearLayout(getContext());
        rowCardNo.setLayoutParams(rowParams);
        rowCardNo.setOrientation(LinearLayout.HORIZONTAL);

        labelCardNo = new TextView(getContext());
        labelCardNo.setLayoutParams(labelParams);
        labelCardNo.setGravity(Gravity.CENTER_VERTICAL);
        labelCardNo.setText("付款卡号");
        labelCardNo.setTextColor(ThemeColors.getMidGray());
        labelCardNo.setTextSize(ScreenMetrics.toFloat(13));

        cardNo = new TextView(getContext());
        cardNo.setLayoutParams(valueParams);
        cardNo.setGravity(Gravity.CENTER_VERTICAL);
        cardNo.setTextColor(ThemeColors.getDarkGray());
        cardNo.setTextSize(ScreenMetrics.toFloat(13));

        rowCardNo.addView(labelCardNo);
        rowCardNo.addView(cardNo);
        detailPage.addView(rowCardNo);
    }

    /**
     * Child 9, the last row above the divider.
     */
    private void addVoucherNoRow() {
        rowVoucherNo = new LinearLayout(getContext());
        rowVoucherNo.setLayoutParams(rowParams);
        rowVoucherNo.setOrientation(LinearLayout.HORIZONTAL);

        labelVoucherNo = new TextView(getContext());
        labelVoucherNo.setLayoutParams(labelParams);
        labelVoucherNo.setGravity(Gravity.CENTER_VERTICAL);
        labelVoucherNo.setText("凭证号");
        labelVoucherNo.setTextColor(ThemeColors.getMidGray());
        labelVoucherNo.setTextSize(ScreenMetrics.toFloat(13));

        voucherNo = new TextView(getContext());
        voucherNo.setLayoutParams(valueParams);
        voucherNo.setGravity(Gravity.CENTER_VERTICAL);
        voucherNo.setTextColor(ThemeColors.getDarkGray());
        voucherNo.setTextSize(ScreenMetrics.toFloat(13));

        rowVoucherNo.addView(labelVoucherNo);
        rowVoucherNo.addView(voucherNo);
        detailPage.addView(rowVoucherNo);
    }

    /**
     * Child 8, between the auth code row and the voucher row.
     */
    private void addBatchNoRow() {
        rowBatchNo = new LinearLayout(getContext());
        rowBatchNo.setLayoutParams(rowParams);
        rowBatchNo.setOrientation(LinearLayout.HORIZONTAL);

        labelBatchNo = new TextView(getContext());
        labelBatchNo.setLayoutParams(labelParams);
        labelBatchNo.setGravity(Gravity.CENTER_VERTICAL);
        labelBatchNo.setText("批次号");
        labelBatchNo.setTextColor(ThemeColors.getMidGray());
        labelBatchNo.setTextSize(ScreenMetrics.toFloat(13));

        batchNo = new TextView(getContext());
        batchNo.setLayoutParams(valueParams);
        batchNo.setGravity(Gravity.CENTER_VERTICAL);
        batchNo.setTextColor(ThemeColors.getDarkGray());
        batchNo.setTextSize(ScreenMetrics.toFloat(13));

        rowBatchNo.addView(labelBatchNo);
        rowBatchNo.addView(batchNo);
        detailPage.addView(rowBatchNo);
    }

    /**
     * Child 7.
     */
    private void addAuthCodeRow() {
        rowAuthCode = new LinearLayout(getContext());
        rowAuthCode.setLayoutParams(rowParams);
        rowAuthCode.setOrientation(LinearLayout.HORIZONTAL);

        labelAuthCode = new TextView(getContext());
        labelAuthCode.setLayoutParams(labelParams);
        labelAuthCode.setGravity(Gravity.CENTER_VERTICAL);
        labelAuthCode.setText("授权号");
        labelAuthCode.setTextColor(ThemeColors.getMidGray());
        labelAuthCode.setTextSize(ScreenMetrics.toFloat(13));

        authCode = new TextView(getContext());
        authCode.setLayoutParams(valueParams);
        authCode.setGravity(Gravity.CENTER_VERTICAL);
        authCode.setTextColor(ThemeColors.getDarkGray());
        authCode.setTextSize(ScreenMetrics.toFloat(13));

        rowAuthCode.addView(labelAuthCode);
        rowAuthCode.addView(authCode);
        detailPage.addView(rowAuthCode);
    }

    /**
     * Child 6.
     */
    private void addReferenceNoRow() {
        rowReferenceNo = new LinearLayout(getContext());
        rowReferenceNo.setLayoutParams(rowParams);
        rowReferenceNo.setOrientation(LinearLayout.HORIZONTAL);

        labelReferenceNo = new TextView(getContext());
        labelReferenceNo.setLayoutParams(labelParams);
        labelReferenceNo.setGravity(Gravity.CENTER_VERTICAL);
        labelReferenceNo.setText("检索参考号");
        labelReferenceNo.setTextColor(ThemeColors.getMidGray());
        labelReferenceNo.setTextSize(ScreenMetrics.toFloat(13));

        referenceNo = new TextView(getContext());
        referenceNo.setLayoutParams(valueParams);
        referenceNo.setGravity(Gravity.CENTER_VERTICAL);
        referenceNo.setTextColor(ThemeColors.getDarkGray());
        referenceNo.setTextSize(ScreenMetrics.toFloat(13));

        rowReferenceNo.addView(labelReferenceNo);
        rowReferenceNo.addView(referenceNo);
        detailPage.addView(rowReferenceNo);
    }

    /**
     * Child 5.
     */
    private void addAcquirerNoRow() {
        rowAcquirerNo = new LinearLayout(getContext());
        rowAcquirerNo.setLayoutParams(rowParams);
        rowAcquirerNo.setOrientation(LinearLayout.HORIZONTAL);

        labelAcquirerNo = new TextView(getContext());
        labelAcquirerNo.setLayoutParams(labelParams);
        labelAcquirerNo.setGravity(Gravity.CENTER_VERTICAL);
        labelAcquirerNo.setText("收单机构号");
        labelAcquirerNo.setTextColor(ThemeColors.getMidGray());
        labelAcquirerNo.setTextSize(ScreenMetrics.toFloat(13));

        acquirerNo = new TextView(getContext());
        acquirerNo.setLayoutParams(valueParams);
        acquirerNo.setGravity(Gravity.CENTER_VERTICAL);
        acquirerNo.setTextColor(ThemeColors.getDarkGray());
        acquirerNo.setTextSize(ScreenMetrics.toFloat(13));

        rowAcquirerNo.addView(labelAcquirerNo);
        rowAcquirerNo.addView(acquirerNo);
        detailPage.addView(rowAcquirerNo);
    }

    /**
     * Child 4.
     */
    private void addTerminalNoRow() {
        rowTerminalNo = new LinearLayout(getContext());
        rowTerminalNo.setLayoutParams(rowParams);
        rowTerminalNo.setOrientation(LinearLayout.HORIZONTAL);

        labelTerminalNo = new TextView(getContext());
        labelTerminalNo.setLayoutParams(labelParams);
        labelTerminalNo.setGravity(Gravity.CENTER_VERTICAL);
        labelTerminalNo.setText("终端号");
        labelTerminalNo.setTextColor(ThemeColors.getMidGray());
        labelTerminalNo.setTextSize(ScreenMetrics.toFloat(13));

        terminalNo = new TextView(getContext());
        terminalNo.setLayoutParams(valueParams);
        terminalNo.setGravity(Gravity.CENTER_VERTICAL);
        terminalNo.setTextColor(ThemeColors.getDarkGray());
        terminalNo.setTextSize(ScreenMetrics.toFloat(13));

        rowTerminalNo.addView(labelTerminalNo);
        rowTerminalNo.addView(terminalNo);
        detailPage.addView(rowTerminalNo);
    }

    /**
     * Child 3, directly below the merchant name row.
     */
    private void addMerchantNoRow() {
        rowMerchantNo = new LinearLayout(getContext());
        rowMerchantNo.setLayoutParams(rowParams);
        rowMerchantNo.setOrientation(LinearLayout.HORIZONTAL);

        labelMerchantNo = new TextView(getContext());
        labelMerchantNo.setLayoutParams(labelParams);
        labelMerchantNo.setGravity(Gravity.CENTER_VERTICAL);
        labelMerchantNo.setText("商户编号");
        labelMerchantNo.setTextColor(ThemeColors.getMidGray());
        labelMerchantNo.setTextSize(ScreenMetrics.toFloat(13));

        merchantNo = new TextView(getContext());
        merchantNo.setLayoutParams(valueParams);
        merchantNo.setGravity(Gravity.CENTER_VERTICAL);
        merchantNo.setTextColor(ThemeColors.getDarkGray());
        merchantNo.setTextSize(ScreenMetrics.toFloat(13));

        rowMerchantNo.addView(labelMerchantNo);
        rowMerchantNo.addView(merchantNo);
        detailPage.addView(rowMerchantNo);
    }

    /**
     * Child 2.
     */
    private void addMerchantNameRow() {
        rowMerchantName = new LinearLayout(getContext());
        rowMerchantName.setLayoutParams(rowParams);
        rowMerchantName.setOrientation(LinearLayout.HORIZONTAL);

        labelMerchantName = new TextView(getContext());
        labelMerchantName.setLayoutParams(labelParams);
        labelMerchantName.setGravity(Gravity.CENTER_VERTICAL);
        labelMerchantName.setText("商户名称");
        labelMerchantName.setTextColor(ThemeColors.getMidGray());
        labelMerchantName.setTextSize(ScreenMetrics.toFloat(13));

        merchantName = new TextView(getContext());
        merchantName.setLayoutParams(valueParams);
        merchantName.setGravity(Gravity.CENTER_VERTICAL);
        merchantName.setTextColor(ThemeColors.getDarkGray());
        merchantName.setTextSize(ScreenMetrics.toFloat(13));

        rowMerchantName.addView(labelMerchantName);
        rowMerchantName.addView(merchantName);
        detailPage.addView(rowMerchantName);
    }

    /**
     * Child 1.
     */
    private void addTransactionStatusRow() {
        rowTransactionStatus = new LinearLayout(getContext());
        rowTransactionStatus.setLayoutParams(rowParams);
        rowTransactionStatus.setOrientation(LinearLayout.HORIZONTAL);

        labelTransactionStatus = new TextView(getContext());
        labelTransactionStatus.setLayoutParams(labelParams);
        labelTransactionStatus.setGravity(Gravity.CENTER_VERTICAL);
        labelTransactionStatus.setText("交易状态");
        labelTransactionStatus.setTextColor(ThemeColors.getMidGray());
        labelTransactionStatus.setTextSize(ScreenMetrics.toFloat(13));

        transactionStatus = new TextView(getContext());
        transactionStatus.setLayoutParams(valueParams);
        transactionStatus.setGravity(Gravity.CENTER_VERTICAL);
        transactionStatus.setTextColor(ThemeColors.getDarkGray());
        transactionStatus.setTextSize(ScreenMetrics.toFloat(13));

        rowTransactionStatus.addView(labelTransactionStatus);
        rowTransactionStatus.addView(transactionStatus);
        detailPage.addView(rowTransactionStatus);
    }

    /**
     * Child 0, the top row of the detail page; setupDetailPage calls it first.
     */
    private void addTransactionTypeRow() {
        rowTransactionType = new LinearLayout(getContext());
        rowTransactionType.setLayoutParams(rowParams);
        rowTransactionType.setOrientation(LinearLayout.HORIZONTAL);

        labelTransactionType = new TextView(getContext());
        labelTransactionType.setLayoutParams(labelParams);
        labelTransactionType.setGravity(Gravity.CENTER_VERTICAL);
        labelTransactionType.setText("交易类型");
        labelTransactionType.setTextColor(ThemeColors.getMidGray());
        labelTransactionType.setTextSize(ScreenMetrics.toFloat(13));

        transactionType = new TextView(getContext());
        transactionType.setLayoutParams(valueParams);
        transactionType.setGravity(Gravity.CENTER_VERTICAL);
        transactionType.setTextColor(ThemeColors.getDarkGray());
        transactionType.setTextSize(ScreenMetrics.toFloat(13));

        rowTransactionType.addView(labelTransactionType);
        rowTransactionType.addView(transactionType);
        detailPage.addView(rowTransactionType);
    }

    /**
     * Builds flipper child 2, a full-size white page with the pad centred above the logo. It runs
     * after setupDetailPage, and that order gives it index 2.
     */
    private void setupSignatureArea() {
        signaturePage = new LinearLayout(getContext());
        signaturePage.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // Both children are wrap_content, so CENTER places them as a block in the middle of the
        // page, horizontally and vertically.
        signaturePage.setGravity(Gravity.CENTER);
        signaturePage.setOrientation(LinearLayout.VERTICAL);
        // Opaque white, in ARGB; the other two pages set no background.
        signaturePage.setBackgroundColor(0xFFFFFFFF);

        // 签名板
        signaturePad = new PressToggleImageView2(getContext());
        // A fixed id lets the pad be found by id or named in other views' layout rules.
        signaturePad.setId(262144);
        // wrap_content, so the pad's size comes from its own content rather than from the page.
        signaturePad.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        signaturePage.addView(signaturePad);

        // 标识设置
        logo = new ImageView(getContext());
        logo.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        new EncodedPngImageAlt();

        logo.setImageBitmap(ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAWUAAAAlCAYAAACaqvhjAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6OUE1NzBDNjlFMDIzMTFFNDkzQTdGMTc1MkFGNTI3MUEiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6OUE1NzBDNkFFMDIzMTFFNDkzQTdGMTc1MkFGNTI3MUEiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo5QTU3MEM2N0UwMjMxMUU0OTNBN0YxNzUyQUY1MjcxQSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo5QTU3MEM2OEUwMjMxMUU0OTNBN0YxNzUyQUY1MjcxQSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Pu4rUBwAAA9LSURBVHja7F3dddpaEx173XdIBehWYFyBlQqMK0B58WtwBSYVhLz6xXIFERVYVBC5gogKIirwJ91vJtqMj5AEOgIEs5ZWiPnROXNm9uyZ86OL9/d3KpOnpyc6AhmmV0RnOUuz4qTXKL1mJ9TnSXrF6RWch393/Lm/v6/1Q5cdUsiv9JqebeMsDYubXt9PzLa89PqZXv55+NvHn21BecrMoX+AxmRiOu8c9ftn+zlLTQmAPe4zMAQMkm3YsPR1zP5zaHJU+PP09PSeXkF6VWrvtqCcDdTX9Ar31Pm+MlBJGwYGI0rSa5let9xe2wM5OgeATonYT4/BcdgyGGc2+8r2O24pOGT+9JZeP7iMcWhytPhTBZh3YcqZXBVEhzZkrAZlCYaslTLi968M79swmFs6rRpk10WA6ZXTVNtB12NHz+53w39bpde8JbtKOPjMGHwOzZY7jT/bgvLQYLBtsxcZFN0OpyDyZ22+JvuTF1HB4ByS+Hs05mMSlwHgxhB4bYFy5ujPyrZf+H4jsH3baXjWjt8MPl9rlDGGzOZtZhRHhT/39/d/8Sd9XYo//+yQomsQ2pdMWElJCRgmLbUVU5lDlTHryT/jrjHTibhcoWXRQrCd8D0iYOdtBPgpA4dr6PtDCfiN+HsjsPsl2atHHx3+pGBcGX8utlwSl/DAzZWC2nSc3+pvK27Tit9PIKoOgSHaas+MDbvPjpTJp5aYTV2RQb84Y/AHkXrhLdtSBEx5weDUZzaZtDhW1+DUfbBpBwJJvANIIRC88e9IpuAX6GnG/m8KYHcWs9KjxJ8UmCvhzzZMGQch2IPDePRxsuOFDeQXty1gA9UGk1hqs8NO3Kf1ZTFD2t9kRNG6yVOegPTYJvpsH75hfBKDo8fMAG8AoH2LgOACaxX5VfG7K/5u3bT+DrLJBOza598KC2ws5O+MOJ1fsZ5tYcPR4k9KbhNb5Qs0xDaVMmID6RkU4imwEeeRyREBJ1sA6cB99yku62LM//9hMCAX2NCpyQzs54b1dL2BXQobNJWimkqbhwDCQ1qvU5rkjUEzNPwOMui6EhQEsRvKV4Ho4DWEzwkgu5ZLCp3Hn7qg3AeHX7ScmktqJmmVGIHU4PQAPVB7s8YusBRt1ALaslTOb8iRQ8rXa474tXbor/z3xNDWxBBYxPAOseTSVPB0wbnmBYxyxrorkhfabqOAo2zCNQC+lExCHudb8DebE32SQQR8jz4E9ABKGYHBr55baN/R4k/dHX11QdlT0SDkf+c8YDYjZASAggAUFDBUv6XB6kP01kulxmBERPla6XjHe0pNTXaa9YBFzcCpe4YSykhFbYd/Ywzvux0F5QQApr+BuUTscOL0CJxf+H0MhlVtbWIA+xW3I4RSANrWH/C3iNuy5HtOG9SNBKpn7qOrygQD0KEG5X8NNi0ZgNsgGTkJ/Nk40ccLnYeQGk3IXNQnNpRhS9ErpPX1mz4bSgYwr+A8bQBzNkCPUC7wNujohZpbihaBYbzx2ISG9zFjkO2gmXxjfY3V7+5r8uRQJQC2KvbW22FMXcheisCqD4A/KGHsTdmTA6yvqIQyh/v5BiDUAb4MuKsQnqPHn8aYcgrI6MBFBhFwQ76z8XiWSwYO//6NMpIEUow3yhdp2wZlTPGoJOVdUbNrgwPu5xuZ64gJtBGZmsijKrn0OCX06CzIdm7V3xAU3qj+DruwIBOZUL68ygSKb5RvKhEiMG5wvGK+v8dsWcsCgvWU9eKw7WkwXqoMY5udgSeLP4WbR3jB87eCtz9TPsMa1+yUu0V67HAHfysniQ2AFKg03abMDE66MoDxnD/nU3OrH2IFvqaAgZ/rGxjMC4zJD/63q/VknQaPSthsZNDXSumuSX31GViuAATnytYiyILIEHSb0MtzwXtSPsGyzxW0a8w6uQbWveJMbZut4SeLPxt39KXAPE2vC1YsRsywoM4TbGCTEXfqla+kQpRHZYw5As8VM31ViomA0TgtpLYrbtcX+rgM7Y3yCbQF9+EP5TsMmwBlrS8HHAb1MVHgcgdRPqL9HrjThshyppiB56fBccTeXhVbXTAQiI7uqPl1yoECHVexvhncfwTtaqoNsw2ATGBTGtC+sk6vgclLf/o7MteMfZ8c/lTdZu0qRWGHbwGAhDlMIZL94fTiypAGmoxAamkhKGNFeQ3UlFbFBqUQrS+wTywAjxieAyz4RhlMQuuLycW4bSzniQy/GyldyDgFdJjnGjQtLtjhM63XaGNl15odLwAgCXTlUfPrvSP12lGg0WP7daCN04bKbzGU3lYFn52zLgJDWUUyi5DsHHF61Pjz9PSUnRSXpFcl/CldfZH9IHR8SeaZfKm/yaqAR0Pa57OSIspnlE0G8BNeLwE4ZF0kpg+mZW8xf28ADumAUdsEIV+1Xf42hv6G3CYboNwzsBmX7+lB/3FzwA3rrKvg/KpKDgkD0AocaKpsdkH57kxZRYDvyyqaps93WND6KgvtQ3jYvmaM25QqsPz2Qnm9mgxlLk8xSMQA8c0byuvLTcnJ4U8VpjwqiFImpWigkbReInKoGmVKH/5lI7iDAZZlXVj4/wJRcVRS1xFWY/M8CkeB4YDbO+Yofkf5rLpPzddu+wXRWkR0hfcNN4xDV+Qz28onWt9pFit7WQIbFOb3k1nWIwDhHTuzzRMHI/pYU44pn2BrYtJYylYP7HMBrS+vRJkYbF3YaWzZx04Of6qsU55AVAkKItgcnF2iPaYT+Fu428zEFmOlrJGKXhK5SaUfuDNLFv8P+PsjaKctSSBSo1FMyc4qEA0IWJ6oC/hX1F0JS/SG5YJNn0NWJOdhNL2NPoF/ZTPHHxijK/CjuIHSWwC244Pt4oqcJeX1V6kRu4bAZktODn8uS0oXeOrTTHXQM0QGZGmJ4fPfoVOTGsbzQB9noh2V9kVKsXOIoCNDO5tkqBNDyvlAea25DRmC3qsyOGQ8pyZRRX0KK5qVZCdNlr+wrqnFxvp7Sa+xduop4BX/HdHHw91tyUniT1n5AqPUzFCTwnqNjvakOvEM7LFu6jWDeywN0WxS8B2J9j2oDzXJVH3KJxIGiiG3XaMdFrxGh3+n/NFYHhjLKT1wtirLc4HdhJSv4SWyt2wwYAYndVHMYFbMxnxL9/0C6Xpi6ONsD5lVp/Bn51PieIIPT8TSUWdgGKyi6I8z2gPKjwlcsvFXSYNG8H3NSiX9dIBdhJQX3E31qF2cekrrO3qkmH9jkZGXsTSMxjPKd0JFagxHnPbd1mCNXS1r9Ck/Ma5Iv9l7v5WuItbf0BIQIduTskIIAbfp8fIYtOIN5ZjMri4Kyi025GTxZxNTnhrSqirv6Z1k4w33GNQwbFd9z2TInnKqfgl7rCuZAcgjelbALjzlKG2AcqwMRh9n6NH6tlNhew59XJT/nbq/TtlkB+EG5olnGywKvm/rGFSf1lcLEAeBX3w1HQwcBTxlMrfc/5PGn8sNLBm3TEaqAQOozcSGiLqCgb7jQcyAIJvZ/sQR94JfBzUHac5gOFegEitgCWh90q3OI22KJII2DCGC92FA5opt4OaMfsOO+43WNxVo4ylzQg3Mp/DA1x7Y0xWVT9SFSr9hi20teqxS06Uxf4O/DQveW1gkH53EH8bVrZnytMAA8BD3VQG7ilWUCGh94iLZMv3xWZGmJWV6pnUGbPaB8tnkWQPGK22IlaH0CupLLutCBs6nZraAy3KcmNY3rDxDOaUo4o9Bb9eUzybfUn44d9dZstjHbAMrelOsa0n2VxyIn7yzzfRaAOWsT/+C7bpgU3EBOXHJ3nbvk8afyzKWfH9/P4MO+opp7OucBE+lJa5KWzzKD+qZgTPeUvNrcrPfxnWsscGAhzw4Cbf7J4DqrsY8AyP9QvnjzH8bjMAFZoA7sTxmEUse35/83W3bJiWdCdnf6l5H+gYmmpQEPp3u2u6PQ+vzFVq+WGKoscoGXmqW4pIG+48suVP4k+JrKf5clqQyHp8W94cHDQ/cnu3JqfQe/ZUh+slOrBgM7hswSa/B9gTQDm+Dwcoyms+sP5lh/7MDAGJEdnnssnv8gJKNAGP23ivf17SGM2Sd4Xcjqr9BQoD+mZleE+d82GDKCyquJ/c3ANasBYf/zKysTx8PQfJbBJ4LsrNtumopxeMxO2r8SYntGv6UAfOlYsmYtszTHwv5tLgV1HGaPoKyavSUVP2rgYlWTYleGgZmH/QyqpjahgxcAs4CgHFN5uyDLiaGupsw3++U7+GXmphbwDLkfJA7GPPXmg6gz7zt0eE8NbtfkCJvAm8B5XlNe9tFQgj4PRg3j7ota/hD+aH/R48/2eFuiD+bgPmyIErpeo0cwyeMLG7JgXzKlyQ9Ur7A/YHysyWoJmC8ATCPDEZRB5BvIaUMt3A8V5UNHisyS4c/s2Jm6xf8/pAjNG4hrvLIHnk6xxsEjarAbPrtQ9kxGIF917Vhj+1u2gIwy07BWzUm6BsubXcMpW1ZNMCSTwJ/eHOeJsU5KKd/QNY3Y8qNynIof5R5W6xmTB+Xn8jBHgMAH6oBGAg2Phi1y6ywzMgdvucYAHkXJhiqksOAyut4MbfToc1L2aRu7TAYhzUBzAWGWHXyb0rFJ43tW2STRNWnPTuGEhSRvVqmTGT9MgQy2dH2zun8K1w+Hb+s4Y8an07gT4qpH/BHgJj/fc3+vcxodHrFADILptomB2/7QYXXzPT0NuCBArU6gorpsVF7BY5ocpjfnGItOc33GzQC0+tN/bA9HrLZ5LoGI4u5/XfAmpYH5vxlgBwp5taGeNyux4L3e1T8KKT4gPSbbNlvfCBqZ/FHAXOPgXgNf/5h1oD1mkNaDiW7p6bcTqnbxjBQ0ZaG41L+0MNnYHfOBuN5JDuHDHmUnyYX0uEdo7mNjmUp0s0RMrms7S8bxmHUMGMeUvEB83KuQkz5mcUjYPsBHdbTYqIt+n5S+JMBMzNjI/789+DU9AMR32DCE3ukah3UYdGPk9/04FAbW1yRGXfpUUwOZxWykL8LfZPNNUNmOd+o2e37EwCC6MAYcJlMmbRsU877iz/UwS3/mx6cmmLrB/z5h780pNMVPGd1UFI6sGUwXXsunqwckImZrvRPttkjSDclIbW7W/CQsqqTxZ8UeycpMK/hzyWdRZzL4Sg/PatjZ8YnTM/pGPMJ2UZW9PG4xrMP/T/LPOukPjAH6fUXf/4rX5RJx8sXZ2meJfePLPU+y1lsgm6tz/9PgAEAoI7nkXRfvucAAAAASUVORK5CYII="));

        // Added after the pad, so the vertical page places the logo directly below it.
        signaturePage.addView(logo);

        // Last flipper child, index 2.
        viewFlipper.addView(signaturePage);
    }
}
