/*
 * Maps drawable names to int resource ids held as public static final fields of a final class with
 * no methods and no mutable state. The fields come in two groups: one declaration whose
 * initializers make each name a compile-time constant, and a set of blank finals that the static
 * initializer fills in when the class is first initialized. Nothing here checks that an id is
 * unique. All values share the high half 0x7f08 and differ only in their low 16 bits.
 */
package app.drawable;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {

	/**
	 * Each declarator here has a constant initializer, so the compiler copies these values into
	 * any class that reads them. Changing one therefore means recompiling every user, or the old
	 * number stays there; in exchange they can serve as switch case labels and annotation
	 * arguments. Values climb as names advance in character order: emoji_kf_10 is 0x7f080091,
	 * right after emoji_kf_1 at 0x7f080090, while emoji_kf_2 comes later at 0x7f08009b. Gaps such
	 * as 0x7f08005a and 0x7f08005b are numbers with no field in this class.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080006,
			abc_action_bar_item_background_material = 0x7f080007,
			abc_btn_borderless_material = 0x7f080008,
			abc_btn_check_material = 0x7f080009,
			abc_btn_check_to_on_mtrl_000 = 0x7f08000a,
			abc_btn_check_to_on_mtrl_015 = 0x7f08000b,
			abc_btn_colored_material = 0x7f08000c,
			abc_btn_default_mtrl_shape = 0x7f08000d,
			abc_btn_radio_material = 0x7f08000e,
			abc_btn_radio_to_on_mtrl_000 = 0x7f08000f,
			abc_btn_radio_to_on_mtrl_015 = 0x7f080010,
			abc_btn_switch_to_on_mtrl_00001 = 0x7f080011,
			abc_btn_switch_to_on_mtrl_00012 = 0x7f080012,
			abc_cab_background_internal_bg = 0x7f080013,
			abc_cab_background_top_material = 0x7f080014,
			abc_cab_background_top_mtrl_alpha = 0x7f080015,
			abc_control_background_material = 0x7f080016,
			abc_dialog_material_background = 0x7f080017,
			abc_edit_text_material = 0x7f080018,
			abc_ic_ab_back_material = 0x7f080019,
			abc_ic_arrow_drop_right_black_24dp = 0x7f08001a,
			abc_ic_clear_material = 0x7f08001b,
			abc_ic_commit_search_api_mtrl_alpha = 0x7f08001c,
			abc_ic_go_search_api_material = 0x7f08001d,
			abc_ic_menu_copy_mtrl_am_alpha = 0x7f08001e,
			abc_ic_menu_cut_mtrl_alpha = 0x7f08001f,
			abc_ic_menu_overflow_material = 0x7f080020,
			abc_ic_menu_paste_mtrl_am_alpha = 0x7f080021,
			abc_ic_menu_selectall_mtrl_alpha = 0x7f080022,
			abc_ic_menu_share_mtrl_alpha = 0x7f080023,
			abc_ic_search_api_material = 0x7f080024,
			abc_ic_star_black_16dp = 0x7f080025,
			abc_ic_star_black_36dp = 0x7f080026,
			abc_ic_star_black_48dp = 0x7f080027,
			abc_ic_star_half_black_16dp = 0x7f080028,
			abc_ic_star_half_black_36dp = 0x7f080029,
			abc_ic_star_half_black_48dp = 0x7f08002a,
			abc_ic_voice_search_api_material = 0x7f08002b,
			abc_item_background_holo_dark = 0x7f08002c,
			abc_item_background_holo_light = 0x7f08002d,
			abc_list_divider_material = 0x7f08002e,
			abc_list_divider_mtrl_alpha = 0x7f08002f,
			abc_list_focused_holo = 0x7f080030,
			abc_list_longpressed_holo = 0x7f080031,
			abc_list_pressed_holo_dark = 0x7f080032,
			abc_list_pressed_holo_light = 0x7f080033,
			abc_list_selector_background_transition_holo_dark = 0x7f080034,
			abc_list_selector_background_transition_holo_light = 0x7f080035,
			abc_list_selector_disabled_holo_dark = 0x7f080036,
			abc_list_selector_disabled_holo_light = 0x7f080037,
			abc_list_selector_holo_dark = 0x7f080038,
			abc_list_selector_holo_light = 0x7f080039,
			abc_menu_hardkey_panel_mtrl_mult = 0x7f08003a,
			abc_popup_background_mtrl_mult = 0x7f08003b,
			abc_ratingbar_indicator_material = 0x7f08003c,
			abc_ratingbar_material = 0x7f08003d,
			abc_ratingbar_small_material = 0x7f08003e,
			abc_scrubber_control_off_mtrl_alpha = 0x7f08003f,
			abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080040,
			abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080041,
			abc_scrubber_primary_mtrl_alpha = 0x7f080042,
			abc_scrubber_track_mtrl_alpha = 0x7f080043,
			abc_seekbar_thumb_material = 0x7f080044,
			abc_seekbar_tick_mark_material = 0x7f080045,
			abc_seekbar_track_material = 0x7f080046,
			abc_spinner_mtrl_am_alpha = 0x7f080047,
			abc_spinner_textfield_background_material = 0x7f080048,
			abc_switch_thumb_material = 0x7f080049,
			abc_switch_track_mtrl_alpha = 0x7f08004a,
			abc_tab_indicator_material = 0x7f08004b,
			abc_tab_indicator_mtrl_alpha = 0x7f08004c,
			abc_text_cursor_material = 0x7f08004d,
			abc_text_select_handle_left_mtrl_dark = 0x7f08004e,
			abc_text_select_handle_left_mtrl_light = 0x7f08004f,
			abc_text_select_handle_middle_mtrl_dark = 0x7f080050,
			abc_text_select_handle_middle_mtrl_light = 0x7f080051,
			abc_text_select_handle_right_mtrl_dark = 0x7f080052,
			abc_text_select_handle_right_mtrl_light = 0x7f080053,
			abc_textfield_activated_mtrl_alpha = 0x7f080054,
			abc_textfield_default_mtrl_alpha = 0x7f080055,
			abc_textfield_search_activated_mtrl_alpha = 0x7f080056,
			abc_textfield_search_default_mtrl_alpha = 0x7f080057,
			abc_textfield_search_material = 0x7f080058,
			abc_vector_test = 0x7f080059, avd_hide_password = 0x7f08005c,
			avd_show_password = 0x7f08005d, bg_bottom_sheet = 0x7f08005e,
			bg_chat_tag_label = 0x7f08005f, bg_circle_fe6b6b = 0x7f080060,
			bg_flow_item = 0x7f080062, bg_order_bg_radis = 0x7f080065,
			bg_order_button = 0x7f080066,
			bg_order_button_fill = 0x7f080067, bg_search = 0x7f080068,
			chat_unreadcount = 0x7f080072,
			design_bottom_navigation_item_background = 0x7f080087,
			design_fab_background = 0x7f080088,
			design_ic_visibility = 0x7f080089,
			design_ic_visibility_off = 0x7f08008a,
			design_password_eye = 0x7f08008b,
			design_snackbar_background = 0x7f08008c,
			dialog_background = 0x7f08008e, emoji_kf_1 = 0x7f080090,
			emoji_kf_10 = 0x7f080091, emoji_kf_11 = 0x7f080092,
			emoji_kf_12 = 0x7f080093, emoji_kf_13 = 0x7f080094,
			emoji_kf_14 = 0x7f080095, emoji_kf_15 = 0x7f080096,
			emoji_kf_16 = 0x7f080097, emoji_kf_17 = 0x7f080098,
			emoji_kf_18 = 0x7f080099, emoji_kf_19 = 0x7f08009a,
			emoji_kf_2 = 0x7f08009b, emoji_kf_20 = 0x7f08009c,
			emoji_kf_21 = 0x7f08009d, emoji_kf_22 = 0x7f08009e,
			emoji_kf_23 = 0x7f08009f, emoji_kf_24 = 0x7f0800a0,
			emoji_kf_25 = 0x7f0800a1, emoji_kf_26 = 0x7f0800a2,
			emoji_kf_27 = 0x7f0800a3, emoji_kf_28 = 0x7f0800a4,
			emoji_kf_29 = 0x7f0800a5, emoji_kf_3 = 0x7f0800a6,
			emoji_kf_30 = 0x7f0800a7, emoji_kf_31 = 0x7f0800a8,
			emoji_kf_32 = 0x7f0800a9, emoji_kf_33 = 0x7f0800aa,
			emoji_kf_34 = 0x7f0800ab, emoji_kf_35 = 0x7f0800ac,
			emoji_kf_36 = 0x7f0800ad, emoji_kf_37 = 0x7f0800ae,
			emoji_kf_38 = 0x7f0800af, emoji_kf_39 = 0x7f0800b0,
			emoji_kf_4 = 0x7f0800b1, emoji_kf_40 = 0x7f0800b2,
			emoji_kf_5 = 0x7f0800b3, emoji_kf_6 = 0x7f0800b4,
			emoji_kf_7 = 0x7f0800b5, emoji_kf_8 = 0x7f0800b6,
			emoji_kf_9 = 0x7f0800b7,
			ic_mtrl_chip_checked_black = 0x7f0800eb,
			ic_mtrl_chip_checked_circle = 0x7f0800ec,
			ic_mtrl_chip_close_circle = 0x7f0800ed,
			icon_back = 0x7f08010c, icon_checkmore = 0x7f08010e,
			icon_common_problem_group_close = 0x7f08010f,
			icon_common_problem_group_open = 0x7f080110,
			icon_common_problem_search_close = 0x7f080111,
			icon_cpmmon_problem_child = 0x7f080112,
			icon_shop_close = 0x7f080116,
			kf_ask_like_icon_liked = 0x7f08011f,
			kf_calling_linear = 0x7f080124, kf_chat_camera = 0x7f080126,
			kf_chat_camera_f = 0x7f080127, kf_chat_camera_t = 0x7f080128,
			kf_chat_file_download = 0x7f08012a,
			kf_chat_file_icon = 0x7f08012b,
			kf_chat_file_icon_from = 0x7f08012c,
			kf_chat_press_speak_btn = 0x7f08012d,
			kf_chat_send_btn_selector = 0x7f08012e,
			kf_chat_tips_bg = 0x7f08012f, kf_chat_unreadcount = 0x7f080130,
			kf_chatfrom_voice_playing = 0x7f080132,
			kf_chatting_setmode_keyboard_btn = 0x7f080136,
			kf_chatting_setmode_keyboard_btn_normal = 0x7f080137,
			kf_chatting_setmode_keyboard_btn_pressed = 0x7f080138,
			kf_chatto_bg_normal2 = 0x7f08013a,
			kf_chatto_voice_playing = 0x7f08013b,
			kf_coner_bg = 0x7f08013f, kf_dialog_loading_bg = 0x7f080142,
			kf_face_del_ico_dafeult = 0x7f080143,
			kf_face_del_ico_pressed = 0x7f080144,
			kf_ic_arrow_left = 0x7f080148, kf_ic_cycle = 0x7f080149,
			kf_ic_get_app_grey600_36dp = 0x7f08014a,
			kf_icon_chat_emoji_checked = 0x7f08014c,
			kf_icon_chat_emoji_normal = 0x7f08014d,
			kf_icon_chat_photo = 0x7f080150,
			kf_icon_chat_vedio = 0x7f080153,
			kf_icon_chat_voice = 0x7f080154,
			kf_icon_chattype_add = 0x7f080155,
			kf_icon_main_button = 0x7f080156,
			kf_investigate_cancel_btn = 0x7f08015a,
			kf_investigate_edittext = 0x7f08015b,
			kf_investigate_ok_btn = 0x7f08015c,
			kf_investigate_select = 0x7f08015d,
			kf_investigate_unselect = 0x7f08015e,
			kf_item_viewpager = 0x7f08015f,
			kf_main_background = 0x7f080160,
			kf_offlinedialog_et_bg = 0x7f080161,
			kf_selector_firstmine_text_color = 0x7f080169,
			kf_selector_select_my_labels = 0x7f08016a, kf_v1 = 0x7f08016b,
			kf_v2 = 0x7f08016c, kf_v3 = 0x7f08016d, kf_v4 = 0x7f08016e,
			kf_v5 = 0x7f08016f, kf_v6 = 0x7f080170, kf_v7 = 0x7f080171,
			kf_v_anim1 = 0x7f080172, kf_v_anim1_left = 0x7f080173,
			kf_v_anim2 = 0x7f080174, kf_v_anim2_left = 0x7f080175,
			kf_v_anim3 = 0x7f080176, kf_v_anim3_left = 0x7f080177,
			marker = 0x7f08017f,
			mtrl_snackbar_background = 0x7f080189,
			mtrl_tabs_default_indicator = 0x7f08018a,
			navigation_empty_icon = 0x7f080190,
			notification_action_background = 0x7f080191,
			notification_bg = 0x7f080192, notification_bg_low = 0x7f080193,
			notification_bg_low_normal = 0x7f080194,
			notification_bg_low_pressed = 0x7f080195,
			notification_bg_normal = 0x7f080196,
			notification_bg_normal_pressed = 0x7f080197,
			notification_icon_background = 0x7f080198,
			notification_template_icon_bg = 0x7f080199,
			notification_template_icon_low_bg = 0x7f08019a,
			notification_tile_bg = 0x7f08019b,
			notify_panel_notification_icon_bg = 0x7f08019c,
			progressbar_refresh = 0x7f0801a4, setting = 0x7f0801aa,
			timelline_dot_bottom = 0x7f0801c0,
			timelline_dot_first = 0x7f0801c1,
			timelline_dot_normal = 0x7f0801c2,
			title_bar_back = 0x7f0801c4, tooltip_frame_dark = 0x7f0801c5,
			tooltip_frame_light = 0x7f0801c6,
			white_shape_radius2 = 0x7f0801e1;

	// Assigned in the static initializer, so these are not compile-time constants.
	public static final int image_download_fail_icon;
	/**
	 * Each name here is a blank final, so the static block below must assign it exactly once;
	 * leaving one out, or assigning it twice, fails compilation. Reading one of these is an
	 * ordinary field access that first runs DrawableIds' static initialization, so callers see the
	 * current value without recompiling, but none of them can be a switch case label. Reading a
	 * compile-time constant above does not trigger that initialization.
	 */
	public static final int kf_bg_my_label_selected,
			kf_bg_my_label_unselected,
			kf_btn_recorder_normal,
			kf_btn_recorder_press,
			kf_cancel,
			kf_chat_failure_msgs,
			kf_chatfrom_bg_normal,
			kf_chatfrom_voice_playing_f1,
			kf_chatfrom_voice_playing_f2,
			kf_chatfrom_voice_playing_f3,
			kf_chatto_bg_normal,
			kf_chatto_voice_playing_f1,
			kf_chatto_voice_playing_f2,
			kf_chatto_voice_playing_f3,
			kf_d1,
			kf_d2,
			kf_face_del_icon,
			kf_head_default_local,
			kf_head_default_robot,
			kf_ic_launcher,
			kf_icon_chat_file,
			kf_icon_chat_investigate,
			kf_icon_chat_pic,
			kf_icon_chat_question,
			kf_image_download_fail_icon,
			kf_input_bar_bg_active,
			kf_input_bar_bg_normal,
			kf_pic_thumb_bg,
			kf_radiobutton_selector,
			kf_recorder,
			kf_robot_useful_blue,
			kf_robot_useful_grey,
			kf_robot_useless_blue,
			kf_robot_useless_grey,
			kf_voice_to_short,
			pic_thumb_bg,
			white_shape_radius;

	static {
		// Runs once, when the class is initialized, assigning fields in the order written; no
		// field is read inside this block, so reordering these lines changes nothing. The numbers
		// fill gaps between the constants above rather than forming a range of their own:
		// image_download_fail_icon at 0x7f080119 falls below kf_ask_like_icon_liked at 0x7f08011f,
		// and kf_bg_my_label_selected follows it at 0x7f080120.
		image_download_fail_icon = 0x7f080119;
		kf_bg_my_label_selected = 0x7f080120;
		kf_bg_my_label_unselected = 0x7f080121;
		kf_btn_recorder_normal = 0x7f080122;
		kf_btn_recorder_press = 0x7f080123;
		// kf_cancel takes 0x7f080125, the one number between kf_calling_linear at 0x7f080124 and
		// kf_chat_camera at 0x7f080126, so an id placed here must not reuse either neighbour; the
		// language does not reject two fields holding the same value.
		kf_cancel = 0x7f080125;
		kf_chat_failure_msgs = 0x7f080129;
		kf_chatfrom_bg_normal = 0x7f080131;
		kf_chatfrom_voice_playing_f1 = 0x7f080133;
		kf_chatfrom_voice_playing_f2 = 0x7f080134;
		kf_chatfrom_voice_playing_f3 = 0x7f080135;
		kf_chatto_bg_normal = 0x7f080139;
		kf_chatto_voice_playing_f1 = 0x7f08013c;
		kf_chatto_voice_playing_f2 = 0x7f08013d;
		kf_chatto_voice_playing_f3 = 0x7f08013e;
		// kf_d1 and kf_d2 take 0x7f080140 and 0x7f080141, between kf_coner_bg at 0x7f08013f and
		// kf_dialog_loading_bg at 0x7f080142, matching the name order.
		kf_d1 = 0x7f080140;
		kf_d2 = 0x7f080141;
		kf_face_del_icon = 0x7f080145;
		kf_head_default_local = 0x7f080146;
		kf_head_default_robot = 0x7f080147;
		kf_ic_launcher = 0x7f08014b;
		kf_icon_chat_file = 0x7f08014e;
		kf_icon_chat_investigate = 0x7f08014f;
		kf_icon_chat_pic = 0x7f080151;
		kf_icon_chat_question = 0x7f080152;
		// This id, 0x7f080157, is distinct from image_download_fail_icon at 0x7f080119 assigned
		// above, so the two names with the shared suffix refer to separate entries.
		kf_image_download_fail_icon = 0x7f080157;
		kf_input_bar_bg_active = 0x7f080158;
		kf_input_bar_bg_normal = 0x7f080159;
		kf_pic_thumb_bg = 0x7f080162;
		kf_radiobutton_selector = 0x7f080163;
		kf_recorder = 0x7f080164;
		kf_robot_useful_blue = 0x7f080165;
		kf_robot_useful_grey = 0x7f080166;
		kf_robot_useless_blue = 0x7f080167;
		kf_robot_useless_grey = 0x7f080168;
		// 0x7f080178 comes right after kf_v_anim3_left at 0x7f080177 because "kf_voice" sorts
		// after "kf_v_anim3": the letter o follows the underscore in character order.
		kf_voice_to_short = 0x7f080178;
		// pic_thumb_bg is 0x7f08019d, one above notify_panel_notification_icon_bg at 0x7f08019c,
		// and is separate from kf_pic_thumb_bg at 0x7f080162.
		pic_thumb_bg = 0x7f08019d;
		// white_shape_radius at 0x7f0801e0 sits one below white_shape_radius2 at 0x7f0801e1 in the
		// constant group, so the two similarly named drawables are separate entries; this is the
		// last assignment and the highest value among the blank finals.
		white_shape_radius = 0x7f0801e0;
	}

}
