package com.vallania.sdk;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int zmMarqueeAnimDurationMs = 0x7f040598;
    public static final int zmMarqueeIntervalMs = 0x7f040599;
    public static final int zmMinTextSize = 0x7f04059a;
    public static final int zmPrecision = 0x7f04059b;
    public static final int zmSizeToFit = 0x7f04059c;
  }

  public static final class bool {
    private bool() {}

    public static final int exported_flag = 0x7f050007;
  }

  public static final class color {
    private color() {}

    public static final int ad_close_dra_solid = 0x7f06001e;
    public static final int black = 0x7f06003c;
    public static final int card_view_dra_solid = 0x7f060056;
    public static final int co_26 = 0x7f06005b;
    public static final int co_app_name = 0x7f06005c;
    public static final int co_card_view_bg = 0x7f06005d;
    public static final int co_container_video_view_bg = 0x7f06005e;
    public static final int co_cta_ed1 = 0x7f06005f;
    public static final int co_desc = 0x7f060060;
    public static final int co_desc_80 = 0x7f060061;
    public static final int co_end_card1_cta_dra = 0x7f060062;
    public static final int co_end_card1_desc = 0x7f060063;
    public static final int co_end_card1_title = 0x7f060064;
    public static final int co_endcard = 0x7f060065;
    public static final int co_land_scape_line = 0x7f060066;
    public static final int co_normal = 0x7f060067;
    public static final int co_press = 0x7f060068;
    public static final int co_tv_count = 0x7f060069;
    public static final int co_white = 0x7f06006a;
    public static final int cta_button_color = 0x7f060077;
    public static final int end_card1_cta_button_color = 0x7f0600ab;
    public static final int no_ad_cta_button_color = 0x7f0603d2;
    public static final int purple_200 = 0x7f0603e8;
    public static final int purple_500 = 0x7f0603e9;
    public static final int purple_700 = 0x7f0603ea;
    public static final int teal_200 = 0x7f060404;
    public static final int teal_700 = 0x7f060405;
    public static final int volume_dra_solid = 0x7f06041e;
    public static final int white = 0x7f06041f;
    public static final int zm_loading_bg_color = 0x7f060420;
    public static final int zm_loading_color = 0x7f060421;
    public static final int zm_template_theme_color = 0x7f060422;
    public static final int zmoticoo_icon_solid = 0x7f060423;
  }

  public static final class dimen {
    private dimen() {}

    public static final int cta_button_70dp = 0x7f070097;
    public static final int cta_button_dra = 0x7f070098;
    public static final int cta_button_margin_bottom12 = 0x7f070099;
    public static final int cta_button_margin_bottom16 = 0x7f07009a;
    public static final int cta_button_margin_bottom_58dp = 0x7f07009b;
    public static final int cta_button_margin_left12 = 0x7f07009c;
    public static final int cta_button_margin_left32 = 0x7f07009d;
    public static final int cta_button_margin_right12 = 0x7f07009e;
    public static final int cta_button_margin_top12 = 0x7f07009f;
    public static final int cta_button_margin_top16 = 0x7f0700a0;
    public static final int cta_button_margin_top_154dp = 0x7f0700a1;
    public static final int cta_button_max_width = 0x7f0700a2;
    public static final int cta_button_text_size16 = 0x7f0700a3;
    public static final int cta_button_text_size18 = 0x7f0700a4;
    public static final int co_app_name_18px = 0x7f07008f;
    public static final int volume_radius_dp = (int) 0x7f070544;
    public static final int ad_close_margin_left_6dp = 0x7f070079;
    public static final int di_tv_count = (int) 0x7f0700ec;
    public static final int ic_volume_margin5 = (int) 0x7f070147;
    public static final int ic_volume_margin8 = (int) 0x7f070148;
    public static final int ad_2dp = 0x7f070062;
    public static final int ad_3dp = 0x7f07006a;
    public static final int ad_4dp = 0x7f07006e;
    public static final int ad_5dp = 0x7f070071;
    public static final int ad_6dp = 0x7f070074;
    public static final int ad_8dp = 0x7f070077;
    public static final int ad_10dp = 0x7f070052;
    public static final int ad_12dp = 0x7f070053;
    public static final int ad_14dp = 0x7f070055;
    public static final int ad_16dp = 0x7f070056;
    public static final int ad_17dp = 0x7f070057;
    public static final int ad_1dp = 0x7f070058;
    public static final int ad_20dp = 0x7f07005a;
    public static final int ad_20sp = 0x7f07005b;
    public static final int ad_22dp = 0x7f07005c;
    public static final int ad_24dp = 0x7f07005e;
    public static final int ad_25dp = 0x7f07005f;
    public static final int ad_26dp = 0x7f070060;
    public static final int ad_28dp = 0x7f070061;
    public static final int ad_30dp = 0x7f070064;
    public static final int ad_34dp = 0x7f070069;
    public static final int ad_40dp = 0x7f07006b;
    public static final int ad_44dp = 0x7f07006c;
    public static final int ad_48dp = 0x7f07006d;
    public static final int ad_50dp = 0x7f07006f;
    public static final int ad_54dp = 0x7f070070;
    public static final int ad_60dp = 0x7f070072;
    public static final int ad_64dp = 0x7f070073;
    public static final int ad_75dp = 0x7f070075;
    public static final int ad_80dp = 0x7f070076;
    public static final int ad_90dp = 0x7f070078;
    public static final int ad_100dp = 0x7f070051;
    public static final int ad_140dp = 0x7f070054;
    public static final int ad_200dp = 0x7f070059;
    public static final int ad_235dp = 0x7f07005d;
    public static final int ad_300dp = 0x7f070063;
    public static final int ad_320dp = 0x7f070065;
    public static final int ad_32dp = 0x7f070066;
    public static final int ad_335dp = 0x7f070067;
    public static final int ad_343dp = 0x7f070068;
    public static final int ed_icon_corners = 0x7f0700ef;
    public static final int no_ad_cta_button_dra = 0x7f0704aa;
    public static final int endcard_mini_card_horizontal_margin = 0x7f0700f0;
    public static final int video_header_view_margin15 = 0x7f070541;
    public static final int video_header_view_margin16 = 0x7f070542;
    public static final int video_header_view_margin5 = 0x7f070543;
    public static final int video_bottom_app_margin_left12 = 0x7f07053e;
    public static final int video_bottom_app_margin_right12 = 0x7f07053f;
    public static final int video_bottom_app_margin_top16 = 0x7f070540;
    public static final int video_bottom_app_img = 0x7f07053d;
    public static final int zmoticoo_icon_margin_right2dp = 0x7f070545;
    public static final int zmoticoo_icon_margin_top2dp = 0x7f070546;
    public static final int zmoticoo_icon_radius = 0x7f070547;
  }

  public static final class drawable {
    private drawable() {}

    public static final int ad_close_dra = 0x7f080081;
    public static final int banner_button_ba = 0x7f0800b9;
    public static final int browser_forwrad = 0x7f08015e;
    public static final int card_view_dra = 0x7f08016c;
    public static final int cta_area_dra = 0x7f080188;
    public static final int cta_button_dra = 0x7f080189;
    public static final int cta_button_has_app_dra = 0x7f08018a;
    public static final int cta_button_press_dra = 0x7f08018b;
    public static final int cta_button_press_has_app_dra = 0x7f08018c;
    public static final int cta_press_has_app_selector = 0x7f08018d;
    public static final int cta_press_selector = 0x7f08018e;
    public static final int ed1_icon_dra = 0x7f08019f;
    public static final int ed2_icon_dra = 0x7f0801a0;
    public static final int end_card1_cta_button_dra = 0x7f0801a1;
    public static final int end_card1_cta_button_white_dra = 0x7f0801a2;
    public static final int end_card1_land_scape_cta_button_dra = 0x7f0801a3;
    public static final int end_card1_middle_dra = 0x7f0801a4;
    public static final int endcard_2601_bottom_bg = 0x7f0801a5;
    public static final int endcard_2601_copy_code_bg = 0x7f0801a6;
    public static final int endcard_2601_cta_bg = 0x7f0801a7;
    public static final int endcard_2601_land_info_bg = 0x7f0801a8;
    public static final int endcard_ad_label_bg = 0x7f0801a9;
    public static final int endcard_min_card_bg = 0x7f0801aa;
    public static final int endcard_min_cta_bg = 0x7f0801ab;
    public static final int endcard_min_selection_badge_bg = 0x7f0801ac;
    public static final int endcard_nav_button_bg = 0x7f0801ad;
    public static final int ic_sound_selector = 0x7f080244;
    public static final int template_1207_install_btn_bg = 0x7f0803f7;
    public static final int video_bottom_app_img_fra_dra = 0x7f080464;
    public static final int volume_dra = 0x7f080465;
    public static final int zm_video_progress_bar = 0x7f080466;
    public static final int vallania_back = 0x7f080467;
    public static final int vallania_btn_gold_bg = 0x7f080468;
    public static final int vallania_btn_gray_bg = 0x7f080469;
    public static final int vallania_button_bg = 0x7f08046a;
    public static final int vallania_dialog_bg = 0x7f08046b;
    public static final int vallania_dialog_header_bg = 0x7f08046c;
    public static final int vallania_icon_dra = 0x7f08046d;
    public static final int vallania_label_bg = 0x7f08046e;
    public static final int vallania_layer_1209_car_bg = 0x7f08046f;
    public static final int vallania_shape_ad_viewing = 0x7f080470;
    public static final int zmaticoo_shape_f5f5f5_16 = 0x7f080471;
    public static final int vallania_shape_fafafa_12 = 0x7f080472;
    public static final int vallania_shape_save_bg = 0x7f080473;
    public static final int vallania_shape_white_12 = 0x7f080474;
    public static final int vallania_shape_white_16 = 0x7f080475;
    public static final int vallania_shape_white_20 = 0x7f080476;
    public static final int vallania_shape_white_8 = 0x7f080477;
    public static final int vallania_shape_white_top_20 = 0x7f080478;
    public static final int vallania_template_1202_coupon_bg = 0x7f080479;
    public static final int vallania_template_1202_watching_bg = 0x7f08047a;
    public static final int vallania_template_bg = 0x7f08047b;
    public static final int vallania_template_ic_google_play = 0x7f08047c;
    public static final int vallania_template_ic_star = 0x7f08047d;
    public static final int vallania_text_bg_native_close_reason = 0x7f08047e;
  }

  public static final class id {
    private id() {}

    public static final int vallania_icon = 0x7f0a0659;
    public static final int ic_volume = 0x7f0a0231;

    public static final int img_safety = 0x7f0a0245;
    public static final int ad_close = (int) 0x7f0a0052;
    public static final int layout_app_info = 0x7f0a0360;
    public static final int install_btn = 0x7f0a0252;
    public static final int refresh_button = 0x7f0a054d;
    public static final int endcard_cta_button = 0x7f0a0192;

    public static final int popup_app_icon = 0x7f0a0532;
    public static final int description = 0x7f0a015e;
    public static final int zm_template_image = 0x7f0a0655;
    public static final int zm_template_title = 0x7f0a0656;

    public static final int blur_background = 0x7f0a00ea;
    public static final int template_overlay = 0x7f0a05e0;

    public static final int ed_ad_icon = 0x7f0a017e;
    public static final int title = 0x7f0a05f7;
    public static final int ed_bottom_icon_image = 0x7f0a017f;
    public static final int layout_video_container = 0x7f0a0366;
    public static final int container_video_view = (int) 0x7f0a013a;
    public static final int view_loading_container = 0x7f0a0635;
    public static final int startButton = (int) 0x7f0a05b3;
    public static final int container_end_card1_middle = 0x7f0a0139;

    public static final int video_header_view = 0x7f0a0631;
    public static final int accessory = 0x7f0a0039;
    public static final int wb_layout_function = 0x7f0a0644;
    public static final int hybrid_template_root = (int) 0x7f0a0205;
    public static final int disclaimerLayout = 0x7f0a016f;
    public static final int disclaimerMenu = 0x7f0a0170;
    public static final int text_lea = 0x7f0a05ec;
    public static final int rela_main = 0x7f0a054e;
    public static final int native_image_container = 0x7f0a04cb;
    public static final int native_video_container = 0x7f0a04ce;

    public static final int dialog_message = (int) 0x7f0a0169;
    public static final int dialog_confirm_close = (int) 0x7f0a0166;
    public static final int dialog_game_logo = (int) 0x7f0a0168;
    public static final int dialog_continue_watch = (int) 0x7f0a0167;

    public static final int cta_install_popup_content = (int) 0x7f0a0150;
    public static final int cta_img = (int) 0x7f0a014f;
    public static final int cta_install_popup_root = 0x7f0a0151;
    public static final int tag_zm_view_anim = 0x7f0a05d2;
    public static final int logView = (int) 0x7f0a037f;
    public static final int tv_close_not_interested = 0x7f0a061b;
    public static final int cta_button = (int) 0x7f0a014d;
    public static final int app_title = (int) 0x7f0a0073;
    public static final int app_subtitle = (int) 0x7f0a0072;
    public static final int cta_card = (int) 0x7f0a014e;
    public static final int banner_ad_label = 0x7f0a0090;
    public static final int banner_title = 0x7f0a009b;
    public static final int banner_description = 0x7f0a0098;
    public static final int banner_webview_container = 0x7f0a009e;
    public static final int banner_video_container = 0x7f0a009d;
    public static final int bannerClosedView = 0x7f0a008c;
    public static final int lea_description = 0x7f0a036a;
    public static final int zm_watching_ad_text = 0x7f0a0657;
    public static final int coupon_container = 0x7f0a0145;
    public static final int fl_video = (int) 0x7f0a01ea;
    public static final int layout_webview_container = 0x7f0a0368;
    public static final int couponView = 0x7f0a0144;
    public static final int layoutWatching = 0x7f0a035c;
    public static final int tvPrice = 0x7f0a0615;
    public static final int tvSavePrice = 0x7f0a0617;
    public static final int zm_ad_price = 0x7f0a0652;
    public static final int zm_ad_save_price = 0x7f0a0653;
    public static final int coupon_desc = 0x7f0a0146;
    public static final int coupon_icon = 0x7f0a0147;
    public static final int endcard_header_container = (int) 0x7f0a0194;
    public static final int endcard_min_header_text = (int) 0x7f0a0197;
    public static final int endcard_min_close = (int) 0x7f0a0196;
    public static final int endcard_container_img = (int) 0x7f0a0191;
    public static final int endcard_root_view = (int) 0x7f0a01a0;
    public static final int endcard_nav_button_root = (int) 0x7f0a019e;
    public static final int endcard_nav_button_icon = (int) 0x7f0a019d;
    public static final int endcard_nav_button_text = (int) 0x7f0a019f;
    public static final int endcard_cta_view = (int) 0x7f0a0193;
    public static final int endcard_min_rating_row = (int) 0x7f0a019a;
    public static final int endcard_min_rating_text = (int) 0x7f0a019b;
    public static final int endcard_min_icon = (int) 0x7f0a0199;
    public static final int endcard_min_title = (int) 0x7f0a019c;
    public static final int endcard_min_card_overlay = (int) 0x7f0a0195;
    public static final int endcard_min_hero_image = (int) 0x7f0a0198;

    public static final int webview_progress = 0x7f0a0648;
    public static final int fl_webview = 0x7f0a01eb;
    public static final int zm_ad_sold_count_display = 0x7f0a0654;
    public static final int fra_container = 0x7f0a01ef;

    public static final int wb_header_view = 0x7f0a0643;
    public static final int wb_ad_close = 0x7f0a0640;

    public static final int endcard_container = 0x7f0a0190;

    public static final int video_progress = 0x7f0a0633;
    public static final int main_image_container = 0x7f0a0383;
    public static final int main_image = 0x7f0a0382;
    public static final int tvRewardTime = 0x7f0a0616;
    public static final int tvWatch = 0x7f0a0619;
    public static final int tvDownloadCount = 0x7f0a0613;
    public static final int iv_close_reason_back = (int) 0x7f0a0354;
    public static final int tvUserReviews = 0x7f0a0618;
    public static final int tvAppRating = 0x7f0a0612;
    public static final int tvWatchCount = 0x7f0a061a;
    public static final int tvAdvertiserInfo = 0x7f0a0611;

    public static final int copy_code_container = 0x7f0a0141;
    public static final int copy_code_button = 0x7f0a0140;

    public static final int banner_right_top_logo = 0x7f0a009a;

    public static final int app_des = 0x7f0a006b;
    public static final int app_icon = 0x7f0a006c;
    public static final int banner_advertisers_choices = 0x7f0a0092;
    public static final int banner_card_view = 0x7f0a0093;
    public static final int banner_close = 0x7f0a0094;
    public static final int banner_cta_button = 0x7f0a0097;
    public static final int banner_top_right_layout = 0x7f0a009c;
    public static final int closeReasonView = 0x7f0a012b;
    public static final int close_layout = 0x7f0a012e;
    public static final int cta_banner = 0x7f0a014b;
    public static final int info_container = 0x7f0a0248;
    public static final int layout_ad_root = 0x7f0a035f;
    public static final int layout_google_icon = 0x7f0a0363;
    public static final int lea_404 = 0x7f0a0369;
    public static final int llAbout = 0x7f0a0379;
    public static final int llCopyLink = 0x7f0a037a;
    public static final int templateImage = 0x7f0a05de;
    public static final int templateTitle = 0x7f0a05df;
    public static final int tvAboutDesc = 0x7f0a0610;
    public static final int tv_close_title = 0x7f0a061c;
    public static final int tv_count = 0x7f0a061e;
    public static final int tv_cta_button = 0x7f0a061f;
    public static final int video_bottom_icon_image = 0x7f0a062e;
    public static final int volume_fra = 0x7f0a063f;
    public static final int wb_btn_back = 0x7f0a0641;
    public static final int wb_btn_forward = 0x7f0a0642;
    public static final int zm_wb = 0x7f0a0658;
  }

  public static final class layout {
    private layout() {}
    public static final int activity_adflow_component_test = 0x7f0d001c;
    public static final int activity_zm_end_card = 0x7f0d001f;
    public static final int activity_zm_end_card_land_scape = 0x7f0d0020;
    public static final int activity_zm_fullscreen_banner_vertical = 0x7f0d0021;
    public static final int activity_zm_fullscreen_endcard_banner = 0x7f0d0022;
    public static final int activity_zm_inner = 0x7f0d0023;
    public static final int activity_zm_video_land_scape = 0x7f0d0024;
    public static final int activity_zm_video_vertical = 0x7f0d0025;
    public static final int container_end_card1_land_scape_middle = 0x7f0d00e7;
    public static final int container_end_card1_middle = 0x7f0d00e8;
    public static final int container_end_card2_land_scape_middle = 0x7f0d00e9;
    public static final int container_end_card2_middle = 0x7f0d00ea;
    public static final int container_endcard_header = 0x7f0d00ec;
    public static final int container_end_card_header = 0x7f0d00eb;
    public static final int zm_inner_layout = 0x7f0d0227;
    public static final int view_endcard_nav_button = 0x7f0d0223;
    public static final int zm_native_image_layout = 0x7f0d0228;
    public static final int zm_native_video_layout = 0x7f0d0229;
    public static final int container_wb_header = 0x7f0d00f1;
    public static final int layout_zm_hybrid_template_landscape = 0x7f0d0137;
    public static final int container_video_header = 0x7f0d00ef;
    public static final int container_video_header_land_scape = 0x7f0d00f0;
    public static final int vallania_activity_banner_ads = 0x7f0d022a;
    public static final int container_video_bottom_has_app = 0x7f0d00ed;
    public static final int container_video_bottom_has_app_land_scape = 0x7f0d00ee;
    public static final int vallania_layout_closed_small = 0x7f0d022f;
    public static final int vallania_layout_close_reason_small = 0x7f0d022e;
    public static final int zm_disclaimer_pop = 0x7f0d0226;
    public static final int layout_zm_template_common_watermark = 0x7f0d0151;
    public static final int layout_zm_template_common_watermark_landscape = 0x7f0d0152;
    public static final int layout_zm_template_common_header_disclaimer = 0x7f0d014b;
    public static final int layout_zm_template_common_header_no_volume = 0x7f0d014c;
    public static final int layout_zm_template_common_volume = 0x7f0d0150;
    public static final int layout_zm_template_common_progress_landscape = 0x7f0d014f;
    public static final int layout_zm_template_common_progress = 0x7f0d014e;
    public static final int layout_zm_template_common_landscape = 0x7f0d014d;
    public static final int layout_zm_template_horizontal_landscape = 0x7f0d0153;
    public static final int layout_zm_template_1201 = 0x7f0d013a;
    public static final int layout_zm_template_1200_landscape = 0x7f0d0139;
    public static final int layout_zm_template_1200 = 0x7f0d0138;
    public static final int layout_zm_template_1202 = 0x7f0d013b;
    public static final int layout_zm_template_1203 = 0x7f0d013c;
    public static final int layout_zm_template_1204_landscape = 0x7f0d013e;
    public static final int layout_zm_template_1204 = 0x7f0d013d;
    public static final int layout_zm_template_1205_landscape = 0x7f0d0140;
    public static final int layout_zm_template_1205 = 0x7f0d013f;
    public static final int layout_zm_template_1206_landscape = 0x7f0d0142;
    public static final int layout_zm_template_1206 = 0x7f0d0141;
    public static final int layout_zm_template_1207_landscape = 0x7f0d0144;
    public static final int layout_zm_template_1207 = 0x7f0d0143;
    public static final int layout_zm_template_1208_landscape = 0x7f0d0146;
    public static final int layout_zm_template_1208 = 0x7f0d0145;
    public static final int layout_zm_template_1209_landscape = 0x7f0d0148;
    public static final int layout_zm_template_1209 = 0x7f0d0147;
    public static final int layout_zm_template_1210_landscape = 0x7f0d014a;
    public static final int layout_zm_template_1210 = 0x7f0d0149;
    public static final int layout_zm_endcard_land_2601 = 0x7f0d0135;
    public static final int layout_zm_endcard_2601 = 0x7f0d0134;
    public static final int layout_coupon_view = 0x7f0d0132;
    public static final int layout_zm_hybrid_template = 0x7f0d0136;
    public static final int layout_watching = 0x7f0d0133;
    public static final int vallania_cta_install_popup = 0x7f0d022b;
    public static final int vallania_exit_confirm_dialog = 0x7f0d022c;
    public static final int vallania_exit_confirm_dialog_vertical = 0x7f0d022d;
    public static final int zm_banner_view_layout = 0x7f0d0225;
    public static final int zm_banner_video_layout = 0x7f0d0224;
    public static final int mini_endcard_land_space_layout = 0x7f0d01aa;
    public static final int mini_endcard_layout = 0x7f0d01ab;

  }

  public static final class mipmap {
    private mipmap() {}

    public static final int vallania_b_404 = 0x7f10001d;
    public static final int vallania_ad_icon2 = 0x7f10001b;

    public static final int ad_choices = 0x7f100000;

    public static final int vallania_b_close = 0x7f10001e;
    public static final int vallania_right = 0x7f100032;
    public static final int vallania_ic_arrow_left = 0x7f100029;
    public static final int exit_confirm_detail = 0x7f10000e;

    public static final int vallania_place_h = 0x7f100030;
    public static final int vallania_ad_large_close = 0x7f10001c;
    public static final int endcard_mini_badge = 0x7f10000d;
    public static final int endcard_img = 0x7f10000c;
    public static final int ic_endcard_mini_close = 0x7f10000f;
    public static final int vallania_ic_download = 0x7f10002b;
    public static final int vallania_refresh = 0x7f100031;

    public static final int vallania_banner_close_small = 0x7f10001f;
    public static final int vallania_banner_zm_right_top_logo_small = 0x7f100021;
    public static final int vallania_banner_right_below_logo = (int) 0x7f100020;

    public static final int vallania_end_card_app_icon = 0x7f100027;
    public static final int vallania_end_card_app_icon_b = 0x7f100028;

    public static final int vallania_nav_button = (int) 0x7f10002f;
    public static final int vallania_browser_left_disable = 0x7f100023;
    public static final int vallania_browser_left = 0x7f100022;
    public static final int vallania_browser_right = 0x7f100024;
    public static final int vallania_browser_right_disable = 0x7f100025;
    public static final int vallania_copy_link = 0x7f100026;
    public static final int vallania_more = 0x7f10002e;
    public static final int vallania_ic_coupon = 0x7f10002a;
    /**
     * 音量
     */
    public static final int vallania_ic_volume_up = 0x7f10002d;
    public static final int vallania_ic_volume_off = 0x7f10002c;
    public static final int vallania_ad_icon = 0x7f10001a;
    public static final int vallania_ad_close = 0x7f100018;
    public static final int vallania_ad_close_2 = 0x7f100019;

    public static final int vallania_about1 = 0x7f100016;
    public static final int vallania_about2 = 0x7f100017;

    public static final int vallania_user_reviews = 0x7f100033;
  }

  public static final class raw {
    private raw() {}

    public static final int omsdk_v1 = 0x7f12000d;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f130022;
    public static final int confirm_close = 0x7f130095;

    public static final int vallania_ad_loading = 0x7f1302d3;

    public static final int vallania_ad_template_save = 0x7f1302d5;

    public static final int vallania_reward_time = 0x7f1302df;

    public static final int vallania_user_download = 0x7f1302e0;

    public static final int vallania_ad_closed_tip = 0x7f1302d2;
    public static final int vallania_endcard_nav_button_cd = 0x7f1302da;
    public static final int vallania_endcard_nav_download = 0x7f1302db;
    public static final int vallania_endcard_nav_learn_more = 0x7f1302dc;
    public static final int vallania_endcard_min_close_cd = 0x7f1302d8;
    public static final int vallania_endcard_min_download_fmt = 0x7f1302d9;
    public static final int vallania_inner_failed = 0x7f1302dd;
    public static final int vallania_inner_refresh = 0x7f1302de;
    public static final int vallania_endcard_ad_label = 0x7f1302d7;
    public static final int vallania_ad_template_people_view = 0x7f1302d4;
    public static final int vallania_app_rating = 0x7f1302d6;
    public static final int vallania_user_reviews = 0x7f1302e1;

    public static final int vallania_ad_close_reason_not_interested_short = 0x7f1302d0;
    public static final int vallania_ad_close_reason_title = 0x7f1302d1;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] ZmAutofitTextView = {
      0x7f04059a, 0x7f04059b, 0x7f04059c
    };
    public static final int ZmAutofitTextView_zmMinTextSize = 0;
    public static final int ZmAutofitTextView_zmPrecision = 1;
    public static final int ZmAutofitTextView_zmSizeToFit = 2;

    public static final int[] ZmVerticalMarqueeTextView = {
      0x01010095,
      0x01010098,
      0x010100af,
      0x01010153,
      0x7f040598,
      0x7f040599
    };
    public static final int ZmVerticalMarqueeTextView_android_textSize = 0;
    public static final int ZmVerticalMarqueeTextView_android_textColor = 1;
    public static final int ZmVerticalMarqueeTextView_android_gravity = 2;
    public static final int ZmVerticalMarqueeTextView_android_maxLines = 3;
    public static final int ZmVerticalMarqueeTextView_zmMarqueeAnimDurationMs = 4;
    public static final int ZmVerticalMarqueeTextView_zmMarqueeIntervalMs = 5;
  }

  public static final class xml {
    private xml() {}

    public static final int zm_network_security_config = 0x7f160008;
  }
}
