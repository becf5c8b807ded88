package com.garrilor.sdk;

public final class R {

    public static final class anim {
        public static final int cycle_7 = 2130968576;
        public static final int dialog_enter = 2130968577;
        public static final int dialog_exit = 2130968578;
        public static final int image_progress = 2130968581;
        public static final int shake = 2130968585;
        public static final int slide_in_from_bottom = 2130968586;
        public static final int slide_in_from_top = 2130968588;
        public static final int slide_out_to_bottom = 2130968589;
        public static final int slide_out_to_top = 2130968592;
    }

    public static final class attr {
        public static final int behindFadeDegree = 2130771978;
        public static final int behindFadeEnabled = 2130771977;
        public static final int behindOffset = 2130771971;
        public static final int behindScrollScale = 2130771973;
        public static final int behindWidth = 2130771972;
        public static final int centered = 2130772000;
        public static final int fillColor = 2130772001;
        public static final int mode = 2130771968;
        public static final int pageColor = 2130772002;
        public static final int ptrAdapterViewBackground = 2130771981;
        public static final int ptrAnimationStyle = 2130771993;
        public static final int ptrDrawable = 2130771987;
        public static final int ptrDrawableBottom = 2130771989;
        public static final int ptrDrawableTop = 2130771988;
        public static final int ptrHeaderBackground = 2130771982;
        public static final int ptrHeaderSubTextColor = 2130771984;
        public static final int ptrHeaderTextAppearance = 2130771991;
        public static final int ptrHeaderTextColor = 2130771983;
        public static final int ptrMode = 2130771985;
        public static final int ptrOverScroll = 2130771990;
        public static final int ptrShowIndicator = 2130771986;
        public static final int ptrSubHeaderTextAppearance = 2130771992;
        public static final int radius = 2130772003;
        public static final int selectorDrawable = 2130771980;
        public static final int selectorEnabled = 2130771979;
        public static final int shadowDrawable = 2130771975;
        public static final int shadowWidth = 2130771976;
        public static final int snap = 2130772004;
        public static final int strokeColor = 2130772005;
        public static final int strokeWidth = 2130772006;
        public static final int touchModeAbove = 2130771974;
        public static final int viewAbove = 2130771969;
        public static final int viewBehind = 2130771970;
        public static final int vpiCirclePageIndicatorStyle = 2130771994;
        public static final int vpiIconPageIndicatorStyle = 2130771995;
        public static final int vpiLinePageIndicatorStyle = 2130771996;
        public static final int vpiTabPageIndicatorStyle = 2130771998;
        public static final int vpiTitlePageIndicatorStyle = 2130771997;
        public static final int vpiUnderlinePageIndicatorStyle = 2130771999;
    }

    public static final class bool {
        public static final int default_circle_indicator_centered = 2131361792;
        public static final int default_circle_indicator_snap = 2131361793;
        public static final int default_line_indicator_centered = 2131361794;
        public static final int default_title_indicator_selected_bold = 2131361795;
        public static final int default_underline_indicator_fades = 2131361796;
    }

    public static final class color {
        public static final int alert_dialog_btn_color_n = 2131099655;
        public static final int alert_dialog_btn_color_p = 2131099654;
        public static final int default_circle_indicator_fill_color = 2131099656;
        public static final int default_circle_indicator_page_color = 2131099657;
        public static final int default_circle_indicator_stroke_color = 2131099658;
        public static final int default_line_indicator_selected_color = 2131099659;
        public static final int default_line_indicator_unselected_color = 2131099660;
        public static final int default_title_indicator_footer_color = 2131099661;
        public static final int default_title_indicator_selected_color = 2131099662;
        public static final int default_title_indicator_text_color = 2131099663;
        public static final int default_underline_indicator_selected_color = 2131099664;
        public static final int list_divider = 2131099653;
        public static final int possible_result_points = 2131099648;
        public static final int result_image_border = 2131099652;
        public static final int result_points = 2131099651;
        public static final int result_view = 2131099649;
        public static final int text_color_pattern1_selector = 2131099741;
        public static final int viewfinder_mask = 2131099650;
    }

    public static final class dimen {
        public static final int alert_dialog_button_bar_height = 2131165185;
        public static final int alert_dialog_custom_panel_height = 2131165186;
        public static final int alert_dialog_title_height = 2131165184;
        public static final int default_circle_indicator_radius = 2131165193;
        public static final int default_circle_indicator_stroke_width = 2131165194;
        public static final int default_line_indicator_gap_width = 2131165196;
        public static final int default_line_indicator_line_width = 2131165195;
        public static final int default_line_indicator_stroke_width = 2131165197;
        public static final int default_title_indicator_clip_padding = 2131165198;
        public static final int default_title_indicator_footer_indicator_height = 2131165200;
        public static final int default_title_indicator_footer_indicator_underline_padding = 2131165201;
        public static final int default_title_indicator_footer_line_height = 2131165199;
        public static final int default_title_indicator_footer_padding = 2131165202;
        public static final int default_title_indicator_text_size = 2131165203;
        public static final int default_title_indicator_title_padding = 2131165204;
        public static final int default_title_indicator_top_padding = 2131165205;
        public static final int header_footer_internal_padding = 2131165192;
        public static final int header_footer_left_right_padding = 2131165190;
        public static final int header_footer_top_bottom_padding = 2131165191;
        public static final int indicator_corner_radius = 2131165188;
        public static final int indicator_internal_padding = 2131165189;
        public static final int indicator_right_padding = 2131165187;
    }

    public static final class drawable {
        public static final int alert_dialog_divider_horizontal = 2130837508;
        public static final int alert_dialog_divider_vertical = 2130837509;
        public static final int alert_dialog_edit_text_bg = 2130837510;
        public static final int alert_dialog_edit_text_device_light = 2130837511;
        public static final int arrow_down = 2130837512;
        public static final int arrow_up = 2130837513;
        public static final int bitmap_frame = 2130837516;
        public static final int bitmap_scan = 2130837517;
        public static final int bitmap_text_drawable = 2130837518;
        public static final int circleshape = 2130837529;
        public static final int default_button_bg = 2130837549;
        public static final int default_ptr_flip_bottom = 2130837550;
        public static final int default_ptr_flip_top = 2130837551;
        public static final int default_ptr_rotate = 2130837552;
        public static final int indicator_bg_bottom = 2130837764;
        public static final int indicator_bg_top = 2130837765;
        public static final int progress_thumb = 2130837852;
        public static final int progressbar_mini = 2130837853;
        public static final int progressive_dialog_bg = 2130837854;
        public static final int red_btn_n = 2130837860;
        public static final int red_btn_p = 2130837861;
        public static final int transparent_bg = 2130837928;
        public static final int zxing_title_bg = 2130838044;
    }

    public static final class id {
        public static final int back = 2131034606;
        public static final int both = 2131034119;
        public static final int buttonPanel = 2131034395;
        public static final int contentPanel = 2131034390;
        public static final int custom = 2131034394;
        public static final int customPanel = 2131034393;
        public static final int disabled = 2131034116;
        public static final int editTextId = 2131034387;
        public static final int flip = 2131034121;
        public static final int fullscreen = 2131034115;
        public static final int gridview = 2131034126;
        public static final int hint_text = 2131034276;
        public static final int hint_view = 2131034275;
        public static final int langsi_alert_dialog_cancel = 2131034396;
        public static final int langsi_alert_dialog_middle = 2131034397;
        public static final int langsi_alert_dialog_msg = 2131034392;
        public static final int langsi_alert_dialog_ok = 2131034398;
        public static final int langsi_alert_title_msg = 2131034389;
        public static final int left = 2131034112;
        public static final int load_picture = 2131034607;
        public static final int margin = 2131034114;
        public static final int preview_view = 2131034273;
        public static final int pullDownFromTop = 2131034117;
        public static final int pullUpFromBottom = 2131034118;
        public static final int pull_to_refresh_image = 2131034466;
        public static final int pull_to_refresh_progress = 2131034467;
        public static final int pull_to_refresh_sub_text = 2131034469;
        public static final int pull_to_refresh_text = 2131034468;
        public static final int refreshable_widget_gridview = 2131034123;
        public static final int refreshable_widget_scrollview = 2131034125;
        public static final int refreshable_widget_webview = 2131034124;
        public static final int right = 2131034113;
        public static final int rotate = 2131034120;
        public static final int scrollView = 2131034391;
        public static final int show_text = 2131034464;
        public static final int sliding_menu = 2131034482;
        public static final int sliding_menu_selected_view = 2131034122;
        public static final int title = 2131034261;
        public static final int titlePanel = 2131034388;
        public static final int title_text = 2131034608;
        public static final int viewfinder_view = 2131034274;
    }

    public static final class integer {
        public static final int default_circle_indicator_orientation = 2131427328;
        public static final int default_title_indicator_footer_indicator_style = 2131427329;
        public static final int default_title_indicator_line_position = 2131427330;
        public static final int default_underline_indicator_fade_delay = 2131427331;
        public static final int default_underline_indicator_fade_length = 2131427332;
    }

    public static final class layout {
        public static final int decode_activity = 2130903077;
        public static final int goform_alert_dialog_edittext = 2130903126;
        public static final int goform_alert_dialog_layout = 2130903127;
        public static final int progress_view = 2130903151;
        public static final int pull_to_refresh_header = 2130903154;
        public static final int sliding_menu = 2130903159;
        public static final int zxing_title = 2130903195;
    }

    public static final class string {
        public static final int back = 2131230731;
        public static final int dialog_message = 2131230729;
        public static final int dialog_title = 2131230728;
        public static final int gallery = 2131230730;
        public static final int loading = 2131230736;
        public static final int networ_data_error = 2131230734;
        public static final int networ_error = 2131230733;
        public static final int no_networ = 2131230735;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131230723;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131230725;
        public static final int pull_to_refresh_from_bottom_release_label = 2131230724;
        public static final int pull_to_refresh_pull_label = 2131230720;
        public static final int pull_to_refresh_refreshing_label = 2131230722;
        public static final int pull_to_refresh_release_label = 2131230721;
        public static final int qrcode_alert = 2131230732;
        public static final int text_hint = 2131230726;
        public static final int title = 2131230727;
    }

    public static final class style {
        public static final int CustomerDialog = 2131296258;
        public static final int ProgressBar_Mini = 2131296259;
        public static final int WindowStyle = 2131296256;
        public static final int loading_style = 2131296257;
    }

    public static final class styleable {
        public static final int[] CirclePageIndicator = {16842948, 16842964, R.attr.centered, R.attr.fillColor, R.attr.pageColor, R.attr.radius, R.attr.snap, R.attr.strokeColor, R.attr.strokeWidth};
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_fillColor = 3;
        public static final int CirclePageIndicator_pageColor = 4;
        public static final int CirclePageIndicator_radius = 5;
        public static final int CirclePageIndicator_snap = 6;
        public static final int CirclePageIndicator_strokeColor = 7;
        public static final int CirclePageIndicator_strokeWidth = 8;
        public static final int[] PullToRefresh = {R.attr.ptrAdapterViewBackground, R.attr.ptrHeaderBackground, R.attr.ptrHeaderTextColor, R.attr.ptrHeaderSubTextColor, R.attr.ptrMode, R.attr.ptrShowIndicator, R.attr.ptrDrawable, R.attr.ptrDrawableTop, R.attr.ptrDrawableBottom, R.attr.ptrOverScroll, R.attr.ptrHeaderTextAppearance, R.attr.ptrSubHeaderTextAppearance, R.attr.ptrAnimationStyle};
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableTop = 7;
        public static final int PullToRefresh_ptrDrawableBottom = 8;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int[] SlidingMenu = {R.attr.mode, R.attr.viewAbove, R.attr.viewBehind, R.attr.behindOffset, R.attr.behindWidth, R.attr.behindScrollScale, R.attr.touchModeAbove, R.attr.shadowDrawable, R.attr.shadowWidth, R.attr.behindFadeEnabled, R.attr.behindFadeDegree, R.attr.selectorEnabled, R.attr.selectorDrawable};
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_shadowDrawable = 7;
        public static final int SlidingMenu_shadowWidth = 8;
        public static final int SlidingMenu_behindFadeEnabled = 9;
        public static final int SlidingMenu_behindFadeDegree = 10;
        public static final int SlidingMenu_selectorEnabled = 11;
        public static final int SlidingMenu_selectorDrawable = 12;
        public static final int[] ViewPagerIndicator = {R.attr.vpiCirclePageIndicatorStyle, R.attr.vpiIconPageIndicatorStyle, R.attr.vpiLinePageIndicatorStyle, R.attr.vpiTitlePageIndicatorStyle, R.attr.vpiTabPageIndicatorStyle, R.attr.vpiUnderlinePageIndicatorStyle};
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
    }
}
