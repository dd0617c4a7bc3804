package com.milarix.launcherframework;

public final class R
{
	public static final class drawable
	{
		public static final int logo = 2130837625;

		public static final int bg_appwidget_error = 2130837504;

		public static final int btn_cancle_normal = 2130837508;

		public static final int btn_confirm_nor = 2130837510;

		public static final int btn_cancel_click = 2130837507;

		public static final int btn_confirm_click = 2130837509;

		public static final int folder_rename_btn_ok = 2130837560;

		public static final int folder_setting_confirm_n = 2130837561;

		public static final int folder_setting_confirm_n_r = 2130837562;

		public static final int folder_setting_confirm_p = 2130837563;

		public static final int transparent_background = 2130837851;

		public static final int btn_alpha_cancel = 2130837505; // 透明cancel

		public static final int btn_alpha_confirm = 2130837506; // 透明确定

		public static final int lf_widget_list_btn_cancel = 2130837605;

		public static final int lf_btn_cancel_normal = 2130837571; // cancel按钮

		public static final int lf_btn_cancel_pressed = 2130837572; // cancel按钮

		public static final int lf_commonui_dialog_bg = 2130837573; // bg
																		// of
																		// dialog

		public static final int lf_commonui_dialog_btn_alpha_cancel = 2130837574; // alpha
																						// cancel
																						// button

		public static final int lf_commonui_dialog_btn_alpha_confirm = 2130837575; // alpha
																						// confirm
																						// button

		public static final int lf_commonui_dialog_btn_cancle_normal = 2130837577;

		public static final int lf_commonui_dialog_btn_cancel_click = 2130837576;

		public static final int lf_commonui_dialog_btn_confirm_click = 2130837578;

		public static final int lf_commonui_dialog_btn_confirm_normal = 2130837579; // 普通状态下的确定

		public static final int lf_loading = 2130837581;

		public static final int lf_loading_img = 2130837582;

		public static final int lf_loading_img_progress = 2130837583;

		public static final int lf_settings_checkbox_off = 2130837584;

		public static final int lf_settings_checkbox_off_pressed = 2130837585;

		public static final int lf_settings_checkbox_on = 2130837586;

		public static final int lf_settings_checkbox_on_pressed = 2130837587;

		public static final int lf_settings_default_desktop_button_bg = 2130837588;

		public static final int lf_settings_list_dialog_back = 2130837589;

		public static final int lf_settings_list_dialog_button_cancel = 2130837590;

		public static final int lf_settings_list_dialog_button_cancel_normal = 2130837591; // normal

		public static final int lf_settings_list_dialog_button_cancel_pressed = 2130837592; // press

		public static final int lf_settings_list_dialog_checkbox_drawable = 2130837593;

		public static final int lf_settings_list_dialog_list_divider = 2130837594;

		public static final int lf_settings_list_dialog_list_scrollbar = 2130837595;

		public static final int lf_settings_list_dialog_list_selector_bg = 2130837596;

		public static final int lf_settings_list_dialog_title_bg = 2130837597;

		public static final int lf_settings_switch_bg_holo_dark_off = 2130837598;

		public static final int lf_settings_switch_bg_holo_dark_on = 2130837599;

		public static final int lf_settings_switch_inner_holo_dark = 2130837600;

		public static final int lf_settings_switch_thumb_holo_dark_off = 2130837601;

		public static final int lf_settings_switch_thumb_holo_dark_pressed = 2130837602;

		public static final int lf_toast_bg = 2130837603;

		// nq
		public static final int nq_dialog_rectangle_bg = 2130837663;

		public static final int nq_dialog_title_rectangle_bg = 2130837664;

		public static final int nq_btn_dialog_left = 2130837639;

		public static final int nq_btn_dialog_right = 2130837640;

		public static final int nq_btn_confirm = 2130837638;

		public static final int nq_btn_cancle = 2130837636;

		public static final int nq_cancel_selected = 2130837650;

		public static final int nq_cancel_unselected = 2130837651;

		public static final int nq_confirm_selected = 2130837656;

		public static final int nq_confirm_unselected = 2130837657;
	};

	public static final class id
	{
		public static final int txt_dashbox_toast = 2131492907;

		public static final int lf_settings_list_dialog_list_layout = 2131492929;

		public static final int lf_settings_list_dialog_title_layout = 2131492930;

		public static final int lf_settings_list_dialog_title = 2131492931;

		public static final int lf_settings_list_dialog_divideline = 2131492932;

		public static final int lf_settings_list_dialog_content = 2131492933;

		public static final int lf_settings_list_dialog_list = 2131492934;

		public static final int lf_settings_list_dialog_bottom = 2131492935;

		public static final int lf_settings_list_dialog_button_cancel = 2131492936;

		public static final int lf_settings_choose_enterdrawer_transition_layout = 2131492937;

		public static final int lf_settings_choose_enterdrawer_transition_dialog_title_layout = 2131492938;

		public static final int lf_settings_choose_enterdrawer_transition_dialog_title = 2131492939;

		public static final int lf_settings_choose_enterdrawer_transition_dialog_divideline = 2131492940;

		public static final int lf_settings_choose_enterdrawer_transition_dialog_content = 2131492941;

		public static final int lf_settings_choose_enterdrawer_dialog_list = 2131492942;

		public static final int lf_settings_choose_enterdrawer_transition_dialog_bottom = 2131492943;

		public static final int lf_settings_choose_enterdrawer_transition_dialog_button_cancel = 2131492944;

		public static final int lf_settings_choose_nature_effect_layout = 2131492945;

		public static final int lf_settings_choose_nature_effect_dialog_title_layout = 2131492946;

		public static final int lf_settings_choose_nature_effect__dialog_title = 2131492947;

		public static final int lf_settings_choose_nature_effect_dialog_divideline = 2131492948;

		public static final int lf_settings_choose_nature_effect_dialog_content = 2131492949;

		public static final int lf_settings_choose_nature_effect_dialog_list = 2131492950;

		public static final int lf_settings_choose_nature_effect_dialog_bottom = 2131492951;

		public static final int lf_settings_choose_nature_effect_dialog_button_cancel = 2131492952;

		public static final int lf_settings_list_dialog_checkbox = 2131492928;

		public static final int lf_settings_list_dialog_icon = 2131492927;

		public static final int lf_settings_item_divider_layout = 2131492953;

		public static final int common_dilog_view = 2131492920;

		public static final int common_dialog_content_l = 2131492921;

		public static final int lq_commonui_dialog_head = 2131492918;

		public static final int lq_commonui_dialog_title_text = 2131492919;

		public static final int lq_commonui_dialog_content = 2131492922;

		public static final int lf_common_dialog_button_cancel = 2131492924;

		public static final int lf_common_dialog_button_ok = 2131492925;

		public static final int lq_commonui_dialog_button_cancel = 2131493231;

		public static final int lq_commonui_dialog_button_ok = 2131493232;

		public static final int lq_commonui_fargment_body_layout = 2131492926;

		public static final int bottom = 2131492923;

		public static final int horizontal = 2131492865;

		public static final int updatedialog_pleaseupdate = 2131493207;

		public static final int vertical = 2131492864;

		public static final int progress_small = 16842752;

		public static final int updatedialog_title = 2131492994;

		public static final int buttonOK = 2131493225;

		public static final int editTextName = 2131493224;

		public static final int workspace = 2131493233;
	};

	public static final class dimen
	{
		public static final int status_bar_height = 2131296306;

		public static final int lf_folder_title_hight = 2131296314;

		public static final int lf_hotseat_height = 2131296307;

		public static final int lf_indicator_height = 2131296308;

		public static final int lf_scroll_zone = 2131296309;

		public static final int lf_shadowHeight = 2131296310;

		public static final int lf_shadowWidth = 2131296311;

		public static final int lf_widget_click_padding = 2131296312;

		public static final int lf_menu_add_dialog_width = 2131296318;

		public static final int lf_menu_add_dialog_item_height = 2131296320;

		public static final int lf_menu_add_dialog_market_item_height = 2131296321;

		public static final int workspace_margin_left = 2131296302;

		public static final int workspace_margin_top = 2131296299;

		public static final int workspace_landscape_margin_left = 2131296304;

		public static final int workspace_landscape_margin_top = 2131296301;

		public static final int nq_t_12 = 2131296265;

		public static final int nq_t_14 = 2131296266;

		public static final int nq_t_16 = 2131296267;

		public static final int nq_t_18 = 2131296268;

		public static final int nq_t_20 = 2131296269;

		public static final int nq_t_22 = 2131296270;

		public static final int nq_app_detail_pager_margin = 2131296257; // detail
																					// page
																					// jianju

		public static final int nq_app_detail_page_margin = 2131296258;// detail
																				// page
																				// jianjv

		public static final int nq_theme_item_width = 2131296259;

		public static final int nq_theme_item_height = 2131296260;

		public static final int nq_theme_virepage_item_height = 2131296261;

		public static final int nq_pop_margin = 2131296271;

		public static final int nq_pop_atten_margin_top = 2131296272;

		public static final int nq_load_failure_top = 2131296273;

		public static final int nq_detail_preview_height = 2131296262; // detail
																			// page
																			// 图片高度

		public static final int nq_download_progress_width = 2131296263;

		public static final int nq_download_name_width = 2131296264;

		public static final int default_navigation_bar_height = 2131296297;

		public static final int default_status_bar_height = 2131296296;

		public static final int workspace_margin_bottom = 2131296298;

		public static final int workspace_margin_right = 2131296303;

		public static final int workspace_landscape_margin_right = 2131296305;

		public static final int workspace_landscape_margin_bottom = 2131296300;

		public static final int lf_common_dialog_bottom_height = 2131296287;

		public static final int lq_commonui_dialog_height = 2131296292;

		// dialog
		public static final int lf_common_dialog_content_text_size = 2131296283;

		public static final int lf_common_dialog_title_size = 2131296282;

		public static final int lf_common_dialog_bottom_text_size = 2131296284;

		public static final int lq_commonui_dialog_content_textSize = 2131296289;

		public static final int lq_commonui_dialog_head_textSize = 2131296288;

		public static final int lq_commonui_dialog_button_textSize = 2131296290;

		public static final int lq_commonui_dialog_width = 2131296291;

		public static final int lq_commonui_dialog_head_height = 2131296293;

		public static final int lq_commonui_dialog_head_content_gap = 2131296294;

		public static final int lq_commonui_dialog_button_width = 2131296295;

		public static final int lf_common_dialog_content_height = 2131296286;

		public static final int lf_common_dialog_title_height = 2131296285;

		public static final int dialog_head_textSize = 2131296332;

		public static final int dialog_content_textSize = 2131296333;

		public static final int dialog_button_textSize = 2131296334;

		public static final int lf_widget_cts_padding = 2131296313;

		public static final int lf_folder_title = 2131296315;

		public static final int lf_tab_imageview_fontSize = 2131296317;

		public static final int lf_imageview_fontSize = 2131296316;

		public static final int lf_menu_add_dialog_title_height = 2131296319;

		public static final int lf_menu_add_dialog_title_text_size = 2131296322;

		public static final int lf_menu_add_dialog_item_text_size = 2131296323;

		public static final int lf_menu_add_dialog_market_text_size = 2131296324;

		public static final int lf_menu_add_dialog_item_left = 2131296325;

		public static final int lf_menu_add_dialog_market_item_top = 2131296326;

		public static final int lf_menu_add_dialog_market_item_left = 2131296327;

		public static final int lf_settings_list_dialog_text_size = 2131296328;

		public static final int lf_settings_list_dialog_button_height = 2131296329;

		public static final int lf_settings_list_dialog_title_height = 2131296330;

		public static final int lf_settings_list_dialog_item_height = 2131296331;

		// widget list dialog
		public static final int lf_widget_list_dialog_title_height = 2131296335;

		public static final int lf_widget_list_dialog_button_height = 2131296336;

		public static final int lf_widget_title_text_size = 2131296337;

		public static final int lq_widget_text_size = 2131296338;
	};

	public static final class color
	{
		public static final int white = 2131361992;

		public static final int lf_commonui_dialog_title_color = 2131361980; // 普通对话框

		public static final int lf_commonui_dialog_content_color = 2131361981; // 普通对话框

		public static final int bubble_dark_background = 2131361984;

		public static final int grid_dark_background = 2131361983;

		public static final int toast_text_color = 2131361993;

		public static final int appwidget_error_color = 2131361986;

		public static final int snag_callout_color = 2131361987;

		public static final int window_background = 2131361982;

		public static final int delete_color_filter = 2131361985;

		public static final int gesture_color = 2131361988;

		public static final int uncertain_gesture_color = 2131361989;

		public static final int lf_outline_color = 2131361990;

		public static final int lf_widget_outline_color = 2131361991;

		public static final int lf_common_dialog_text_color = 2131361994;

		public static final int lf_settings_desktop_setting_title_color = 2131361995;

		public static final int lf_settings_list_dialog_title_color = 2131361996;

		public static final int lf_settings_update_dialog_line_color = 2131361997;

		public static final int lf_settings_summary_color = 2131361998;

		public static final int lf_settings_title_color = 2131361999;

		// nq color
		public static final int nq_white = 2131361792;

		public static final int nq_black = 2131361793;

		public static final int nq_btn_orange = 2131361794;

		public static final int nq_red = 2131361795;

		public static final int nq_transparent = 2131361796;

		public static final int nq_darker_gray = 2131361798;

		public static final int nq_lighter_gray = 2131361797;

		public static final int nq_fragment_title_bg = 2131361799;

		public static final int nq_store_tab_text_sel = 2131361800;

		public static final int nq_store_tab_text = 2131361801;

		public static final int nq_store_listview_bg_sel = 2131361802;

		public static final int nq_store_listview_bg = 2131361803;

		public static final int nq_store_detail_image_bg = 2131361804;

		public static final int nq_store_banner_bg = 2131361805;

		public static final int nq_text_store_column_title = 2131361806;

		public static final int nq_text_store_column_title_selected = 2131361807;

		public static final int nq_text_gray = 2131361808;

		public static final int nq_text_content_title_blue = 2131361809;

		public static final int nq_text_content_black = 2131361810;

		public static final int nq_text_store_detail_title = 2131361811;

		public static final int nq_text_store_detail_outline = 2131361812;

		public static final int nq_text_store_detail_item = 2131361813;

		public static final int nq_game_intro = 2131361814;

		public static final int nq_engine_intro = 2131361815;

		public static final int nq_text_stub = 2131361816;

		public static final int nq_bg_content = 2131361817;

		public static final int nq_divider_listview_line = 2131361818;

		public static final int nq_ivory = 2131361819;

		public static final int nq_lightyellow = 2131361820;

		public static final int nq_yellow = 2131361821;

		public static final int nq_snow = 2131361822;

		public static final int nq_floralwhite = 2131361823;

		public static final int nq_lemonchiffon = 2131361824;

		public static final int nq_cornsilk = 2131361825;

		public static final int nq_seashell = 2131361826;

		public static final int nq_lavenderblush = 2131361827;

		public static final int nq_papayawhip = 2131361828;

		public static final int nq_blanchedalmond = 2131361829;

		public static final int nq_mistyrose = 2131361830;

		public static final int nq_bisque = 2131361831;

		public static final int nq_moccasin = 2131361832;

		public static final int nq_navajowhite = 2131361833;

		public static final int nq_peachpuff = 2131361834;

		public static final int nq_gold = 2131361835;

		public static final int nq_pink = 2131361836;

		public static final int nq_lightpink = 2131361837;

		public static final int nq_orange = 2131361838;

		public static final int nq_lightsalmon = 2131361839;

		public static final int nq_darkorange = 2131361840;

		public static final int nq_coral = 2131361841;

		public static final int nq_hotpink = 2131361842;

		public static final int nq_tomato = 2131361843;

		public static final int nq_orangered = 2131361844;

		public static final int nq_deeppink = 2131361845;

		public static final int nq_fuchsia = 2131361846;

		public static final int nq_magenta = 2131361847;

		public static final int nq_oldlace = 2131361848;

		public static final int nq_lightgoldenrodyellow = 2131361849;

		public static final int nq_linen = 2131361850;

		public static final int nq_antiquewhite = 2131361851;

		public static final int nq_salmon = 2131361852;

		public static final int nq_ghostwhite = 2131361853;

		public static final int nq_mintcream = 2131361854;

		public static final int nq_whitesmoke = 2131361855;

		public static final int nq_beige = 2131361856;

		public static final int nq_wheat = 2131361857;

		public static final int nq_sandybrown = 2131361858;

		public static final int nq_azure = 2131361859;

		public static final int nq_honeydew = 2131361860;

		public static final int nq_aliceblue = 2131361861;

		public static final int nq_khaki = 2131361862;

		public static final int nq_lightcoral = 2131361863;

		public static final int nq_palegoldenrod = 2131361864;

		public static final int nq_violet = 2131361865;

		public static final int nq_darksalmon = 2131361866;

		public static final int nq_lavender = 2131361867;

		public static final int nq_lightcyan = 2131361868;

		public static final int nq_burlywood = 2131361869;

		public static final int nq_plum = 2131361870;

		public static final int nq_gainsboro = 2131361871;

		public static final int nq_crimson = 2131361872;

		public static final int nq_palevioletred = 2131361873;

		public static final int nq_goldenrod = 2131361874;

		public static final int nq_orchid = 2131361875;

		public static final int nq_thistle = 2131361876;

		public static final int nq_lightgray = 2131361877;

		public static final int nq_lightgrey = 2131361878;

		public static final int nq_tan = 2131361879;

		public static final int nq_chocolate = 2131361880;

		public static final int nq_peru = 2131361881;

		public static final int nq_indianred = 2131361882;

		public static final int nq_mediumvioletred = 2131361883;

		public static final int nq_silver = 2131361884;

		public static final int nq_darkkhaki = 2131361885;

		public static final int nq_rosybrown = 2131361886;

		public static final int nq_mediumorchid = 2131361887;

		public static final int nq_darkgoldenrod = 2131361888;

		public static final int nq_firebrick = 2131361889;

		public static final int nq_powderblue = 2131361890;

		public static final int nq_lightsteelblue = 2131361891;

		public static final int nq_paleturquoise = 2131361892;

		public static final int nq_greenyellow = 2131361893;

		public static final int nq_lightblue = 2131361894;

		public static final int nq_darkgray = 2131361895;

		public static final int nq_darkgrey = 2131361896;

		public static final int nq_brown = 2131361897;

		public static final int nq_sienna = 2131361898;

		public static final int nq_darkorchid = 2131361899;

		public static final int nq_palegreen = 2131361900;

		public static final int nq_darkviolet = 2131361901;

		public static final int nq_mediumpurple = 2131361902;

		public static final int nq_lightgreen = 2131361903;

		public static final int nq_darkseagreen = 2131361904;

		public static final int nq_saddlebrown = 2131361905;

		public static final int nq_darkmagenta = 2131361906;

		public static final int nq_darkred = 2131361907;

		public static final int nq_blueviolet = 2131361908;

		public static final int nq_lightskyblue = 2131361909;

		public static final int nq_skyblue = 2131361910;

		public static final int nq_gray = 2131361911;

		public static final int nq_grey = 2131361912;

		public static final int nq_olive = 2131361913;

		public static final int nq_purple = 2131361914;

		public static final int nq_maroon = 2131361915;

		public static final int nq_aquamarine = 2131361916;

		public static final int nq_chartreuse = 2131361917;

		public static final int nq_lawngreen = 2131361918;

		public static final int nq_mediumslateblue = 2131361919;

		public static final int nq_lightslategray = 2131361920;

		public static final int nq_lightslategrey = 2131361921;

		public static final int nq_slategray = 2131361922;

		public static final int nq_slategrey = 2131361923;

		public static final int nq_olivedrab = 2131361924;

		public static final int nq_slateblue = 2131361925;

		public static final int nq_dimgray = 2131361926;

		public static final int nq_dimgrey = 2131361927;

		public static final int nq_mediumaquamarine = 2131361928;

		public static final int nq_cornflowerblue = 2131361929;

		public static final int nq_cadetblue = 2131361930;

		public static final int nq_darkolivegreen = 2131361931;

		public static final int nq_indigo = 2131361932;

		public static final int nq_mediumturquoise = 2131361933;

		public static final int nq_darkslateblue = 2131361934;

		public static final int nq_steelblue = 2131361935;

		public static final int nq_royalblue = 2131361936;

		public static final int nq_turquoise = 2131361937;

		public static final int nq_mediumseagreen = 2131361938;

		public static final int nq_limegreen = 2131361939;

		public static final int nq_darkslategray = 2131361940;

		public static final int nq_darkslategrey = 2131361941;

		public static final int nq_seagreen = 2131361942;

		public static final int nq_forestgreen = 2131361943;

		public static final int nq_lightseagreen = 2131361944;

		public static final int nq_dodgerblue = 2131361945;

		public static final int nq_midnightblue = 2131361946;

		public static final int nq_aqua = 2131361947;

		public static final int nq_cyan = 2131361948;

		public static final int nq_springgreen = 2131361949;

		public static final int nq_lime = 2131361950;

		public static final int nq_mediumspringgreen = 2131361951;

		public static final int nq_darkturquoise = 2131361952;

		public static final int nq_deepskyblue = 2131361953;

		public static final int nq_darkcyan = 2131361954;

		public static final int nq_teal = 2131361955;

		public static final int nq_green = 2131361956;

		public static final int nq_darkgreen = 2131361957;

		public static final int nq_blue = 2131361958;

		public static final int nq_mediumblue = 2131361959;

		public static final int nq_darkblue = 2131361960;

		public static final int nq_navy = 2131361961;

		public static final int nq_must_install_def = 2131361962;

		public static final int nq_must_install_dark_def = 2131361963;

		public static final int nq_must_install_disable = 2131361964;

		public static final int nq_circle_color = 2131361965;

		public static final int nq_default_rim_color = 2131361966;

		public static final int nq_list_loading_color = 2131361967;

		public static final int nq_half_color = 2131361968;

		public static final int nq_point_dialog_color = 2131361969;

		public static final int nq_point_dialog_getpoint_bg = 2131361970;

		public static final int nq_point_dialog_but_sel_l = 2131361971;

		public static final int nq_point_dialog_but_sel_r = 2131361972;

		public static final int nq_push_notification_expanded_seperator_color = 2131361973;

		public static final int nq_push_notification_expanded_background = 2131361974;

		public static final int nq_push_notification_expanded_highlight_color = 2131361975;

		public static final int nq_dialog_btn_def = 2131361976;

		public static final int nq_dialog_btn_select = 2131361977;

		public static final int nq_half_transparent = 2131361978;

		public static final int nq_dialog_gray = 2131361979;
	};

	public static final class bool
	{
		public static final int workspace_scroll_loop = 2131623936;

		public static final int lq_dynamic_icon_valid = 2131623950;

		public static final int deskclock_has_second = 2131623952;

		public static final int lq_show_own_icon = 2131623947;

		public static final int support_icon_text = 2131623949;

		public static final int support_wallpaper_scroll = 2131623948;

		public static final int workspace_icon_pendulum = 2131623937;

		public static final int workspace_nature_effect = 2131623938;

		public static final int lf_icon_sign_view_config = 2131623939;

		public static final int lf_icon_sign_view_browser_config = 2131623940;

		public static final int lf_folder_sign_view_config = 2131623941;

		public static final int drawer_apps_order_self_page = 2131623942;

		public static final int lf_auto_delete_not_exist = 2131623943;

		public static final int lf_widget_resizable = 2131623944;

		public static final int lf_bind_widget_allow_dialog = 2131623945;

		public static final int support_auto_color = 2131623946;

		public static final int deskclock_use_dynamic_icon = 2131623951;

		public static final int calendar_use_dynamic_icon = 2131623953;
	};

	public static final class string
	{
		public static final int lf_uninstall = 2131165595;

		public static final int lf_delete = 2131165596;

		// launcher strings
		public static final int kk_menuitem_add = 2131165489;

		public static final int kk_menuitem_wallpaper = 2131165490;

		public static final int kk_menuitem_screen_manage = 2131165491;

		public static final int kk_menuitem_desktop_settings = 2131165492;

		public static final int kk_menuitem_settings = 2131165493;

		public static final int kk_menuitem_application_management = 2131165494;

		public static final int kk_menuitem_share = 2131165495;

		public static final int kk_menuitem_theme = 2131165496;

		public static final int kk_menuitem_edit_attachment = 2131165497;

		public static final int kk_menuitem_check_update = 2131165498;

		public static final int ___Folder___ = 2131165480;

		public static final int ___shortcut_folder_name___ = 2131165479;

		public static final int application_name = 2131165601;

		public static final int lf_settings_cancel = 2131165564;

		public static final int widget_out_of_space = 2131165635;

		public static final int lf_settings_effect_select = 2131165565;

		public static final int lf_settings_current_effect = 2131165566;

		public static final int group_applications = 2131165599;

		public static final int folder_name_not_empty = 2131165484;

		public static final int add_widget_confirm = 2131165487;

		public static final int out_of_space = 2131165597;

		public static final int activity_not_found = 2131165602;

		public static final int add_widget_info = 2131165488;

		public static final int appbar_app = 2131165461;

		public static final int appbar_widget = 2131165462;

		public static final int btn_ok = 2131165469;

		public static final int calendar_component_name_string = 2131165466;

		public static final int can_drag_to_desktop = 2131165463;

		public static final int check_network = 2131165645;

		public static final int check_update = 2131165646;

		public static final int chooser_wallpaper = 2131165593;

		public static final int country = 2131165453;

		public static final int default_browser_url = 2131165629;

		public static final int delete_page = 2131165510;

		public static final int delete_page_confirm = 2131165509;

		public static final int dialog_string_cancel_action = 2131165640;

		public static final int dialog_string_current_version = 2131165642;

		public static final int dialog_string_default_content = 2131165644;

		public static final int dialog_string_last_version = 2131165643;

		public static final int dialog_string_noupdate_content = 2131165639;

		public static final int dialog_string_ok_action = 2131165637;

		public static final int dialog_string_update = 2131165641;

		public static final int dialog_string_update_title = 2131165638;

		public static final int dialog_update_no = 2131165647;

		public static final int dialog_update_yes = 2131165648;

		public static final int drawer_all_widget = 2131165464;

		public static final int effect_bigfan = 2131165515;

		public static final int effect_cascade = 2131165518;

		public static final int effect_crossflip = 2131165520;

		public static final int effect_crystal = 2131165513;

		public static final int effect_fan = 2131165517;

		public static final int effect_flip3d = 2131165511;

		public static final int effect_flip_z = 2131165519;

		public static final int effect_inbox = 2131165521;

		public static final int effect_outbox = 2131165514;

		public static final int effect_random = 2131165523;

		public static final int effect_rock = 2131165512;

		public static final int effect_standard = 2131165522;

		public static final int effect_wave = 2131165516;

		public static final int emerge = 2131165530;

		public static final int folder_default_pinyin_name = 2131165630;

		public static final int folder_edit_name_default_text = 2131165483;

		public static final int folder_name = 2131165481;

		public static final int folder_system_name = 2131165482;

		public static final int gadget_error_text = 2131165600;

		public static final int group_folder = 2131165605;

		public static final int group_live_folders = 2131165606;

		public static final int group_shortcuts = 2131165604;

		public static final int group_wallpapers = 2131165608;

		public static final int group_widgets = 2131165607;

		public static final int indian_flying_carpet = 2131165527;

		public static final int just_visiting = 2131165528;

		public static final int kaleidoscope = 2131165529;

		public static final int lang = 2131165452;

		public static final int language = 2131165454;

		public static final int lf_common_dialog_delete_wallpaper = 2131165456;

		public static final int lf_common_dialog_dissolve_folder = 2131165457;

		public static final int lf_common_dialog_title = 2131165455;

		public static final int lf_except_resolution_toast = 2131165467;

		public static final int lf_except_toast = 2131165468;

		public static final int lf_foreground_notification_message = 2131165486;

		public static final int lf_foreground_notification_title = 2131165485;

		public static final int lf_is_widget_added = 2131165649;

		public static final int lf_menu_add_dialog_application_text = 2131165503;

		public static final int lf_menu_add_dialog_market_text = 2131165506;

		public static final int lf_menu_add_dialog_shortcut_text = 2131165502;

		public static final int lf_menu_add_dialog_theme_text = 2131165505;

		public static final int lf_menu_add_dialog_title = 2131165499;

		public static final int lf_menu_add_dialog_wallpaper_text = 2131165504;

		public static final int lf_menu_add_dialog_widget_text = 2131165500;

		public static final int lf_settings_about_check_update = 2131165575;

		public static final int lf_settings_about_title = 2131165574;

		public static final int lf_settings_backup_and_restore = 2131165559;

		public static final int lf_settings_backup_desktop = 2131165560;

		public static final int lf_settings_backup_fail = 2131165552;

		public static final int lf_settings_backup_fail_nosdcard = 2131165553;

		public static final int lf_settings_backup_latest = 2131165546;

		public static final int lf_settings_backup_not_exist = 2131165547;

		public static final int lf_settings_backup_restore = 2131165555;

		public static final int lf_settings_backup_restore_summary = 2131165544;

		public static final int lf_settings_backup_success = 2131165551;

		public static final int lf_settings_backup_title_back = 2131165539;

		public static final int lf_settings_backup_title_restore = 2131165542;

		public static final int lf_settings_backup_to_sd = 2131165541;

		public static final int lf_settings_backup_to_sd_first = 2131165540;

		public static final int lf_settings_basic_setting = 2131165556;

		public static final int lf_settings_blur_wallpaper = 2131165584;

		public static final int lf_settings_default_desktop = 2131165576;

		public static final int lf_settings_default_desktop_button = 2131165580;

		public static final int lf_settings_default_desktop_hint = 2131165581;

		public static final int lf_settings_default_desktop_hint_one = 2131165582;

		public static final int lf_settings_default_desktop_hint_two = 2131165583;

		public static final int lf_settings_default_desktop_logo_text = 2131165577;

		public static final int lf_settings_default_desktop_user_text_one = 2131165578;

		public static final int lf_settings_default_desktop_user_text_two = 2131165579;

		public static final int lf_settings_desktop_beautify = 2131165558;

		public static final int lf_settings_desktop_setting = 2131165567;

		public static final int lf_settings_display_setting = 2131165557;

		public static final int lf_settings_effect = 2131165524;

		public static final int lf_settings_enterdrawer_transition = 2131165525;

		public static final int lf_settings_icon_shadow_button = 2131165571;

		public static final int lf_settings_key_restore = 2131165550;

		public static final int lf_settings_key_restore_not_exist = 2131165548;

		public static final int lf_settings_nature_effect = 2131165569;

		public static final int lf_settings_nature_effect_button = 2131165570;

		public static final int lf_settings_no_sdcard_content = 2131165562;

		public static final int lf_settings_restore_defaults = 2131165543;

		public static final int lf_settings_restore_defaults_summary = 2131165545;

		public static final int lf_settings_restore_defaults_text = 2131165549;

		public static final int lf_settings_restore_desktop = 2131165561;

		public static final int lf_settings_restore_fail = 2131165554;

		public static final int lf_settings_restore_no_sd = 2131165563;

		public static final int lf_settings_screen_circularly = 2131165568;

		public static final int lf_settings_theme_manage = 2131165573;

		public static final int lf_settings_wallpaper_manage = 2131165572;

		public static final int lf_uninstalled_widget = 2131165465;

		public static final int lf_widget_list_cancel = 2131165508;

		public static final int lq_commonui_check_network = 2131165460;

		public static final int lq_commonui_dialog_string_cancel_action = 2131165459;

		public static final int lq_commonui_dialog_string_ok_action = 2131165458;

		public static final int lq_menu_add_lqwidget = 2131165501;

		public static final int lq_menu_hide_text = 2131165507;

		public static final int menu_add = 2131165614;

		public static final int menu_gestures = 2131165619;

		public static final int menu_item_add_item = 2131165603;

		public static final int menu_manage_apps = 2131165615;

		public static final int menu_notifications = 2131165618;

		public static final int menu_search = 2131165617;

		public static final int menu_settings = 2131165620;

		public static final int menu_wallpaper = 2131165616;

		public static final int no_special_effects = 2131165531;

		public static final int nq_noupdate_content = 2131165401;

		public static final int nq_noupdate_title = 2131165400;

		public static final int nq_update_fullupdate_prompt = 2131165406;

		public static final int nq_update_immediately = 2131165403;

		public static final int nq_update_not_reminder = 2131165405;

		public static final int nq_update_not_update = 2131165404;

		public static final int nq_update_pleaseupdate = 2131165402;

		public static final int page_turning = 2131165526;

		public static final int permdesc_install_shortcut = 2131165622;

		public static final int permdesc_read_settings = 2131165626;

		public static final int permdesc_uninstall_shortcut = 2131165624;

		public static final int permdesc_write_settings = 2131165628;

		public static final int permlab_install_shortcut = 2131165621;

		public static final int permlab_read_settings = 2131165625;

		public static final int permlab_uninstall_shortcut = 2131165623;

		public static final int permlab_write_settings = 2131165627;

		public static final int random = 2131165532;

		public static final int rename_folder_hint = 2131165470;

		public static final int select_app_to_share = 2131165451;

		public static final int shortcut_browser = 2131165590;

		public static final int shortcut_calendar = 2131165586;

		public static final int shortcut_camera = 2131165587;

		public static final int shortcut_contact = 2131165588;

		public static final int shortcut_dial = 2131165585;

		public static final int shortcut_duplicate = 2131165611;

		public static final int shortcut_folder_name = 2131165592;

		public static final int shortcut_installed = 2131165609;

		public static final int shortcut_mms = 2131165589;

		public static final int shortcut_setting = 2131165591;

		public static final int shortcut_uninstalled = 2131165610;

		public static final int smart_folder_business = 2131165474;

		public static final int smart_folder_chat = 2131165473;

		public static final int smart_folder_game = 2131165477;

		public static final int smart_folder_life = 2131165476;

		public static final int smart_folder_media = 2131165471;

		public static final int smart_folder_network = 2131165478;

		public static final int smart_folder_reading = 2131165475;

		public static final int smart_folder_system_input = 2131165472;

		public static final int title_select_application = 2131165612;

		public static final int title_select_live_folder = 2131165613;

		public static final int title_select_shortcut = 2131165598;

		public static final int uninstall_system_app_text = 2131165594;

		public static final int unknown = 2131165632;

		public static final int weather_automatch = 2131165533;

		public static final int weather_cloudy = 2131165535;

		public static final int weather_name = 2131165636;

		public static final int weather_none = 2131165538;

		public static final int weather_rainy = 2131165536;

		public static final int weather_snowy = 2131165537;

		public static final int weather_sunny = 2131165534;

		public static final int widget_busy = 2131165631;

		public static final int widget_is_added = 2131165633;

		public static final int widget_is_adding = 2131165634;
	};

	public static final class array
	{
		public static final int go_icon_packgeandclass_names = 2131427328;

		public static final int go_icon_imgnames = 2131427329;

		public static final int hotSeatIcons_default = 2131427330;

		public static final int hotSeatIcons_theme = 2131427331;

		public static final int desktop_allowed_shortcut_array = 2131427332;

		public static final int desktop_unAllowed_shortcut_array = 2131427333;

		public static final int desktop_allowed_shortcut_start_with = 2131427334;

		public static final int deskclock_component_name_string = 2131427335;

		public static final int folder_name = 2131427336;

		public static final int lf_folder_name_by_type = 2131427337;

		public static final int lf_config_hide_package = 2131427338;

		public static final int lf_hotseats = 2131427339;

		public static final int lf_hotseat_dialer_icon_config = 2131427340;

		public static final int lf_hotseat_contacts_icon_config = 2131427341;

		public static final int lf_hotseat_sms_icon_config = 2131427342;

		public static final int lf_hotseat_browser_icon_config = 2131427343;

		public static final int lf_enterdrawer_transition_preference = 2131427344;

		public static final int lf_nature_effect_preference = 2131427345;

		public static final int lf_theme_calllog_icon_config = 2131427346;

		public static final int lf_theme_sms_icon_config = 2131427347;

		public static final int lf_theme_browser_icon_config = 2131427348;

		public static final int lf_special_application_component = 2131427349;

		public static final int icon_packageandclass_names = 2131427350;

		public static final int icon_imgnames = 2131427351;
	};

	public static final class integer
	{

		public static final int workspace_default_effect_id = 2131558416;

		public static final int workspace_nature_effect_id = 2131558415;

		public static final int drawer_default_effect_id = 2131558417;

		public static final int enter_drawer_transition_animation = 2131558418;

		public static final int workspace_icon_click_effect_type = 2131558419;

		public static final int folder_icon_click_effect_type = 2131558420;

		public static final int hotseat_icon_click_effect_type = 2131558421;

		public static final int toast_message_away_from_bottom = 2131558428;

		public static final int lq_screen_orientation = 2131558427; // 屏幕方向

		public static final int default_cell_count_x = 2131558405;

		public static final int default_cell_count_y = 2131558406;

		public static final int default_landscape_cell_count_x = 2131558407;

		public static final int default_landscape_cell_count_y = 2131558408;

		public static final int default_drawer_widget_cell_count_x = 2131558411;

		public static final int default_drawer_widget_cell_count_y = 2131558412;

		public static final int default_landscape_drawer_widget_cell_count_x = 2131558413;

		public static final int default_landscape_drawer_widget_cell_count_y = 2131558414;

		public static final int default_cell_x = 2131558402;

		public static final int default_cell_y = 2131558403;

		public static final int default_drawer_cell_count_x = 2131558409;

		public static final int default_drawer_cell_count_y = 2131558410;

		public static final int default_screen = 2131558401;

		public static final int default_max_screen_count = 2131558404;

		public static final int screen_count = 2131558400;

		public static final int drawer_icon_click_effect_type = 2131558422;

		public static final int drawer_config_center_click_effect_type = 2131558423;

		public static final int control_center_click_effect_type = 2131558424;

		public static final int drawer_app_widget_type = 2131558425;

		public static final int drawer_apps_order_type = 2131558426;
	};

	public static final class attr
	{
		public static final int direction = 2130771968;

		public static final int defaultScreen = 2130771969;

		public static final int cellWidth = 2130771970;

		public static final int cellHeight = 2130771971;

		public static final int longAxisStartPadding = 2130771972;

		public static final int longAxisEndPadding = 2130771973;

		public static final int shortAxisStartPadding = 2130771974;

		public static final int shortAxisEndPadding = 2130771975;

		public static final int shortAxisCells = 2130771976;

		public static final int longAxisCells = 2130771977;

		public static final int className = 2130771978;

		public static final int packageName = 2130771979;

		public static final int container = 2130771980;

		public static final int screen = 2130771981;

		public static final int data = 2130771982;

		public static final int action = 2130771983;

		public static final int category = 2130771984;

		public static final int itemType = 2130771985;

		public static final int iconResource = 2130771986;

		public static final int type = 2130771987;

		public static final int x = 2130771988;

		public static final int y = 2130771989;

		public static final int spanX = 2130771990;

		public static final int spanY = 2130771991;

		public static final int icon = 2130771992;

		public static final int title = 2130771993;

		public static final int uri = 2130771994;

		public static final int version = 2130771995;

		public static final int folderId = 2130771996;

		public static final int lqwidgetid = 2130771997;

		public static final int titleName = 2130771998;

		public static final int path = 2130771999;

		public static final int resType = 2130772000;

		public static final int isBuildIn = 2130772001;

		public static final int isDash = 2130772002;

		public static final int option = 2130772003;

		public static final int dashPath = 2130772004;

		public static final int dashCloudID = 2130772005;

		public static final int cmsPath = 2130772006;

		public static final int resId = 2130772007;

		public static final int alpha = 2130772008;

		public static final int isHide = 2130772009;

		public static final int versionName = 2130772010;

		public static final int iconUrl = 2130772011;

		public static final int size = 2130772012;

		public static final int key = 2130772013;

		public static final int value = 2130772014;

		public static final int switchStyle = 2130772015;

		public static final int thumb = 2130772016;

		public static final int track = 2130772017;

		public static final int track_on_bg = 2130772018;

		public static final int textOn = 2130772019;

		public static final int textOff = 2130772020;

		public static final int thumbTextPadding = 2130772021;

		public static final int switchTextAppearance = 2130772022;

		public static final int switchMinWidth = 2130772023;

		public static final int switchPadding = 2130772024;

		public static final int settingicon = 2130772025;
	};

	public static final class layout
	{
		public static final int lf_loading = 2130903055;

		public static final int update_dialog_layout = 2130903162; // 检查更新对话框

		public static final int noupdate_dialog_layout = 2130903077;

		public static final int lf_settings_checkbox_list_dialog_item1 = 2130903056;

		public static final int lf_settings_checkbox_list_dialog_item2 = 2130903057;

		public static final int lf_settings_choose_enterdrawer_transition_dialog = 2130903059;

		public static final int lf_settings_choose_nature_effect_dialog = 2130903060;

		public static final int lf_common_dialog_layout = 2130903052;

		public static final int lf_settings_choose_effect_dialog = 2130903058;

		public static final int lf_commonui_basefragment_layout = 2130903053;

		public static final int lf_settings_item_divider = 2130903061;

		public static final int lf_toast_layout = 2130903062;

		public static final int lf_toast_layout_other = 2130903063;

		public static final int rename_folder = 2130903159;

		public static final int add_list_item = 2130903040;

		public static final int appwidget_error = 2130903041;

		public static final int lf_commonui_tab_item_layout = 2130903054;

		public static final int workspace = 2130903163;
	};

	public static final class styleable
	{
		public static final int[] HandleView =
			{ 2130771968 };

		public static final int HandleView_direction = 0;

		public static final int[] CellLayout =
			{ 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977 };

		public static final int CellLayout_cellWidth = 0;

		public static final int CellLayout_cellHeight = 1;

		public static final int CellLayout_longAxisStartPadding = 2;

		public static final int CellLayout_longAxisEndPadding = 3;

		public static final int CellLayout_shortAxisStartPadding = 4;

		public static final int CellLayout_shortAxisEndPadding = 5;

		public static final int CellLayout_shortAxisCells = 6;

		public static final int CellLayout_longAxisCells = 7;

		public static final int[] DeleteZone =
			{ 2130771968 };

		public static final int DeleteZone_direction = 0;

		public static final int[] Extra =
			{ 2130772013, 2130772014 };

		public static final int Extra_key = 0;

		public static final int Extra_value = 1;

		public static final int[] Favorite =
			{ 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985,
					2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993,
					2130771994, 2130771995, 2130771996, 2130771997 };

		public static final int Favorite_className = 0;

		public static final int Favorite_packageName = 1;

		public static final int Favorite_container = 2;

		public static final int Favorite_screen = 3;

		public static final int Favorite_data = 4;

		public static final int Favorite_action = 5;

		public static final int Favorite_category = 6;

		public static final int Favorite_itemType = 7;

		public static final int Favorite_iconResource = 8;

		public static final int Favorite_type = 9;

		public static final int Favorite_x = 10;

		public static final int Favorite_y = 11;

		public static final int Favorite_spanX = 12;

		public static final int Favorite_spanY = 13;

		public static final int Favorite_icon = 14;

		public static final int Favorite_title = 15;

		public static final int Favorite_uri = 16;

		public static final int Favorite_version = 17;

		public static final int Favorite_folderId = 18;

		public static final int Favorite_lqwidgetid = 19;

		public static final int[] IconPreference =
			{ 2130772025 };

		public static final int IconPreference_settingicon = 0;

		public static final int[] Switch =
			{ 2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023,
					2130772024 };

		public static final int Switch_thumb = 0;

		public static final int Switch_track = 1;

		public static final int Switch_track_on_bg = 2;

		public static final int Switch_textOn = 3;

		public static final int Switch_textOff = 4;

		public static final int Switch_thumbTextPadding = 5;

		public static final int Switch_switchTextAppearance = 6;

		public static final int Switch_switchMinWidth = 7;

		public static final int Switch_switchPadding = 8;

		public static final int[] Theme =
			{ 2130772015 };

		public static final int Theme_switchStyle = 0;

		public static final int[] Workspace =
			{ 2130771969 };

		public static final int Workspace_defaultScreen = 0;

		public static final int[] dashbox =
			{ 2130771978, 2130771979, 2130771995, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002,
					2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010,
					2130772011, 2130772012 };

		public static final int dashbox_className = 0;

		public static final int dashbox_packageName = 1;

		public static final int dashbox_version = 2;

		public static final int dashbox_titleName = 3;

		public static final int dashbox_path = 4;

		public static final int dashbox_resType = 5;

		public static final int dashbox_isBuildIn = 6;

		public static final int dashbox_isDash = 7;

		public static final int dashbox_option = 8;

		public static final int dashbox_dashPath = 9;

		public static final int dashbox_dashCloudID = 10;

		public static final int dashbox_cmsPath = 11;

		public static final int dashbox_resId = 12;

		public static final int dashbox_alpha = 13;

		public static final int dashbox_isHide = 14;

		public static final int dashbox_versionName = 15;

		public static final int dashbox_iconUrl = 16;

		public static final int dashbox_size = 17;
	};

	public static final class style
	{
		public static final int lf_common_Dialog_style = 2131230740;

		public static final int lf_menu_pick_widget_dialog = 2131230741;

		public static final int lf_menu_add_dialog_style = 2131230742;

		public static final int commonDialogBackground = 2131230743;

		public static final int lf_settings_style_summary = 2131230744;

		public static final int lf_settings_style_text = 2131230745;

		public static final int lf_settings_style_windowNoTitle = 2131230746;

		public static final int lf_settings_style_button_text = 2131230747;

		public static final int lf_settings_style_list_dialog = 2131230748;

		public static final int lf_settings_about_text = 2131230749;

		public static final int lf_settings_style_summary_480x854 = 2131230750;

		public static final int lf_settings_default_desktop_style_windowNoTitle = 2131230751;

		public static final int Switch = 2131230752;

		public static final int Theme = 2131230753;

		public static final int Dialog = 2131230754;

		public static final int Rename_Folder_Dialog = 2131230755;
	};

	public static final class raw
	{
		public static final int launcher = 2131099650;
	};

	public static final class anim
	{
		public static final int lf_menu_add_dialog_fade_in = 2130968578;

		public static final int lf_menu_add_dialog_fade_out = 2130968579;

		public static final int lf_menu_add_dialog_scale_fade_in = 2130968580;

		public static final int lf_menu_add_dialog_scale_fade_out = 2130968581;
	};
}
