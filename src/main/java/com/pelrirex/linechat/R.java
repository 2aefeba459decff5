package com.pelrirex.linechat;

public final class R {
   private R() {}

   public static final class anim {
      public static final int anim_down = 2130771986;
      public static final int anim_up = 2130771987;

      private anim() {}
   }

   public static final class array {
      public static final int emoji_name = 2130903051;
      public static final int emoji_pic = 2130903052;
      public static final int week_day = 2130903060;

      private array() {}
   }

   public static final class attr {
      public static final int border_color = 2130968648;
      public static final int border_width = 2130968649;
      public static final int riv_border_color = 2130969075;
      public static final int riv_border_width = 2130969076;
      public static final int riv_corner_radius = 2130969077;
      public static final int riv_corner_radius_bottom_left = 2130969078;
      public static final int riv_corner_radius_bottom_right = 2130969079;
      public static final int riv_corner_radius_top_left = 2130969080;
      public static final int riv_corner_radius_top_right = 2130969081;
      public static final int riv_mutate_background = 2130969082;
      public static final int riv_oval = 2130969083;
      public static final int riv_tile_mode = 2130969084;
      public static final int riv_tile_mode_x = 2130969085;
      public static final int riv_tile_mode_y = 2130969086;

      private attr() {}
   }

   public static final class color {
      public static final int bg_fragment_lib = 2131099696;
      public static final int hy_windowBackground = 2131099785;
      public static final int lib_bg_text_chat_link = 2131099799;
      public static final int lib_black_text_chat = 2131099800;
      public static final int lib_divider_chat_from_crm = 2131099801;
      public static final int lib_text_chat_from_crm_content = 2131099802;
      public static final int lib_text_chat_time = 2131099803;
      public static final int lib_transparent = 2131099804;
      public static final int line_bg_fragment = 2131099807;
      public static final int line_bg_fragment_2 = 2131099808;
      public static final int line_bg_title = 2131099809;
      public static final int line_black = 2131099810;
      public static final int line_black_10 = 2131099811;
      public static final int line_black_20 = 2131099812;
      public static final int line_black_30 = 2131099813;
      public static final int line_black_40 = 2131099814;
      public static final int line_black_50 = 2131099815;
      public static final int line_black_70 = 2131099816;
      public static final int line_black_80 = 2131099817;
      public static final int line_black_90 = 2131099818;
      public static final int line_green = 2131099822;
      public static final int line_item_click = 2131099823;
      public static final int line_personal_ic = 2131099824;
      public static final int line_text_black = 2131099827;
      public static final int line_text_blue = 2131099828;
      public static final int line_text_divider = 2131099829;
      public static final int line_text_gray = 2131099830;
      public static final int line_transparent = 2131099831;
      public static final int line_white = 2131099832;
      public static final int line_white_10 = 2131099833;
      public static final int line_white_15 = 2131099834;
      public static final int line_white_20 = 2131099835;
      public static final int line_white_30 = 2131099836;
      public static final int line_white_35 = 2131099837;
      public static final int line_white_50 = 2131099838;
      public static final int line_white_60 = 2131099839;
      public static final int line_white_70 = 2131099840;
      public static final int line_white_80 = 2131099841;
      public static final int linechat_page_top = 2131099842;
      public static final int text_chat_send = 2131100008;
      public static final int text_gray_lib = 2131100043;
      public static final int text_yellow_lib = 2131100079;
      public static final int transparent_personal_lib = 2131100091;

      private color() {}
   }

   public static final class dimen {
      public static final int activity_horizontal_margin = 2131165260;
      public static final int activity_vertical_margin = 2131165261;

      private dimen() {}
   }

   public static final class drawable {
      public static final int ad_loading = 2131230811;
      public static final int ad_pb_loading_drawable = 2131230812;
      public static final int aja = 2131230821;
      public static final int bg_aa_left = 2131230833;
      public static final int bg_aa_right = 2131230834;
      public static final int bg_chat_edit = 2131230840;
      public static final int bg_chat_from_box = 2131230841;
      public static final int bg_chat_from_box_hit = 2131230842;
      public static final int bg_chat_from_crm_normal = 2131230843;
      public static final int bg_chat_my_box = 2131230844;
      public static final int bg_chat_my_box_hit = 2131230845;
      public static final int bg_chat_widget = 2131230846;
      public static final int bg_gray_round = 2131230857;
      public static final int bg_msg_chat_from = 2131230876;
      public static final int bg_msg_chat_my = 2131230877;
      public static final int bg_msg_chat_white2 = 2131230878;
      public static final int bg_num_with_border = 2131230881;
      public static final int btn_back = 2131230906;
      public static final int btn_back_hit = 2131230907;
      public static final int btn_back_normal = 2131230908;
      public static final int btn_chat_send = 2131230909;
      public static final int btn_emoji = 2131230916;
      public static final int btn_emoji_hit = 2131230917;
      public static final int btn_emoji_normal = 2131230918;
      public static final int btn_product_send_n = 2131230929;
      public static final int btn_product_send_p = 2131230930;
      public static final int btn_send_disable = 2131230943;
      public static final int btn_send_hit = 2131230944;
      public static final int btn_send_normal = 2131230945;
      public static final int btn_send_product = 2131230946;
      public static final int btn_upload_img = 2131230947;
      public static final int btn_upload_img_normal = 2131230948;
      public static final int btn_upload_img_pressed = 2131230949;
      public static final int emoji_1 = 2131230977;
      public static final int emoji_10 = 2131230978;
      public static final int emoji_11 = 2131230979;
      public static final int emoji_12 = 2131230980;
      public static final int emoji_13 = 2131230981;
      public static final int emoji_14 = 2131230982;
      public static final int emoji_15 = 2131230983;
      public static final int emoji_16 = 2131230984;
      public static final int emoji_17 = 2131230985;
      public static final int emoji_18 = 2131230986;
      public static final int emoji_19 = 2131230987;
      public static final int emoji_2 = 2131230988;
      public static final int emoji_20 = 2131230989;
      public static final int emoji_21 = 2131230990;
      public static final int emoji_22 = 2131230991;
      public static final int emoji_23 = 2131230992;
      public static final int emoji_24 = 2131230993;
      public static final int emoji_25 = 2131230994;
      public static final int emoji_26 = 2131230995;
      public static final int emoji_27 = 2131230996;
      public static final int emoji_28 = 2131230997;
      public static final int emoji_29 = 2131230998;
      public static final int emoji_3 = 2131230999;
      public static final int emoji_30 = 2131231000;
      public static final int emoji_31 = 2131231001;
      public static final int emoji_32 = 2131231002;
      public static final int emoji_33 = 2131231003;
      public static final int emoji_34 = 2131231004;
      public static final int emoji_35 = 2131231005;
      public static final int emoji_36 = 2131231006;
      public static final int emoji_37 = 2131231007;
      public static final int emoji_38 = 2131231008;
      public static final int emoji_39 = 2131231009;
      public static final int emoji_4 = 2131231010;
      public static final int emoji_40 = 2131231011;
      public static final int emoji_41 = 2131231012;
      public static final int emoji_42 = 2131231013;
      public static final int emoji_43 = 2131231014;
      public static final int emoji_44 = 2131231015;
      public static final int emoji_45 = 2131231016;
      public static final int emoji_46 = 2131231017;
      public static final int emoji_47 = 2131231018;
      public static final int emoji_48 = 2131231019;
      public static final int emoji_49 = 2131231020;
      public static final int emoji_5 = 2131231021;
      public static final int emoji_50 = 2131231022;
      public static final int emoji_51 = 2131231023;
      public static final int emoji_52 = 2131231024;
      public static final int emoji_53 = 2131231025;
      public static final int emoji_54 = 2131231026;
      public static final int emoji_55 = 2131231027;
      public static final int emoji_56 = 2131231028;
      public static final int emoji_57 = 2131231029;
      public static final int emoji_58 = 2131231030;
      public static final int emoji_59 = 2131231031;
      public static final int emoji_6 = 2131231032;
      public static final int emoji_60 = 2131231033;
      public static final int emoji_61 = 2131231034;
      public static final int emoji_62 = 2131231035;
      public static final int emoji_63 = 2131231036;
      public static final int emoji_64 = 2131231037;
      public static final int emoji_65 = 2131231038;
      public static final int emoji_66 = 2131231039;
      public static final int emoji_67 = 2131231040;
      public static final int emoji_68 = 2131231041;
      public static final int emoji_69 = 2131231042;
      public static final int emoji_7 = 2131231043;
      public static final int emoji_70 = 2131231044;
      public static final int emoji_71 = 2131231045;
      public static final int emoji_72 = 2131231046;
      public static final int emoji_8 = 2131231047;
      public static final int emoji_9 = 2131231048;
      public static final int ic_avatar_default = 2131231137;
      public static final int ic_emoji_delete = 2131231158;
      public static final int ic_emotion = 2131231159;
      public static final int ic_hongbao_s = 2131231164;
      public static final int ic_launcher = 2131231166;
      public static final int ic_line_chat_camera = 2131231174;
      public static final int ic_line_chat_close = 2131231175;
      public static final int ic_line_chat_face = 2131231176;
      public static final int ic_line_chat_keyboard = 2131231177;
      public static final int ic_line_chat_more = 2131231178;
      public static final int ic_line_chat_photo = 2131231179;
      public static final int ic_line_chat_voice = 2131231180;
      public static final int ic_plus = 2131231252;
      public static final int ic_point_normal = 2131231254;
      public static final int ic_point_selected = 2131231255;
      public static final int ic_send_error = 2131231276;
      public static final int img_default = 2131231316;
      public static final int line_item_click = 2131231325;
      public static final int placeholder_chat = 2131231398;
      public static final int text_chat_link = 2131231482;

      private drawable() {}
   }

   public static final class id {
      public static final int btnChatSend = 2131296301;
      public static final int clamp = 2131296364;
      public static final int etChatContent = 2131296395;
      public static final int ivBack = 2131296520;
      public static final int ivChatEmotion = 2131296525;
      public static final int ivChatMore = 2131296526;
      public static final int ivContent = 2131296531;
      public static final int ivCrmGrap = 2131296532;
      public static final int ivCrmGrapBtm = 2131296533;
      public static final int ivEmojiDivider = 2131296535;
      public static final int ivEmotion = 2131296536;
      public static final int ivLeftAvatar = 2131296546;
      public static final int ivLeftContent = 2131296547;
      public static final int ivLeftHongBaoAvatar = 2131296548;
      public static final int ivLeftHongBaoBg = 2131296549;
      public static final int ivLeftHongBaoBi = 2131296550;
      public static final int ivLeftHongBaoError = 2131296551;
      public static final int ivProductAvatar = 2131296569;
      public static final int ivRightAvatar = 2131296575;
      public static final int ivRightContent = 2131296576;
      public static final int ivRightHongBaoAvatar = 2131296577;
      public static final int ivRightHongBaoBg = 2131296578;
      public static final int ivRightHongBaoBi = 2131296579;
      public static final int ivRightHongBaoError = 2131296580;
      public static final int ivTitleRight = 2131296591;
      public static final int lineChatRootView = 2131296611;
      public static final int llCrm = 2131296649;
      public static final int llHongBao = 2131296660;
      public static final int llNotif = 2131296678;
      public static final int llPoint = 2131296681;
      public static final int llProduct = 2131296682;
      public static final int mirror = 2131296771;
      public static final int pbLeft = 2131296799;
      public static final int pbLeftHongBao = 2131296800;
      public static final int pbRight = 2131296802;
      public static final int pbRightHongBao = 2131296803;
      public static final int repeat = 2131296842;
      public static final int rlBg = 2131296853;
      public static final int rlEmojiChoose = 2131296861;
      public static final int rlLeft = 2131296870;
      public static final int rlLeftContent = 2131296871;
      public static final int rlLeftHongBao = 2131296872;
      public static final int rlLeftHongBao1 = 2131296873;
      public static final int rlPhotoChoose = 2131296880;
      public static final int rlProduct = 2131296881;
      public static final int rlRight = 2131296885;
      public static final int rlRightContent = 2131296886;
      public static final int rlRightHongBao = 2131296887;
      public static final int rlRightHongBao1 = 2131296888;
      public static final int rlTitleBg = 2131296907;
      public static final int rlTitleRight = 2131296908;
      public static final int rvMsg = 2131296921;
      public static final int swipeLayout = 2131296975;
      public static final int tvCamera = 2131297036;
      public static final int tvCancel = 2131297037;
      public static final int tvCrmContent = 2131297069;
      public static final int tvCrmLink = 2131297070;
      public static final int tvCrmTitle = 2131297071;
      public static final int tvLeftContent = 2131297118;
      public static final int tvLeftHongBaoHit = 2131297119;
      public static final int tvLeftHongBaoTitle = 2131297120;
      public static final int tvNotifNote = 2131297161;
      public static final int tvPhoto = 2131297171;
      public static final int tvProductLink = 2131297182;
      public static final int tvProductOldPrice = 2131297183;
      public static final int tvProductPrice = 2131297184;
      public static final int tvProductTitle = 2131297185;
      public static final int tvRightContent = 2131297198;
      public static final int tvRightHongBaoHit = 2131297199;
      public static final int tvRightHongBaoTitle = 2131297200;
      public static final int tvSendTime = 2131297218;
      public static final int tvSubTitle = 2131297230;
      public static final int tvTitle = 2131297250;
      public static final int vMarginFirst = 2131297312;
      public static final int vMarginSecond = 2131297313;
      public static final int vpEmojiChoose = 2131297328;

      private id() {}
   }

   public static final class layout {
      public static final int activity_line_chat_watch_pic = 2131492906;
      public static final int activity_linechat = 2131492907;
      public static final int activity_linechat_bottom = 2131492908;
      public static final int activity_linechat_emoji = 2131492909;
      public static final int activity_linechat_pic = 2131492910;
      public static final int item_emotion = 2131493063;
      public static final int item_linechat = 2131493066;
      public static final int item_linechat_crm = 2131493067;
      public static final int item_linechat_hongbao = 2131493068;
      public static final int item_linechat_notif = 2131493069;
      public static final int item_linechat_product = 2131493070;
      public static final int item_linechat_text_left = 2131493071;
      public static final int item_linechat_text_right = 2131493072;
      public static final int layout_title = 2131493089;

      private layout() {}
   }

   public static final class string {
      public static final int afteroon = 2131755055;
      public static final int chat_product_price_type_1ib = 2131755155;
      public static final int chat_product_price_type_2_lib = 2131755156;
      public static final int chat_send = 2131755157;
      public static final int chat_send_msg_overlong = 2131755158;
      public static final int counselor_hongbao_lib = 2131755273;
      public static final int define_roundedimageview = 2131755290;
      public static final int emoring = 2131755320;
      public static final int format_date = 2131755461;
      public static final int format_date_year = 2131755462;
      public static final int format_year = 2131755465;
      public static final int get_hongbao_lib = 2131755475;
      public static final int hour_ago = 2131755487;
      public static final int library_roundedimageview_author = 2131755519;
      public static final int library_roundedimageview_authorWebsite = 2131755520;
      public static final int library_roundedimageview_isOpenSource = 2131755521;
      public static final int library_roundedimageview_libraryDescription = 2131755522;
      public static final int library_roundedimageview_libraryName = 2131755523;
      public static final int library_roundedimageview_libraryVersion = 2131755524;
      public static final int library_roundedimageview_libraryWebsite = 2131755525;
      public static final int library_roundedimageview_licenseId = 2131755526;
      public static final int library_roundedimageview_repositoryLink = 2131755527;
      public static final int media_type_audio = 2131755572;
      public static final int media_type_card = 2131755573;
      public static final int media_type_coupon = 2131755574;
      public static final int media_type_crm = 2131755575;
      public static final int media_type_image = 2131755576;
      public static final int media_type_location = 2131755577;
      public static final int media_type_prod = 2131755578;
      public static final int media_type_sticker = 2131755579;
      public static final int media_type_video = 2131755580;
      public static final int midday = 2131755593;
      public static final int minute_ago = 2131755595;
      public static final int moring = 2131755610;
      public static final int msg_linechat_empty = 2131755640;
      public static final int msg_undefined = 2131755650;
      public static final int night = 2131755680;
      public static final int night_1 = 2131755681;
      public static final int seconds_ago = 2131756104;
      public static final int symbol_rmb_lib = 2131756175;
      public static final int today = 2131756306;
      public static final int tomorrow = 2131756307;
      public static final int yesterday = 2131756580;

      private string() {}
   }

   public static final class style {
      public static final int AppTheme = 2131820560;

      private style() {}
   }

   public static final class styleable {
      public static final int[] CircleImageView = new int[]{2130968647, 2130968648, 2130968649, 2130969095, 2130969096};
      public static final int CircleImageView_border_apha = 0;
      public static final int CircleImageView_border_color = 1;
      public static final int CircleImageView_border_width = 2;
      public static final int CircleImageView_second_border_color = 3;
      public static final int CircleImageView_second_border_width = 4;
      public static final int[] RoundedImageView = new int[]{16843037, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086};
      public static final int RoundedImageView_android_scaleType = 0;
      public static final int RoundedImageView_riv_border_color = 1;
      public static final int RoundedImageView_riv_border_width = 2;
      public static final int RoundedImageView_riv_corner_radius = 3;
      public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;
      public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;
      public static final int RoundedImageView_riv_corner_radius_top_left = 6;
      public static final int RoundedImageView_riv_corner_radius_top_right = 7;
      public static final int RoundedImageView_riv_mutate_background = 8;
      public static final int RoundedImageView_riv_oval = 9;
      public static final int RoundedImageView_riv_tile_mode = 10;
      public static final int RoundedImageView_riv_tile_mode_x = 11;
      public static final int RoundedImageView_riv_tile_mode_y = 12;

      private styleable() {}
   }
}
