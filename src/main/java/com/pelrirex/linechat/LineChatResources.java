/*
 * Groups integer resource ids for the line chat library into nested holder classes by kind:
 * animations, arrays, colors, drawables, view ids, strings, layouts and styleable attributes.
 * Nothing is computed here; callers read a field such as LineChatResources.IdRes.lvChat instead of
 * naming a generated R class directly. Each field takes its value from one of three places: the R
 * class of this same package (plain R, as the file has no imports), the fully qualified
 * com.pelrirex.xunjia.R class, or an integer literal. Literal fields are compile-time constants,
 * so their values are copied into every class that reads them, and an edit here only takes effect
 * once those classes are recompiled.
 */
package com.pelrirex.linechat;

/**
 * Resource ids used by the line chat library.
 */
public final class LineChatResources {
	/**
	 * Animation ids, both given as literals, so they are constant expressions that can serve as
	 * switch case labels and are inlined into the code that reads them.
	 */
	public static final class AnimRes {
		public static final int anim_down = 2131034122;
		public static final int anim_up = 2131034123;
	}
	/**
	 * Array ids. Two entries forward to this package's R.array and take whatever value that class
	 * holds; week_day is a fixed literal that no regeneration of R will update.
	 */
	public static final class ArrayRes {
		/**
		 * Resolves through the unqualified R, which with no import is com.pelrirex.linechat.R, so
		 * this field and emoji_pic below always equal that class's values.
		 */
		public static final int emoji_name = R.array.emoji_name;
		public static final int emoji_pic = R.array.emoji_pic;
		/**
		 * Literal id. Changing it means editing this line and recompiling every class that reads
		 * ArrayRes.week_day, because the number is copied into them.
		 */
		public static final int week_day = 2131558421;
	}
	/**
	 * Color ids. Most are literals; text_yellow_lib and line_text_blue are the only two that
	 * forward to R.color of this package.
	 */
	public static final class ColorRes2 {
		public static final int bg_fragment_lib = 2131623969;
		/**
		 * The same name appears in DrawableRes with a different number (2131624139 here,
		 * 2130838450 there), so a reference must be qualified with its nested class to pick the
		 * right one.
		 */
		public static final int line_item_click = 2131624139;
		public static final int lib_bg_text_chat_link = 2131624100;
		public static final int lib_black_text_chat = 2131624101;
		public static final int lib_transparent = 2131624105;
		public static final int lib_divider_chat_from_crm = 2131624102;
		public static final int text_chat_send = 2131624389;
		/**
		 * Forwarded from this package's R.color, so its value changes with that class rather than
		 * with this line.
		 */
		public static final int text_yellow_lib = R.color.text_yellow_lib;
		public static final int lib_text_chat_from_crm_content = 2131624103;
		public static final int lib_text_chat_time = 2131624104;
		public static final int line_bg_fragment = 2131624123;
		public static final int line_text_blue = R.color.line_text_blue;
		/**
		 * Graded black entries run line_black, then line_black_10 up to line_black_90, and their
		 * literals rise one by one from 2131624126 to 2131624134. Adding an entry to the group
		 * means picking a value by hand; the series does not produce one.
		 */
		public static final int line_black = 2131624126;
		public static final int line_black_10 = 2131624127;
		public static final int line_black_20 = 2131624128;
		public static final int line_black_30 = 2131624129;
		public static final int line_black_40 = 2131624130;
		public static final int line_black_50 = 2131624131;
		public static final int line_black_70 = 2131624132;
		public static final int line_black_80 = 2131624133;
		public static final int line_black_90 = 2131624134;
		public static final int line_green = 2131624138;
		public static final int line_text_black = 2131624143;
		public static final int line_text_gray = 2131624146;
		public static final int line_transparent = 2131624147;
		public static final int line_text_divider = 2131624145;
		/**
		 * Graded white entries follow the same pattern, from line_white at 2131624148 rising by
		 * one per step to line_white_80 at 2131624157.
		 */
		public static final int line_white = 2131624148;
		public static final int line_white_10 = 2131624149;
		public static final int line_white_15 = 2131624150;
		public static final int line_white_20 = 2131624151;
		public static final int line_white_30 = 2131624152;
		public static final int line_white_35 = 2131624153;
		public static final int line_white_50 = 2131624154;
		public static final int line_white_60 = 2131624155;
		public static final int line_white_70 = 2131624156;
		public static final int line_white_80 = 2131624157;
		/**
		 * Despite its suffix this entry is a separate literal, not derived from line_bg_fragment.
		 */
		public static final int line_bg_fragment_2 = 2131624124;
		public static final int line_bg_title = 2131624125;
		public static final int line_personal_ic = 2131624140;
		public static final int text_gray_lib = 2131624308;
		public static final int transparent_personal_lib = 2131624350;
	}
	/**
	 * Drawable ids. Most are literals; bg_msg_chat_from, bg_msg_chat_my, placeholder_chat,
	 * ic_avatar_default, ic_emoji_delete, img_default and btn_upload_img_normal forward to this
	 * package's R.drawable.
	 */
	public static final class DrawableRes {
		public static final int bg_chat_from_crm_normal = 2130837689;
		public static final int ad_loading = 2130837629;
		public static final int ad_pb_loading_drawable = 2130837631;
		public static final int btn_chat_send = 2130837895;
		public static final int bg_chat_widget = 2130837693;
		public static final int bg_chat_edit = 2130837686;
		public static final int bg_aa_left = 2130837661;
		public static final int bg_aa_right = 2130837662;
		public static final int bg_gray_round = 2130837721;
		public static final int bg_chat_my_box = 2130837690;
		/**
		 * Forwarded from R.drawable of this package, like the next line, so only the generated
		 * class decides their values.
		 */
		public static final int bg_msg_chat_from = R.drawable.bg_msg_chat_from;
		public static final int bg_msg_chat_my = R.drawable.bg_msg_chat_my;
		/**
		 * The back-button group has three separate literals (btn_back, btn_back_hit,
		 * btn_back_normal); nothing here ties one to another.
		 */
		public static final int btn_back = 2130837881;
		public static final int btn_back_hit = 2130837882;
		public static final int btn_back_normal = 2130837883;
		public static final int bg_num_with_border = 2130837757;
		public static final int placeholder_chat = R.drawable.placeholder_chat;
		public static final int bg_chat_from_box = 2130837687;
		/**
		 * The emoji button group follows the same three-field pattern, with ascending literals
		 * 2130837906 to 2130837908.
		 */
		public static final int btn_emoji = 2130837906;
		public static final int btn_emoji_hit = 2130837907;
		public static final int btn_emoji_normal = 2130837908;
		public static final int btn_product_send_p = 2130837927;
		public static final int btn_product_send_n = 2130837926;
		/**
		 * The send button group is listed normal, hit, disable, while its values run the other
		 * way: 2130837949, 2130837948, 2130837947.
		 */
		public static final int btn_send_normal = 2130837949;
		public static final int btn_send_hit = 2130837948;
		public static final int btn_send_disable = 2130837947;
		public static final int btn_send_product = 2130837950;
		public static final int btn_upload_img = 2130837960;
		public static final int btn_upload_img_pressed = 2130837962;
		public static final int ic_avatar_default = R.drawable.ic_avatar_default;
		public static final int ic_emotion = 2130838212;
		public static final int ic_hongbao_s = 2130838224;
		public static final int ic_line_chat_camera = 2130838234;
		public static final int ic_line_chat_photo = 2130838239;
		public static final int ic_line_chat_voice = 2130838240;
		public static final int ic_plus = 2130838310;
		public static final int ic_send_error = 2130838350;
		public static final int ic_emoji_delete = R.drawable.ic_emoji_delete;
		public static final int img_default = R.drawable.img_default;
		public static final int text_chat_link = 2130838620;
		public static final int bg_chat_from_box_hit = 2130837688;
		public static final int bg_chat_my_box_hit = 2130837691;
		public static final int bg_msg_chat_white2 = 2130837750;
		public static final int btn_upload_img_normal = R.drawable.btn_upload_img_normal;
		public static final int ic_line_chat_close = 2130838235;
		public static final int ic_line_chat_face = 2130838236;
		public static final int ic_line_chat_keyboard = 2130838237;
		public static final int ic_line_chat_more = 2130838238;
		public static final int ic_point_normal = 2130838312;
		public static final int ic_point_selected = 2130838313;
		/**
		 * The emoji_N fields cover suffixes 1 to 72 with literals that rise in the string order of
		 * their names, not in numeric order. For example emoji_1 is 2130838025, emoji_10 is
		 * 2130838026 and emoji_2 is 2130838036, so the suffix cannot be added to emoji_1 to reach
		 * an entry; look each one up by name.
		 */
		public static final int emoji_1 = 2130838025;
		public static final int emoji_10 = 2130838026;
		public static final int emoji_11 = 2130838027;
		public static final int emoji_12 = 2130838028;
		public static final int emoji_13 = 2130838029;
		public static final int emoji_14 = 2130838030;
		public static final int emoji_15 = 2130838031;
		public static final int emoji_16 = 2130838032;
		public static final int emoji_17 = 2130838033;
		public static final int emoji_18 = 2130838034;
		public static final int emoji_19 = 2130838035;
		/**
		 * emoji_2 comes after emoji_19 (2130838035) in this sequence, which is where the string
		 * ordering puts it.
		 */
		public static final int emoji_2 = 2130838036;
		public static final int emoji_20 = 2130838037;
		public static final int emoji_21 = 2130838038;
		public static final int emoji_22 = 2130838039;
		public static final int emoji_23 = 2130838040;
		public static final int emoji_24 = 2130838041;
		public static final int emoji_25 = 2130838042;
		public static final int emoji_26 = 2130838043;
		public static final int emoji_27 = 2130838044;
		public static final int emoji_28 = 2130838045;
		public static final int emoji_29 = 2130838046;
		public static final int emoji_3 = 2130838047;
		public static final int emoji_30 = 2130838048;
		public static final int emoji_31 = 2130838049;
		public static final int emoji_32 = 2130838050;
		public static final int emoji_33 = 2130838051;
		public static final int emoji_34 = 2130838052;
		public static final int emoji_35 = 2130838053;
		public static final int emoji_36 = 2130838054;
		public static final int emoji_37 = 2130838055;
		public static final int emoji_38 = 2130838056;
		public static final int emoji_39 = 2130838057;
		public static final int emoji_4 = 2130838058;
		public static final int emoji_40 = 2130838059;
		public static final int emoji_41 = 2130838060;
		public static final int emoji_42 = 2130838061;
		public static final int emoji_43 = 2130838062;
		public static final int emoji_44 = 2130838063;
		public static final int emoji_45 = 2130838064;
		public static final int emoji_46 = 2130838065;
		public static final int emoji_47 = 2130838066;
		public static final int emoji_48 = 2130838067;
		public static final int emoji_49 = 2130838068;
		public static final int emoji_5 = 2130838069;
		public static final int emoji_50 = 2130838070;
		public static final int emoji_51 = 2130838071;
		public static final int emoji_52 = 2130838072;
		public static final int emoji_53 = 2130838073;
		public static final int emoji_54 = 2130838074;
		public static final int emoji_55 = 2130838075;
		public static final int emoji_56 = 2130838076;
		public static final int emoji_57 = 2130838077;
		public static final int emoji_58 = 2130838078;
		public static final int emoji_59 = 2130838079;
		public static final int emoji_6 = 2130838080;
		public static final int emoji_60 = 2130838081;
		public static final int emoji_61 = 2130838082;
		public static final int emoji_62 = 2130838083;
		public static final int emoji_63 = 2130838084;
		public static final int emoji_64 = 2130838085;
		public static final int emoji_65 = 2130838086;
		public static final int emoji_66 = 2130838087;
		public static final int emoji_67 = 2130838088;
		public static final int emoji_68 = 2130838089;
		public static final int emoji_69 = 2130838090;
		public static final int emoji_7 = 2130838091;
		public static final int emoji_70 = 2130838092;
		public static final int emoji_71 = 2130838093;
		public static final int emoji_72 = 2130838094;
		public static final int emoji_8 = 2130838095;
		/**
		 * Last of the emoji group: emoji_9 holds 2130838096, the highest value in the series,
		 * because 9 sorts last as a string.
		 */
		public static final int emoji_9 = 2130838096;
		public static final int aja = 2130837641;
		public static final int ic_launcher = 2130838226;
		/**
		 * Shares its name with ColorRes2.line_item_click but holds a drawable literal; the two
		 * fields are unrelated values.
		 */
		public static final int line_item_click = 2130838450;
	}
	/**
	 * View ids, taken from three sources: com.pelrirex.xunjia.R.id, this package's R.id (llPoint,
	 * ivEmotion, tvSendTime, ivContent, tvPhoto, tvCamera) and integer literals.
	 */
	public static final class IdRes {
		/**
		 * The fully qualified reference means com.pelrirex.xunjia.R must be on the compile
		 * classpath for this class to build, and the value follows that class.
		 */
		public static final int civAvatar = com.pelrirex.xunjia.R.id.civAvatar;
		/**
		 * clamp, mirror and repeat are plain literals next to one another (2131689529 to
		 * 2131689531); this class itself gives them no meaning beyond their names.
		 */
		public static final int clamp = 2131689529;
		public static final int ivChatImg = com.pelrirex.xunjia.R.id.ivChatImg;
		public static final int ivTitleRight = 2131690210;
		public static final int tvMsgChatContent = com.pelrirex.xunjia.R.id.tvMsgChatContent;
		public static final int llChatMain = 2131689721;
		public static final int ivEmojiDivider = 2131689729;
		public static final int llMenu = 2131689827;
		public static final int mirror = 2131689530;
		public static final int repeat = 2131689531;
		public static final int tvCancel = 2131690136;
		public static final int ivChatProductImg = com.pelrirex.xunjia.R.id.ivChatProductImg;
		public static final int rlTitleRight = 2131691127;
		public static final int ivChatVoice = 2131690994;
		public static final int ptr_layout = com.pelrirex.xunjia.R.id.ptr_layout;
		/**
		 * Unqualified R here is this package's R, not the xunjia one used on the neighbouring
		 * lines, so two ids in this group can come from different generated classes.
		 */
		public static final int llPoint = R.id.llPoint;
		public static final int ivChatEmotion = 2131689725;
		public static final int btnChatSend = 2131689727;
		public static final int lvChat = 2131689723;
		public static final int ivChatMore = 2131689726;
		public static final int tvChatContent = com.pelrirex.xunjia.R.id.tvChatContent;
		public static final int ivConversationAvatar = com.pelrirex.xunjia.R.id.ivConversationAvatar;
		public static final int ivEmotion = R.id.ivEmotion;
		public static final int ivMsgChatFromCrmDivider = com.pelrirex.xunjia.R.id.ivMsgChatFromCrmDivider;
		public static final int llPhoto = 2131689828;
		public static final int ivMsgChatFromCrm = com.pelrirex.xunjia.R.id.ivMsgChatFromCrm;
		public static final int rlPhotoChoose = 2131689732;
		public static final int rlTitleBg = 2131691123;
		public static final int rlEmojiChoose = 2131689728;
		public static final int tvChatProductOldPrice = com.pelrirex.xunjia.R.id.tvChatProductOldPrice;
		public static final int pbSending = com.pelrirex.xunjia.R.id.pbSending;
		public static final int tvSubTitle = 2131691125;
		/**
		 * Resolved through this package's R.id, while the similarly named tvMsgChatSendTime and
		 * tvChatProductSendTime come from com.pelrirex.xunjia.R.id.
		 */
		public static final int tvSendTime = R.id.tvSendTime;
		public static final int tvChatProductPrice = com.pelrirex.xunjia.R.id.tvChatProductPrice;
		public static final int vMarginFirst = 2131691124;
		public static final int tvChatProductSend = com.pelrirex.xunjia.R.id.tvChatProductSend;
		public static final int tvMsgChatFromCrmContent = com.pelrirex.xunjia.R.id.tvMsgChatFromCrmContent;
		public static final int vMarginSecond = 2131691126;
		public static final int ivContent = R.id.ivContent;
		public static final int tvTitle = 2131689825;
		public static final int vpEmotion = com.pelrirex.xunjia.R.id.vpEmotion;
		public static final int tvSendTitle = com.pelrirex.xunjia.R.id.tvSendTitle;
		public static final int tvSendHint = 2131691157;
		public static final int tvPhoto = R.id.tvPhoto;
		public static final int etChatContent = 2131689724;
		public static final int llCamera = 2131689829;
		public static final int tvCamera = R.id.tvCamera;
		public static final int ivSendBg = com.pelrirex.xunjia.R.id.ivSendBg;
		public static final int tvChatProductTitle = com.pelrirex.xunjia.R.id.tvChatProductTitle;
		public static final int rlBg = 2131689814;
		public static final int llCancel = 2131689830;
		public static final int ivBack = 2131689594;
		public static final int vpEmojiChoose = 2131689730;
		public static final int llChatContent = com.pelrirex.xunjia.R.id.llChatContent;
		public static final int fmConversation = 2131689771;
		public static final int rlConversationAvatar = 2131691167;
		public static final int tvMsgChatSendTime = com.pelrirex.xunjia.R.id.tvMsgChatSendTime;
		public static final int tvConversationTime = com.pelrirex.xunjia.R.id.tvConversationTime;
		public static final int tvChatProductSendTime = com.pelrirex.xunjia.R.id.tvChatProductSendTime;
		public static final int llConversationContent = 2131691170;
		public static final int ivSendError = com.pelrirex.xunjia.R.id.ivSendError;
		public static final int tvConversationName = com.pelrirex.xunjia.R.id.tvConversationName;
		public static final int rlChatContent = com.pelrirex.xunjia.R.id.rlChatContent;
		public static final int tvMsgChatFromCrmTitle = com.pelrirex.xunjia.R.id.tvMsgChatFromCrmTitle;
		public static final int tvConversationContent = com.pelrirex.xunjia.R.id.tvConversationContent;
		public static final int tvMsgChatFromCrmLink = com.pelrirex.xunjia.R.id.tvMsgChatFromCrmLink;
		public static final int tvConversationUnRead = com.pelrirex.xunjia.R.id.tvConversationUnRead;
		public static final int tvMsgChatFromCrmSendTime = com.pelrirex.xunjia.R.id.tvMsgChatFromCrmSendTime;
		/**
		 * Last id entry, taken from com.pelrirex.xunjia.R.id like most of the conversation-related
		 * fields in this group.
		 */
		public static final int lvConversation = com.pelrirex.xunjia.R.id.lvConversation;
	}
	/**
	 * String ids. Entries that forward to this package's R.string follow that class, and the rest
	 * are literals. Some names (moring, afteroon, emoring, chat_product_price_type_1ib) are
	 * spelled as they stand and must be referenced exactly so.
	 */
	public static final class StringRes {
		/**
		 * Forwarded from R.string, so the field name must match the generated name exactly,
		 * spelling included.
		 */
		public static final int moring = R.string.moring;
		public static final int chat_product_price_type_1ib = R.string.chat_product_price_type_1ib;
		public static final int format_date = R.string.format_date;
		public static final int afteroon = R.string.afteroon;
		/**
		 * Literal string id; like every literal here it is inlined into callers at compile time.
		 */
		public static final int action_settings = 2131361875;
		public static final int counselor_hongbao_lib = 2131362090;
		public static final int minute_ago = 2131362401;
		public static final int app_name = 2131361901;
		public static final int format_date_year = R.string.format_date_year;
		public static final int emoring = R.string.emoring;
		public static final int media_type_sticker = R.string.media_type_sticker;
		public static final int night = R.string.night;
		public static final int format_year = R.string.format_year;
		public static final int media_type_coupon = R.string.media_type_coupon;
		public static final int hello_world = 2131362306;
		public static final int media_type_crm = R.string.media_type_crm;
		public static final int symbol_rmb_lib = R.string.symbol_rmb_lib;
		public static final int msg_undefined = R.string.msg_undefined;
		/**
		 * The library_roundedimageview_* group is made of literals only, between 2131362337 and
		 * 2131362345, so none of it follows a regenerated R.string.
		 */
		public static final int library_roundedimageview_libraryVersion = 2131362342;
		public static final int chat_send = 2131361978;
		public static final int library_roundedimageview_repositoryLink = 2131362345;
		public static final int library_roundedimageview_author = 2131362337;
		public static final int chat_product_price_type_2_lib = R.string.chat_product_price_type_2_lib;
		public static final int library_roundedimageview_isOpenSource = 2131362339;
		public static final int seconds_ago = 2131362949;
		public static final int tomorrow = 2131363143;
		public static final int chat_send_msg_overlong = 2131361979;
		public static final int get_hongbao_lib = 2131362300;
		public static final int night_1 = 2131362490;
		public static final int hour_ago = 2131362310;
		public static final int msg_linechat_empty = 2131362449;
		public static final int library_roundedimageview_libraryName = 2131362341;
		public static final int library_roundedimageview_authorWebsite = 2131362338;
		public static final int library_roundedimageview_licenseId = 2131362344;
		public static final int define_roundedimageview = 2131362099;
		public static final int library_roundedimageview_libraryDescription = 2131362340;
		public static final int midday = R.string.midday;
		public static final int media_type_image = R.string.media_type_image;
		public static final int media_type_location = R.string.media_type_location;
		public static final int yesterday = R.string.yesterday;
		public static final int media_type_card = R.string.media_type_card;
		public static final int media_type_audio = R.string.media_type_audio;
		public static final int library_roundedimageview_libraryWebsite = 2131362343;
		public static final int media_type_prod = R.string.media_type_prod;
		/**
		 * today and tomorrow are adjacent literals (2131363142, 2131363143), while yesterday is
		 * forwarded from R.string, so the three date words do not all come from the same place.
		 */
		public static final int today = 2131363142;
		public static final int media_type_video = R.string.media_type_video;
	}
	/**
	 * Layout ids. Most list item and fragment layouts come from com.pelrirex.xunjia.R.layout,
	 * activity and bar layouts are literals, and item_emotion is the only one forwarded from this
	 * package's R.
	 */
	public static final class LayoutRes {
		public static final int layout_title = 2130968947;
		/**
		 * Taken from the xunjia R class, so renaming that layout resource breaks compilation of
		 * this line rather than failing at run time.
		 */
		public static final int listitem_linechat_img_left = com.pelrirex.xunjia.R.layout.listitem_linechat_img_left;
		public static final int listitem_chat_lib_from_local_product = com.pelrirex.xunjia.R.layout.listitem_chat_lib_from_local_product;
		public static final int listitem_chat_left = com.pelrirex.xunjia.R.layout.listitem_chat_left;
		public static final int fragment_coversation_list = com.pelrirex.xunjia.R.layout.fragment_coversation_list;
		public static final int listitem_chat_lib_hongbao_left = com.pelrirex.xunjia.R.layout.listitem_chat_lib_hongbao_left;
		public static final int activity_conversation_list = 2130968628;
		public static final int chat_header = 2130968734;
		public static final int activity_line_chat_upload_pic = 2130968640;
		public static final int listitem_conversation = com.pelrirex.xunjia.R.layout.listitem_conversation;
		public static final int listitem_chat_lib_hongbao_right = com.pelrirex.xunjia.R.layout.listitem_chat_lib_hongbao_right;
		public static final int listitem_chat_lib_tip = com.pelrirex.xunjia.R.layout.listitem_chat_lib_tip;
		public static final int layout_chat_input_bar = 2130968912;
		public static final int listitem_linechat_img_right = com.pelrirex.xunjia.R.layout.listitem_linechat_img_right;
		public static final int listitem_chat_right = com.pelrirex.xunjia.R.layout.listitem_chat_right;
		public static final int activity_chat = 2130968616;
		public static final int listitem_chat_crm = com.pelrirex.xunjia.R.layout.listitem_chat_crm;
		public static final int fragment_more = com.pelrirex.xunjia.R.layout.fragment_more;
		/**
		 * Forwarded from this package's R.layout, unlike the other layout entries.
		 */
		public static final int item_emotion = R.layout.item_emotion;
		public static final int activity_line_chat_watch_pic = 2130968641;
		public static final int fragment_emotion = com.pelrirex.xunjia.R.layout.fragment_emotion;
	}
	/**
	 * Styleable data: two int arrays plus index constants. Each index names a position in the
	 * array with the same prefix, and every index here is a literal within that array's bounds.
	 */
	public static final class StyleableRes {
		/**
		 * CircleImageView indices 0 and 1 both point inside the five-element CircleImageView array
		 * below; for example border_width = 0 reads its first element, 2130771988.
		 */
		public static final int CircleImageView_border_color = 1;
		public static final int CircleImageView_border_width = 0;
		/**
		 * RoundedImageView indices run from 0 to 12 without gaps and each is used once, matching
		 * the 13 elements of the RoundedImageView array. For example riv_oval = 9 reads the tenth
		 * element, 2130772089.
		 */
		public static final int RoundedImageView_android_scaleType = 0;
		public static final int RoundedImageView_riv_border_color = 7;
		public static final int RoundedImageView_riv_border_width = 6;
		public static final int RoundedImageView_riv_corner_radius = 1;
		public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;
		public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;
		public static final int RoundedImageView_riv_corner_radius_top_left = 2;
		public static final int RoundedImageView_riv_corner_radius_top_right = 3;
		public static final int RoundedImageView_riv_mutate_background = 8;
		public static final int RoundedImageView_riv_oval = 9;
		/**
		 * The tile_mode, tile_mode_x and tile_mode_y indices are 10, 11 and 12, the last three
		 * positions. An index of 13 or more would be out of range for the 13-element array.
		 */
		public static final int RoundedImageView_riv_tile_mode = 10;
		public static final int RoundedImageView_riv_tile_mode_x = 11;
		public static final int RoundedImageView_riv_tile_mode_y = 12;
		/**
		 * final fixes only the array reference. Any caller can still overwrite an element, and
		 * that change is seen by every reader and by every lookup made through the index constants
		 * above.
		 */
		public static final int[] CircleImageView = {2130771988, 2130771989, 2130771990, 2130771991, 2130771992};
		/**
		 * Thirteen elements: the first, 16843037, stands apart from the consecutive run 2130772081
		 * to 2130772092 that follows. Index constants line up with positions in this exact order,
		 * so reordering or inserting elements here shifts what each RoundedImageView_* index
		 * reads.
		 */
		public static final int[] RoundedImageView = {16843037, 2130772081, 2130772082, 2130772083, 2130772084, 2130772085,
				2130772086, 2130772087, 2130772088, 2130772089, 2130772090, 2130772091, 2130772092};
	}
}
