/*
 * Maps drawable names to the int IDs that Android resource APIs take, so code can pass a name such
 * as ic_beef_20 to calls like Resources.getDrawable or ImageView.setImageResource instead of a raw
 * number. The class has no methods and no mutable state. Every field is a public static final int
 * set from a literal, which makes each one a compile-time constant. As a result, the Java compiler
 * copies the number into any class that reads it rather than loading it from here at run time. The
 * fields run in alphabetical order of name, and their values rise strictly from top to bottom.
 */
package com.android.soltator.restmanager;

/**
 * Every member is static, so an instance would carry nothing, and code reads the fields through
 * the class name. Each field is a constant variable, so a class compiled against an old value
 * keeps that old number until it is itself recompiled. A changed value here must therefore be
 * rebuilt together with every class that uses it.
 */
public final class R$drawable {
    /**
     * Values follow the Android resource ID layout 0xPPTTEEEE. The top byte 0x7f marks the
     * application package, the next byte 0x08 is the resource type and is the same for every field
     * in this class, and the low 16 bits are the entry index. For this field, 0x7f080028 has entry
     * index 0x0028, that is 40. An ID only means something when resolved against the app's own
     * resources; read against another package's resources, the same number need not name this
     * drawable.
     */
    public final static int abc_ab_share_pack_mtrl_alpha = 0x7f080028;
    public final static int abc_action_bar_item_background_material = 0x7f080029;
    public final static int abc_btn_borderless_material = 0x7f08002a;
    public final static int abc_btn_check_material = 0x7f08002b;
    public final static int abc_btn_check_to_on_mtrl_000 = 0x7f08002c;
    public final static int abc_btn_check_to_on_mtrl_015 = 0x7f08002d;
    public final static int abc_btn_colored_material = 0x7f08002e;
    public final static int abc_btn_default_mtrl_shape = 0x7f08002f;
    public final static int abc_btn_radio_material = 0x7f080030;
    public final static int abc_btn_radio_to_on_mtrl_000 = 0x7f080031;
    public final static int abc_btn_radio_to_on_mtrl_015 = 0x7f080032;
    public final static int abc_btn_switch_to_on_mtrl_00001 = 0x7f080033;
    public final static int abc_btn_switch_to_on_mtrl_00012 = 0x7f080034;
    public final static int abc_cab_background_internal_bg = 0x7f080035;
    public final static int abc_cab_background_top_material = 0x7f080036;
    public final static int abc_cab_background_top_mtrl_alpha = 0x7f080037;
    public final static int abc_control_background_material = 0x7f080038;
    public final static int abc_dialog_material_background = 0x7f080039;
    public final static int abc_edit_text_material = 0x7f08003a;
    public final static int abc_ic_ab_back_material = 0x7f08003b;
    public final static int abc_ic_arrow_drop_right_black_24dp = 0x7f08003c;
    public final static int abc_ic_clear_material = 0x7f08003d;
    public final static int abc_ic_commit_search_api_mtrl_alpha = 0x7f08003e;
    public final static int abc_ic_go_search_api_material = 0x7f08003f;
    public final static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080040;
    public final static int abc_ic_menu_cut_mtrl_alpha = 0x7f080041;
    public final static int abc_ic_menu_overflow_material = 0x7f080042;
    public final static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080043;
    public final static int abc_ic_menu_selectall_mtrl_alpha = 0x7f080044;
    public final static int abc_ic_menu_share_mtrl_alpha = 0x7f080045;
    public final static int abc_ic_search_api_material = 0x7f080046;
    public final static int abc_ic_star_black_16dp = 0x7f080047;
    public final static int abc_ic_star_black_36dp = 0x7f080048;
    public final static int abc_ic_star_black_48dp = 0x7f080049;
    public final static int abc_ic_star_half_black_16dp = 0x7f08004a;
    public final static int abc_ic_star_half_black_36dp = 0x7f08004b;
    public final static int abc_ic_star_half_black_48dp = 0x7f08004c;
    public final static int abc_ic_voice_search_api_material = 0x7f08004d;
    public final static int abc_item_background_holo_dark = 0x7f08004e;
    public final static int abc_item_background_holo_light = 0x7f08004f;
    public final static int abc_list_divider_material = 0x7f080050;
    public final static int abc_list_divider_mtrl_alpha = 0x7f080051;
    public final static int abc_list_focused_holo = 0x7f080052;
    public final static int abc_list_longpressed_holo = 0x7f080053;
    public final static int abc_list_pressed_holo_dark = 0x7f080054;
    public final static int abc_list_pressed_holo_light = 0x7f080055;
    public final static int abc_list_selector_background_transition_holo_dark = 0x7f080056;
    public final static int abc_list_selector_background_transition_holo_light = 0x7f080057;
    public final static int abc_list_selector_disabled_holo_dark = 0x7f080058;
    public final static int abc_list_selector_disabled_holo_light = 0x7f080059;
    public final static int abc_list_selector_holo_dark = 0x7f08005a;
    public final static int abc_list_selector_holo_light = 0x7f08005b;
    public final static int abc_menu_hardkey_panel_mtrl_mult = 0x7f08005c;
    public final static int abc_popup_background_mtrl_mult = 0x7f08005d;
    public final static int abc_ratingbar_indicator_material = 0x7f08005e;
    public final static int abc_ratingbar_material = 0x7f08005f;
    public final static int abc_ratingbar_small_material = 0x7f080060;
    public final static int abc_scrubber_control_off_mtrl_alpha = 0x7f080061;
    public final static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080062;
    public final static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080063;
    public final static int abc_scrubber_primary_mtrl_alpha = 0x7f080064;
    public final static int abc_scrubber_track_mtrl_alpha = 0x7f080065;
    public final static int abc_seekbar_thumb_material = 0x7f080066;
    public final static int abc_seekbar_tick_mark_material = 0x7f080067;
    public final static int abc_seekbar_track_material = 0x7f080068;
    public final static int abc_spinner_mtrl_am_alpha = 0x7f080069;
    public final static int abc_spinner_textfield_background_material = 0x7f08006a;
    public final static int abc_switch_thumb_material = 0x7f08006b;
    public final static int abc_switch_track_mtrl_alpha = 0x7f08006c;
    public final static int abc_tab_indicator_material = 0x7f08006d;
    public final static int abc_tab_indicator_mtrl_alpha = 0x7f08006e;
    public final static int abc_text_cursor_material = 0x7f08006f;
    public final static int abc_text_select_handle_left_mtrl_dark = 0x7f080070;
    public final static int abc_text_select_handle_left_mtrl_light = 0x7f080071;
    public final static int abc_text_select_handle_middle_mtrl_dark = 0x7f080072;
    public final static int abc_text_select_handle_middle_mtrl_light = 0x7f080073;
    public final static int abc_text_select_handle_right_mtrl_dark = 0x7f080074;
    public final static int abc_text_select_handle_right_mtrl_light = 0x7f080075;
    public final static int abc_textfield_activated_mtrl_alpha = 0x7f080076;
    public final static int abc_textfield_default_mtrl_alpha = 0x7f080077;
    public final static int abc_textfield_search_activated_mtrl_alpha = 0x7f080078;
    public final static int abc_textfield_search_default_mtrl_alpha = 0x7f080079;
    public final static int abc_textfield_search_material = 0x7f08007a;
    public final static int abc_vector_test = 0x7f08007b;
    /**
     * abc_vector_test above is 0x7f08007b and ageing is 0x7f08008f, a jump of 20 entries. IDs here
     * are ascending but not contiguous, so code must not derive one drawable's ID by adding an
     * offset to another's.
     */
    public final static int ageing = 0x7f08008f;
    public final static int avd_hide_password = 0x7f0800a3;
    public final static int avd_show_password = 0x7f0800a4;
    /**
     * These fields are compile-time constants, so they may serve as case labels in a switch over
     * an int drawable ID. No two labels taken from this class can collide, because every value is
     * strictly larger than the one before it.
     */
    public final static int award_winning = 0x7f0800a8;
    public final static int best_user_rated = 0x7f0800bf;
    public final static int blackberries = 0x7f0800ca;
    public final static int cheapest_available = 0x7f08015a;
    public final static int citrus = 0x7f080172;
    public final static int com_facebook_auth_dialog_background = 0x7f080184;
    public final static int com_facebook_auth_dialog_cancel_background = 0x7f080185;
    public final static int com_facebook_auth_dialog_header_background = 0x7f080186;
    public final static int com_facebook_button_background = 0x7f080187;
    public final static int com_facebook_button_icon = 0x7f080188;
    /**
     * The button group skips an index: com_facebook_button_icon is 0x7f080188 and this field is
     * 0x7f08018a. No field in this class holds 0x7f080189, so that number must not be assumed to
     * name a drawable listed here.
     */
    public final static int com_facebook_button_like_background = 0x7f08018a;
    public final static int com_facebook_button_like_icon_selected = 0x7f08018b;
    public final static int com_facebook_button_send_background = 0x7f08018c;
    public final static int com_facebook_button_send_icon_blue = 0x7f08018d;
    public final static int com_facebook_button_send_icon_white = 0x7f08018e;
    public final static int com_facebook_close = 0x7f08018f;
    public final static int com_facebook_favicon_blue = 0x7f080190;
    public final static int com_facebook_profile_picture_blank_portrait = 0x7f080191;
    public final static int com_facebook_profile_picture_blank_square = 0x7f080192;
    public final static int com_facebook_send_button_icon = 0x7f080193;
    public final static int com_facebook_tooltip_black_background = 0x7f080194;
    public final static int com_facebook_tooltip_black_bottomnub = 0x7f080195;
    public final static int com_facebook_tooltip_black_topnub = 0x7f080196;
    public final static int com_facebook_tooltip_black_xout = 0x7f080197;
    public final static int com_facebook_tooltip_blue_background = 0x7f080198;
    public final static int com_facebook_tooltip_blue_bottomnub = 0x7f080199;
    public final static int com_facebook_tooltip_blue_topnub = 0x7f08019a;
    public final static int com_facebook_tooltip_blue_xout = 0x7f08019b;
    public final static int com_mixpanel_android_close_new = 0x7f08019c;
    public final static int com_mixpanel_android_logo = 0x7f08019d;
    public final static int com_mixpanel_android_mini_inapp_rounded = 0x7f08019e;
    public final static int common_full_open_on_phone = 0x7f0801a1;
    public final static int common_google_signin_btn_icon_dark = 0x7f0801a2;
    public final static int common_google_signin_btn_icon_dark_focused = 0x7f0801a3;
    public final static int common_google_signin_btn_icon_dark_normal = 0x7f0801a4;
    public final static int common_google_signin_btn_icon_dark_normal_background = 0x7f0801a5;
    public final static int common_google_signin_btn_icon_disabled = 0x7f0801a6;
    public final static int common_google_signin_btn_icon_light = 0x7f0801a7;
    public final static int common_google_signin_btn_icon_light_focused = 0x7f0801a8;
    public final static int common_google_signin_btn_icon_light_normal = 0x7f0801a9;
    public final static int common_google_signin_btn_icon_light_normal_background = 0x7f0801aa;
    public final static int common_google_signin_btn_text_dark = 0x7f0801ab;
    public final static int common_google_signin_btn_text_dark_focused = 0x7f0801ac;
    public final static int common_google_signin_btn_text_dark_normal = 0x7f0801ad;
    public final static int common_google_signin_btn_text_dark_normal_background = 0x7f0801ae;
    public final static int common_google_signin_btn_text_disabled = 0x7f0801af;
    public final static int common_google_signin_btn_text_light = 0x7f0801b0;
    public final static int common_google_signin_btn_text_light_focused = 0x7f0801b1;
    public final static int common_google_signin_btn_text_light_normal = 0x7f0801b2;
    public final static int common_google_signin_btn_text_light_normal_background = 0x7f0801b3;
    public final static int critic_favorite = 0x7f0801c1;
    /**
     * The six design_ fields take 0x7f0801db through 0x7f0801e0 with no break, matching their six
     * adjacent names in the sorted list.
     */
    public final static int design_bottom_navigation_item_background = 0x7f0801db;
    public final static int design_fab_background = 0x7f0801dc;
    public final static int design_ic_visibility = 0x7f0801dd;
    public final static int design_ic_visibility_off = 0x7f0801de;
    public final static int design_password_eye = 0x7f0801df;
    public final static int design_snackbar_background = 0x7f0801e0;
    public final static int dried_fruit = 0x7f0801e9;
    public final static int earthy = 0x7f0801ef;
    public final static int floral = 0x7f080236;
    public final static int googleg_disabled_color_18 = 0x7f08029a;
    public final static int googleg_standard_color_18 = 0x7f08029b;
    /**
     * Food icons come in triplets named base_20, base_white_20 and base_white_48. For ic_aperitif
     * the three IDs are 0x7f080310, 0x7f080311 and 0x7f080312, which are consecutive in this case.
     */
    public final static int ic_aperitif_20 = 0x7f080310;
    public final static int ic_aperitif_white_20 = 0x7f080311;
    public final static int ic_aperitif_white_48 = 0x7f080312;
    public final static int ic_arrow_down_24dp = 0x7f080314;
    public final static int ic_beef_20 = 0x7f08032f;
    public final static int ic_beef_white_20 = 0x7f080330;
    public final static int ic_beef_white_48 = 0x7f080331;
    public final static int ic_bluecheese_20 = 0x7f080332;
    public final static int ic_bluecheese_white_20 = 0x7f080333;
    public final static int ic_bluecheese_white_48 = 0x7f080334;
    public final static int ic_curedmeat_20 = 0x7f08035a;
    public final static int ic_curedmeat_white_20 = 0x7f08035b;
    public final static int ic_curedmeat_white_48 = 0x7f08035c;
    /**
     * The ic_fruity triplet breaks the consecutive pattern. ic_fruity_20 is 0x7f0803a3 and
     * ic_fruity_white_20 is 0x7f0803a5, so mapping a base icon to its white variant with id + 1
     * would give 0x7f0803a4, which no field here holds. Reference each variant by its own field
     * instead.
     */
    public final static int ic_fruity_20 = 0x7f0803a3;
    public final static int ic_fruity_white_20 = 0x7f0803a5;
    public final static int ic_fruity_white_48 = 0x7f0803a6;
    public final static int ic_goatcheese_20 = 0x7f0803af;
    public final static int ic_goatcheese_white_20 = 0x7f0803b0;
    public final static int ic_goatcheese_white_48 = 0x7f0803b1;
    public final static int ic_hardcheese_20 = 0x7f0803b6;
    public final static int ic_hardcheese_white_20 = 0x7f0803b7;
    public final static int ic_hardcheese_white_48 = 0x7f0803b8;
    public final static int ic_junkfood_20 = 0x7f0803c9;
    public final static int ic_junkfood_white_20 = 0x7f0803ca;
    public final static int ic_junkfood_white_48 = 0x7f0803cb;
    public final static int ic_lamb_20 = 0x7f0803cd;
    public final static int ic_lamb_white_20 = 0x7f0803ce;
    public final static int ic_lamb_white_48 = 0x7f0803cf;
    public final static int ic_leanfish_20 = 0x7f0803d1;
    public final static int ic_leanfish_white_20 = 0x7f0803d2;
    public final static int ic_leanfish_white_48 = 0x7f0803d3;
    /**
     * These three fields sort between ic_leanfish and ic_mushrooms because the order follows the
     * whole name. As a result, a range such as ic_lamb_20 at 0x7f0803cd up to
     * ic_mushrooms_white_48 at 0x7f0803f7 mixes food icons with chip icons, and a numeric range
     * test cannot tell which group a drawable belongs to.
     */
    public final static int ic_mtrl_chip_checked_black = 0x7f0803f2;
    public final static int ic_mtrl_chip_checked_circle = 0x7f0803f3;
    public final static int ic_mtrl_chip_close_circle = 0x7f0803f4;
    public final static int ic_mushrooms_20 = 0x7f0803f5;
    public final static int ic_mushrooms_white_20 = 0x7f0803f6;
    public final static int ic_mushrooms_white_48 = 0x7f0803f7;
    public final static int ic_pasta_20 = 0x7f080403;
    public final static int ic_pasta_white_20 = 0x7f080404;
    public final static int ic_pasta_white_48 = 0x7f080405;
    public final static int ic_plusone_medium_off_client = 0x7f08041a;
    public final static int ic_plusone_small_off_client = 0x7f08041b;
    public final static int ic_plusone_standard_off_client = 0x7f08041c;
    public final static int ic_plusone_tall_off_client = 0x7f08041d;
    public final static int ic_pork_20 = 0x7f08041f;
    public final static int ic_pork_white_20 = 0x7f080420;
    public final static int ic_pork_white_48 = 0x7f080421;
    public final static int ic_poultry_20 = 0x7f080422;
    public final static int ic_poultry_white_20 = 0x7f080423;
    public final static int ic_poultry_white_48 = 0x7f080424;
    public final static int ic_richfish_20 = 0x7f08043d;
    public final static int ic_richfish_white_20 = 0x7f08043e;
    public final static int ic_richfish_white_48 = 0x7f08043f;
    public final static int ic_shellfish_20 = 0x7f08044b;
    public final static int ic_shellfish_white_20 = 0x7f08044c;
    public final static int ic_shellfish_white_48 = 0x7f08044d;
    public final static int ic_snacks_20 = 0x7f080450;
    public final static int ic_snacks_white_20 = 0x7f080451;
    public final static int ic_snacks_white_48 = 0x7f080452;
    public final static int ic_softcheese_20 = 0x7f080453;
    public final static int ic_softcheese_white_20 = 0x7f080454;
    public final static int ic_softcheese_white_48 = 0x7f080455;
    public final static int ic_spicy_20 = 0x7f080461;
    public final static int ic_spicy_white_20 = 0x7f080462;
    public final static int ic_spicy_white_48 = 0x7f080463;
    public final static int ic_sweet_20 = 0x7f080474;
    public final static int ic_sweet_white_20 = 0x7f080475;
    public final static int ic_sweet_white_48 = 0x7f080476;
    public final static int ic_veal_20 = 0x7f08048b;
    public final static int ic_veal_white_20 = 0x7f08048c;
    public final static int ic_veal_white_48 = 0x7f08048d;
    public final static int ic_vegetarian_20 = 0x7f08048e;
    public final static int ic_vegetarian_white_20 = 0x7f08048f;
    public final static int ic_vegetarian_white_48 = 0x7f080490;
    public final static int ic_venison_20 = 0x7f080491;
    public final static int ic_venison_white_20 = 0x7f080492;
    public final static int ic_venison_white_48 = 0x7f080493;
    /**
     * latest_available is 0x7f080571, while ic_venison_white_48 above it is 0x7f080493. That is a
     * step of 0xde, or 222 indexes, the widest gap between two adjacent fields in this class.
     */
    public final static int latest_available = 0x7f080571;
    public final static int line = 0x7f080578;
    /**
     * The nine messenger_ fields use 0x7f0805bb through 0x7f0805c3 with no gaps, one of the few
     * prefix groups here that forms a single unbroken block.
     */
    public final static int messenger_bubble_large_blue = 0x7f0805bb;
    public final static int messenger_bubble_large_white = 0x7f0805bc;
    public final static int messenger_bubble_small_blue = 0x7f0805bd;
    public final static int messenger_bubble_small_white = 0x7f0805be;
    public final static int messenger_button_blue_bg_round = 0x7f0805bf;
    public final static int messenger_button_blue_bg_selector = 0x7f0805c0;
    public final static int messenger_button_send_round_shadow = 0x7f0805c1;
    public final static int messenger_button_white_bg_round = 0x7f0805c2;
    public final static int messenger_button_white_bg_selector = 0x7f0805c3;
    public final static int microbio = 0x7f0805c7;
    public final static int most_user_rated = 0x7f0805d8;
    public final static int mtrl_snackbar_background = 0x7f0805df;
    public final static int mtrl_tabs_default_indicator = 0x7f0805e0;
    public final static int navigation_empty_icon = 0x7f0805fd;
    /**
     * Within the notification group the IDs are 0x7f080605, then 0x7f080607 to 0x7f08060c without
     * a break, then 0x7f08060d, then 0x7f080615 to 0x7f080618. Names that share a prefix do not
     * promise a contiguous block of IDs.
     */
    public final static int notification_action_background = 0x7f080605;
    public final static int notification_bg = 0x7f080607;
    public final static int notification_bg_low = 0x7f080608;
    public final static int notification_bg_low_normal = 0x7f080609;
    public final static int notification_bg_low_pressed = 0x7f08060a;
    public final static int notification_bg_normal = 0x7f08060b;
    public final static int notification_bg_normal_pressed = 0x7f08060c;
    public final static int notification_icon_background = 0x7f08060d;
    public final static int notification_template_icon_bg = 0x7f080615;
    public final static int notification_template_icon_low_bg = 0x7f080616;
    public final static int notification_tile_bg = 0x7f080617;
    public final static int notify_panel_notification_icon_bg = 0x7f080618;
    /**
     * oaky at 0x7f08061e and oldest_available at 0x7f08061f are adjacent numbers only because
     * their names sort next to each other, not because the two drawables are related.
     */
    public final static int oaky = 0x7f08061e;
    public final static int oldest_available = 0x7f08061f;
    public final static int preference_list_divider_material = 0x7f080651;
    /**
     * price_agent_badge is 0x7f08065c and price_qpr is 0x7f08065f, so even a two-field group here
     * is three indexes apart.
     */
    public final static int price_agent_badge = 0x7f08065c;
    public final static int price_qpr = 0x7f08065f;
    public final static int redberries = 0x7f08069f;
    public final static int spices = 0x7f08070e;
    /**
     * The dark and light tooltip frames are separate fields, 0x7f0807ac and 0x7f0807ad. Code that
     * picks one by a condition should name the chosen field directly rather than compute it from
     * the other.
     */
    public final static int tooltip_frame_dark = 0x7f0807ac;
    public final static int tooltip_frame_light = 0x7f0807ad;
    public final static int top_listed = 0x7f0807af;
    public final static int top_ranked = 0x7f0807b0;
    public final static int tree_fruit = 0x7f0807c1;
    public final static int tropical = 0x7f0807c9;
    public final static int vegetal = 0x7f080868;
    /**
     * wsa_winning holds the largest value, 0x7f0808d0, whose entry index 0x08d0 is 2256. The top
     * byte 0x7f is below 0x80, so every value in this class is a positive int and none is 0. A
     * caller can therefore use 0 to mean no drawable, and sorting these IDs as signed ints keeps
     * the order listed here.
     */
    public final static int wsa_winning = 0x7f0808d0;
}
