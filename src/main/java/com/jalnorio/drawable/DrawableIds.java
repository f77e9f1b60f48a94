/*
 * Maps each image name to a fixed int, for code elsewhere to read. There are 1280 fields, with
 * values from 2130837504 up to 2130838783, and each field holds exactly one more than the field
 * above it. No method computes anything and no field changes, so there is no shared state and no
 * call order to respect. Each field is a static final int set from a literal, which makes it a
 * compile-time constant: javac copies the number into every class that reads it, so a changed
 * value reaches callers only when they are recompiled. Because no two values are equal, each value
 * maps back to a single name, and the fields can serve as switch case labels without
 * duplicate-label errors.
 */
package com.jalnorio.drawable;

/**
 * 
 * <b>模块名称：<／b> DrawableIds.java<br>
 * <b>功能说明：<／b><br>
 * 图片资源列表
 */
public final class DrawableIds { 
	/**
	 * This is the lowest value and the base of the whole sequence. A field's position in the list
	 * equals its value minus 2130837504. For example, abs__ab_solid_dark_holo holds 2130837511, so
	 * it sits at offset 7 and is the eighth field. The same subtraction on the last field,
	 * 2130838783, gives 1279, which confirms that 1280 fields run without a gap. A maintainer who
	 * inserts a field here while keeping the one-step rule would have to move every later value up
	 * by one.
	 */
	public static final int abs__ab_bottom_solid_dark_holo = 2130837504;

	/**
	 * The inverse variant sits between the dark value (2130837504) and the light value
	 * (2130837506). So, inside this prefix, the light form of a name is not always the dark value
	 * plus one. Look up each name on its own rather than deriving it from its sibling.
	 */
	public static final int abs__ab_bottom_solid_inverse_holo = 2130837505;

	public static final int abs__ab_bottom_solid_light_holo = 2130837506;

	public static final int abs__ab_bottom_transparent_dark_holo = 2130837507;

	public static final int abs__ab_bottom_transparent_light_holo = 2130837508;

	/**
	 * Here the dark and light forms are next to each other: dark is 2130837509 and light is
	 * 2130837510. The pattern holds for this pair and for several below. It does not hold for
	 * every pair, as the bottom_solid trio above shows.
	 */
	public static final int abs__ab_share_pack_holo_dark = 2130837509;

	public static final int abs__ab_share_pack_holo_light = 2130837510;

	public static final int abs__ab_solid_dark_holo = 2130837511;

	public static final int abs__ab_solid_light_holo = 2130837512;

	/**
	 * The shadow entry, at 2130837513, follows the dark and light solid pair (2130837511 and
	 * 2130837512). It is placed by its name in the listed order, not as a theme variant of that
	 * pair.
	 */
	public static final int abs__ab_solid_shadow_holo = 2130837513;

	public static final int abs__ab_stacked_solid_dark_holo = 2130837514;

	public static final int abs__ab_stacked_solid_light_holo = 2130837515;

	public static final int abs__ab_stacked_transparent_dark_holo = 2130837516;

	public static final int abs__ab_stacked_transparent_light_holo = 2130837517;

	public static final int abs__ab_transparent_dark_holo = 2130837518;

	public static final int abs__ab_transparent_light_holo = 2130837519;

	/**
	 * An adjacent dark/light pair: 2130837520 and 2130837521. Code that picks a theme by adding
	 * one to the dark value gets the right field here, but only because of this local ordering.
	 */
	public static final int abs__activated_background_holo_dark = 2130837520;

	public static final int abs__activated_background_holo_light = 2130837521;

	/**
	 * Eight fields for one control, from 2130837522 to 2130837529, grouped first by state
	 * (default, focused, plain, pressed) and then by dark/light. Within each state, light is dark
	 * plus one, and each new state starts two above the one before. For example, the focused dark
	 * field is 2130837524, which is the default dark value 2130837522 plus 2.
	 */
	public static final int abs__btn_cab_done_default_holo_dark = 2130837522;

	public static final int abs__btn_cab_done_default_holo_light = 2130837523;

	public static final int abs__btn_cab_done_focused_holo_dark = 2130837524;

	public static final int abs__btn_cab_done_focused_holo_light = 2130837525;

	public static final int abs__btn_cab_done_holo_dark = 2130837526;

	public static final int abs__btn_cab_done_holo_light = 2130837527;

	public static final int abs__btn_cab_done_pressed_holo_dark = 2130837528;

	public static final int abs__btn_cab_done_pressed_holo_light = 2130837529;

	/**
	 * Four fields, from 2130837530 to 2130837533: bottom dark, bottom light, top dark, top light.
	 * The top pair is the bottom pair plus 2, and within each pair light is dark plus one.
	 */
	public static final int abs__cab_background_bottom_holo_dark = 2130837530;

	public static final int abs__cab_background_bottom_holo_light = 2130837531;

	public static final int abs__cab_background_top_holo_dark = 2130837532;

	public static final int abs__cab_background_top_holo_light = 2130837533;

	public static final int abs__ic_ab_back_holo_dark = 2130837534;

	public static final int abs__ic_ab_back_holo_light = 2130837535;

	public static final int abs__ic_cab_done_holo_dark = 2130837536;

	public static final int abs__ic_cab_done_holo_light = 2130837537;

	/**
	 * The clear family runs from 2130837538 to 2130837543, and its variants are ordered by name
	 * rather than by theme. The plain, disabled, holo_light and normal forms come before the two
	 * search_api forms. The disabled search_api form (2130837542) comes before the enabled one
	 * (2130837543).
	 */
	public static final int abs__ic_clear = 2130837538;

	public static final int abs__ic_clear_disabled = 2130837539;

	public static final int abs__ic_clear_holo_light = 2130837540;

	public static final int abs__ic_clear_normal = 2130837541;

	public static final int abs__ic_clear_search_api_disabled_holo_light = 2130837542;

	public static final int abs__ic_clear_search_api_holo_light = 2130837543;

	public static final int abs__ic_commit_search_api_holo_dark = 2130837544;

	public static final int abs__ic_commit_search_api_holo_light = 2130837545;

	/**
	 * The go, overflow, share, search and voice-search icons that follow keep the one-step rule:
	 * 2130837546 here, up to 2130837557 for the voice-search light form. Several dark/light pairs
	 * sit next to each other, such as the share pair at 2130837552 and 2130837553.
	 */
	public static final int abs__ic_go = 2130837546;

	public static final int abs__ic_go_search_api_holo_light = 2130837547;

	public static final int abs__ic_menu_moreoverflow_holo_dark = 2130837548;

	public static final int abs__ic_menu_moreoverflow_holo_light = 2130837549;

	public static final int abs__ic_menu_moreoverflow_normal_holo_dark = 2130837550;

	public static final int abs__ic_menu_moreoverflow_normal_holo_light = 2130837551;

	public static final int abs__ic_menu_share_holo_dark = 2130837552;

	public static final int abs__ic_menu_share_holo_light = 2130837553;

	public static final int abs__ic_search = 2130837554;

	public static final int abs__ic_search_api_holo_light = 2130837555;

	public static final int abs__ic_voice_search = 2130837556;

	public static final int abs__ic_voice_search_api_holo_light = 2130837557;

	public static final int abs__item_background_holo_dark = 2130837558;

	public static final int abs__item_background_holo_light = 2130837559;

	/**
	 * The list selector family covers 13 fields, from 2130837560 to 2130837572. The activated,
	 * focused and longpressed entries have no theme suffix and take one value each. The remaining
	 * entries come in dark/light pairs with light one above dark.
	 */
	public static final int abs__list_activated_holo = 2130837560;

	public static final int abs__list_divider_holo_dark = 2130837561;

	public static final int abs__list_divider_holo_light = 2130837562;

	public static final int abs__list_focused_holo = 2130837563;

	public static final int abs__list_longpressed_holo = 2130837564;

	public static final int abs__list_pressed_holo_dark = 2130837565;

	public static final int abs__list_pressed_holo_light = 2130837566;

	public static final int abs__list_selector_background_transition_holo_dark = 2130837567;

	public static final int abs__list_selector_background_transition_holo_light = 2130837568;

	public static final int abs__list_selector_disabled_holo_dark = 2130837569;

	public static final int abs__list_selector_disabled_holo_light = 2130837570;

	public static final int abs__list_selector_holo_dark = 2130837571;

	public static final int abs__list_selector_holo_light = 2130837572;

	/**
	 * Dropdown panel and progress entries, from 2130837573 to 2130837585, continue without a gap.
	 * The medium entry, at 2130837579, has no theme suffix. Because of it, the primary pair starts
	 * at an odd offset from the base instead of lining up with the progress_bg pair.
	 */
	public static final int abs__menu_dropdown_panel_holo_dark = 2130837573;

	public static final int abs__menu_dropdown_panel_holo_light = 2130837574;

	public static final int abs__progress_bg_holo_dark = 2130837575;

	public static final int abs__progress_bg_holo_light = 2130837576;

	public static final int abs__progress_horizontal_holo_dark = 2130837577;

	public static final int abs__progress_horizontal_holo_light = 2130837578;

	public static final int abs__progress_medium_holo = 2130837579;

	public static final int abs__progress_primary_holo_dark = 2130837580;

	public static final int abs__progress_primary_holo_light = 2130837581;

	public static final int abs__progress_secondary_holo_dark = 2130837582;

	public static final int abs__progress_secondary_holo_light = 2130837583;

	public static final int abs__search_dropdown_dark = 2130837584;

	public static final int abs__search_dropdown_light = 2130837585;

	/**
	 * The spinner entries fill 12 values, from 2130837586 to 2130837597. The two size-coded
	 * entries come first. Then five action-bar states follow in name order, each as a dark/light
	 * pair. For example, the pressed pair is 2130837596 and 2130837597.
	 */
	public static final int abs__spinner_48_inner_holo = 2130837586;

	public static final int abs__spinner_48_outer_holo = 2130837587;

	public static final int abs__spinner_ab_default_holo_dark = 2130837588;

	public static final int abs__spinner_ab_default_holo_light = 2130837589;

	public static final int abs__spinner_ab_disabled_holo_dark = 2130837590;

	public static final int abs__spinner_ab_disabled_holo_light = 2130837591;

	public static final int abs__spinner_ab_focused_holo_dark = 2130837592;

	public static final int abs__spinner_ab_focused_holo_light = 2130837593;

	public static final int abs__spinner_ab_holo_dark = 2130837594;

	public static final int abs__spinner_ab_holo_light = 2130837595;

	public static final int abs__spinner_ab_pressed_holo_dark = 2130837596;

	public static final int abs__spinner_ab_pressed_holo_light = 2130837597;

	/**
	 * Five tab entries, from 2130837598 to 2130837602. These have no dark or light variants, so
	 * each name is a single value.
	 */
	public static final int abs__tab_indicator_ab_holo = 2130837598;

	public static final int abs__tab_selected_focused_holo = 2130837599;

	public static final int abs__tab_selected_holo = 2130837600;

	public static final int abs__tab_selected_pressed_holo = 2130837601;

	public static final int abs__tab_unselected_pressed_holo = 2130837602;

	/**
	 * Twelve search text-field entries, from 2130837603 to 2130837614. Dark and light alternate
	 * strictly through this block, so in every pair here the light value is the dark value plus
	 * one.
	 */
	public static final int abs__textfield_search_default_holo_dark = 2130837603;

	public static final int abs__textfield_search_default_holo_light = 2130837604;

	public static final int abs__textfield_search_right_default_holo_dark = 2130837605;

	public static final int abs__textfield_search_right_default_holo_light = 2130837606;

	public static final int abs__textfield_search_right_selected_holo_dark = 2130837607;

	public static final int abs__textfield_search_right_selected_holo_light = 2130837608;

	public static final int abs__textfield_search_selected_holo_dark = 2130837609;

	public static final int abs__textfield_search_selected_holo_light = 2130837610;

	public static final int abs__textfield_searchview_holo_dark = 2130837611;

	public static final int abs__textfield_searchview_holo_light = 2130837612;

	public static final int abs__textfield_searchview_right_holo_dark = 2130837613;

	public static final int abs__textfield_searchview_right_holo_light = 2130837614;

	/**
	 * The last field with the double-underscore prefix, at offset 111. That makes 112 fields for
	 * the prefix, from 2130837504 to 2130837615. The next field continues at 2130837616 with no
	 * gap, so prefix groups do not start on any round boundary.
	 */
	public static final int abs__toast_frame = 2130837615;

	/**
	 * There is a bare name for some file extensions and a separate field with the ft_ prefix. The
	 * two hold different values, and no fixed offset links them. ft_ac3 is 2130837956, which is
	 * 340 above this field, while ft_pdf (2130838025) is 308 below pdf (2130838333). Code that
	 * wants the ft_ form must name that field directly.
	 */
	public static final int ac3 = 2130837616;

	public static final int actrl1_20_20 = 2130837617;

	public static final int actrl2_20_20 = 2130837618;

	public static final int aiff = 2130837619;

	public static final int amr = 2130837620;

	public static final int animation_qd = 2130837621;

	public static final int ans_show_select = 2130837622;

	public static final int ans_show_unselect = 2130837623;

	/**
	 * The answer entries run from 2130837624 to 2130837631. right2 (2130837630) follows right
	 * (2130837629). left2 (2130837628) has no plain left partner in this group, so the numbered
	 * suffixes do not pair up evenly.
	 */
	public static final int answer_288_66 = 2130837624;

	public static final int answer_box = 2130837625;

	public static final int answer_btn = 2130837626;

	public static final int answer_ico = 2130837627;

	public static final int answer_left2 = 2130837628;

	public static final int answer_right = 2130837629;

	public static final int answer_right2 = 2130837630;

	public static final int answer_select = 2130837631;

	public static final int ape = 2130837632;

	public static final int apk = 2130837633;

	public static final int arr_8_17 = 2130837634;

	public static final int arr_down_25_15 = 2130837635;

	public static final int arr_left = 2130837636;

	public static final int arr_up_15_25 = 2130837637;

	public static final int arrow_down = 2130837638;

	public static final int arrow_up = 2130837639;

	public static final int article_list_click = 2130837640;

	public static final int asf = 2130837641;

	public static final int ask1_190_64 = 2130837642;

	public static final int ask2_190_64 = 2130837643;

	public static final int ask_btn = 2130837644;

	/**
	 * Six entries sharing the at_ prefix, from 2130837645 to 2130837650. The over form of select
	 * is select plus one (2130837649 and 2130837650). The over form of bg is not next to bg,
	 * because image and bg2 sort between them.
	 */
	public static final int at_bg = 2130837645;

	public static final int at_bg2 = 2130837646;

	public static final int at_image = 2130837647;

	public static final int at_over_bg = 2130837648;

	public static final int at_select = 2130837649;

	public static final int at_select_over = 2130837650;

	public static final int au = 2130837651;

	public static final int avi = 2130837652;

	public static final int bac_color = 2130837653;

	public static final int back_44_44 = 2130837654;

	public static final int back_78_51 = 2130837655;

	public static final int back_88_88 = 2130837656;

	public static final int backbtn1_190_64 = 2130837657;

	public static final int backbtn1_190_64_1 = 2130837658;

	public static final int background1_03 = 2130837659;

	public static final int backup_album_bg = 2130837660;

	/**
	 * Sixteen detail entries, from 2130837661 to 2130837676. Tabs 1 to 4 are consecutive
	 * (2130837670 to 2130837673), so tab number n maps to 2130837669 + n for n from 1 to 4. The
	 * three status-colour entries at the end are ordered green, grey, red.
	 */
	public static final int bdkc_detail_btn1 = 2130837661;

	public static final int bdkc_detail_btn2 = 2130837662;

	public static final int bdkc_detail_btn_ico1 = 2130837663;

	public static final int bdkc_detail_btn_ico2 = 2130837664;

	public static final int bdkc_detail_dot_blue = 2130837665;

	public static final int bdkc_detail_ico1 = 2130837666;

	public static final int bdkc_detail_ico2 = 2130837667;

	public static final int bdkc_detail_ico3 = 2130837668;

	public static final int bdkc_detail_sync = 2130837669;

	public static final int bdkc_detail_tab1 = 2130837670;

	public static final int bdkc_detail_tab2 = 2130837671;

	public static final int bdkc_detail_tab3 = 2130837672;

	public static final int bdkc_detail_tab4 = 2130837673;

	public static final int bdkc_detail_xxjl_green = 2130837674;

	public static final int bdkc_detail_xxjl_grey = 2130837675;

	public static final int bdkc_detail_xxjl_red = 2130837676;

	public static final int beer = 2130837677;

	public static final int bg_03 = 2130837678;

	public static final int bg_2048_1496 = 2130837679;

	public static final int bg_book_detail_header = 2130837680;

	public static final int bg_bottom_tool_bar = 2130837681;

	public static final int bg_btn_deep_blue_off = 2130837682;

	public static final int bg_btn_free_read2 = 2130837683;

	public static final int bg_btn_grey = 2130837684;

	public static final int bg_common_titlebar = 2130837685;

	public static final int bg_menu_more = 2130837686;

	public static final int bg_menu_order = 2130837687;

	public static final int bg_order_center = 2130837688;

	public static final int bg_order_top = 2130837689;

	public static final int bg_progress = 2130837690;

	public static final int bg_progress_loading = 2130837691;

	public static final int bg_recommend_ad = 2130837692;

	public static final int bg_secondaryprogress = 2130837693;

	public static final int big_book = 2130837694;

	public static final int biggrin = 2130837695;

	public static final int bitmap_dialog_center_bottomline = 2130837696;

	public static final int bitmap_dialog_center_topline = 2130837697;

	public static final int blanking = 2130837698;

	public static final int book_380_443 = 2130837699;

	public static final int book_shadow1_250_289 = 2130837700;

	public static final int bookname_250_89 = 2130837701;

	public static final int border = 2130837702;

	public static final int box_arrtop_1828_40 = 2130837703;

	public static final int box_arrtop_1828_41 = 2130837704;

	public static final int boxmid_1828_10 = 2130837705;

	/**
	 * Four button entries, from 2130837706 to 2130837709. Each plain name is followed by a
	 * suffixed variant, so the over form of the base name is 2 above the base (2130837708 against
	 * 2130837706), not 1.
	 */
	public static final int btn1_560_88 = 2130837706;

	public static final int btn1_560_88_06 = 2130837707;

	public static final int btn1over_560_88 = 2130837708;

	public static final int btn1over_560_88_02 = 2130837709;

	public static final int btn_green = 2130837710;

	public static final int btn_xz_286_64 = 2130837711;

	public static final int btn_yx_286_64 = 2130837712;

	public static final int building_bg = 2130837713;

	public static final int button1_02_06 = 2130837714;

	public static final int button1_06 = 2130837715;

	public static final int button1_15 = 2130837716;

	public static final int button2_15_15 = 2130837717;

	public static final int button_03 = 2130837718;

	public static final int cake = 2130837719;

	public static final int card_shape = 2130837720;

	public static final int category1 = 2130837721;

	public static final int category2 = 2130837722;

	public static final int category3 = 2130837723;

	public static final int category4 = 2130837724;

	public static final int chat_footer_bg = 2130837725;

	public static final int chat_pop = 2130837726;

	public static final int chat_send_btn = 2130837727;

	public static final int chat_send_time_bg = 2130837728;

	public static final int chatfrom = 2130837729;

	public static final int chatfrom_bg = 2130837730;

	public static final int chatfrom_bg_normal = 2130837731;

	public static final int chatto_bg = 2130837732;

	public static final int chatto_bg_normal = 2130837733;

	public static final int check_box_selector = 2130837734;

	/**
	 * Seven checkbox entries, from 2130837734 to 2130837740. off and on are adjacent (2130837736
	 * and 2130837737), but false and true are not: 2130837735 and 2130837739, because the other
	 * names fall between them in the listed order.
	 */
	public static final int checkbox_false = 2130837735;

	public static final int checkbox_off = 2130837736;

	public static final int checkbox_on = 2130837737;

	public static final int checkbox_sysmsg_selector = 2130837738;

	public static final int checkbox_true = 2130837739;

	public static final int checked = 2130837740;

	/**
	 * The order here places choose1_11 (2130837741) before choose_07 (2130837742), and choose_1
	 * (2130837743) before choose_11 (2130837744). The digits in a name therefore tell nothing
	 * about its value, and each lookup has to go through the name itself.
	 */
	public static final int choose1_11 = 2130837741;

	public static final int choose_07 = 2130837742;

	public static final int choose_1 = 2130837743;

	public static final int choose_11 = 2130837744;

	public static final int chw_pad_btn = 2130837745;

	public static final int class1 = 2130837746;

	public static final int class2 = 2130837747;

	public static final int classify1_32_28 = 2130837748;

	public static final int collect_ico = 2130837749;

	public static final int comment_box_bg1 = 2130837750;

	public static final int comment_box_bg2 = 2130837751;

	public static final int comment_box_bg3 = 2130837752;

	public static final int comment_input = 2130837753;

	public static final int commentbox = 2130837754;

	public static final int common_dialog_btn = 2130837755;

	public static final int common_tit_btn1 = 2130837756;

	public static final int common_tit_btn2 = 2130837757;

	public static final int concern = 2130837758;

	/**
	 * Eight entries for one state, from 2130837759 to 2130837766. Each kind comes as a 1/2 pair
	 * with 2 one above 1. Moving from a kind to its click form adds 2, for example from bg1 at
	 * 2130837759 to click_bg1 at 2130837761.
	 */
	public static final int concern_state_bg1 = 2130837759;

	public static final int concern_state_bg2 = 2130837760;

	public static final int concern_state_click_bg1 = 2130837761;

	public static final int concern_state_click_bg2 = 2130837762;

	public static final int concern_state_clickico1 = 2130837763;

	public static final int concern_state_clickico2 = 2130837764;

	public static final int concern_state_ico1 = 2130837765;

	public static final int concern_state_ico2 = 2130837766;

	public static final int coners_border_comment_background = 2130837767;

	public static final int coners_border_menu_bottom = 2130837768;

	public static final int continue_54_54 = 2130837769;

	public static final int continuedownload_180_120 = 2130837770;

	public static final int continuedownload_50_50 = 2130837771;

	public static final int corner = 2130837772;

	public static final int corner_90 = 2130837773;

	public static final int corner_close = 2130837774;

	public static final int corner_learn = 2130837775;

	public static final int corner_white = 2130837776;

	/**
	 * Ten border entries, from 2130837777 to 2130837786. They continue straight from the corner
	 * entries above, with no gap and no separation by prefix.
	 */
	public static final int corners_border = 2130837777;

	public static final int corners_border_about_bottom = 2130837778;

	public static final int corners_border_bottom = 2130837779;

	public static final int corners_border_login_bottom = 2130837780;

	public static final int corners_border_top = 2130837781;

	public static final int corners_border_userinfo = 2130837782;

	public static final int corners_btn_border = 2130837783;

	public static final int corners_dialog_body_border = 2130837784;

	public static final int corners_menu_body_border = 2130837785;

	public static final int corners_menu_top_border = 2130837786;

	public static final int course = 2130837787;

	public static final int course2 = 2130837788;

	public static final int course_score_selector = 2130837789;

	/**
	 * Nine course selection entries, from 2130837790 to 2130837798. There is no ico2_48_48, so
	 * ico3_48_48 (2130837798) is only one above ico3_40_28 (2130837797). Numbered icons in this
	 * group cannot be reached by adding a fixed step.
	 */
	public static final int course_selectdownico1_48_48 = 2130837790;

	public static final int course_selectdownico2_48_48 = 2130837791;

	public static final int course_selectdownico3_48_48 = 2130837792;

	public static final int course_selecti = 2130837793;

	public static final int course_selectico1_40_28 = 2130837794;

	public static final int course_selectico1_48_48 = 2130837795;

	public static final int course_selectico2_40_28 = 2130837796;

	public static final int course_selectico3_40_28 = 2130837797;

	public static final int course_selectico3_48_48 = 2130837798;

	/**
	 * Fifteen detail entries, from 2130837799 to 2130837813, in name order. The over form of
	 * startstudy (2130837810) is one above the plain form (2130837809).
	 */
	public static final int coursedetail_bot_587_50 = 2130837799;

	public static final int coursedetail_kcdyico_36_36 = 2130837800;

	public static final int coursedetail_kcjjico_36_36 = 2130837801;

	public static final int coursedetail_kcltico_36_36 = 2130837802;

	public static final int coursedetail_kcpjico_36_36 = 2130837803;

	public static final int coursedetail_kctpico_36_36 = 2130837804;

	public static final int coursedetail_kctzico_36_36 = 2130837805;

	public static final int coursedetail_kczyico_36_36 = 2130837806;

	public static final int coursedetail_mid_587_7 = 2130837807;

	public static final int coursedetail_rightarr = 2130837808;

	public static final int coursedetail_startstudy_600_68 = 2130837809;

	public static final int coursedetail_startstudyover_600_68 = 2130837810;

	public static final int coursedetail_top_587_78 = 2130837811;

	public static final int coursedetail_xxjlico_36_36 = 2130837812;

	public static final int coursedetail_zjxxico_36_36 = 2130837813;

	public static final int courseprofile_ico1_50_50 = 2130837814;

	public static final int courseprofile_ico2_50_50 = 2130837815;

	public static final int courseprofile_ico3_50_50 = 2130837816;

	public static final int coursework_55 = 2130837817;

	public static final int cry = 2130837818;

	public static final int csmenuright = 2130837819;

	public static final int current_day_bgc = 2130837820;

	public static final int curveline = 2130837821;

	public static final int custom_button_skin = 2130837822;

	public static final int custom_dialog_center_bottom = 2130837823;

	public static final int custom_dialog_center_top = 2130837824;

	public static final int custom_drop_icon = 2130837825;

	public static final int custom_round_about_dialog = 2130837826;

	public static final int d1 = 2130837827;

	public static final int d2 = 2130837828;

	public static final int darkarr_down_88_88 = 2130837829;

	public static final int dat = 2130837830;

	/**
	 * Thirty-one day entries fill 2130837831 to 2130837861 in the order day1, day10 to day19,
	 * day2, day20 and so on. Position therefore does not follow the number in the name. day1 + 1
	 * gives 2130837832, which is day10, and day2 sits at day1 + 11. Code that needs day n must use
	 * the named field or a table of fields, not day1 + n − 1.
	 */
	public static final int day1 = 2130837831;

	public static final int day10 = 2130837832;

	public static final int day11 = 2130837833;

	public static final int day12 = 2130837834;

	public static final int day13 = 2130837835;

	public static final int day14 = 2130837836;

	public static final int day15 = 2130837837;

	public static final int day16 = 2130837838;

	public static final int day17 = 2130837839;

	public static final int day18 = 2130837840;

	public static final int day19 = 2130837841;

	/**
	 * Within the day block, the single-digit names each start a run. day2 (2130837842) is followed
	 * by day20 to day29. day3 (2130837853) is followed by only day30 and day31. day4 to day9
	 * (2130837856 to 2130837861) come last and are consecutive.
	 */
	public static final int day2 = 2130837842;

	public static final int day20 = 2130837843;

	public static final int day21 = 2130837844;

	public static final int day22 = 2130837845;

	public static final int day23 = 2130837846;

	public static final int day24 = 2130837847;

	public static final int day25 = 2130837848;

	public static final int day26 = 2130837849;

	public static final int day27 = 2130837850;

	public static final int day28 = 2130837851;

	public static final int day29 = 2130837852;

	public static final int day3 = 2130837853;

	public static final int day30 = 2130837854;

	public static final int day31 = 2130837855;

	public static final int day4 = 2130837856;

	public static final int day5 = 2130837857;

	public static final int day6 = 2130837858;

	public static final int day7 = 2130837859;

	public static final int day8 = 2130837860;

	public static final int day9 = 2130837861;

	public static final int dcr = 2130837862;

	public static final int default_fileicon = 2130837863;

	public static final int default_ptr_flip = 2130837864;

	public static final int default_ptr_rotate = 2130837865;

	public static final int default_video_poster = 2130837866;

	public static final int del_btn_nor = 2130837867;

	public static final int del_btn_press = 2130837868;

	/**
	 * Six delete entries, from 2130837869 to 2130837874. The size-coded forms are ordered by the
	 * characters in their names, so the 32 form comes before 44 and 88, and the selector entry
	 * comes last at 2130837874.
	 */
	public static final int delete_03 = 2130837869;

	public static final int delete_07 = 2130837870;

	public static final int delete_32_32 = 2130837871;

	public static final int delete_44_44 = 2130837872;

	public static final int delete_88_88 = 2130837873;

	public static final int delete_selector = 2130837874;

	public static final int deleteselect_640_88 = 2130837875;

	public static final int deleteselect_over_640_88 = 2130837876;

	public static final int detailbk = 2130837877;

	public static final int discinfo_ico_51_37 = 2130837878;

	public static final int dl_account = 2130837879;

	public static final int dmt_music_btn02_active_down = 2130837880;

	public static final int dmt_music_btn02_unactive = 2130837881;

	public static final int dmt_music_btn03_active_down = 2130837882;

	public static final int dmt_music_btn03_unactive = 2130837883;

	/**
	 * doc is 2130837884, but docx is 2130837886, because the list-item entry sits between them.
	 * The ft_ pair is adjacent (ft_doc is 2130837983 and ft_docx is 2130837984), so the same step
	 * does not work in both groups.
	 */
	public static final int doc = 2130837884;

	public static final int doc_list_item = 2130837885;

	public static final int docx = 2130837886;

	public static final int dot_12_12 = 2130837887;

	public static final int down_bottom = 2130837888;

	public static final int down_btn_downloadlist_style = 2130837889;

	public static final int download_arr = 2130837890;

	public static final int download_check_bg = 2130837891;

	public static final int download_checked = 2130837892;

	public static final int download_downloadstopped = 2130837893;

	public static final int download_menu_click = 2130837894;

	public static final int download_totalspeed_34_34 = 2130837895;

	public static final int download_uncheck = 2130837896;

	public static final int downloading_icon = 2130837897;

	/**
	 * The four download progress entries run from 2130837899 to 2130837902: grey in two sizes,
	 * then red in two sizes. The red form of a size is the grey form plus 2.
	 */
	public static final int downloadmenu_listbg_280_274 = 2130837898;

	public static final int downloadprogress_grey_150_100 = 2130837899;

	public static final int downloadprogress_grey_180_120 = 2130837900;

	public static final int downloadprogress_red_150_100 = 2130837901;

	public static final int downloadprogress_red_180_120 = 2130837902;

	public static final int drawcursor = 2130837903;

	public static final int dt_bg1_02 = 2130837904;

	public static final int dt_bg_01 = 2130837905;

	public static final int dtitle = 2130837906;

	public static final int dvd = 2130837907;

	public static final int ebookico_18_20 = 2130837908;

	public static final int edit = 2130837909;

	public static final int edit_88_88 = 2130837910;

	public static final int editico_46_42 = 2130837911;

	/**
	 * Empty-state entries, from 2130837912 to 2130837919. The four numbered wenzi entries are
	 * consecutive, so wenzi n equals 2130837915 + n for n from 1 to 4.
	 */
	public static final int empty_answer = 2130837912;

	public static final int empty_detail = 2130837913;

	public static final int empty_no_file = 2130837914;

	public static final int empty_question = 2130837915;

	public static final int empty_wenzi1 = 2130837916;

	public static final int empty_wenzi2 = 2130837917;

	public static final int empty_wenzi3 = 2130837918;

	public static final int empty_wenzi4 = 2130837919;

	public static final int epub = 2130837920;

	public static final int error_no_ng = 2130837921;

	public static final int error_no_nodir = 2130837922;

	public static final int error_no_wl = 2130837923;

	/**
	 * Four evaluate entries, from 2130837924 to 2130837927, ordered by number first and size
	 * second. The 2 form of a size is the 1 form plus 2, for example 2130837926 against
	 * 2130837924.
	 */
	public static final int evaluate1_110_54 = 2130837924;

	public static final int evaluate1_190_64 = 2130837925;

	public static final int evaluate2_110_54 = 2130837926;

	public static final int evaluate2_190_64 = 2130837927;

	public static final int exit_600_88 = 2130837928;

	public static final int exit_fullscreen_50_50 = 2130837929;

	public static final int face_del_ico_dafeult = 2130837930;

	public static final int face_del_ico_pressed = 2130837931;

	public static final int face_del_icon = 2130837932;

	public static final int fbbtn1_104_88 = 2130837933;

	public static final int fbbtn2_104_88 = 2130837934;

	public static final int fbzy_rq1_217_88 = 2130837935;

	public static final int fbzybtn1_190 = 2130837936;

	public static final int fbzybtn2_190 = 2130837937;

	public static final int feedback_box1_1613_20 = 2130837938;

	public static final int feedback_box2_1613_20 = 2130837939;

	public static final int feedback_box3_1613_20 = 2130837940;

	public static final int feedback_box4_1613_20 = 2130837941;

	public static final int fendou = 2130837942;

	public static final int file_07 = 2130837943;

	public static final int file_add_03 = 2130837944;

	public static final int filetype_dir = 2130837945;

	public static final int filetype_generic = 2130837946;

	public static final int filetype_sys_dir = 2130837947;

	public static final int filetype_sys_file = 2130837948;

	public static final int find_btn = 2130837949;

	public static final int find_btn_over = 2130837950;

	public static final int flac = 2130837951;

	public static final int flv = 2130837952;

	public static final int forum_return_btn = 2130837953;

	public static final int friend_info_history = 2130837954;

	/**
	 * Start of the ft_ block: 99 fields, from 2130837955 to 2130838053, one per extension-like
	 * name. An entry's index within the block is its value minus 2130837955. For example, ft_pdf
	 * at 2130838025 has index 70. The block has no gaps, so any value from 2130837955 to
	 * 2130838053 names exactly one ft_ field.
	 */
	public static final int ft_aac = 2130837955;

	public static final int ft_ac3 = 2130837956;

	public static final int ft_ai = 2130837957;

	public static final int ft_aif = 2130837958;

	public static final int ft_aifc = 2130837959;

	public static final int ft_aiff = 2130837960;

	public static final int ft_amr = 2130837961;

	public static final int ft_ani = 2130837962;

	public static final int ft_ape = 2130837963;

	public static final int ft_apk = 2130837964;

	public static final int ft_asf = 2130837965;

	public static final int ft_au = 2130837966;

	public static final int ft_avi = 2130837967;

	public static final int ft_bat = 2130837968;

	public static final int ft_bin = 2130837969;

	public static final int ft_bmp = 2130837970;

	public static final int ft_bup = 2130837971;

	public static final int ft_cab = 2130837972;

	public static final int ft_cal = 2130837973;

	public static final int ft_cat = 2130837974;

	public static final int ft_cd = 2130837975;

	public static final int ft_cur = 2130837976;

	public static final int ft_dat = 2130837977;

	public static final int ft_dcr = 2130837978;

	public static final int ft_der = 2130837979;

	public static final int ft_dic = 2130837980;

	public static final int ft_dir = 2130837981;

	public static final int ft_dll = 2130837982;

	public static final int ft_doc = 2130837983;

	public static final int ft_docx = 2130837984;

	public static final int ft_dvd = 2130837985;

	public static final int ft_dwg = 2130837986;

	public static final int ft_dwt = 2130837987;

	public static final int ft_epub = 2130837988;

	public static final int ft_fla = 2130837989;

	public static final int ft_flac = 2130837990;

	public static final int ft_flv = 2130837991;

	public static final int ft_fon = 2130837992;

	public static final int ft_font = 2130837993;

	public static final int ft_gif = 2130837994;

	public static final int ft_gp = 2130837995;

	public static final int ft_hlp = 2130837996;

	public static final int ft_hst = 2130837997;

	public static final int ft_html = 2130837998;

	public static final int ft_ico = 2130837999;

	public static final int ft_ifo = 2130838000;

	public static final int ft_inf = 2130838001;

	public static final int ft_ini = 2130838002;

	public static final int ft_iso = 2130838003;

	public static final int ft_java = 2130838004;

	public static final int ft_jif = 2130838005;

	public static final int ft_jpf = 2130838006;

	public static final int ft_jpg = 2130838007;

	public static final int ft_know = 2130838008;

	public static final int ft_log = 2130838009;

	public static final int ft_m4a = 2130838010;

	public static final int ft_mid = 2130838011;

	public static final int ft_mkv = 2130838012;

	public static final int ft_mmf = 2130838013;

	public static final int ft_mmm = 2130838014;

	public static final int ft_mod = 2130838015;

	public static final int ft_mov = 2130838016;

	public static final int ft_mp2 = 2130838017;

	public static final int ft_mp2v = 2130838018;

	public static final int ft_mp3 = 2130838019;

	public static final int ft_mp4 = 2130838020;

	public static final int ft_mpeg = 2130838021;

	public static final int ft_mpg = 2130838022;

	public static final int ft_msp = 2130838023;

	public static final int ft_ogg = 2130838024;

	/**
	 * Index 70 in the ft_ block, as traced in the block comment above. The bare pdf field
	 * (2130838333) is a separate value and cannot stand in for this one.
	 */
	public static final int ft_pdf = 2130838025;

	public static final int ft_png = 2130838026;

	public static final int ft_ppt = 2130838027;

	public static final int ft_pptx = 2130838028;

	public static final int ft_psd = 2130838029;

	public static final int ft_ra = 2130838030;

	public static final int ft_ram = 2130838031;

	public static final int ft_rar = 2130838032;

	public static final int ft_reg = 2130838033;

	public static final int ft_rm = 2130838034;

	public static final int ft_rmvb = 2130838035;

	public static final int ft_rtf = 2130838036;

	public static final int ft_swf = 2130838037;

	public static final int ft_theme = 2130838038;

	public static final int ft_tiff = 2130838039;

	public static final int ft_tlb = 2130838040;

	public static final int ft_ttf = 2130838041;

	public static final int ft_txt = 2130838042;

	public static final int ft_vob = 2130838043;

	public static final int ft_wav = 2130838044;

	public static final int ft_wma = 2130838045;

	public static final int ft_wmv = 2130838046;

	public static final int ft_wpl = 2130838047;

	public static final int ft_wri = 2130838048;

	public static final int ft_xls = 2130838049;

	public static final int ft_xlsx = 2130838050;

	public static final int ft_xml = 2130838051;

	public static final int ft_xsl = 2130838052;

	/**
	 * The last ft_ field, at index 98 in its block. The next field, at 2130838054, has a different
	 * prefix. A range check from 2130837955 to 2130838053 therefore covers exactly the ft_
	 * entries.
	 */
	public static final int ft_zip = 2130838053;

	public static final int fullscreen_50_50 = 2130838054;

	public static final int funk = 2130838055;

	public static final int gp = 2130838056;

	public static final int grade_finish = 2130838057;

	public static final int grade_un = 2130838058;

	public static final int greyarr_44_44 = 2130838059;

	public static final int greyarr_88_88 = 2130838060;

	public static final int grid_check_off = 2130838061;

	public static final int grid_check_on = 2130838062;

	public static final int gth_140_140 = 2130838063;

	public static final int guide_nowpoint = 2130838064;

	public static final int guide_point = 2130838065;

	public static final int ha = 2130838066;

	public static final int handin_pad_btn = 2130838067;

	public static final int handshake = 2130838068;

	public static final int have_concern = 2130838069;

	public static final int hdzybtn1_190_64 = 2130838070;

	public static final int hdzybtn2_190_64 = 2130838071;

	public static final int head_image = 2130838072;

	public static final int head_image_bg = 2130838073;

	public static final int header_md = 2130838074;

	public static final int hide = 2130838075;

	public static final int homeico_70_70 = 2130838076;

	public static final int homepage_ban = 2130838077;

	public static final int homepage_pic1 = 2130838078;

	public static final int huffy = 2130838079;

	public static final int hug = 2130838080;

	public static final int hw_pad_btn = 2130838081;

	public static final int hw_phone_btn = 2130838082;

	public static final int ib_face = 2130838083;

	public static final int ib_menu_share = 2130838084;

	public static final int ic57 = 2130838085;

	public static final int ic_black_bookmark = 2130838086;

	public static final int ic_blue_divider = 2130838087;

	public static final int ic_comment_back_line = 2130838088;

	public static final int ic_empty = 2130838089;

	public static final int ic_error = 2130838090;

	public static final int ic_foucs = 2130838091;

	public static final int ic_horizontal_line = 2130838092;

	public static final int ic_launcher = 2130838093;

	public static final int ic_list_library_folder = 2130838094;

	public static final int ic_mouse_foucs = 2130838095;

	public static final int ic_net_error = 2130838096;

	public static final int ic_point = 2130838097;

	public static final int ic_position_indicator = 2130838098;

	public static final int ic_pulltorefresh_arrow = 2130838099;

	public static final int ic_reply_list_top_arrows = 2130838100;

	public static final int ic_shelf_category_divider = 2130838101;

	public static final int ic_tick = 2130838102;

	public static final int ic_tick_select = 2130838103;

	public static final int ic_user_head2 = 2130838104;

	public static final int ic_vertical_divider = 2130838105;

	public static final int icon = 2130838106;

	public static final int icon_bk = 2130838107;

	public static final int icon_cup = 2130838108;

	public static final int icon_folder_small = 2130838109;

	public static final int icon_loading = 2130838110;

	public static final int icon_old = 2130838111;

	public static final int icon_s = 2130838112;

	public static final int icon_showmore = 2130838113;

	public static final int ifo = 2130838114;

	/**
	 * Five image entries, from 2130838115 to 2130838119, ordered by the characters in their names.
	 * The two three-digit size codes 195 and 196 therefore sit next to each other at 2130838116
	 * and 2130838117, before image02 and image03.
	 */
	public static final int image01_150_100 = 2130838115;

	public static final int image01_195_130 = 2130838116;

	public static final int image01_196_130 = 2130838117;

	public static final int image02_195_130 = 2130838118;

	public static final int image03_195_130 = 2130838119;

	public static final int image1 = 2130838120;

	public static final int image_default_195_130 = 2130838121;

	public static final int image_switcher_btn = 2130838122;

	public static final int image_switcher_btn_selected = 2130838123;

	public static final int img1_640_250 = 2130838124;

	public static final int img_course_for_test = 2130838125;

	public static final int img_ico = 2130838126;

	public static final int indicator_arrow = 2130838127;

	public static final int indicator_bg_bottom = 2130838128;

	public static final int indicator_bg_top = 2130838129;

	public static final int info_ico_bg = 2130838130;

	public static final int info_ico_bg2 = 2130838131;

	/**
	 * Six input entries, from 2130838132 to 2130838137: a big left/middle/right trio followed by a
	 * plain trio. Each plain entry is its big counterpart plus 3. For example, the plain left
	 * entry is 2130838135 and the big one is 2130838132.
	 */
	public static final int input_big_left = 2130838132;

	public static final int input_big_middle = 2130838133;

	public static final int input_big_right = 2130838134;

	public static final int input_left = 2130838135;

	public static final int input_middle = 2130838136;

	public static final int input_right = 2130838137;

	public static final int install = 2130838138;

	/**
	 * Seven item entries, from 2130838139 to 2130838145. The big trio is consecutive, but the
	 * plain green and red are 2130838144 and 2130838145. The plain red entry is therefore the big
	 * red value plus 4, not plus 3, because two other names come between them.
	 */
	public static final int item_big_gray = 2130838139;

	public static final int item_big_green = 2130838140;

	public static final int item_big_red = 2130838141;

	public static final int item_book_reader_chapterlist_spliter = 2130838142;

	public static final int item_category_btn_bg = 2130838143;

	public static final int item_green = 2130838144;

	public static final int item_red = 2130838145;

	public static final int iv_face = 2130838146;

	public static final int iv_face_pressed = 2130838147;

	public static final int jl_gray = 2130838148;

	public static final int jl_green = 2130838149;

	public static final int jl_red = 2130838150;

	public static final int kccs_tab_ico1 = 2130838151;

	public static final int kccs_tab_ico1_current = 2130838152;

	public static final int kccs_tab_ico2_over = 2130838153;

	public static final int kcdy_ico_30_30 = 2130838154;

	public static final int kclt_ico_20_32 = 2130838155;

	public static final int kcpj_ico_26_26 = 2130838156;

	public static final int kiss = 2130838157;

	public static final int kuang_11 = 2130838158;

	public static final int kuang_current_09 = 2130838159;

	public static final int lab_blue_50_120_2 = 2130838160;

	public static final int lab_green_50_120_2 = 2130838161;

	/**
	 * Four navigation pairs, from 2130838162 to 2130838169. In each pair the sel form is the plain
	 * form plus one, and each new pair starts 2 above the previous one.
	 */
	public static final int ld_nav_comment = 2130838162;

	public static final int ld_nav_comment_sel = 2130838163;

	public static final int ld_nav_forum = 2130838164;

	public static final int ld_nav_forum_sel = 2130838165;

	public static final int ld_nav_homewk = 2130838166;

	public static final int ld_nav_homewk_sel = 2130838167;

	public static final int ld_nav_query = 2130838168;

	public static final int ld_nav_query_sel = 2130838169;

	public static final int left = 2130838170;

	public static final int left_phone = 2130838171;

	public static final int list_close = 2130838172;

	public static final int list_open = 2130838173;

	/**
	 * Nine list entries, from 2130838172 to 2130838180. close and open come first, then the
	 * selector base, then six background variants in name order.
	 */
	public static final int list_selector = 2130838174;

	public static final int list_selector_background = 2130838175;

	public static final int list_selector_background_disabled = 2130838176;

	public static final int list_selector_background_focus = 2130838177;

	public static final int list_selector_background_longpress = 2130838178;

	public static final int list_selector_background_pressed = 2130838179;

	public static final int list_selector_background_transition = 2130838180;

	public static final int listitem_bg = 2130838181;

	public static final int load = 2130838182;

	public static final int loading_pic = 2130838183;

	/**
	 * Login entries fill 2130838184 to 2130838208, which is 25 fields. The select1 and select2
	 * pair is adjacent (2130838200 and 2130838201). The entry named loginbg follows at 2130838209
	 * because it sorts after every name beginning with login_.
	 */
	public static final int login_bg = 2130838184;

	public static final int login_btn_560_88 = 2130838185;

	public static final int login_btn_over_560_88 = 2130838186;

	public static final int login_edit_normal = 2130838187;

	public static final int login_input = 2130838188;

	public static final int login_input1_486_102 = 2130838189;

	public static final int login_logo_460_130 = 2130838190;

	public static final int login_logo_960_194 = 2130838191;

	public static final int login_logo_bk = 2130838192;

	public static final int login_logo_cup = 2130838193;

	public static final int login_logo_xlzx = 2130838194;

	public static final int login_null = 2130838195;

	public static final int login_password = 2130838196;

	public static final int login_photo_180_180 = 2130838197;

	public static final int login_pwdinput_560_88 = 2130838198;

	public static final int login_round_548_548 = 2130838199;

	public static final int login_select1_44_44 = 2130838200;

	public static final int login_select2_44_44 = 2130838201;

	public static final int login_selector = 2130838202;

	public static final int login_submit_468_83 = 2130838203;

	public static final int login_switch_168_82 = 2130838204;

	public static final int login_user = 2130838205;

	public static final int login_userinput_560_88 = 2130838206;

	public static final int login_usr = 2130838207;

	public static final int login_usr2 = 2130838208;

	public static final int loginbg_640_920 = 2130838209;

	public static final int lol = 2130838210;

	public static final int loveliness = 2130838211;

	public static final int m4a = 2130838212;

	public static final int mad = 2130838213;

	public static final int main_selector = 2130838214;

	public static final int male = 2130838215;

	public static final int mark = 2130838216;

	public static final int menu_44_44 = 2130838217;

	public static final int menu_88_88 = 2130838218;

	public static final int menu_bg = 2130838219;

	public static final int menu_del = 2130838220;

	public static final int menu_download = 2130838221;

	public static final int menu_find = 2130838222;

	public static final int menu_ico1 = 2130838223;

	public static final int menu_ico2 = 2130838224;

	public static final int menu_ico3 = 2130838225;

	public static final int menu_rename = 2130838226;

	public static final int menu_share = 2130838227;

	public static final int menubg_530_10 = 2130838228;

	public static final int menucurr_530_10 = 2130838229;

	/**
	 * The menu icons put the 10 pair first, at 2130838230 and 2130838231. Icons 1 to 9 follow in
	 * plain/over pairs. The plain icon n, for n from 1 to 9, is 2130838232 + 2(n − 1), and its
	 * over form is one more. For example, icon 9 is 2130838248 and its over form is 2130838249.
	 */
	public static final int menuico10_44_44 = 2130838230;

	public static final int menuico10over_44_44 = 2130838231;

	public static final int menuico1_44_44 = 2130838232;

	public static final int menuico1over_44_44 = 2130838233;

	public static final int menuico2_44_44 = 2130838234;

	public static final int menuico2over_44_44 = 2130838235;

	public static final int menuico3_44_44 = 2130838236;

	public static final int menuico3over_44_44 = 2130838237;

	public static final int menuico4_44_44 = 2130838238;

	public static final int menuico4over_44_44 = 2130838239;

	public static final int menuico5_44_44 = 2130838240;

	public static final int menuico5over_44_44 = 2130838241;

	public static final int menuico6_44_44 = 2130838242;

	public static final int menuico6over_44_44 = 2130838243;

	public static final int menuico7_44_44 = 2130838244;

	public static final int menuico7over_44_44 = 2130838245;

	public static final int menuico8_44_44 = 2130838246;

	public static final int menuico8over_44_44 = 2130838247;

	public static final int menuico9_44_44 = 2130838248;

	public static final int menuico9over_44_44 = 2130838249;

	public static final int menuover_color_20_20 = 2130838250;

	public static final int message_list_click = 2130838251;

	public static final int middle = 2130838252;

	public static final int mkv = 2130838253;

	public static final int mmf = 2130838254;

	public static final int mmm = 2130838255;

	public static final int moon = 2130838256;

	public static final int mov = 2130838257;

	public static final int mp2 = 2130838258;

	public static final int mp2v = 2130838259;

	public static final int mp3 = 2130838260;

	public static final int mp4 = 2130838261;

	public static final int mpeg = 2130838262;

	public static final int mpg = 2130838263;

	public static final int mutual_concern = 2130838264;

	public static final int my = 2130838265;

	public static final int my_menu_ico1 = 2130838266;

	public static final int my_menu_ico2 = 2130838267;

	public static final int my_menu_ico3 = 2130838268;

	public static final int my_menu_ico4 = 2130838269;

	public static final int myprogress_drawable = 2130838270;

	public static final int name_372_132 = 2130838271;

	/**
	 * Each nav number from 1 to 5 takes four consecutive values (plain, size-coded, _over, over
	 * with size), so navN equals 2130838272 + 4(N − 1). For example, nav5 = 2130838272 + 16 =
	 * 2130838288. nav6 follows the formula at 2130838292 but has only two variants.
	 */
	public static final int nav1 = 2130838272;

	public static final int nav1_50_50 = 2130838273;

	public static final int nav1_over = 2130838274;

	public static final int nav1over_50_50 = 2130838275;

	public static final int nav2 = 2130838276;

	public static final int nav2_50_50 = 2130838277;

	public static final int nav2_over = 2130838278;

	public static final int nav2over_50_50 = 2130838279;

	public static final int nav3 = 2130838280;

	public static final int nav3_50_50 = 2130838281;

	public static final int nav3_over = 2130838282;

	public static final int nav3over_50_50 = 2130838283;

	public static final int nav4 = 2130838284;

	public static final int nav4_50_50 = 2130838285;

	public static final int nav4_over = 2130838286;

	public static final int nav4over_50_50 = 2130838287;

	public static final int nav5 = 2130838288;

	public static final int nav5_50_50 = 2130838289;

	public static final int nav5_over = 2130838290;

	public static final int nav5over_50_50 = 2130838291;

	public static final int nav6 = 2130838292;

	public static final int nav6_over = 2130838293;

	/**
	 * This entry (2130838294) follows nav6_over (2130838293). It is a separate name and not part
	 * of the nav1 to nav6 stride, so the formula above does not extend to it.
	 */
	public static final int nav_over = 2130838294;

	public static final int newstit_190_56 = 2130838295;

	public static final int notice_56_53 = 2130838296;

	public static final int notice_fold_42_31 = 2130838297;

	public static final int notice_newico_36_36 = 2130838298;

	public static final int noticeico1_70_70 = 2130838299;

	public static final int noticeico2_70_70 = 2130838300;

	public static final int noticeico3_70_70 = 2130838301;

	public static final int noticeico4 = 2130838302;

	public static final int noticenew_12_12 = 2130838303;

	public static final int noticeno_20_20 = 2130838304;

	/**
	 * The number entries run num0, num1, num100, num2 up to num9, from 2130838305 to 2130838315.
	 * num0 + 2 therefore gives 2130838307, which is num100. Single digits from 2 to 9 map as num2
	 * + (d − 2), with num2 at 2130838308.
	 */
	public static final int num0 = 2130838305;

	public static final int num1 = 2130838306;

	public static final int num100 = 2130838307;

	public static final int num2 = 2130838308;

	public static final int num3 = 2130838309;

	public static final int num4 = 2130838310;

	public static final int num5 = 2130838311;

	public static final int num6 = 2130838312;

	public static final int num7 = 2130838313;

	public static final int num8 = 2130838314;

	public static final int num9 = 2130838315;

	public static final int num_line = 2130838316;

	public static final int number_bg = 2130838317;

	public static final int off = 2130838318;

	public static final int ok = 2130838319;

	public static final int ok_88_88 = 2130838320;

	public static final int on = 2130838321;

	public static final int oprtbtn3_143_50 = 2130838322;

	public static final int oprtbtn3over_143_50 = 2130838323;

	public static final int org_34_34 = 2130838324;

	public static final int others = 2130838325;

	public static final int page_indicator = 2130838326;

	public static final int page_indicator_focused = 2130838327;

	/**
	 * The pause entries at 2130838328 to 2130838330 and the play entries at 2130838353 to
	 * 2130838355 follow the same three-part order, with two size-coded forms first and then the
	 * button form.
	 */
	public static final int pause_32_32 = 2130838328;

	public static final int pause_54_54 = 2130838329;

	public static final int pause_button = 2130838330;

	public static final int pausedownload_180_120 = 2130838331;

	public static final int pausedownload_50_50 = 2130838332;

	public static final int pdf = 2130838333;

	public static final int people_06 = 2130838334;

	public static final int personal_profile_bg = 2130838335;

	public static final int personal_profile_click_bg = 2130838336;

	public static final int personal_profile_click_ico = 2130838337;

	public static final int personal_profile_ico = 2130838338;

	public static final int personal_profile_pic = 2130838339;

	public static final int phone_setting_click = 2130838340;

	public static final int phone_study = 2130838341;

	public static final int photo1 = 2130838342;

	public static final int photo2 = 2130838343;

	public static final int photo2_80_80 = 2130838344;

	public static final int photo_80_80 = 2130838345;

	public static final int photo_bg = 2130838346;

	public static final int photo_dot = 2130838347;

	public static final int pic = 2130838348;

	public static final int pic4_03 = 2130838349;

	public static final int pic_03 = 2130838350;

	public static final int pig = 2130838351;

	public static final int pj_ico_26_32 = 2130838352;

	public static final int play_16 = 2130838353;

	public static final int play_54_54 = 2130838354;

	public static final int play_button = 2130838355;

	public static final int post_ico_34_34 = 2130838356;

	public static final int ppt = 2130838357;

	public static final int pptx = 2130838358;

	public static final int primary_text_yellow = 2130838359;

	/**
	 * Seven progress entries, from 2130838360 to 2130838366. The two grey/yellow pairs are each
	 * adjacent, and the drawable and plain grey entries sit between the pairs.
	 */
	public static final int progress_bar_circle_36_40 = 2130838360;

	public static final int progress_bar_grey_560_6 = 2130838361;

	public static final int progress_bar_yellow_560_6 = 2130838362;

	public static final int progress_drawable = 2130838363;

	public static final int progress_grey = 2130838364;

	public static final int progress_grey_410_10 = 2130838365;

	public static final int progress_yellow_410_10 = 2130838366;

	public static final int progressbar_download_drawable = 2130838367;

	public static final int progressbar_download_drawable_hon = 2130838368;

	public static final int progressico_26_16 = 2130838369;

	public static final int prompt_ico = 2130838370;

	public static final int pull_to_refresh_header_background = 2130838371;

	public static final int pwdinput_560_88 = 2130838372;

	public static final int pwdinput_560_88bac = 2130838373;

	public static final int pwdinput_560_88right = 2130838374;

	public static final int q_item_click = 2130838375;

	public static final int qr_code = 2130838376;

	public static final int query_bubble = 2130838377;

	public static final int querybox_bot_640_40 = 2130838378;

	public static final int querybox_top_640_40 = 2130838379;

	public static final int quiz = 2130838380;

	public static final int quiz_input1_bg = 2130838381;

	public static final int quiz_input2_bg = 2130838382;

	public static final int qxbtn1_88_88 = 2130838383;

	public static final int qxbtn2_88_88 = 2130838384;

	public static final int radio1_53_55 = 2130838385;

	public static final int radio2_53_55 = 2130838386;

	public static final int rankset_right_44_44 = 2130838387;

	/**
	 * Two rating trios. The full trio (2130838388 to 2130838390) is full, off, on. The small trio
	 * (2130838391 to 2130838393) keeps the same order, so each small entry is its full counterpart
	 * plus 3.
	 */
	public static final int ratingbar_full = 2130838388;

	public static final int ratingbar_full_off = 2130838389;

	public static final int ratingbar_full_on = 2130838390;

	public static final int ratingbar_small_full = 2130838391;

	public static final int ratingbar_small_full_off = 2130838392;

	public static final int ratingbar_small_full_on = 2130838393;

	public static final int recent_icon_pic = 2130838394;

	public static final int refresh = 2130838395;

	public static final int refresh_88_88 = 2130838396;

	/**
	 * Nine reply entries, from 2130838397 to 2130838405. The ico1/ico2 pair and the btn1/btn2 pair
	 * are each adjacent, and entries with other names sit between the two pairs.
	 */
	public static final int replied = 2130838397;

	public static final int reply = 2130838398;

	public static final int reply_btn = 2130838399;

	public static final int reply_ico1_32_24 = 2130838400;

	public static final int reply_ico2_32_24 = 2130838401;

	public static final int reply_phone_btn = 2130838402;

	public static final int replybtn1_190_64 = 2130838403;

	public static final int replybtn2_190_64 = 2130838404;

	public static final int replyico_46_36 = 2130838405;

	public static final int result_bt1 = 2130838406;

	public static final int result_bt2 = 2130838407;

	public static final int result_bt3 = 2130838408;

	public static final int return_cache = 2130838409;

	public static final int review = 2130838410;

	public static final int right = 2130838411;

	public static final int right_phone = 2130838412;

	public static final int rm = 2130838413;

	public static final int rmvb = 2130838414;

	public static final int room_rating_bar = 2130838415;

	public static final int rounded_corners_pop = 2130838416;

	public static final int rounded_corners_view = 2130838417;

	public static final int rtf = 2130838418;

	public static final int sad = 2130838419;

	public static final int sb_1 = 2130838420;

	public static final int sb_2 = 2130838421;

	public static final int sc_am_head_bg = 2130838422;

	public static final int score_btn = 2130838423;

	public static final int score_phone_btn = 2130838424;

	public static final int scrollbarstyle = 2130838425;

	public static final int sdw_recommend_btn_background_red_normal = 2130838426;

	public static final int sdw_recommend_btn_background_red_select = 2130838427;

	public static final int sdw_recommend_btn_install_style = 2130838428;

	public static final int sdw_wifi_off = 2130838429;

	public static final int sdw_wifi_on = 2130838430;

	public static final int search = 2130838431;

	public static final int search_478_58 = 2130838432;

	public static final int search_box = 2130838433;

	public static final int search_cancel_btn = 2130838434;

	public static final int search_ico = 2130838435;

	public static final int search_pic = 2130838436;

	/**
	 * Six seek entries, from 2130838437 to 2130838442: three drawable/thumb or drawable/green
	 * pairs in name order, with the second member of each pair one above the first.
	 */
	public static final int seek_answer_drawable = 2130838437;

	public static final int seek_answer_thum = 2130838438;

	public static final int seek_drawable = 2130838439;

	public static final int seek_drawable_green = 2130838440;

	public static final int seek_shezhi_drawable = 2130838441;

	public static final int seek_shezhi_thum = 2130838442;

	public static final int seekbar_front_color = 2130838443;

	public static final int seekbar_style = 2130838444;

	public static final int select1_44_44 = 2130838445;

	public static final int select2_44_44 = 2130838446;

	public static final int selectable_background_cardbank = 2130838447;

	public static final int selected_236_88 = 2130838448;

	public static final int selected_36_36 = 2130838449;

	public static final int selector_comment_item = 2130838450;

	public static final int selector_dialog_bg = 2130838451;

	public static final int selector_dialog_photo = 2130838452;

	public static final int selector_dialog_prompt = 2130838453;

	public static final int selector_find = 2130838454;

	public static final int selector_setting_item = 2130838455;

	public static final int selector_setting_user_btn = 2130838456;

	public static final int selector_suolue = 2130838457;

	public static final int selector_write = 2130838458;

	public static final int self_test_book = 2130838459;

	public static final int serviceico1 = 2130838460;

	public static final int serviceico2 = 2130838461;

	public static final int serviceico3 = 2130838462;

	public static final int servicetab1 = 2130838463;

	public static final int servicetab1_13_90 = 2130838464;

	public static final int servicetab2 = 2130838465;

	public static final int servicetab2_13_90 = 2130838466;

	public static final int set = 2130838467;

	public static final int set_arr_20_33 = 2130838468;

	/**
	 * The set icons are numbered 1, 2, 4, 5, 6, 8 and 9 but take the consecutive values 2130838469
	 * to 2130838475. A name's number does not give its offset: set_ico4 is set_ico1 + 2, not + 3.
	 */
	public static final int set_ico1_38_38 = 2130838469;

	public static final int set_ico2_38_38 = 2130838470;

	public static final int set_ico4_38_38 = 2130838471;

	public static final int set_ico5_38_38 = 2130838472;

	public static final int set_ico6_38_38 = 2130838473;

	public static final int set_ico8_38_38 = 2130838474;

	public static final int set_ico9_38_38 = 2130838475;

	public static final int set_item = 2130838476;

	public static final int set_tit1_50_50 = 2130838477;

	public static final int set_tit2_50_38 = 2130838478;

	public static final int set_tit3_45_47 = 2130838479;

	public static final int setbox = 2130838480;

	public static final int setbox1 = 2130838481;

	public static final int setbox2 = 2130838482;

	public static final int setbox3 = 2130838483;

	/**
	 * Six setting_click entries, from 2130838484 to 2130838489, ordered by suffix, with the plain
	 * name first.
	 */
	public static final int setting_click = 2130838484;

	public static final int setting_click_92 = 2130838485;

	public static final int setting_click_gray = 2130838486;

	public static final int setting_click_red = 2130838487;

	public static final int setting_click_trans = 2130838488;

	public static final int setting_click_white = 2130838489;

	/**
	 * Five shadow entries, from 2130838490 to 2130838494. The two right variants are not adjacent
	 * in meaning: the underscore form is 2130838493 and the joined form is 2130838494, and they
	 * are separate values.
	 */
	public static final int shadow = 2130838490;

	public static final int shadow_bottom = 2130838491;

	public static final int shadow_left = 2130838492;

	public static final int shadow_right = 2130838493;

	public static final int shadowright = 2130838494;

	/**
	 * Fifteen shape entries, from 2130838495 to 2130838509, consecutive and in name order.
	 */
	public static final int shape_chapter_jump_box = 2130838495;

	public static final int shape_chapter_spliter = 2130838496;

	public static final int shape_corner = 2130838497;

	public static final int shape_dashborder = 2130838498;

	public static final int shape_feedback_btn = 2130838499;

	public static final int shape_feedback_edit = 2130838500;

	public static final int shape_header_blue = 2130838501;

	public static final int shape_item_book_box = 2130838502;

	public static final int shape_money_not_enough_box_footer = 2130838503;

	public static final int shape_recharge_edit_bg = 2130838504;

	public static final int shape_reply_list = 2130838505;

	public static final int shape_setting_spliter = 2130838506;

	public static final int shape_setting_user_box = 2130838507;

	public static final int shape_tab_bground = 2130838508;

	public static final int shape_top100_tips = 2130838509;

	public static final int share_bg = 2130838510;

	public static final int share_btn_left_bg = 2130838511;

	public static final int share_btn_left_pressed = 2130838512;

	public static final int share_ico = 2130838513;

	public static final int share_ico_over = 2130838514;

	public static final int share_over_bg = 2130838515;

	public static final int shocked = 2130838516;

	public static final int show = 2130838517;

	public static final int shw_pad_btn = 2130838518;

	public static final int shy = 2130838519;

	public static final int smile = 2130838520;

	public static final int solution_bg = 2130838521;

	public static final int space_640_44 = 2130838522;

	public static final int splash = 2130838523;

	public static final int splash_bk = 2130838524;

	public static final int splash_cup = 2130838525;

	public static final int splash_title = 2130838526;

	public static final int spread1_210_7 = 2130838527;

	public static final int spread1_210_71 = 2130838528;

	public static final int spread1_210_7_03 = 2130838529;

	public static final int spread2_210_2 = 2130838530;

	public static final int st_dt_bg = 2130838531;

	public static final int st_line = 2130838532;

	public static final int st_page_bubble = 2130838533;

	public static final int st_pressed = 2130838534;

	public static final int st_selected = 2130838535;

	public static final int st_slider_btn = 2130838536;

	public static final int st_title_num = 2130838537;

	public static final int st_track = 2130838538;

	public static final int st_unselected = 2130838539;

	public static final int st_vertical = 2130838540;

	public static final int st_zl = 2130838541;

	/**
	 * Eight star entries, from 2130838542 to 2130838549. Both off/on pairs are adjacent, with on
	 * equal to off plus one, and the small pair is the plain pair plus 2.
	 */
	public static final int star1 = 2130838542;

	public static final int star2 = 2130838543;

	public static final int star2_03_03_03 = 2130838544;

	public static final int star_03_03 = 2130838545;

	public static final int star_off = 2130838546;

	public static final int star_on = 2130838547;

	public static final int star_small_off = 2130838548;

	public static final int star_small_on = 2130838549;

	public static final int start_32_32 = 2130838550;

	/**
	 * The start background entries run 2130838551 to 2130838553 in character order of their
	 * suffixes, so 1136 comes before 920 and 960.
	 */
	public static final int startbg_640_1136 = 2130838551;

	public static final int startbg_640_920 = 2130838552;

	public static final int startbg_640_960 = 2130838553;

	public static final int startlogo_400_470 = 2130838554;

	/**
	 * Four status entries, from 2130838555 to 2130838558, in name order: download, finished,
	 * pause, then the waiting form.
	 */
	public static final int status_download_38_38 = 2130838555;

	public static final int status_finished_38_38 = 2130838556;

	public static final int status_pause_38_38 = 2130838557;

	public static final int status_waite_38_38 = 2130838558;

	public static final int stick = 2130838559;

	public static final int stick_96_40 = 2130838560;

	public static final int stop_06 = 2130838561;

	public static final int study_line_green_240_10 = 2130838562;

	public static final int study_line_grey_240_10 = 2130838563;

	public static final int study_line_yellow_240_10 = 2130838564;

	public static final int studybg_640_96 = 2130838565;

	public static final int studygrid = 2130838566;

	public static final int studygrid_320_88 = 2130838567;

	public static final int studygrid_over = 2130838568;

	public static final int studygrid_over_320_88 = 2130838569;

	public static final int studyline = 2130838570;

	public static final int studyloading_line_grey_240_10 = 2130838571;

	public static final int studyloading_line_yellow_240_10 = 2130838572;

	public static final int studymenu_320_88 = 2130838573;

	public static final int studymenu_over_320_88 = 2130838574;

	public static final int studynow_288_66 = 2130838575;

	public static final int studyresearch_640_88 = 2130838576;

	public static final int style_downloadbar = 2130838577;

	public static final int sub_btn = 2130838578;

	/**
	 * Four sub pairs, from 2130838579 to 2130838586. In each pair the 2 form is the 1 form plus
	 * one, and each new pair starts 2 above the previous one.
	 */
	public static final int sub_kcjj1_22_29 = 2130838579;

	public static final int sub_kcjj2_22_29 = 2130838580;

	public static final int sub_kctz1_24_22 = 2130838581;

	public static final int sub_kctz2_24_22 = 2130838582;

	public static final int sub_tjkc1_26_27 = 2130838583;

	public static final int sub_tjkc2_26_27 = 2130838584;

	public static final int sub_xxjl1_24_26 = 2130838585;

	public static final int sub_xxjl2_24_26 = 2130838586;

	public static final int submit1_144_64 = 2130838587;

	public static final int submit2_144_64 = 2130838588;

	public static final int sweat = 2130838589;

	/**
	 * Six switch entries, from 2130838590 to 2130838595. The off/on pair is adjacent (2130838593
	 * and 2130838594) and sits between the button and selector entries.
	 */
	public static final int switch1_103_66 = 2130838590;

	public static final int switch2_103_66 = 2130838591;

	public static final int switch_btn = 2130838592;

	public static final int switch_off_102_62 = 2130838593;

	public static final int switch_on_102_62 = 2130838594;

	public static final int switch_selector = 2130838595;

	public static final int sx_bot = 2130838596;

	public static final int sxbox_bot_640_20 = 2130838597;

	public static final int sxbox_bot_640_30 = 2130838598;

	public static final int sxbox_top = 2130838599;

	public static final int sxbox_top_640_58 = 2130838600;

	public static final int sxbox_top_arr_52_58 = 2130838601;

	public static final int sync_288_66 = 2130838602;

	public static final int sysmsg_selector = 2130838603;

	public static final int sysmsg_selector2 = 2130838604;

	public static final int tabbar_14_98 = 2130838605;

	public static final int teacherico_16_14 = 2130838606;

	public static final int teacherico_24_23 = 2130838607;

	public static final int text_box1 = 2130838608;

	public static final int text_box2 = 2130838609;

	public static final int text_box3 = 2130838610;

	public static final int thumbico_60_49 = 2130838611;

	public static final int timeico_16_16 = 2130838612;

	public static final int titbar_12_88 = 2130838613;

	public static final int titbar_shadow = 2130838614;

	public static final int titico_23_20 = 2130838615;

	public static final int titico_23_33 = 2130838616;

	public static final int title_back = 2130838617;

	public static final int title_bar_bg_black = 2130838618;

	public static final int titlebar_bg = 2130838619;

	public static final int titter = 2130838620;

	public static final int tjdabtn1_112_88 = 2130838621;

	public static final int tjdabtn2_112_88 = 2130838622;

	public static final int tmp_check = 2130838623;

	public static final int tmp_nocheck = 2130838624;

	/**
	 * Six today entries, from 2130838625 to 2130838630. Their suffixes run 0 to 5 without a
	 * two-digit name, so today n equals 2130838625 + n for n from 0 to 5.
	 */
	public static final int today0 = 2130838625;

	public static final int today1 = 2130838626;

	public static final int today2 = 2130838627;

	public static final int today3 = 2130838628;

	public static final int today4 = 2130838629;

	public static final int today5 = 2130838630;

	public static final int tongue = 2130838631;

	public static final int tongue20 = 2130838632;

	public static final int tongue_out = 2130838633;

	public static final int transparent_progress_bar = 2130838634;

	public static final int tu_03_down = 2130838635;

	public static final int tu_03_top = 2130838636;

	public static final int txt = 2130838637;

	/**
	 * The longest single-prefix block: 82 fields, from 2130838638 to 2130838719. Paired service
	 * entries keep on equal to off plus one, for example 2130838656 and 2130838657, or 2130838676
	 * and 2130838677. Unpaired names sit between the pairs, so the off values do not fall at a
	 * fixed step.
	 */
	public static final int umeng_socialize_action_back = 2130838638;

	public static final int umeng_socialize_action_back_normal = 2130838639;

	public static final int umeng_socialize_action_back_selected = 2130838640;

	public static final int umeng_socialize_at_button = 2130838641;

	public static final int umeng_socialize_at_normal = 2130838642;

	public static final int umeng_socialize_at_selected = 2130838643;

	public static final int umeng_socialize_bind_bg = 2130838644;

	public static final int umeng_socialize_button_blue = 2130838645;

	public static final int umeng_socialize_button_grey = 2130838646;

	public static final int umeng_socialize_button_grey_blue = 2130838647;

	public static final int umeng_socialize_button_login = 2130838648;

	public static final int umeng_socialize_button_login_normal = 2130838649;

	public static final int umeng_socialize_button_login_pressed = 2130838650;

	public static final int umeng_socialize_button_red = 2130838651;

	public static final int umeng_socialize_button_red_blue = 2130838652;

	public static final int umeng_socialize_button_white = 2130838653;

	public static final int umeng_socialize_button_white_blue = 2130838654;

	public static final int umeng_socialize_default_avatar = 2130838655;

	public static final int umeng_socialize_douban_off = 2130838656;

	public static final int umeng_socialize_douban_on = 2130838657;

	public static final int umeng_socialize_facebook = 2130838658;

	public static final int umeng_socialize_fetch_image = 2130838659;

	public static final int umeng_socialize_follow_check = 2130838660;

	public static final int umeng_socialize_follow_off = 2130838661;

	public static final int umeng_socialize_follow_on = 2130838662;

	public static final int umeng_socialize_gmail_off = 2130838663;

	public static final int umeng_socialize_gmail_on = 2130838664;

	public static final int umeng_socialize_google = 2130838665;

	public static final int umeng_socialize_light_bar_bg = 2130838666;

	public static final int umeng_socialize_light_bar_bg_pad = 2130838667;

	public static final int umeng_socialize_location_ic = 2130838668;

	public static final int umeng_socialize_location_off = 2130838669;

	public static final int umeng_socialize_location_on = 2130838670;

	public static final int umeng_socialize_nav_bar_bg = 2130838671;

	public static final int umeng_socialize_nav_bar_bg_pad = 2130838672;

	public static final int umeng_socialize_oauth_check = 2130838673;

	public static final int umeng_socialize_oauth_check_off = 2130838674;

	public static final int umeng_socialize_oauth_check_on = 2130838675;

	public static final int umeng_socialize_qq_off = 2130838676;

	public static final int umeng_socialize_qq_on = 2130838677;

	public static final int umeng_socialize_qzone_off = 2130838678;

	public static final int umeng_socialize_qzone_on = 2130838679;

	public static final int umeng_socialize_refersh = 2130838680;

	public static final int umeng_socialize_renren_off = 2130838681;

	public static final int umeng_socialize_renren_on = 2130838682;

	public static final int umeng_socialize_search_icon = 2130838683;

	public static final int umeng_socialize_shape_solid_black = 2130838684;

	public static final int umeng_socialize_shape_solid_grey = 2130838685;

	public static final int umeng_socialize_share_music = 2130838686;

	public static final int umeng_socialize_share_pic = 2130838687;

	public static final int umeng_socialize_share_to_button = 2130838688;

	public static final int umeng_socialize_share_transparent_corner = 2130838689;

	public static final int umeng_socialize_share_video = 2130838690;

	public static final int umeng_socialize_shareboard_item_background = 2130838691;

	public static final int umeng_socialize_sidebar_normal = 2130838692;

	public static final int umeng_socialize_sidebar_selected = 2130838693;

	public static final int umeng_socialize_sidebar_selector = 2130838694;

	public static final int umeng_socialize_sina_off = 2130838695;

	public static final int umeng_socialize_sina_on = 2130838696;

	public static final int umeng_socialize_sms_off = 2130838697;

	public static final int umeng_socialize_sms_on = 2130838698;

	/**
	 * Two trios, base, normal and selected, at 2130838699 to 2130838701 and 2130838702 to
	 * 2130838704. In each trio, normal is the base plus one and selected is the base plus 2.
	 */
	public static final int umeng_socialize_title_back_bt = 2130838699;

	public static final int umeng_socialize_title_back_bt_normal = 2130838700;

	public static final int umeng_socialize_title_back_bt_selected = 2130838701;

	public static final int umeng_socialize_title_right_bt = 2130838702;

	public static final int umeng_socialize_title_right_bt_normal = 2130838703;

	public static final int umeng_socialize_title_right_bt_selected = 2130838704;

	public static final int umeng_socialize_title_tab_button_left = 2130838705;

	public static final int umeng_socialize_title_tab_button_right = 2130838706;

	public static final int umeng_socialize_title_tab_left_normal = 2130838707;

	public static final int umeng_socialize_title_tab_left_pressed = 2130838708;

	public static final int umeng_socialize_title_tab_right_normal = 2130838709;

	public static final int umeng_socialize_title_tab_right_pressed = 2130838710;

	public static final int umeng_socialize_twitter = 2130838711;

	public static final int umeng_socialize_tx_off = 2130838712;

	public static final int umeng_socialize_tx_on = 2130838713;

	public static final int umeng_socialize_wechat = 2130838714;

	public static final int umeng_socialize_wechat_gray = 2130838715;

	public static final int umeng_socialize_window_shadow_pad = 2130838716;

	public static final int umeng_socialize_wxcircle = 2130838717;

	public static final int umeng_socialize_wxcircle_gray = 2130838718;

	public static final int umeng_socialize_x_button = 2130838719;

	public static final int unchecked = 2130838720;

	public static final int uncollect_ico = 2130838721;

	public static final int unselected_236_88 = 2130838722;

	public static final int unselected_36_36 = 2130838723;

	public static final int upload_bottom_arrow = 2130838724;

	public static final int upload_file = 2130838725;

	public static final int upload_img = 2130838726;

	public static final int upload_musics = 2130838727;

	public static final int upload_software = 2130838728;

	public static final int upload_story = 2130838729;

	public static final int upload_video = 2130838730;

	public static final int url1 = 2130838731;

	public static final int url2 = 2130838732;

	public static final int url3 = 2130838733;

	public static final int use_space_640_44 = 2130838734;

	public static final int user_30_35 = 2130838735;

	public static final int user_detail_bg = 2130838736;

	public static final int user_fragment_list_bg = 2130838737;

	public static final int userinput_60_560 = 2130838738;

	public static final int userinput_60_560left = 2130838739;

	public static final int victory = 2130838740;

	public static final int view_44_44 = 2130838741;

	public static final int vob = 2130838742;

	public static final int voice_rcd_btn_nor = 2130838743;

	public static final int voice_rcd_btn_pressed = 2130838744;

	/**
	 * Seven entries with the double-underscore vpi prefix, from 2130838745 to 2130838751. The
	 * selected forms (2130838746 to 2130838748) come before the unselected forms (2130838749 to
	 * 2130838751).
	 */
	public static final int vpi__tab_indicator = 2130838745;

	public static final int vpi__tab_selected_focused_holo = 2130838746;

	public static final int vpi__tab_selected_holo = 2130838747;

	public static final int vpi__tab_selected_pressed_holo = 2130838748;

	public static final int vpi__tab_unselected_focused_holo = 2130838749;

	public static final int vpi__tab_unselected_holo = 2130838750;

	public static final int vpi__tab_unselected_pressed_holo = 2130838751;

	public static final int wat_33_39 = 2130838752;

	/**
	 * Seven week entries, from 2130838753 to 2130838759. Single-digit suffixes keep the order, so
	 * week n equals 2130838752 + n for n from 1 to 7.
	 */
	public static final int week1 = 2130838753;

	public static final int week2 = 2130838754;

	public static final int week3 = 2130838755;

	public static final int week4 = 2130838756;

	public static final int week5 = 2130838757;

	public static final int week6 = 2130838758;

	public static final int week7 = 2130838759;

	public static final int weibosdk_close_normal = 2130838760;

	/**
	 * Three welcome entries, from 2130838761 to 2130838763, in suffix order. welcome n equals
	 * 2130838760 + n for n from 1 to 3.
	 */
	public static final int welcome1 = 2130838761;

	public static final int welcome2 = 2130838762;

	public static final int welcome3 = 2130838763;

	public static final int whitearr_44_44 = 2130838764;

	public static final int whitearr_88_88 = 2130838765;

	public static final int widget_common_titlebar_color = 2130838766;

	public static final int wma = 2130838767;

	public static final int wmv = 2130838768;

	public static final int word_03 = 2130838769;

	public static final int wpl = 2130838770;

	/**
	 * Seven write entries, from 2130838771 to 2130838777. The over form of the button and the
	 * second icon are each one above their base. The three wenzi entries are consecutive.
	 */
	public static final int write_btn = 2130838771;

	public static final int write_btn_over = 2130838772;

	public static final int write_ico = 2130838773;

	public static final int write_ico2 = 2130838774;

	public static final int write_wenzi1 = 2130838775;

	public static final int write_wenzi2 = 2130838776;

	public static final int write_wenzi3 = 2130838777;

	public static final int xls = 2130838778;

	public static final int xlsx = 2130838779;

	public static final int xxzl_sub_edit_ico = 2130838780;

	public static final int yun = 2130838781;

	public static final int zjxx_synchro_bg = 2130838782;

	/**
	 * The highest value, at offset 1279 from the base, so there are 1280 fields. An int holds up
	 * to 2147483647, which leaves 16644864 values above this one before a further +1 would wrap to
	 * a negative number.
	 */
	public static final int zjxx_synchro_wenzi = 2130838783;
}
