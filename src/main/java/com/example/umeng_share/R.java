package com.example.umeng_share;

public final class R {
	public static final class anim {
		public static final int umeng_socialize_fade_in = 0x7f04000a;
		public static final int umeng_socialize_fade_out = 0x7f04000b;
		public static final int umeng_socialize_shareboard_animation_in = 0x7f04000c;
		public static final int umeng_socialize_shareboard_animation_out = 0x7f04000d;
		public static final int umeng_socialize_slide_in_from_bottom = 0x7f04000e;
		public static final int umeng_socialize_slide_out_from_bottom = 0x7f04000f;
	}

	public static final class color {
		public static final int umeng_socialize_color_group = 0x7f090001;
		public static final int umeng_socialize_comments_bg = 0x7f090000;
		public static final int umeng_socialize_divider = 0x7f090004;
		public static final int umeng_socialize_edit_bg = 0x7f09000b;
		public static final int umeng_socialize_grid_divider_line = 0x7f09000c;
		public static final int umeng_socialize_list_item_bgcolor = 0x7f090003;
		public static final int umeng_socialize_list_item_textcolor = 0x7f090002;
		public static final int umeng_socialize_text_friends_list = 0x7f090007;
		public static final int umeng_socialize_text_share_content = 0x7f090008;
		public static final int umeng_socialize_text_time = 0x7f090005;
		public static final int umeng_socialize_text_title = 0x7f090006;
		public static final int umeng_socialize_text_ucenter = 0x7f09000a;
		public static final int umeng_socialize_ucenter_bg = 0x7f090009;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f070000;
		public static final int activity_vertical_margin = 0x7f070001;
		public static final int alphabet_size = 0x7f070002;
		public static final int umeng_socialize_pad_window_height = 0x7f070003;
		public static final int umeng_socialize_pad_window_width = 0x7f070004;
	}

	public static final class drawable {
		public static final int ic_launcher = 0x7f02005f;
		public static final int umeng_socialize_at_button = 0x7f02010c;
		public static final int umeng_socialize_at_normal = 0x7f02010d;
		public static final int umeng_socialize_at_selected = 0x7f02010e;
		public static final int umeng_socialize_default_avatar = 0x7f02010f;
		public static final int umeng_socialize_fetch_image = 0x7f020110;
		public static final int umeng_socialize_follow_check = 0x7f020111;
		public static final int umeng_socialize_follow_off = 0x7f020112;
		public static final int umeng_socialize_follow_on = 0x7f020113;
		public static final int umeng_socialize_light_bar_bg_pad = 0x7f020114;
		public static final int umeng_socialize_location_off = 0x7f020115;
		public static final int umeng_socialize_location_on = 0x7f020116;
		public static final int umeng_socialize_nav_bar_bg_pad = 0x7f020117;
		public static final int umeng_socialize_oauth_check = 0x7f020118;
		public static final int umeng_socialize_oauth_check_off = 0x7f020119;
		public static final int umeng_socialize_oauth_check_on = 0x7f02011a;
		public static final int umeng_socialize_qq_off = 0x7f02011b;
		public static final int umeng_socialize_qq_on = 0x7f02011c;
		public static final int umeng_socialize_qzone_off = 0x7f02011d;
		public static final int umeng_socialize_qzone_on = 0x7f02011e;
		public static final int umeng_socialize_share_music = 0x7f02011f;
		public static final int umeng_socialize_share_pic = 0x7f020120;
		public static final int umeng_socialize_share_video = 0x7f020121;
		public static final int umeng_socialize_title_back_bt = 0x7f020122;
		public static final int umeng_socialize_title_back_bt_normal = 0x7f020123;
		public static final int umeng_socialize_title_back_bt_selected = 0x7f020124;
		public static final int umeng_socialize_title_right_bt = 0x7f020125;
		public static final int umeng_socialize_title_right_bt_normal = 0x7f020126;
		public static final int umeng_socialize_title_right_bt_selected = 0x7f020127;
		public static final int umeng_socialize_title_tab_button_left = 0x7f020128;
		public static final int umeng_socialize_title_tab_button_right = 0x7f020129;
		public static final int umeng_socialize_title_tab_left_normal = 0x7f02012a;
		public static final int umeng_socialize_title_tab_left_pressed = 0x7f02012b;
		public static final int umeng_socialize_title_tab_right_normal = 0x7f02012c;
		public static final int umeng_socialize_title_tab_right_pressed = 0x7f02012d;
		public static final int umeng_socialize_wechat = 0x7f02012e;
		public static final int umeng_socialize_wechat_gray = 0x7f02012f;
		public static final int umeng_socialize_window_shadow_pad = 0x7f020130;
		public static final int umeng_socialize_wxcircle = 0x7f020131;
		public static final int umeng_socialize_wxcircle_gray = 0x7f020132;
		public static final int umeng_socialize_x_button = 0x7f020133;
	}

	public static final class id {
		public static final int progress_bar_parent = 0x7f0b01b1;
		public static final int umeng_socialize_follow = 0x7f0b01ae;
		public static final int umeng_socialize_follow_check = 0x7f0b01af;
		public static final int umeng_socialize_follow_layout = 0x7f0b01b6;
		public static final int umeng_socialize_location_ic = 0x7f0b01b8;
		public static final int umeng_socialize_location_progressbar = 0x7f0b01b9;
		public static final int umeng_socialize_post_fetch_image = 0x7f0b01b5;
		public static final int umeng_socialize_share_at = 0x7f0b01ba;
		public static final int umeng_socialize_share_bottom_area = 0x7f0b01b4;
		public static final int umeng_socialize_share_edittext = 0x7f0b01bf;
		public static final int umeng_socialize_share_location = 0x7f0b01b7;
		public static final int umeng_socialize_share_previewImg = 0x7f0b01bc;
		public static final int umeng_socialize_share_previewImg_progressbar = 0x7f0b01be;
		public static final int umeng_socialize_share_previewImg_remove = 0x7f0b01bd;
		public static final int umeng_socialize_share_root = 0x7f0b01b2;
		public static final int umeng_socialize_share_titlebar = 0x7f0b01b3;
		public static final int umeng_socialize_share_word_num = 0x7f0b01bb;
		public static final int umeng_socialize_title_bar_leftBt = 0x7f0b01c0;
		public static final int umeng_socialize_title_bar_middleTv = 0x7f0b01c1;
		public static final int umeng_socialize_title_bar_middle_tab = 0x7f0b01c2;
		public static final int umeng_socialize_title_bar_rightBt = 0x7f0b01c5;
		public static final int umeng_socialize_title_bar_rightBt_progress = 0x7f0b01c6;
		public static final int umeng_socialize_title_middle_left = 0x7f0b01c3;
		public static final int umeng_socialize_title_middle_right = 0x7f0b01c4;
		public static final int umeng_socialize_titlebar = 0x7f0b01ad;
		public static final int webView = 0x7f0b01b0;
	}

	public static final class layout {
		public static final int umeng_socialize_oauth_dialog = 0x7f03008c;
		public static final int umeng_socialize_post_share = 0x7f03008d;
		public static final int umeng_socialize_titile_bar = 0x7f03008e;
	}

	public static final class string {
		public static final int action_settings = 0x7f080002;
		public static final int app_name = 0x7f080000;
		public static final int com_facebook_loading = 0x7f08003e;
		public static final int hello_world = 0x7f080001;
		public static final int pull_to_refresh_pull_label = 0x7f080003;
		public static final int pull_to_refresh_refreshing_label = 0x7f080005;
		public static final int pull_to_refresh_release_label = 0x7f080004;
		public static final int pull_to_refresh_tap_label = 0x7f080006;
		public static final int umeng_example_home_btn_plus = 0x7f080037;
		public static final int umeng_socialize_back = 0x7f08000a;
		public static final int umeng_socialize_cancel_btn_str = 0x7f08003a;
		public static final int umeng_socialize_comment = 0x7f080008;
		public static final int umeng_socialize_comment_detail = 0x7f080009;
		public static final int umeng_socialize_content_hint = 0x7f080039;
		public static final int umeng_socialize_friends = 0x7f08000c;
		public static final int umeng_socialize_img_des = 0x7f08003c;
		public static final int umeng_socialize_login = 0x7f080017;
		public static final int umeng_socialize_login_qq = 0x7f080016;
		public static final int umeng_socialize_msg_hor = 0x7f080012;
		public static final int umeng_socialize_msg_min = 0x7f080011;
		public static final int umeng_socialize_msg_sec = 0x7f080010;
		public static final int umeng_socialize_near_At = 0x7f08000b;
		public static final int umeng_socialize_network_break_alert = 0x7f080007;
		public static final int umeng_socialize_send = 0x7f08000d;
		public static final int umeng_socialize_send_btn_str = 0x7f08003b;
		public static final int umeng_socialize_share = 0x7f08003d;
		public static final int umeng_socialize_share_content = 0x7f080015;
		public static final int umeng_socialize_text_add_custom_platform = 0x7f080036;
		public static final int umeng_socialize_text_authorize = 0x7f080019;
		public static final int umeng_socialize_text_choose_account = 0x7f080018;
		public static final int umeng_socialize_text_comment_hint = 0x7f08001d;
		public static final int umeng_socialize_text_douban_key = 0x7f080033;
		public static final int umeng_socialize_text_friend_list = 0x7f08001e;
		public static final int umeng_socialize_text_loading_message = 0x7f08002d;
		public static final int umeng_socialize_text_login_fail = 0x7f08001c;
		public static final int umeng_socialize_text_qq_key = 0x7f080030;
		public static final int umeng_socialize_text_qq_zone_key = 0x7f080031;
		public static final int umeng_socialize_text_renren_key = 0x7f080032;
		public static final int umeng_socialize_text_sina_key = 0x7f08002f;
		public static final int umeng_socialize_text_tencent_key = 0x7f08002e;
		public static final int umeng_socialize_text_tencent_no_connection = 0x7f080020;
		public static final int umeng_socialize_text_tencent_no_install = 0x7f080023;
		public static final int umeng_socialize_text_tencent_oauth_login_fail = 0x7f080021;
		public static final int umeng_socialize_text_tencent_version_no_match = 0x7f080022;
		public static final int umeng_socialize_text_ucenter = 0x7f08001b;
		public static final int umeng_socialize_text_unauthorize = 0x7f08001a;
		public static final int umeng_socialize_text_visitor = 0x7f08001f;
		public static final int umeng_socialize_text_waitting = 0x7f080024;
		public static final int umeng_socialize_text_waitting_message = 0x7f08002c;
		public static final int umeng_socialize_text_waitting_qq = 0x7f080029;
		public static final int umeng_socialize_text_waitting_qzone = 0x7f08002a;
		public static final int umeng_socialize_text_waitting_redirect = 0x7f08002b;
		public static final int umeng_socialize_text_waitting_share = 0x7f080038;
		public static final int umeng_socialize_text_waitting_weixin = 0x7f080025;
		public static final int umeng_socialize_text_waitting_weixin_circle = 0x7f080026;
		public static final int umeng_socialize_text_waitting_yixin = 0x7f080027;
		public static final int umeng_socialize_text_waitting_yixin_circle = 0x7f080028;
		public static final int umeng_socialize_text_weixin_circle_key = 0x7f080035;
		public static final int umeng_socialize_text_weixin_key = 0x7f080034;
		public static final int umeng_socialize_tip_blacklist = 0x7f08000e;
		public static final int umeng_socialize_tip_loginfailed = 0x7f08000f;
		public static final int umeng_socialize_ucenter_login_title_guide = 0x7f080013;
		public static final int umeng_socialize_ucenter_login_title_platform = 0x7f080014;
	}

	public static final class style {
		public static final int Theme_UMDefault = 0x7f0a0009;
		public static final int Theme_UMDialog = 0x7f0a0008;
		public static final int umeng_socialize_action_bar_item_im = 0x7f0a0001;
		public static final int umeng_socialize_action_bar_item_tv = 0x7f0a0002;
		public static final int umeng_socialize_action_bar_itemlayout = 0x7f0a0000;
		public static final int umeng_socialize_dialog_anim_fade = 0x7f0a0006;
		public static final int umeng_socialize_dialog_animations = 0x7f0a0005;
		public static final int umeng_socialize_divider = 0x7f0a000a;
		public static final int umeng_socialize_edit_padding = 0x7f0a000c;
		public static final int umeng_socialize_list_item = 0x7f0a000b;
		public static final int umeng_socialize_popup_dialog = 0x7f0a0004;
		public static final int umeng_socialize_popup_dialog_anim = 0x7f0a0003;
		public static final int umeng_socialize_shareboard_animation = 0x7f0a0007;
	}
}
