/*
 * Maps each drawable name to a fixed int ID in the Android resource-ID layout 0xPPTTEEEE: a
 * package byte, a type byte and a 16-bit entry index. For example, 0x7f080028 splits into package
 * 0x7f, type 0x08 and entry 0x0028. Every field here has the 0x7f08 prefix, so the fields differ
 * only in the entry index. Code passes these IDs to Android calls that take a drawable resource,
 * such as Resources.getDrawable or ImageView.setImageResource, to get the drawable. The fields are
 * listed in strictly ascending ID order.
 */
package com.android.soltator.database;

/**
 * Holds only public static final int fields with constant initializers, so Java treats each one as
 * a compile-time constant. Other classes that read a field get its value copied into their own
 * bytecode, and any of them can use the field as a switch case label. If a value changes here,
 * every class that uses it must be recompiled, or it keeps the old number. Callers should also use
 * the names and not the literal numbers.
 */
public final class R$drawable {
    /**
     * Entries 0x0028 to 0x007b are contiguous: 84 fields, one ID after another with no gaps. They
     * all share the abc_ prefix. Even so, code should look up each drawable by its own field and
     * not by adding an offset to the first ID, because the ranges after this one do have gaps.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080028;
    public static final int abc_action_bar_item_background_material = 0x7f080029;
    public static final int abc_btn_borderless_material = 0x7f08002a;
    public static final int abc_btn_check_material = 0x7f08002b;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08002c;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08002d;
    public static final int abc_btn_colored_material = 0x7f08002e;
    public static final int abc_btn_default_mtrl_shape = 0x7f08002f;
    public static final int abc_btn_radio_material = 0x7f080030;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080031;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080032;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080033;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080034;
    public static final int abc_cab_background_internal_bg = 0x7f080035;
    public static final int abc_cab_background_top_material = 0x7f080036;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080037;
    public static final int abc_control_background_material = 0x7f080038;
    public static final int abc_dialog_material_background = 0x7f080039;
    public static final int abc_edit_text_material = 0x7f08003a;
    public static final int abc_ic_ab_back_material = 0x7f08003b;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08003c;
    public static final int abc_ic_clear_material = 0x7f08003d;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08003e;
    public static final int abc_ic_go_search_api_material = 0x7f08003f;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080040;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080041;
    public static final int abc_ic_menu_overflow_material = 0x7f080042;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080043;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080044;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080045;
    public static final int abc_ic_search_api_material = 0x7f080046;
    /**
     * The star drawables come in three sizes (16dp, 36dp, 48dp), in full and half variants. Each
     * size and variant has its own ID, so a caller must pick the field that matches the size it
     * wants.
     */
    public static final int abc_ic_star_black_16dp = 0x7f080047;
    public static final int abc_ic_star_black_36dp = 0x7f080048;
    public static final int abc_ic_star_black_48dp = 0x7f080049;
    public static final int abc_ic_star_half_black_16dp = 0x7f08004a;
    public static final int abc_ic_star_half_black_36dp = 0x7f08004b;
    public static final int abc_ic_star_half_black_48dp = 0x7f08004c;
    public static final int abc_ic_voice_search_api_material = 0x7f08004d;
    public static final int abc_item_background_holo_dark = 0x7f08004e;
    public static final int abc_item_background_holo_light = 0x7f08004f;
    public static final int abc_list_divider_material = 0x7f080050;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080051;
    public static final int abc_list_focused_holo = 0x7f080052;
    public static final int abc_list_longpressed_holo = 0x7f080053;
    public static final int abc_list_pressed_holo_dark = 0x7f080054;
    public static final int abc_list_pressed_holo_light = 0x7f080055;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080056;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080057;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080058;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080059;
    public static final int abc_list_selector_holo_dark = 0x7f08005a;
    public static final int abc_list_selector_holo_light = 0x7f08005b;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08005c;
    public static final int abc_popup_background_mtrl_mult = 0x7f08005d;
    public static final int abc_ratingbar_indicator_material = 0x7f08005e;
    public static final int abc_ratingbar_material = 0x7f08005f;
    public static final int abc_ratingbar_small_material = 0x7f080060;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080061;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080062;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080063;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080064;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080065;
    public static final int abc_seekbar_thumb_material = 0x7f080066;
    public static final int abc_seekbar_tick_mark_material = 0x7f080067;
    public static final int abc_seekbar_track_material = 0x7f080068;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f080069;
    public static final int abc_spinner_textfield_background_material = 0x7f08006a;
    public static final int abc_switch_thumb_material = 0x7f08006b;
    public static final int abc_switch_track_mtrl_alpha = 0x7f08006c;
    public static final int abc_tab_indicator_material = 0x7f08006d;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f08006e;
    public static final int abc_text_cursor_material = 0x7f08006f;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f080070;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f080071;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080072;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080073;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080074;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f080075;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080076;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080077;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080078;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080079;
    public static final int abc_textfield_search_material = 0x7f08007a;
    public static final int abc_vector_test = 0x7f08007b;
    /**
     * The IDs jump from 0x7b to 0x8f here, and the entries from this point on are not contiguous.
     * The gaps do no harm, since the only rule is that each name maps to one distinct value. They
     * do mean an entry index cannot be found by counting fields.
     */
    public static final int ageing = 0x7f08008f;
    /**
     * The two avd_ entries sit next to each other (0xa3 and 0xa4) as the show and hide forms of
     * one control.
     */
    public static final int avd_hide_password = 0x7f0800a3;
    public static final int avd_show_password = 0x7f0800a4;
    public static final int award_winning = 0x7f0800a8;
    public static final int best_user_rated = 0x7f0800bf;
    public static final int blackberries = 0x7f0800ca;
    public static final int cheapest_available = 0x7f08015a;
    public static final int citrus = 0x7f080172;
    /**
     * A group of three adjacent IDs (0x19c to 0x19e) that share one prefix. Code that uses them
     * refers to each one by name.
     */
    public static final int com_mixpanel_android_close_new = 0x7f08019c;
    public static final int com_mixpanel_android_logo = 0x7f08019d;
    public static final int com_mixpanel_android_mini_inapp_rounded = 0x7f08019e;
    public static final int common_full_open_on_phone = 0x7f0801a1;
    /**
     * The sign-in button set is contiguous from 0x1a2 to 0x1b3, which is 18 entries. It has an
     * icon form and a text form. Each form has dark and light variants, each with plain, focused,
     * normal and normal_background states, plus one disabled entry per form. Swapping two of these
     * names would show the wrong state image, with no error at compile time or at run time.
     */
    public static final int common_google_signin_btn_icon_dark = 0x7f0801a2;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f0801a3;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f0801a4;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0801a5;
    public static final int common_google_signin_btn_icon_disabled = 0x7f0801a6;
    public static final int common_google_signin_btn_icon_light = 0x7f0801a7;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f0801a8;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f0801a9;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0801aa;
    public static final int common_google_signin_btn_text_dark = 0x7f0801ab;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f0801ac;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f0801ad;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0801ae;
    public static final int common_google_signin_btn_text_disabled = 0x7f0801af;
    public static final int common_google_signin_btn_text_light = 0x7f0801b0;
    public static final int common_google_signin_btn_text_light_focused = 0x7f0801b1;
    public static final int common_google_signin_btn_text_light_normal = 0x7f0801b2;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f0801b3;
    public static final int critic_favorite = 0x7f0801c1;
    /**
     * The design_ entries from 0x1db to 0x1e0 are contiguous and cover bottom navigation, the
     * floating button, the password visibility toggle and the snackbar background.
     */
    public static final int design_bottom_navigation_item_background = 0x7f0801db;
    public static final int design_fab_background = 0x7f0801dc;
    public static final int design_ic_visibility = 0x7f0801dd;
    public static final int design_ic_visibility_off = 0x7f0801de;
    public static final int design_password_eye = 0x7f0801df;
    public static final int design_snackbar_background = 0x7f0801e0;
    public static final int dried_fruit = 0x7f0801e9;
    public static final int earthy = 0x7f0801ef;
    public static final int floral = 0x7f080236;
    /**
     * The googleg_ pair comes as a disabled and a standard variant, both suffixed 18, with
     * adjacent IDs.
     */
    public static final int googleg_disabled_color_18 = 0x7f08029a;
    public static final int googleg_standard_color_18 = 0x7f08029b;
    /**
     * Each ic_ category below comes as a trio: a _20 drawable, a _white_20 drawable and a
     * _white_48 drawable. Code that switches between the plain and white forms, or between sizes
     * 20 and 48, needs all three fields for the category it is showing.
     */
    public static final int ic_aperitif_20 = 0x7f080310;
    public static final int ic_aperitif_white_20 = 0x7f080311;
    public static final int ic_aperitif_white_48 = 0x7f080312;
    public static final int ic_arrow_down_24dp = 0x7f080314;
    public static final int ic_beef_20 = 0x7f08032f;
    public static final int ic_beef_white_20 = 0x7f080330;
    public static final int ic_beef_white_48 = 0x7f080331;
    public static final int ic_bluecheese_20 = 0x7f080332;
    public static final int ic_bluecheese_white_20 = 0x7f080333;
    public static final int ic_bluecheese_white_48 = 0x7f080334;
    public static final int ic_curedmeat_20 = 0x7f08035a;
    public static final int ic_curedmeat_white_20 = 0x7f08035b;
    public static final int ic_curedmeat_white_48 = 0x7f08035c;
    /**
     * This trio's IDs are not consecutive: 0x3a3 is followed by 0x3a5 and 0x3a6. So the white
     * variants cannot be reached by adding 1 and 2 to the _20 ID. Always use the named field.
     */
    public static final int ic_fruity_20 = 0x7f0803a3;
    public static final int ic_fruity_white_20 = 0x7f0803a5;
    public static final int ic_fruity_white_48 = 0x7f0803a6;
    public static final int ic_goatcheese_20 = 0x7f0803af;
    public static final int ic_goatcheese_white_20 = 0x7f0803b0;
    public static final int ic_goatcheese_white_48 = 0x7f0803b1;
    public static final int ic_hardcheese_20 = 0x7f0803b6;
    public static final int ic_hardcheese_white_20 = 0x7f0803b7;
    public static final int ic_hardcheese_white_48 = 0x7f0803b8;
    public static final int ic_junkfood_20 = 0x7f0803c9;
    public static final int ic_junkfood_white_20 = 0x7f0803ca;
    public static final int ic_junkfood_white_48 = 0x7f0803cb;
    public static final int ic_lamb_20 = 0x7f0803cd;
    public static final int ic_lamb_white_20 = 0x7f0803ce;
    public static final int ic_lamb_white_48 = 0x7f0803cf;
    public static final int ic_leanfish_20 = 0x7f0803d1;
    public static final int ic_leanfish_white_20 = 0x7f0803d2;
    public static final int ic_leanfish_white_48 = 0x7f0803d3;
    /**
     * Three chip icons (checked black, checked circle, close circle) have adjacent IDs from 0x3f2
     * to 0x3f4. Alphabetical order puts them between the leanfish and mushrooms trios.
     */
    public static final int ic_mtrl_chip_checked_black = 0x7f0803f2;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0803f3;
    public static final int ic_mtrl_chip_close_circle = 0x7f0803f4;
    public static final int ic_mushrooms_20 = 0x7f0803f5;
    public static final int ic_mushrooms_white_20 = 0x7f0803f6;
    public static final int ic_mushrooms_white_48 = 0x7f0803f7;
    public static final int ic_pasta_20 = 0x7f080403;
    public static final int ic_pasta_white_20 = 0x7f080404;
    public static final int ic_pasta_white_48 = 0x7f080405;
    /**
     * The four plusone sizes (medium, small, standard, tall) are contiguous from 0x41a to 0x41d,
     * one ID per size.
     */
    public static final int ic_plusone_medium_off_client = 0x7f08041a;
    public static final int ic_plusone_small_off_client = 0x7f08041b;
    public static final int ic_plusone_standard_off_client = 0x7f08041c;
    public static final int ic_plusone_tall_off_client = 0x7f08041d;
    public static final int ic_pork_20 = 0x7f08041f;
    public static final int ic_pork_white_20 = 0x7f080420;
    public static final int ic_pork_white_48 = 0x7f080421;
    public static final int ic_poultry_20 = 0x7f080422;
    public static final int ic_poultry_white_20 = 0x7f080423;
    public static final int ic_poultry_white_48 = 0x7f080424;
    public static final int ic_richfish_20 = 0x7f08043d;
    public static final int ic_richfish_white_20 = 0x7f08043e;
    public static final int ic_richfish_white_48 = 0x7f08043f;
    public static final int ic_shellfish_20 = 0x7f08044b;
    public static final int ic_shellfish_white_20 = 0x7f08044c;
    public static final int ic_shellfish_white_48 = 0x7f08044d;
    public static final int ic_snacks_20 = 0x7f080450;
    public static final int ic_snacks_white_20 = 0x7f080451;
    public static final int ic_snacks_white_48 = 0x7f080452;
    public static final int ic_softcheese_20 = 0x7f080453;
    public static final int ic_softcheese_white_20 = 0x7f080454;
    public static final int ic_softcheese_white_48 = 0x7f080455;
    public static final int ic_spicy_20 = 0x7f080461;
    public static final int ic_spicy_white_20 = 0x7f080462;
    public static final int ic_spicy_white_48 = 0x7f080463;
    public static final int ic_sweet_20 = 0x7f080474;
    public static final int ic_sweet_white_20 = 0x7f080475;
    public static final int ic_sweet_white_48 = 0x7f080476;
    /**
     * The veal, vegetarian and venison trios run contiguously from 0x48b to 0x493, nine IDs with
     * no gap between them.
     */
    public static final int ic_veal_20 = 0x7f08048b;
    public static final int ic_veal_white_20 = 0x7f08048c;
    public static final int ic_veal_white_48 = 0x7f08048d;
    public static final int ic_vegetarian_20 = 0x7f08048e;
    public static final int ic_vegetarian_white_20 = 0x7f08048f;
    public static final int ic_vegetarian_white_48 = 0x7f080490;
    public static final int ic_venison_20 = 0x7f080491;
    public static final int ic_venison_white_20 = 0x7f080492;
    public static final int ic_venison_white_48 = 0x7f080493;
    /**
     * The latest_ and oldest_ entries sit far apart (0x571 and 0x61f) because the entries follow
     * name order and not meaning. Code that pairs them as opposites must name both fields
     * directly.
     */
    public static final int latest_available = 0x7f080571;
    public static final int line = 0x7f080578;
    public static final int microbio = 0x7f0805c7;
    public static final int most_user_rated = 0x7f0805d8;
    /**
     * The two mtrl_ entries (snackbar background and default tab indicator) are adjacent at 0x5df
     * and 0x5e0, apart from the design_ snackbar entry at 0x1e0. Each snackbar background has its
     * own ID.
     */
    public static final int mtrl_snackbar_background = 0x7f0805df;
    public static final int mtrl_tabs_default_indicator = 0x7f0805e0;
    public static final int navigation_empty_icon = 0x7f0805fd;
    /**
     * The notification backgrounds run from 0x605 to 0x618 with gaps at 0x606 and 0x60e to 0x614.
     * They come in normal and low forms, each with a pressed variant, plus icon and tile
     * backgrounds.
     */
    public static final int notification_action_background = 0x7f080605;
    public static final int notification_bg = 0x7f080607;
    public static final int notification_bg_low = 0x7f080608;
    public static final int notification_bg_low_normal = 0x7f080609;
    public static final int notification_bg_low_pressed = 0x7f08060a;
    public static final int notification_bg_normal = 0x7f08060b;
    public static final int notification_bg_normal_pressed = 0x7f08060c;
    public static final int notification_icon_background = 0x7f08060d;
    public static final int notification_template_icon_bg = 0x7f080615;
    public static final int notification_template_icon_low_bg = 0x7f080616;
    public static final int notification_tile_bg = 0x7f080617;
    public static final int notify_panel_notification_icon_bg = 0x7f080618;
    public static final int oaky = 0x7f08061e;
    public static final int oldest_available = 0x7f08061f;
    public static final int preference_list_divider_material = 0x7f080651;
    /**
     * The two price_ entries are not adjacent (0x65c and 0x65f). As everywhere in this class, the
     * gap only reflects the entry indices assigned, and it changes nothing for callers that use
     * the fields.
     */
    public static final int price_agent_badge = 0x7f08065c;
    public static final int price_qpr = 0x7f08065f;
    public static final int redberries = 0x7f08069f;
    public static final int spices = 0x7f08070e;
    /**
     * The tooltip frame comes in dark and light variants with adjacent IDs (0x7ac and 0x7ad). A
     * caller chooses one to match the theme in use.
     */
    public static final int tooltip_frame_dark = 0x7f0807ac;
    public static final int tooltip_frame_light = 0x7f0807ad;
    /**
     * The top_listed and top_ranked entries are adjacent (0x7af and 0x7b0), but each has its own
     * ID.
     */
    public static final int top_listed = 0x7f0807af;
    public static final int top_ranked = 0x7f0807b0;
    public static final int tree_fruit = 0x7f0807c1;
    public static final int tropical = 0x7f0807c9;
    public static final int vegetal = 0x7f080868;
    /**
     * This is the highest ID in the class, 0x7f0808d0, which means entry index 0x08d0 within type
     * 0x08. The listing ends here, still in ascending order.
     */
    public static final int wsa_winning = 0x7f0808d0;
}
