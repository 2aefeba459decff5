/*
 * Turns a list of Chat messages into chat rows for a list view, picking one of six row kinds from
 * the numeric type of each message's first media entry. getView reads that type and hands off to a
 * get...Row method, which inflates or reuses a row and its view holder, and then to a
 * bind...Holder method that fills it. The bind methods share helpers for send time, send status,
 * avatar, images and rich text. Taps and long presses go to the ChatListener supplied by the
 * caller. The chats and users lists are kept by reference, so bindSendTime reads the previous
 * message from the same list that getCount reports.
 */
package com.pelrirex.linechat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.linechat.LineChatResources;
import com.pelrirex.linechat.activity.WatchPicActivity;
import com.pelrirex.linechat.data.ThConfigPrefs;
import com.pelrirex.linechat.c.MessageTag;
import com.pelrirex.linechat.model.Chat;
import com.pelrirex.linechat.model.ChatLinkSpan;
import com.pelrirex.linechat.model.LineChat;
import com.pelrirex.linechat.model.LinkSpan;
import com.pelrirex.linechat.model.Media;
import com.pelrirex.linechat.model.User;
import com.pelrirex.linechat.util.BitmapUtils;
import com.pelrirex.linechat.util.CommonUtils;
import com.pelrirex.linechat.util.EmojiManager;
import com.pelrirex.linechat.views.CircleImageView;
import com.pelrirex.linechat.views.HtmlImageGetter;
import com.pelrirex.linechat.views.TextViewFixTouchConsume;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatAdapter extends BaseAdapter
{
  private final static String TAG = ChatAdapter.class.getSimpleName();
  private List<Chat> chats;
  private List<User> users;
  private LayoutInflater inflater;
  private Activity activity;
  private EmojiManager emojiParser;
  private ChatListener listener;
  /**
   * Drawable for the sender's own bubbles in text and image rows, chosen once in the constructor.
   */
  private int bubbleBackground;

  public ChatAdapter(Activity activity, List<Chat> chats, List<User> users, ChatListener listener)
  {
    this.chats = chats;
    this.users = users;
    this.activity = activity;
    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    emojiParser = EmojiManager.getInstance();
    this.listener = listener;

    //Chat bubble
    int id = ThConfigPrefs.getChatStyleBubbleRes(activity);
    // The configured bubble drawable is used only if CommonUtils.isResourceAvailable confirms it
    // for its stored type; otherwise own messages fall back to the default bubble.
    if (!CommonUtils.isResourceAvailable(activity.getResources(), id, ThConfigPrefs.getChatStyleBubbleType(activity)))
    {
      bubbleBackground = LineChatResources.DrawableRes.bg_msg_chat_my;
    } else
    {
      bubbleBackground = id;
    }
  }

  @Override
  public int getCount()
  {
    return chats.size();
  }

  @Override
  public Object getItem(int position)
  {
    return chats.get(position);
  }


  @Override
  public long getItemId(int position)
  {
    // Positions double as ids, so inserting a chat shifts the id of every later row.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // -101 marks a message whose type could not be read; getTextRow relies on this value to tell
    // plain text from an unsupported type.
    int type = -101; // undefined
    Chat chat = chats.get(position);
    // Any exception here, such as a null or empty media list, leaves type at -101, and the message
    // is drawn as plain text.
    try
    {
      type = CommonUtils.parseIntOrDefault(chat.getMedia().get(0).getT(), -101);
    } catch (Exception ex)
    {
    }

    // the media type of the first attachment decides the row layout
    if (type == 10)
    {
      return getCrmRow(position, convertView, parent, chat, type);
    } else if (type == 11)
    {
      return getProductRow(position, convertView, parent, chat, type);
    } else if (type == 20)
    {
      return getHongbaoRow(position, convertView, parent, chat, type);
    } else if (type == 30)
    {
      return getTipRow(position, convertView, parent, chat, type);
    } else if (type == 1)
    {
      return getImageRow(position, convertView, parent, chat, type);
    } else
    {
      // Everything else, including -101 and any unrecognised number, goes to the text row.
      return getTextRow(position, convertView, parent, chat, type);
    }
  }

  private View getTextRow(final int position, View convertView, ViewGroup parent, final Chat chat, int type)
  {
    // A message counts as from the vendor when its sender id differs from the locally stored share
    // uid; vendor rows use the left layout and the fixed incoming bubble.
    boolean isVendor = !chat.getFid().equals(ThConfigPrefs.getShareUid(activity));
    TextHolder holder;
    // inflate the layout
    if (convertView == null || !(convertView.getTag() instanceof TextHolder))
    {
      View view;
      if (isVendor)
      {
        view = inflater.inflate(LineChatResources.LayoutRes.listitem_chat_left, null);
      } else
      {
        view = inflater.inflate(LineChatResources.LayoutRes.listitem_chat_right, null);
      }

      // well set up the ViewHolder
      holder = new TextHolder();
      holder.civAvatar = (CircleImageView) view.findViewById(LineChatResources.IdRes.civAvatar);
      holder.llChatContent = view.findViewById(LineChatResources.IdRes.llChatContent);
      holder.ivSendError = (ImageView) view.findViewById(LineChatResources.IdRes.ivSendError);
      holder.pbSending = (ProgressBar) view.findViewById(LineChatResources.IdRes.pbSending);
      holder.tvChatContent = (TextViewFixTouchConsume) view.findViewById(LineChatResources.IdRes.tvChatContent);
      holder.tvSendTime = (TextView) view.findViewById(LineChatResources.IdRes.tvSendTime);
      if (isVendor)
      {
        holder.llChatContent.setBackgroundResource(LineChatResources.DrawableRes.bg_msg_chat_from);
      } else
      {
        holder.llChatContent.setBackgroundResource(bubbleBackground);
      }
      convertView = view;
    } else
    {
      holder = (TextHolder) convertView.getTag();
    }

    // a known media type without its own layout is shown as an undefined message
    boolean isUndefined = type != -101;
    bindTextHolder(holder, chat, position, isVendor, isUndefined);

    return convertView;
  }

  private View getImageRow(final int position, View convertView, ViewGroup parent, final Chat chat, int type)
  {
    boolean isVendor = !chat.getFid().equals(ThConfigPrefs.getShareUid(activity));
    ImageHolder holder;
    View view;
    // inflate the layout
    if (convertView == null || !(convertView.getTag() instanceof ImageHolder))
    {
      if (isVendor)
      {
        view = inflater.inflate(LineChatResources.LayoutRes.listitem_linechat_img_left, null);
      } else
      {
        view = inflater.inflate(LineChatResources.LayoutRes.listitem_linechat_img_right, null);
      }

      // well set up the ViewHolder
      holder = new ImageHolder();
      holder.civAvatar = (CircleImageView) view.findViewById(LineChatResources.IdRes.civAvatar);
      holder.llChatContent = view.findViewById(LineChatResources.IdRes.llChatContent);
      holder.ivSendError = (ImageView) view.findViewById(LineChatResources.IdRes.ivSendError);
      holder.pbSending = (ProgressBar) view.findViewById(LineChatResources.IdRes.pbSending);
      holder.ivContent = (ImageView) view.findViewById(LineChatResources.IdRes.ivContent);
      holder.tvSendTime = (TextView) view.findViewById(LineChatResources.IdRes.tvSendTime);
      if (isVendor)
      {
        holder.llChatContent.setBackgroundResource(LineChatResources.DrawableRes.bg_msg_chat_from);
      } else
      {
        holder.llChatContent.setBackgroundResource(bubbleBackground);
      }
    } else
    {
      holder = (ImageHolder) convertView.getTag();
      view = convertView;
    }

    bindImageHolder(holder, chat, position, isVendor);

    return view;
  }

  private View getCrmRow(final int position, View convertView, ViewGroup parent, final Chat chat, int type)
  {
    CrmHolder holder;
    // BaseAdapter reports a single view type, so ListView may pass in a recycled row of any kind;
    // the holder class stored in the tag is checked before reuse, and a fresh layout is inflated
    // otherwise.
    if (convertView == null || !(convertView.getTag() instanceof CrmHolder))
    {
      holder = new CrmHolder();
      convertView = inflater.inflate(LineChatResources.LayoutRes.listitem_chat_crm, null);
      holder.ivImage = (ImageView) convertView.findViewById(LineChatResources.IdRes.ivMsgChatFromCrm);
      holder.ivDivider = (ImageView) convertView.findViewById(LineChatResources.IdRes.ivMsgChatFromCrmDivider);
      holder.tvContent = (TextViewFixTouchConsume) convertView.findViewById(LineChatResources.IdRes.tvMsgChatFromCrmContent);
      holder.tvLink = (TextView) convertView.findViewById(LineChatResources.IdRes.tvMsgChatFromCrmLink);
      holder.tvSendTime = (TextView) convertView.findViewById(LineChatResources.IdRes.tvMsgChatFromCrmSendTime);
      holder.tvTitle = (TextView) convertView.findViewById(LineChatResources.IdRes.tvMsgChatFromCrmTitle);
      convertView.setTag(holder);
    } else
    {
      holder = (CrmHolder) convertView.getTag();
    }
    bindCrmHolder(holder, chat, position);
    return convertView;
  }


  private View getHongbaoRow(final int position, View convertView, ViewGroup parent, final Chat chat, int type)
  {
    boolean isVendor = !chat.getFid().equals(ThConfigPrefs.getShareUid(activity));
    HongbaoHolder holder;
    View view;
    // The sender side is part of the reuse check here because the left and right layouts differ;
    // reusing a row from the other side would keep that side's layout.
    if (convertView == null || !(convertView.getTag() instanceof HongbaoHolder)
            || ((HongbaoHolder) convertView.getTag()).isVendor != isVendor)
    {
      if (isVendor)
      {
        view = inflater.inflate(LineChatResources.LayoutRes.listitem_chat_lib_hongbao_left, null);
      } else
      {
        view = inflater.inflate(LineChatResources.LayoutRes.listitem_chat_lib_hongbao_right, null);
      }

      holder = new HongbaoHolder();
      holder.isVendor = isVendor;
      holder.civAvatar = (CircleImageView) view.findViewById(LineChatResources.IdRes.civAvatar);
      holder.rlChatContent = (RelativeLayout) view.findViewById(LineChatResources.IdRes.rlChatContent);
      holder.ivSendError = (ImageView) view.findViewById(LineChatResources.IdRes.ivSendError);
      holder.pbSending = (ProgressBar) view.findViewById(LineChatResources.IdRes.pbSending);
      holder.ivChatImg = (ImageView) view.findViewById(LineChatResources.IdRes.ivChatImg);
      holder.tvSendTime = (TextView) view.findViewById(LineChatResources.IdRes.tvSendTime);
      holder.tvSendTitle = (TextView) view.findViewById(LineChatResources.IdRes.tvSendTitle);
      holder.ivSendBg = (ImageView) view.findViewById(LineChatResources.IdRes.ivSendBg);
      view.setTag(holder);
    } else
    {
      view = convertView;
      holder = (HongbaoHolder) view.getTag();
    }
    bindHongbaoHolder(holder, chat, position, isVendor);
    return view;
  }

  private View getTipRow(final int position, View convertView, ViewGroup parent, final Chat chat, int type)
  {
    TipHolder holder;
    if (convertView == null || !(convertView.getTag() instanceof TipHolder))
    {
      holder = new TipHolder();
      convertView = inflater.inflate(LineChatResources.LayoutRes.listitem_chat_lib_tip, null);
      holder.tvContent = (TextView) convertView.findViewById(LineChatResources.IdRes.tvMsgChatContent);
      holder.tvSendTime = (TextView) convertView.findViewById(LineChatResources.IdRes.tvMsgChatSendTime);
      convertView.setTag(holder);
    } else
    {
      holder = (TipHolder) convertView.getTag();
    }
    bindTipHolder(holder, chat, position);
    return convertView;
  }

  private View getProductRow(final int position, View convertView, ViewGroup parent, final Chat chat, int type)
  {
    ProductHolder holder;
    if (convertView == null || !(convertView.getTag() instanceof ProductHolder))
    {
      holder = new ProductHolder();
      convertView = inflater.inflate(LineChatResources.LayoutRes.listitem_chat_lib_from_local_product, null);
      holder.rlChatContent = convertView.findViewById(LineChatResources.IdRes.rlChatContent);
      holder.ivProductImg = (ImageView) convertView.findViewById(LineChatResources.IdRes.ivChatProductImg);
      holder.tvPrice = (TextView) convertView.findViewById(LineChatResources.IdRes.tvChatProductPrice);
      holder.tvTitle = (TextViewFixTouchConsume) convertView.findViewById(LineChatResources.IdRes.tvChatProductTitle);
      holder.tvSendTime = (TextView) convertView.findViewById(LineChatResources.IdRes.tvChatProductSendTime);
      holder.tvSend = (TextView) convertView.findViewById(LineChatResources.IdRes.tvChatProductSend);
      holder.tvOldPrice = (TextView) convertView.findViewById(LineChatResources.IdRes.tvChatProductOldPrice);

      convertView.setTag(holder);
    } else
    {
      holder = (ProductHolder) convertView.getTag();
    }

    bindProductHolder(holder, chat, position);
    return convertView;
  }

  private void bindTextHolder(TextHolder holder, final Chat chat, int position, boolean isVendor, boolean isUndefined)
  {
    if (isUndefined)
    {
      // The raw text is placed into the msg_undefined template through String.format, with no
      // HTML, emoji or link processing.
      holder.tvChatContent.setText(String.format(activity.getString(LineChatResources.StringRes.msg_undefined), chat.getText()));
    } else
    {
      setRichText(holder.tvChatContent, chat);
    }
    // set chat send time
    bindSendTime(holder.tvSendTime, chat, position);
    // set chat send status
    updateSendStatus(holder.pbSending, holder.ivSendError, chat);
    // set chat avatar
    bindAvatar(holder.civAvatar, isVendor, chat);

    // show clipboard on long clicked
    holder.llChatContent.setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick(View v)
      {
        if (listener != null)
        {
          listener.onTextLongClick(chat.getText());
        }
        // Returning true consumes the long press, so no further long-click handling runs for the
        // bubble.
        return true;
      }
    });

    // The error icon doubles as a resend button for this row's position.
    bindImageClick(holder.ivSendError, position);
  }

  private void bindImageHolder(ImageHolder holder, final Chat chat, int position, boolean isVendor)
  {
    // set chat send time
    bindSendTime(holder.tvSendTime, chat, position);
    // set chat send status
    updateSendStatus(holder.pbSending, holder.ivSendError, chat);
    bindAvatar(holder.civAvatar, isVendor, chat);

    // Only the first media entry's URL is shown; through loadImage, tapping the picture opens it
    // in WatchPicActivity.
    loadImage(holder.ivContent, chat.getMedia().get(0).getUrl(), LineChatResources.DrawableRes.btn_upload_img_normal);

    holder.llChatContent.setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick(View v)
      {
        if (listener != null)
        {
          // A long press on an image bubble forwards the chat's text, not the image URL.
          listener.onTextLongClick(chat.getText());
        }
        return true;
      }
    });

    bindImageClick(holder.ivSendError, position);
  }

  private void bindCrmHolder(CrmHolder holder, final Chat chat, int position)
  {
    Media m = chat.getMedia().get(0);
    // A null first media entry skips all binding, including the send time.
    if (m == null)
    {
      return;
    }
    // display image
    if (!TextUtils.isEmpty(m.getIu()))
    {
      holder.ivImage.setVisibility(View.VISIBLE);
    } else
    {
      holder.ivImage.setVisibility(View.GONE);
    }
    // loadImage still runs when the URL is empty, which sets the placeholder and clears any click
    // listener left from a recycled row.
    loadImage(holder.ivImage, m.getIu(), LineChatResources.DrawableRes.placeholder_chat);


    // display description
    if (chat.getMedia() != null && chat.getMedia().size() > 0)
    {
      String content = chat.getMedia().get(0).getCt();
      // Raw newlines are turned into <br> because Html.fromHtml collapses line breaks like
      // ordinary whitespace.
      content = content.replaceAll("\\n", "<br>");
      holder.tvContent.setText(Html.fromHtml(content));
    }

    // set send time
    bindSendTime(holder.tvSendTime, chat, position);

    // set title
    if (!TextUtils.isEmpty(m.getTitle()))
    {
      holder.tvTitle.setVisibility(View.VISIBLE);
      holder.tvTitle.setText(m.getTitle());
    } else
    {
      holder.tvTitle.setVisibility(View.GONE);
    }

    // display url
    if (!TextUtils.isEmpty(m.getL()))
    {
      // The link row appears whenever the link field is set, but its label comes from the separate
      // getLt field, and a tap hands the whole chat to onChatClick rather than opening the link
      // here.
      holder.ivDivider.setVisibility(View.VISIBLE);
      holder.tvLink.setVisibility(View.VISIBLE);
      holder.tvLink.setText(m.getLt());
      holder.tvLink.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          listener.onChatClick(chat);
        }
      });
    } else
    {
      holder.ivDivider.setVisibility(View.GONE);
      holder.tvLink.setVisibility(View.GONE);
    }
  }

  private void bindHongbaoHolder(HongbaoHolder holder, final Chat chat, int position, boolean isVendor)
  {
    // set chat send time
    bindSendTime(holder.tvSendTime, chat, position);
    // set chat send status
    updateSendStatus(holder.pbSending, holder.ivSendError, chat);
    bindAvatar(holder.civAvatar, isVendor, chat);

    holder.tvSendTitle.setText(chat.getMedia().get(0).getTitle());
    // Only the background image is clickable, and it reports the whole chat to the listener.
    holder.ivSendBg.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (listener != null)
        {
          listener.onChatClick(chat);
        }
      }
    });

    bindImageClick(holder.ivSendError, position);
  }

  private void bindTipHolder(TipHolder holder, final Chat chat, int position)
  {
    // A new HtmlImageGetter is built on each bind so that images named by <img> tags in the tip
    // HTML resolve against this row's TextView.
    HtmlImageGetter imageGetter = new HtmlImageGetter(activity, holder.tvContent);
    holder.tvContent.setText(Html.fromHtml(chat.getMedia().get(0).getCt(), imageGetter, null));
    holder.tvContent.setGravity(Gravity.CENTER_VERTICAL);
    // set chat send time
    bindSendTime(holder.tvSendTime, chat, position);
  }

  private void bindProductHolder(ProductHolder holder, final Chat chat, int position)
  {
    // The product details arrive as JSON in the first media entry's content and are parsed into a
    // LineChat on every bind.
    final LineChat lc = (LineChat) CommonUtils.fromJson(chat.getMedia().get(0).getCt(), LineChat.class);
    loadImage(holder.ivProductImg, lc.getImgUrl(), LineChatResources.DrawableRes.img_default);

    holder.tvTitle.setText(lc.getTitle());

    if (TextUtils.isEmpty(lc.getO_price()))
    {
      // INVISIBLE rather than GONE keeps the old-price slot's space, so the layout does not shift
      // between rows.
      holder.tvOldPrice.setVisibility(View.INVISIBLE);
    } else
    {
      holder.tvOldPrice.setVisibility(View.VISIBLE);
      holder.tvOldPrice.setText(String.format("%s%s", activity.getString(LineChatResources.StringRes.symbol_rmb_lib), lc.getO_price()));
      // setFlags replaces the paint's flags, so anti-aliasing is passed in together with
      // strike-through.
      holder.tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
      holder.tvOldPrice.getPaint().setAntiAlias(true);//抗锯齿
    }

    if (TextUtils.isEmpty(lc.getPrice()))
    {
      // With no price, a fixed string resource is shown instead of a formatted amount.
      holder.tvPrice.setText(LineChatResources.StringRes.chat_product_price_type_2_lib);
    } else
    {
      String price = String.format(activity.getString(LineChatResources.StringRes.chat_product_price_type_1ib), lc.getPrice());
      SpannableStringBuilder style = new SpannableStringBuilder(price);
      // The spans split the formatted string at index 1: the first character is coloured alone,
      // and indexes 1 up to length minus 1 get the colour plus a 19dp size, leaving the last
      // character unstyled; for a string of length 6 that is 0..1 and 1..5.
      style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(LineChatResources.ColorRes2.text_yellow_lib)), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置指定位置textview的前景色为黄色，0到1之间文字
      style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(LineChatResources.ColorRes2.text_yellow_lib)), 1, price.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
      style.setSpan(new AbsoluteSizeSpan(19, true), 1, price.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置指定位置文字的大小为19dp

      holder.tvPrice.setText(style);
    }

    holder.tvSend.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (listener != null)
        {
          listener.onChatClick(chat);
        }
      }
    });

    // Tapping the card body opens the product link, while tvSend hands the whole chat to
    // onChatClick.
    holder.rlChatContent.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        listener.onOpenLink(lc.getLink());
      }
    });

    // set chat send time
    bindSendTime(holder.tvSendTime, chat, position);
  }


  /**
   * An empty URL shows the fallback image and removes the click listener, so a recycled view
   * cannot open an old picture. A URL starting with http goes to BitmapUtils.displayImage with the
   * fallback as placeholder; any other string is passed to BitmapUtils.decodeSampledBitmap, and
   * that bitmap is set directly.
   */
  private void loadImage(ImageView imageView, final String url, int defaultImg)
  {
    if (TextUtils.isEmpty(url))
    {
      Log.d(TAG, "setImg: url null");
      imageView.setImageResource(defaultImg);
      imageView.setOnClickListener(null);
    } else
    {
      Log.d(TAG, "setImg: url" + url);
      if (url.startsWith("http"))
      {
        BitmapUtils.displayImage(url, imageView, defaultImg);
      } else
      {
        imageView.setImageBitmap(BitmapUtils.decodeSampledBitmap(url));
      }

      // Every non-empty URL makes the image tappable, opening that URL in WatchPicActivity.
      imageView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          WatchPicActivity.start(activity, url);
        }
      });
    }
  }

  /**
   * Resend reports the adapter position captured at bind time, so the listener must look the chat
   * up in the same list.
   */
  private void bindImageClick(ImageView imageView, final int position)
  {
    imageView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (listener != null)
        {
          listener.onResendClick(position);
        }
      }
    });
  }

  /**
   * Renders chat text as HTML, then rebuilds it as a SpannableStringBuilder from EmojiManager and
   * lays clickable spans over it. It adds a LinkSpan for each phone number or link found by
   * CommonUtils.extractPhoneAndLinks and a ChatLinkSpan for each URLSpan the HTML parser created.
   */
  private void setRichText(final TextViewFixTouchConsume textViewFixTouchConsume, Chat chat)
  {
    if (TextUtils.isEmpty(chat.getText()))
    {
      textViewFixTouchConsume.setText("");
    } else
    {
      String plain = chat.getText();
      plain = plain.replaceAll("\\n", "<br>");
      // Html.fromHtml runs first so that anchor tags become URLSpans, which are read back below.
      textViewFixTouchConsume.setText(Html.fromHtml(plain));
      //prevent long click to copy text on telephone link
      textViewFixTouchConsume.setMovementMethod(new TextViewFixTouchConsume.FixMovementMethod());
      CharSequence text = textViewFixTouchConsume.getText();
      if (text instanceof Spannable)
      {
        Spannable span = (Spannable) textViewFixTouchConsume.getText();
        SpannableStringBuilder builder = emojiParser.addEmojiSpans(activity, text.toString());
        List<String> phoneAndLinks = CommonUtils.extractPhoneAndLinks(text.toString());
        // searchFrom remembers where each string was last found, so repeated matches get
        // successive positions: in "call 123 or 123" the first 123 spans 5 to 8, and the second
        // search starts at 8 and finds 12 to 15.
        Map<String, Integer> searchFrom = new HashMap<String, Integer>();
        for (String str : phoneAndLinks)
        {
          Integer from = searchFrom.get(str);
          int start = text.toString().indexOf(str, from == null ? 0 : from);
          int end = start + str.length();
          searchFrom.put(str, end);
          Log.d(TAG, "String  = " + str + " start = " + start + " end = " + end);
          // LinkSpan reports whether the tapped text is a URL; URLs go to onOpenLink, and anything
          // else, such as a phone number, goes to onTextClick.
          LinkSpan customSpan = new LinkSpan(activity, str, new LinkSpan.LinkClickListener()
          {
            @Override
            public void onLinkClick(boolean isUrl, String click)
            {
              Log.d(TAG, "isUrl: " + isUrl + " click: " + click);
              if (listener != null)
              {
                if (isUrl)
                {
                  listener.onOpenLink(click);
                } else
                {
                  listener.onTextClick(click);
                }
              }
            }
          });
          builder.setSpan(customSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // URLSpans are read from the TextView's HTML text because the emoji builder was made from
        // plain toString() output, which carries no spans.
        URLSpan[] urls = span.getSpans(0, text.length(), URLSpan.class);

        for (URLSpan thisspan : urls)
        {
          ChatLinkSpan link = new ChatLinkSpan(activity, thisspan.getURL(), new ChatLinkSpan.LinkClickListener()
          {
            @Override
            public void onLinkClick(Activity activity, String click)
            {
              Log.d(TAG, "click: " + click);
              if (listener != null)
              {
                listener.onOpenLink(click);
              }
            }
          });
          builder.setSpan(link, span.getSpanStart(thisspan),
                  span.getSpanEnd(thisspan),
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The builder replaces the HTML text; without this step the emoji and link spans would
        // never be displayed.
        textViewFixTouchConsume.setText(builder);

      }
    }

  }

  /**
   * The avatar comes from the users list matched on sender id, or the default avatar when no user
   * matches. Only vendor avatars get a click listener, which posts a MessageTag carrying the
   * sender id on the default EventBus.
   */
  private void bindAvatar(ImageView imageView, boolean isVendor, final Chat chat)
  {
    User user = findUser(chat.getFid());
    if (user != null)
    {
      BitmapUtils.displayImage(user.getAvatar(), imageView, LineChatResources.DrawableRes.ic_avatar_default);
    } else
    {
      imageView.setImageResource(LineChatResources.DrawableRes.ic_avatar_default);
    }

    if (isVendor)
    {
      imageView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          EventBus.getDefault().post(new MessageTag(chat.getFid()));
        }
      });
    }
  }


  /**
   * stLocal "-1" shows the error icon, "0" shows the progress bar, and any other value hides both;
   * a null value throws inside the try and is caught, which also hides both.
   */
  private void updateSendStatus(ProgressBar pbSent, ImageView ivSendError, Chat chat)
  {
    try
    {
      if (chat.getStLocal().equals("-1"))
      {
        pbSent.setVisibility(View.GONE);
        ivSendError.setVisibility(View.VISIBLE);
      } else if (chat.getStLocal().equals("0"))
      {
        pbSent.setVisibility(View.VISIBLE);
        ivSendError.setVisibility(View.GONE);
      } else
      {
        pbSent.setVisibility(View.GONE);
        ivSendError.setVisibility(View.GONE);
      }
    } catch (Exception ex)
    {
      pbSent.setVisibility(View.GONE);
      ivSendError.setVisibility(View.GONE);
    }
  }

  /**
   * Later rows show their time only when CommonUtils.diffLongStrings between the previous chat's
   * date and this one exceeds 300, so a difference of 301 shows the time and 300 hides it.
   */
  private void bindSendTime(TextView textView, Chat chat, int position)
  {
    // set chat send time
    if (position == 0)
    {
      //The first one always displays time
      textView.setVisibility(View.VISIBLE);
      textView.setText(CommonUtils.formatRelativeTime(activity, chat.getDate()));
    } else
    {
      Chat lastChat = chats.get(position - 1);
      if (CommonUtils.diffLongStrings(lastChat.getDate(), chat.getDate()) > 300L)
      {
        textView.setVisibility(View.VISIBLE);
        textView.setText(CommonUtils.formatRelativeTime(activity, chat.getDate()));
      } else
      {
        textView.setVisibility(View.GONE);
      }
    }

  }


  /**
   * Linear scan by uid; any exception, such as a null users list or a user with a null uid, ends
   * the search and returns null.
   */
  private User findUser(String uid)
  {
    try
    {
      for (int i = 0, s = users.size(); i < s; i++)
      {
        if (users.get(i).getUid().equals(uid))
        {
          return users.get(i);
        }
      }
    } catch (Exception ex)
    {
    }
    return null;
  }


  /**
   * View holders cache the child views of each row kind, so binding does not repeat findViewById.
   */
  private class TextHolder
  {
    CircleImageView civAvatar;
    ImageView ivSendError;
    ProgressBar pbSending;
    View llChatContent;
    TextViewFixTouchConsume tvChatContent;
    TextView tvSendTime;
  }

  private class ImageHolder
  {
    CircleImageView civAvatar;
    ImageView ivSendError;
    ProgressBar pbSending;
    View llChatContent;
    ImageView ivContent;
    TextView tvSendTime;
  }

  private class HongbaoHolder
  {
    CircleImageView civAvatar;
    ImageView ivSendError;
    ProgressBar pbSending;
    View rlChatContent;
    ImageView ivChatImg;
    ImageView ivSendBg;
    /**
     * Records which side's layout was inflated, so getHongbaoRow can refuse reuse across sides.
     */
    boolean isVendor;
    TextView tvSendTime;
    TextView tvSendTitle;
  }

  private class CrmHolder
  {
    TextView tvTitle;
    TextView tvSendTime;
    TextViewFixTouchConsume tvContent;
    TextView tvLink;
    ImageView ivImage;
    ImageView ivDivider;
  }

  private class TipHolder
  {
    TextView tvSendTime;
    TextView tvContent;
  }

  private class ProductHolder
  {
    View rlChatContent;
    ImageView ivProductImg;
    TextView tvTitle;
    TextView tvPrice;
    TextView tvSend;
    TextView tvSendTime;
    TextView tvOldPrice;
  }

  /**
   * onChatClick receives the whole message for card, link and send taps; onOpenLink receives a
   * URL; onTextClick receives a non-URL link string; and onResendClick receives the row position.
   */
  public interface ChatListener
  {
    void onResendClick(int position);

    void onChatClick(Chat chat);

    void onTextClick(String selected);

    void onOpenLink(String link);

    void onTextLongClick(String txt);
  }

}
