package androidx.core;

public final class R
{
  private R() {}
  
  public static final class style
  {
    public static final int TextAppearance_Compat_Notification = 2131820877;
    public static final int TextAppearance_Compat_Notification_Info = 2131820878;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131820880;
    public static final int TextAppearance_Compat_Notification_Time = 2131820883;
    public static final int TextAppearance_Compat_Notification_Title = 2131820885;
    public static final int Widget_Compat_NotificationActionContainer = 2131821055;
    public static final int Widget_Compat_NotificationActionText = 2131821056;
    
    private style() {}
  }
  
  public static final class drawable
  {
    public static final int notification_action_background = 2131231375;
    public static final int notification_bg;
    public static final int notification_bg_low;
    public static final int notification_bg_low_normal = 2131231378;
    public static final int notification_bg_low_pressed = 2131231379;
    public static final int notification_bg_normal = 2131231380;
    public static final int notification_bg_normal_pressed = 2131231381;
    public static final int notification_icon_background;
    public static final int notification_template_icon_bg;
    public static final int notification_template_icon_low_bg;
    public static final int notification_tile_bg = 2131231385;
    public static final int notify_panel_notification_icon_bg = 2131231386;
    
    static
    {
      notification_bg = 2131231376;
      notification_bg_low = 2131231377;
      notification_icon_background = 2131231382;
      notification_template_icon_bg = 2131231383;
      notification_template_icon_low_bg = 2131231384;
    }
    
    private drawable() {}
  }
  
  public static final class dimen
  {
    public static final int compat_button_inset_horizontal_material = 2131165267;
    public static final int compat_button_inset_vertical_material = 2131165268;
    public static final int compat_button_padding_horizontal_material = 2131165269;
    public static final int compat_button_padding_vertical_material = 2131165270;
    public static final int compat_control_corner_material = 2131165271;
    public static final int compat_notification_large_icon_max_height;
    public static final int compat_notification_large_icon_max_width;
    public static final int notification_action_icon_size = 2131165440;
    public static final int notification_action_text_size = 2131165441;
    public static final int notification_big_circle_margin;
    public static final int notification_content_margin_start = 2131165443;
    public static final int notification_large_icon_height = 2131165444;
    public static final int notification_large_icon_width;
    public static final int notification_main_column_padding_top = 2131165446;
    public static final int notification_media_narrow_margin = 2131165447;
    public static final int notification_right_icon_size;
    public static final int notification_right_side_padding_top = 2131165449;
    public static final int notification_small_icon_background_padding;
    public static final int notification_small_icon_size_as_large;
    public static final int notification_subtext_size;
    public static final int notification_top_pad;
    public static final int notification_top_pad_large_text;
    
    static
    {
      compat_notification_large_icon_max_height = 2131165272;
      compat_notification_large_icon_max_width = 2131165273;
      notification_big_circle_margin = 2131165442;
      notification_large_icon_width = 2131165445;
      notification_right_icon_size = 2131165448;
      notification_small_icon_background_padding = 2131165450;
      notification_small_icon_size_as_large = 2131165451;
      notification_subtext_size = 2131165452;
      notification_top_pad = 2131165453;
      notification_top_pad_large_text = 2131165454;
    }
    
    private dimen() {}
  }
  
  public static final class string
  {
    public static final int status_bar_notification_info_overflow;
    
    static
    {
      status_bar_notification_info_overflow = 2131756171;
    }
    
    private string() {}
  }
  
  public static final class styleable
  {
    public static final int[] ColorStateListItem;
    public static final int ColorStateListItem_alpha;
    public static final int ColorStateListItem_android_alpha;
    public static final int ColorStateListItem_android_color;
    public static final int ColorStateListItem_android_lStar = 2;
    public static final int ColorStateListItem_lStar = 3;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int FontFamilyFont_android_font;
    public static final int FontFamilyFont_android_fontStyle;
    public static final int FontFamilyFont_android_fontVariationSettings;
    public static final int FontFamilyFont_android_fontWeight;
    public static final int FontFamilyFont_android_ttcIndex;
    public static final int FontFamilyFont_font;
    public static final int FontFamilyFont_fontStyle;
    public static final int FontFamilyFont_fontVariationSettings;
    public static final int FontFamilyFont_fontWeight;
    public static final int FontFamilyFont_ttcIndex;
    public static final int FontFamily_fontProviderAuthority;
    public static final int FontFamily_fontProviderCerts;
    public static final int FontFamily_fontProviderFetchStrategy;
    public static final int FontFamily_fontProviderFetchTimeout;
    public static final int FontFamily_fontProviderPackage;
    public static final int FontFamily_fontProviderQuery;
    public static final int[] GradientColor;
    public static final int[] GradientColorItem;
    public static final int GradientColorItem_android_color;
    public static final int GradientColorItem_android_offset;
    public static final int GradientColor_android_centerColor;
    public static final int GradientColor_android_centerX;
    public static final int GradientColor_android_centerY;
    public static final int GradientColor_android_endColor;
    public static final int GradientColor_android_endX;
    public static final int GradientColor_android_endY;
    public static final int GradientColor_android_gradientRadius;
    public static final int GradientColor_android_startColor;
    public static final int GradientColor_android_startX;
    public static final int GradientColor_android_startY;
    public static final int GradientColor_android_tileMode;
    public static final int GradientColor_android_type;
    
    static
    {
      ColorStateListItem_alpha = 4;
      ColorStateListItem_android_alpha = 1;
      ColorStateListItem_android_color = 0;
      FontFamilyFont_android_font = 0;
      FontFamilyFont_android_fontStyle = 2;
      FontFamilyFont_android_fontVariationSettings = 4;
      FontFamilyFont_android_fontWeight = 1;
      FontFamilyFont_android_ttcIndex = 3;
      FontFamilyFont_font = 5;
      FontFamilyFont_fontStyle = 6;
      FontFamilyFont_fontVariationSettings = 7;
      FontFamilyFont_fontWeight = 8;
      FontFamilyFont_ttcIndex = 9;
      FontFamily_fontProviderAuthority = 0;
      FontFamily_fontProviderCerts = 1;
      FontFamily_fontProviderFetchStrategy = 2;
      FontFamily_fontProviderFetchTimeout = 3;
      FontFamily_fontProviderPackage = 4;
      FontFamily_fontProviderQuery = 5;
      GradientColorItem_android_color = 0;
      GradientColorItem_android_offset = 1;
      GradientColor_android_centerColor = 7;
      GradientColor_android_centerX = 3;
      GradientColor_android_centerY = 4;
      GradientColor_android_endColor = 1;
      GradientColor_android_endX = 10;
      GradientColor_android_endY = 11;
      GradientColor_android_gradientRadius = 5;
      GradientColor_android_startColor = 0;
      GradientColor_android_startX = 8;
      GradientColor_android_startY = 9;
      GradientColor_android_tileMode = 6;
      GradientColor_android_type = 2;
      ColorStateListItem = new int[] { 16843173, 16843551, 16844359, 2130776064, 2130968616 };
      FontFamily = new int[] { 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825 };
      FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968818, 2130968826, 2130968827, 2130968828, 2130969240 };
      GradientColor = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
      GradientColorItem = new int[] { 16843173, 16844052 };
    }
    
    private styleable() {}
  }
  
  public static final class id
  {
    // ids that core 1.9.0's ViewCompat reads (pinned in res/values/public_androidx_viewcompat.xml)
    public static final int accessibility_custom_action_0 = 2131300352;
    public static final int accessibility_custom_action_1 = 2131300353;
    public static final int accessibility_custom_action_10 = 2131300354;
    public static final int accessibility_custom_action_11 = 2131300355;
    public static final int accessibility_custom_action_12 = 2131300356;
    public static final int accessibility_custom_action_13 = 2131300357;
    public static final int accessibility_custom_action_14 = 2131300358;
    public static final int accessibility_custom_action_15 = 2131300359;
    public static final int accessibility_custom_action_16 = 2131300360;
    public static final int accessibility_custom_action_17 = 2131300361;
    public static final int accessibility_custom_action_18 = 2131300362;
    public static final int accessibility_custom_action_19 = 2131300363;
    public static final int accessibility_custom_action_2 = 2131300364;
    public static final int accessibility_custom_action_20 = 2131300365;
    public static final int accessibility_custom_action_21 = 2131300366;
    public static final int accessibility_custom_action_22 = 2131300367;
    public static final int accessibility_custom_action_23 = 2131300368;
    public static final int accessibility_custom_action_24 = 2131300369;
    public static final int accessibility_custom_action_25 = 2131300370;
    public static final int accessibility_custom_action_26 = 2131300371;
    public static final int accessibility_custom_action_27 = 2131300372;
    public static final int accessibility_custom_action_28 = 2131300373;
    public static final int accessibility_custom_action_29 = 2131300374;
    public static final int accessibility_custom_action_3 = 2131300375;
    public static final int accessibility_custom_action_30 = 2131300376;
    public static final int accessibility_custom_action_31 = 2131300377;
    public static final int accessibility_custom_action_4 = 2131300378;
    public static final int accessibility_custom_action_5 = 2131300379;
    public static final int accessibility_custom_action_6 = 2131300380;
    public static final int accessibility_custom_action_7 = 2131300381;
    public static final int accessibility_custom_action_8 = 2131300382;
    public static final int accessibility_custom_action_9 = 2131300383;
    public static final int tag_accessibility_actions = 2131300384;
    public static final int tag_accessibility_heading = 2131300385;
    public static final int tag_accessibility_pane_title = 2131300386;
    public static final int tag_on_receive_content_listener = 2131300387;
    public static final int tag_on_receive_content_mime_types = 2131300388;
    public static final int tag_screen_reader_focusable = 2131300389;
    public static final int tag_state_description = 2131300390;
    public static final int action_container;
    public static final int action_divider;
    public static final int action_image;
    public static final int action_text;
    public static final int actions;
    public static final int async = 2131296287;
    public static final int blocking = 2131296293;
    public static final int chronometer;
    public static final int forever = 2131296443;
    public static final int icon;
    public static final int icon_group = 2131296484;
    public static final int info;
    public static final int italic = 2131296510;
    public static final int line1;
    public static final int line3;
    public static final int normal = 2131296782;
    public static final int notification_background;
    public static final int notification_main_column;
    public static final int notification_main_column_container;
    public static final int right_icon;
    public static final int right_side;
    public static final int tag_transition_group;
    public static final int tag_unhandled_key_event_manager;
    public static final int tag_unhandled_key_listeners;
    public static final int text;
    public static final int text2;
    public static final int time;
    public static final int title;
    
    static
    {
      action_container = 2131296270;
      action_divider = 2131296272;
      action_image = 2131296273;
      action_text = 2131296280;
      actions = 2131296281;
      chronometer = 2131296362;
      icon = 2131296483;
      info = 2131296507;
      line1 = 2131296609;
      line3 = 2131296610;
      notification_background = 2131296783;
      notification_main_column = 2131296784;
      notification_main_column_container = 2131296785;
      right_icon = 2131296849;
      right_side = 2131296850;
      tag_transition_group = 2131296977;
      tag_unhandled_key_event_manager = 2131296978;
      tag_unhandled_key_listeners = 2131296979;
      text = 2131296981;
      text2 = 2131296982;
      time = 2131296993;
      title = 2131296994;
    }
    
    private id() {}
  }
  
  public static final class integer
  {
    public static final int status_bar_notification_info_maxnum;
    
    static
    {
      status_bar_notification_info_maxnum = 2131361810;
    }
    
    private integer() {}
  }
  
  public static final class layout
  {
    public static final int notification_action;
    public static final int notification_action_tombstone;
    public static final int notification_template_custom_big;
    public static final int notification_template_icon_group = 2131493144;
    public static final int notification_template_part_chronometer = 2131493148;
    public static final int notification_template_part_time = 2131493149;
    
    static
    {
      notification_action = 2131493135;
      notification_action_tombstone = 2131493136;
      notification_template_custom_big = 2131493143;
    }
    
    private layout() {}
  }
  
  public static final class attr
  {
    public static final int alpha;
    public static final int font = 2130968818;
    public static final int fontProviderAuthority = 2130968820;
    public static final int fontProviderCerts = 2130968821;
    public static final int fontProviderFetchStrategy = 2130968822;
    public static final int fontProviderFetchTimeout = 2130968823;
    public static final int fontProviderPackage = 2130968824;
    public static final int fontProviderQuery = 2130968825;
    public static final int fontStyle = 2130968826;
    public static final int fontVariationSettings = 2130968827;
    public static final int fontWeight = 2130968828;
    public static final int ttcIndex = 2130969240;
    public static final int lStar = 2130776064; // pinned in res/values/public_androidx_viewcompat.xml
    
    static
    {
      alpha = 2130968616;
    }
    
    private attr() {}
  }
  
  public static final class color
  {
    public static final int notification_action_color_filter;
    public static final int notification_icon_bg_color = 2131099932;
    public static final int ripple_material_light = 2131099962;
    public static final int secondary_text_default_material_light = 2131099964;
    
    static
    {
      notification_action_color_filter = 2131099931;
    }
    
    private color() {}
  }
}
