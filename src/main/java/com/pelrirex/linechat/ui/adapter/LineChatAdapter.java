/*
 * Binds each chat message to a reused row holder from BaseChatAdapter. The numeric tt field picks
 * a right-hand layout for sent messages or a left-hand one for received messages. On either side,
 * non-empty text wins over media; otherwise only the first media entry is read, and its type picks
 * an image, a CRM card or a product card. Text is rendered as HTML, passed through emoji
 * conversion and given clickable spans for phone numbers and links. Taps on links, products and
 * cards post sticky LinkUrl events on the default EventBus, while avatar and resend taps go to the
 * optional OnItemClickListener.
 */
package com.pelrirex.linechat.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.pelrirex.linechat.R;
import com.pelrirex.linechat.greendao.db.ChatInfo;
import com.pelrirex.linechat.greendao.db.ProductInfo;
import com.pelrirex.linechat.greendao.db.UserInfo;
import com.pelrirex.linechat.ui.WatchPicActivity;
import com.pelrirex.linechat.ui.model.EnumMediaType;
import com.pelrirex.linechat.ui.model.EnumType;
import com.pelrirex.linechat.ui.model.LineChatMedia;
import com.pelrirex.linechat.ui.model.LinkUrl;
import com.pelrirex.linechat.ui.model.NumUrlMatchSpan;
import com.pelrirex.linechat.ui.model.UrlSpan;
import com.pelrirex.linechat.util.CommonUtils;
import com.pelrirex.linechat.util.FaceConversionUtil;
import com.pelrirex.linechat.util.BitmapUtils;
import com.pelrirex.linechat.views.TextViewFixTouchConsume;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Supplies the overridden hooks setText, setItemListener and setProductText; the message and user
 * lists go to BaseChatAdapter through the constructor.
 */
public class LineChatAdapter extends BaseChatAdapter {

    /**
     * Callback for avatar and resend taps; it may be null, and every use checks for that before
     * calling it.
     */
    private OnItemClickListener listener;

    /**
     * reSendChatMessage receives the message whose right progress bar was tapped; getUserInfo
     * receives the message plus -1 for a left avatar or 1 for a right avatar.
     */
    public interface OnItemClickListener {
        void reSendChatMessage(ChatInfo info);

        void getUserInfo(ChatInfo info, int item);
    }

    /**
     * Both lists go to the base adapter; a null listener turns avatar and resend taps into no-ops.
     */
    public LineChatAdapter(List<ChatInfo> listData, List<UserInfo> listUser, OnItemClickListener listener) {
        super(listData, listUser);
        this.listener = listener;
    }

    @Override
    protected void setProductText(final ChatInfo info, final Normal holder) {
        // The product is JSON stored in the ct field of the first media entry, so the media list
        // must hold at least one entry and img_url must be non-null.
        final ProductInfo productInfo = new Gson().fromJson(info.getMedia().get(0).getCt(), ProductInfo.class);
        final String url = productInfo.getImg_url();
        // Remote images load through BitmapUtils.displayImage with the default avatar as
        // placeholder; any other value is treated as a local file path and decoded with sampling.
        if (url.startsWith("http") || url.startsWith("https")) {
            BitmapUtils.displayImage(productInfo.getImg_url(), holder.ivProductAvatar, R.drawable
                    .ic_avatar_default);
        } else {
            holder.ivProductAvatar.setImageBitmap(BitmapUtils.decodeSampledBitmap(url));
        }

        // The tap opens the full-screen viewer with the same url or path that was captured when
        // the row was bound.
        holder.ivProductAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WatchPicActivity.start(holder.ivProductAvatar.getContext(), url);
            }
        });
        holder.tvProductTitle.setText(productInfo.getTitle());
        // INVISIBLE rather than GONE keeps the old-price slot's space, so the layout does not
        // shift between products with and without an old price.
        if (TextUtils.isEmpty(productInfo.getO_price())) {
            holder.tvProductOldPrice.setVisibility(View.INVISIBLE);
        } else {
            holder.tvProductOldPrice.setVisibility(View.VISIBLE);
            // Prefixes the currency symbol string resource to the raw o_price text.
            holder.tvProductOldPrice.setText(String.format("%s%s", holder.tvProductOldPrice.getContext().getString(R.string.symbol_rmb_lib), productInfo.getO_price()));
            //中间横线
            holder.tvProductOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            //抗锯齿
            holder.tvProductOldPrice.getPaint().setAntiAlias(true);
        }

        // With no price, the row shows a fixed string resource instead of a formatted price.
        if (TextUtils.isEmpty(productInfo.getPrice())) {
            holder.tvProductPrice.setText(R.string.chat_product_price_type_2_lib);
        } else {
            // The formatted text is styled by position: char 0 gets the yellow color, and chars 1
            // up to but not including the last get both the color and a 19dip size. For a 7-char
            // result, index 0 is colored, indices 1 to 5 are colored and enlarged, and index 6
            // keeps the view's default style.
            String priceType3Text = String.format(holder.tvProductOldPrice.getContext().getString(R.string
                    .chat_product_price_type_1ib), productInfo.getPrice());
            SpannableStringBuilder type3TextBuilder = new SpannableStringBuilder(priceType3Text);
            type3TextBuilder.setSpan(new ForegroundColorSpan(holder.tvProductOldPrice.getContext().getResources()
                    .getColor(R.color.text_yellow_lib)), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            type3TextBuilder.setSpan(new ForegroundColorSpan(holder.tvProductOldPrice.getContext().getResources()
                    .getColor(R.color.text_yellow_lib)), 1, priceType3Text.length() - 1, Spanned
                    .SPAN_EXCLUSIVE_INCLUSIVE);
            // The true flag makes 19 a dip value, so the size scales with screen density.
            type3TextBuilder.setSpan(new AbsoluteSizeSpan(19, true), 1, priceType3Text.length() - 1, Spanned
                    .SPAN_EXCLUSIVE_INCLUSIVE);
            holder.tvProductPrice.setText(type3TextBuilder);
        }

        // Tapping the product card posts its link as a sticky event, so a subscriber that
        // registers later still receives it.
        holder.llProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkUrl linkUrl = new LinkUrl(null, productInfo.getLink());
                EventBus.getDefault().postSticky(linkUrl);
            }
        });
        // The link label only logs a message when tapped.
        holder.tvProductLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.d("发送产品链接地址，该功能未处理");
            }
        });
    }

    /**
     * Listeners are rebuilt on every bind so each one captures the current chatInfo; otherwise a
     * reused holder would keep acting on the message it showed before.
     */
    @Override
    protected void setItemListener(final ChatInfo chatInfo, final Normal holder, int position) {
        // The right progress bar doubles as the resend button for sent messages.
        holder.pbRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.reSendChatMessage(chatInfo);
                }
            }
        });

        // Both image views open the viewer with the first media url; they get listeners even on
        // text rows, where the image views are hidden.
        holder.ivLeftContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WatchPicActivity.start(holder.ivLeftContent.getContext(), chatInfo.getMedia().get(0).getUrl());
            }
        });
        holder.ivRightContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WatchPicActivity.start(holder.ivLeftContent.getContext(), chatInfo.getMedia().get(0).getUrl());
            }
        });
        // A tap on the CRM card link posts the media l field as a sticky url event.
        holder.tvCrmLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkUrl linkUrl = new LinkUrl(null, chatInfo.getMedia().get(0).getL());
                EventBus.getDefault().postSticky(linkUrl);
            }
        });
        // -1 marks the left (received) avatar and 1 the right (sent) one.
        holder.ivLeftAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.getUserInfo(chatInfo, -1);
                }
            }
        });
        holder.ivRightAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.getUserInfo(chatInfo, 1);
                }
            }
        });
    }

    /**
     * tt must parse as an int, or Integer.valueOf throws NumberFormatException; a value matching
     * neither SENT nor RECEIVED leaves the holder's views unchanged.
     */
    @Override
    protected void setText(ChatInfo chatInfo, Normal holder) {
        // 发送消息或收到消息
        if (!TextUtils.isEmpty(chatInfo.getTt())) {
            int type = Integer.valueOf(chatInfo.getTt());
            // Looked up once from fid and used for whichever avatar side is shown; a null result
            // falls back to the default avatar.
            UserInfo sentUser = getUserInfoByFid(chatInfo.getFid());

            // 我发送出去的消息
            if (EnumType.SENT.getType() == type) {
                // The side setter handles its own container and the shared cards, so the opposite
                // side's container is hidden right after it.
                setRightChatText(chatInfo, holder);
                holder.rlLeft.setVisibility(View.GONE);
                setRightAvatar(sentUser, holder);
                setRightProgressBar(chatInfo, holder);
            } else if (EnumType.RECEIVED.getType() == type) {
                // 我收到的消息
                setLeftChatText(chatInfo, holder);
                holder.rlRight.setVisibility(View.GONE);
                setLeftAvatar(sentUser, holder);
                setLeftProgressBar(chatInfo, holder);
            }
        } else {
            mLogger.d("TT is Empty!");
        }
    }

    /**
     * Every path sets each container because holders are reused: text shows the right bubble with
     * its text view, media picks one layout from the first entry's t, and a message with neither
     * hides the right bubble and all cards. Non-empty text always wins over media.
     */
    private void setRightChatText(ChatInfo chatInfo, Normal holder) {
        if (!TextUtils.isEmpty(chatInfo.getText())) {
            holder.rlRight.setVisibility(View.VISIBLE);
            holder.llCrm.setVisibility(View.GONE);
            holder.llProduct.setVisibility(View.GONE);
            holder.llHongBao.setVisibility(View.GONE);
            holder.llNotif.setVisibility(View.GONE);

            holder.tvRightContent.setVisibility(View.VISIBLE);
            holder.ivRightContent.setVisibility(View.GONE);

            setTextViewFixTouchConsume(holder.tvRightContent, chatInfo);
        } else if (chatInfo.getMedia() != null && chatInfo.getMedia().size() > 0) {
            LineChatMedia media = chatInfo.getMedia().get(0);
            // t must be numeric; a type that matches none of the three branches changes no
            // visibility.
            int mediaType = Integer.valueOf(media.getT());

            if (EnumMediaType.MEDIA_TYPE_IMAGE.getType() == mediaType) {
                holder.rlRight.setVisibility(View.VISIBLE);
                holder.llCrm.setVisibility(View.GONE);
                holder.llProduct.setVisibility(View.GONE);
                holder.llHongBao.setVisibility(View.GONE);
                holder.llNotif.setVisibility(View.GONE);

                holder.tvRightContent.setVisibility(View.GONE);
                holder.ivRightContent.setVisibility(View.VISIBLE);
                // A url containing http loads remotely; anything else is decoded as a local file
                // at full size, without the sampling used for product images.
                if (media.getUrl().contains("http") || media.getUrl().contains("https")) {
                    BitmapUtils.displayImage(
                            media.getUrl(),
                            holder.ivRightContent,
                            R.drawable.ic_avatar_default);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(media.getUrl());
                    holder.ivRightContent.setImageBitmap(bitmap);
                }
            } else if (EnumMediaType.MEDIA_TYPE_CRM.getType() == mediaType) {
                holder.rlRight.setVisibility(View.GONE);
                holder.llCrm.setVisibility(View.VISIBLE);
                holder.llProduct.setVisibility(View.GONE);
                holder.llHongBao.setVisibility(View.GONE);
                holder.llNotif.setVisibility(View.GONE);

                // Empty fields hide the title or blank the text, so values from a previously bound
                // CRM row do not remain.
                if (TextUtils.isEmpty(media.getIu())) {
                    holder.tvCrmTitle.setVisibility(View.GONE);
                } else {
                    holder.tvCrmTitle.setVisibility(View.VISIBLE);
                    holder.tvCrmTitle.setText(media.getIu());
                }

                if (TextUtils.isEmpty(media.getCt())) {
                    holder.tvCrmContent.setText("");
                } else {
                    holder.tvCrmContent.setText(media.getCt());
                }

                if (TextUtils.isEmpty(media.getLt())) {
                    holder.tvCrmLink.setText("");
                } else {
                    holder.tvCrmLink.setText(media.getLt());
                }
            } else if (EnumMediaType.MEDIA_TYPE_PROD.getType() == mediaType) {
                holder.rlRight.setVisibility(View.GONE);
                holder.llCrm.setVisibility(View.GONE);
                holder.llProduct.setVisibility(View.VISIBLE);
                holder.llHongBao.setVisibility(View.GONE);
                holder.llNotif.setVisibility(View.GONE);
                // Product fields are filled after the card is made visible; setProductText also
                // sets the card's click handlers.
                setProductText(chatInfo, holder);
            }
        } else {
            holder.rlRight.setVisibility(View.GONE);
            holder.llCrm.setVisibility(View.GONE);
            holder.llProduct.setVisibility(View.GONE);
            holder.llHongBao.setVisibility(View.GONE);
            holder.llNotif.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same layout choice as the right-side version for received messages, except that
     * images always go through displayImage, whatever form the url takes.
     */
    private void setLeftChatText(ChatInfo chatInfo, Normal holder) {
        if (!TextUtils.isEmpty(chatInfo.getText())) {
            holder.rlLeft.setVisibility(View.VISIBLE);
            holder.llCrm.setVisibility(View.GONE);
            holder.llProduct.setVisibility(View.GONE);
            holder.llHongBao.setVisibility(View.GONE);
            holder.llNotif.setVisibility(View.GONE);

            holder.tvLeftContent.setVisibility(View.VISIBLE);
            holder.ivLeftContent.setVisibility(View.GONE);

            setTextViewFixTouchConsume(holder.tvLeftContent, chatInfo);

        } else if (chatInfo.getMedia() != null && chatInfo.getMedia().size() > 0) {
            LineChatMedia media = chatInfo.getMedia().get(0);
            int mediaType = Integer.valueOf(media.getT());

            if (EnumMediaType.MEDIA_TYPE_IMAGE.getType() == mediaType) {
                holder.rlLeft.setVisibility(View.VISIBLE);
                holder.llCrm.setVisibility(View.GONE);
                holder.llProduct.setVisibility(View.GONE);
                holder.llHongBao.setVisibility(View.GONE);
                holder.llNotif.setVisibility(View.GONE);

                holder.tvLeftContent.setVisibility(View.GONE);
                holder.ivLeftContent.setVisibility(View.VISIBLE);
                BitmapUtils.displayImage(
                        media.getUrl(),
                        holder.ivLeftContent,
                        R.drawable.ic_avatar_default);

            } else if (EnumMediaType.MEDIA_TYPE_CRM.getType() == mediaType) {
                holder.rlLeft.setVisibility(View.GONE);
                holder.llCrm.setVisibility(View.VISIBLE);
                holder.llProduct.setVisibility(View.GONE);
                holder.llHongBao.setVisibility(View.GONE);
                holder.llNotif.setVisibility(View.GONE);

                if (TextUtils.isEmpty(media.getIu())) {
                    holder.tvCrmTitle.setVisibility(View.GONE);
                } else {
                    holder.tvCrmTitle.setVisibility(View.VISIBLE);
                    holder.tvCrmTitle.setText(media.getIu());
                }

                if (TextUtils.isEmpty(media.getCt())) {
                    holder.tvCrmContent.setText("");
                } else {
                    holder.tvCrmContent.setText(media.getCt());
                }

                if (TextUtils.isEmpty(media.getLt())) {
                    holder.tvCrmLink.setText("");
                } else {
                    holder.tvCrmLink.setText(media.getLt());
                }
            } else if (EnumMediaType.MEDIA_TYPE_PROD.getType() == mediaType) {
            }

        } else {
            holder.rlLeft.setVisibility(View.GONE);
            holder.llCrm.setVisibility(View.GONE);
            holder.llProduct.setVisibility(View.GONE);
            holder.llHongBao.setVisibility(View.GONE);
            holder.llNotif.setVisibility(View.GONE);
        }

    }

    /**
     * A non-empty id_local shows the spinner, and an empty one hides it.
     */
    private void setLeftProgressBar(ChatInfo chatInfo, Normal holder) {
        if (TextUtils.isEmpty(chatInfo.getId_local())) {
            holder.pbLeft.setVisibility(View.GONE);
        } else {
            holder.pbLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule as the left bar; on the right side this bar is also the resend target set in
     * setItemListener.
     */
    private void setRightProgressBar(ChatInfo chatInfo, Normal holder) {
        if (TextUtils.isEmpty(chatInfo.getId_local())) {
            holder.pbRight.setVisibility(View.GONE);
        } else {
            holder.pbRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null user or an empty avatar falls back to the bundled default drawable, so no image from
     * a reused row is left behind.
     */
    private void setRightAvatar(UserInfo sentUser, Normal holder) {
        if (sentUser == null || TextUtils.isEmpty(sentUser.getAvatar())) {
            holder.ivRightAvatar.setImageResource(R.drawable.ic_avatar_default);
        } else {
            BitmapUtils.displayImage(
                    sentUser.getAvatar(),
                    holder.ivRightAvatar,
                    R.drawable.ic_avatar_default);
        }
    }

    private void setLeftAvatar(UserInfo sentUser, Normal holder) {
        if (sentUser == null || TextUtils.isEmpty(sentUser.getAvatar())) {
            holder.ivLeftAvatar.setImageResource(R.drawable.ic_avatar_default);
        } else {
            BitmapUtils.displayImage(
                    sentUser.getAvatar(),
                    holder.ivLeftAvatar,
                    R.drawable.ic_avatar_default);
        }
    }

    /**
     * Builds the display text in three layers: HTML rendering, emoji conversion into a new
     * builder, then clickable spans. Phone and link spans are placed on the builder using offsets
     * measured in the HTML-rendered text, and the finished builder replaces the rendered text. The
     * view's context must be an Activity because both span types take one.
     */
    private void setTextViewFixTouchConsume(TextViewFixTouchConsume textView, ChatInfo info) {
        if (info == null || TextUtils.isEmpty(info.getText())) {
            textView.setText("");
            return;
        }

        // The regex matches newline characters, which HTML rendering would collapse; turning each
        // into <br> keeps the line breaks.
        String text = info.getText().replaceAll("\\n", "<br>");
        textView.setText(Html.fromHtml(text));
        // The custom movement method is what lets the clickable spans receive taps.
        textView.setMovementMethod(new TextViewFixTouchConsume.FixMovementMethod());
        CharSequence charSequence = textView.getText();
        // Emoji and link spans are added only when the rendered text is Spannable; otherwise the
        // plain HTML result stays.
        if (charSequence instanceof Spannable) {
            Spannable spannable = (Spannable) textView.getText();
            SpannableStringBuilder builder = FaceConversionUtil.getInstace().getExpressionString(textView.getContext(), charSequence.toString());

            //电话等
            List<String> numUrls = CommonUtils.extractPhoneAndLinks(charSequence.toString());
            Map<String, Integer> searchFrom = new HashMap<>();
            for (String numUrl : numUrls) {
                // Each search starts after the last match of the same text, so a repeated number
                // or url gets its span at every position.
                Integer from = searchFrom.get(numUrl);
                // For example, in "call 123 or 123" with both matches listed, the first search
                // starts at 0, finds 5 and stores 8, and the second search starts at 8 and finds
                // 12.
                int start = charSequence.toString().indexOf(numUrl, from == null ? 0 : from);
                int end = start + numUrl.length();
                searchFrom.put(numUrl, end);
                NumUrlMatchSpan numUrlMatchSpan = new NumUrlMatchSpan((Activity) textView.getContext(), numUrl, new NumUrlMatchSpan.ItemOnclickListener() {
                    @Override
                    public void onItemListener(boolean isUrl, String content) {
                        // Numbers go in the first LinkUrl argument and urls in the second, so the
                        // subscriber can tell them apart.
                        LinkUrl linkUrl = isUrl ? new LinkUrl(null, content) : new LinkUrl(content, null);
                        EventBus.getDefault().postSticky(linkUrl);
                    }
                });
                builder.setSpan(numUrlMatchSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            //http等
            int length = text.length();
            // These are the anchor spans created by Html.fromHtml; each one is matched by a
            // UrlSpan whose listener posts the url as a sticky event.
            URLSpan[] urls = spannable.getSpans(0, length, URLSpan.class);
            for (URLSpan span : urls) {
                //新建个UrlSpan override UrlClickListener
                UrlSpan urlSpan = new UrlSpan((Activity) textView.getContext(), span.getURL(), new UrlSpan.UrlClickListener() {
                    @Override
                    public void click(Activity activity, String url) {
                        LinkUrl linkUrl = new LinkUrl(null, url);
                        EventBus.getDefault().postSticky(linkUrl);
                    }
                });
                // Positions come from the HTML-rendered spannable and are reused on the builder.
                int spanStart = spannable.getSpanStart(span);
                int spanEnd = spannable.getSpanEnd(span);
                builder.setSpan(urlSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Replaces the rendered text; the movement method set above stays in effect.
            textView.setText(builder);
        }
    }
}
