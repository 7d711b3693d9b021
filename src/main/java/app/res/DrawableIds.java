/*
 * Maps drawable names to fixed int ids, one public static int field per drawable, with no methods
 * or instance state. Callers read a field such as DrawableIds.notification_bg and pass the int
 * wherever a drawable id is expected. Fields appear in name order and their values rise with that
 * order, so contiguous names mostly get contiguous ids, broken by gaps where no field exists. The
 * fields are not final, so reads go through the field at run time instead of being inlined into
 * callers, and none can serve as a switch case label.
 */
package app.res;

/**
 * Abstract with no constructor or methods, so it cannot be instantiated with new and is used only
 * through its static fields; a subclass could be declared but would add nothing, since static
 * fields are not per instance.
 */
public abstract class DrawableIds {

    /**
     * Lowest id in the class; every later field's value is larger than the one before it, so
     * comparing two ids tells their declaration order.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 2131230826;

    public static int abc_action_bar_item_background_material = 2131230827;

    public static int abc_btn_borderless_material = 2131230828;

    public static int abc_btn_check_material = 2131230829;

    public static int abc_btn_check_material_anim = 2131230830;

    public static int abc_btn_check_to_on_mtrl_000 = 2131230831;

    public static int abc_btn_check_to_on_mtrl_015 = 2131230832;

    public static int abc_btn_colored_material = 2131230833;

    public static int abc_btn_default_mtrl_shape = 2131230834;

    public static int abc_btn_radio_material = 2131230835;

    public static int abc_btn_radio_material_anim = 2131230836;

    public static int abc_btn_radio_to_on_mtrl_000 = 2131230837;

    public static int abc_btn_radio_to_on_mtrl_015 = 2131230838;

    /**
     * The suffixes 00001 and 00012 are far apart, yet the ids are adjacent (2131230839,
     * 2131230840); the number in a name says nothing about its id.
     */
    public static int abc_btn_switch_to_on_mtrl_00001 = 2131230839;

    public static int abc_btn_switch_to_on_mtrl_00012 = 2131230840;

    public static int abc_cab_background_internal_bg = 2131230841;

    public static int abc_cab_background_top_material = 2131230842;

    public static int abc_cab_background_top_mtrl_alpha = 2131230843;

    public static int abc_control_background_material = 2131230844;

    public static int abc_dialog_material_background = 2131230845;

    public static int abc_edit_text_material = 2131230846;

    public static int abc_ic_ab_back_material = 2131230847;

    public static int abc_ic_arrow_drop_right_black_24dp = 2131230848;

    public static int abc_ic_clear_material = 2131230849;

    public static int abc_ic_commit_search_api_mtrl_alpha = 2131230850;

    public static int abc_ic_go_search_api_material = 2131230851;

    public static int abc_ic_menu_copy_mtrl_am_alpha = 2131230852;

    public static int abc_ic_menu_cut_mtrl_alpha = 2131230853;

    public static int abc_ic_menu_overflow_material = 2131230854;

    public static int abc_ic_menu_paste_mtrl_am_alpha = 2131230855;

    public static int abc_ic_menu_selectall_mtrl_alpha = 2131230856;

    public static int abc_ic_menu_share_mtrl_alpha = 2131230857;

    public static int abc_ic_search_api_material = 2131230858;

    public static int abc_ic_voice_search_api_material = 2131230859;

    public static int abc_item_background_holo_dark = 2131230860;

    public static int abc_item_background_holo_light = 2131230861;

    public static int abc_list_divider_material = 2131230862;

    public static int abc_list_divider_mtrl_alpha = 2131230863;

    public static int abc_list_focused_holo = 2131230864;

    public static int abc_list_longpressed_holo = 2131230865;

    public static int abc_list_pressed_holo_dark = 2131230866;

    public static int abc_list_pressed_holo_light = 2131230867;

    public static int abc_list_selector_background_transition_holo_dark = 2131230868;

    public static int abc_list_selector_background_transition_holo_light = 2131230869;

    public static int abc_list_selector_disabled_holo_dark = 2131230870;

    public static int abc_list_selector_disabled_holo_light = 2131230871;

    public static int abc_list_selector_holo_dark = 2131230872;

    public static int abc_list_selector_holo_light = 2131230873;

    public static int abc_menu_hardkey_panel_mtrl_mult = 2131230874;

    public static int abc_popup_background_mtrl_mult = 2131230875;

    public static int abc_ratingbar_indicator_material = 2131230876;

    public static int abc_ratingbar_material = 2131230877;

    public static int abc_ratingbar_small_material = 2131230878;

    public static int abc_scrubber_control_off_mtrl_alpha = 2131230879;

    public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230880;

    public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230881;

    public static int abc_scrubber_primary_mtrl_alpha = 2131230882;

    public static int abc_scrubber_track_mtrl_alpha = 2131230883;

    public static int abc_seekbar_thumb_material = 2131230884;

    public static int abc_seekbar_tick_mark_material = 2131230885;

    public static int abc_seekbar_track_material = 2131230886;

    public static int abc_spinner_mtrl_am_alpha = 2131230887;

    /**
     * Last field of the first contiguous run, which covers 63 fields from 2131230826 to this
     * 2131230888.
     */
    public static int abc_spinner_textfield_background_material = 2131230888;

    /**
     * Jumps from 2131230888 to 2131230891, so no field here holds 2131230889 or 2131230890; adding
     * one to an id does not always reach another field of this class.
     */
    public static int abc_switch_thumb_material = 2131230891;

    public static int abc_switch_track_mtrl_alpha = 2131230892;

    public static int abc_tab_indicator_material = 2131230893;

    public static int abc_tab_indicator_mtrl_alpha = 2131230894;

    public static int abc_text_cursor_material = 2131230895;

    /**
     * Another gap: 2131230895 to 2131230899, skipping three values that no field in this class
     * holds.
     */
    public static int abc_textfield_activated_mtrl_alpha = 2131230899;

    public static int abc_textfield_default_mtrl_alpha = 2131230900;

    public static int abc_textfield_search_activated_mtrl_alpha = 2131230901;

    public static int abc_textfield_search_default_mtrl_alpha = 2131230902;

    public static int abc_textfield_search_material = 2131230903;

    public static int abc_vector_test = 2131230904;

    /**
     * The btn_ group starts 140 above abc_vector_test (2131230904 to 2131231044), so the abc_ and
     * btn_ groups cannot be treated as one range.
     */
    public static int btn_checkbox_checked_mtrl = 2131231044;

    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231045;

    public static int btn_checkbox_unchecked_mtrl = 2131231046;

    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231047;

    /**
     * Skips from 2131231047 to 2131231053 between the checkbox and radio entries.
     */
    public static int btn_radio_off_mtrl = 2131231053;

    public static int btn_radio_off_to_on_mtrl_animation = 2131231054;

    public static int btn_radio_on_mtrl = 2131231055;

    public static int btn_radio_on_to_off_mtrl_animation = 2131231056;

    /**
     * Same name as StringIds.emoji_backspace, but that field holds 2131952914 while this one holds
     * 2131231150; the two ids are not interchangeable, so a caller must pick the class matching
     * the kind of resource it loads.
     */
    public static int emoji_backspace = 2131231150;

    /**
     * The eight emoji_google_category_ names here match eight names in StringIds, each with a
     * different value there.
     */
    public static int emoji_google_category_activities = 2131231151;

    public static int emoji_google_category_animalsandnature = 2131231152;

    public static int emoji_google_category_flags = 2131231153;

    public static int emoji_google_category_foodanddrink = 2131231154;

    public static int emoji_google_category_objects = 2131231155;

    public static int emoji_google_category_smileysandpeople = 2131231156;

    public static int emoji_google_category_symbols = 2131231157;

    public static int emoji_google_category_travelandplaces = 2131231158;

    /**
     * Sheets 0 through 55 form one contiguous run of 56 ids, 2131231159 to 2131231214, ordered by
     * name text and not by sheet number.
     */
    public static int emoji_google_sheet_0 = 2131231159;

    public static int emoji_google_sheet_1 = 2131231160;

    /**
     * Sheet 10 follows sheet 1 because "10" sorts after "1" as text, so it gets 2131231161, one
     * above sheet 1.
     */
    public static int emoji_google_sheet_10 = 2131231161;

    public static int emoji_google_sheet_11 = 2131231162;

    public static int emoji_google_sheet_12 = 2131231163;

    public static int emoji_google_sheet_13 = 2131231164;

    public static int emoji_google_sheet_14 = 2131231165;

    public static int emoji_google_sheet_15 = 2131231166;

    public static int emoji_google_sheet_16 = 2131231167;

    public static int emoji_google_sheet_17 = 2131231168;

    public static int emoji_google_sheet_18 = 2131231169;

    public static int emoji_google_sheet_19 = 2131231170;

    /**
     * Sheet 2 holds 2131231171, above sheet 19's 2131231170; computing sheet n as
     * emoji_google_sheet_0 + n gives sheet 2 as 2131231161, which is sheet 10's id.
     */
    public static int emoji_google_sheet_2 = 2131231171;

    public static int emoji_google_sheet_20 = 2131231172;

    public static int emoji_google_sheet_21 = 2131231173;

    public static int emoji_google_sheet_22 = 2131231174;

    public static int emoji_google_sheet_23 = 2131231175;

    public static int emoji_google_sheet_24 = 2131231176;

    public static int emoji_google_sheet_25 = 2131231177;

    public static int emoji_google_sheet_26 = 2131231178;

    public static int emoji_google_sheet_27 = 2131231179;

    public static int emoji_google_sheet_28 = 2131231180;

    public static int emoji_google_sheet_29 = 2131231181;

    public static int emoji_google_sheet_3 = 2131231182;

    public static int emoji_google_sheet_30 = 2131231183;

    public static int emoji_google_sheet_31 = 2131231184;

    public static int emoji_google_sheet_32 = 2131231185;

    public static int emoji_google_sheet_33 = 2131231186;

    public static int emoji_google_sheet_34 = 2131231187;

    public static int emoji_google_sheet_35 = 2131231188;

    public static int emoji_google_sheet_36 = 2131231189;

    public static int emoji_google_sheet_37 = 2131231190;

    public static int emoji_google_sheet_38 = 2131231191;

    public static int emoji_google_sheet_39 = 2131231192;

    public static int emoji_google_sheet_4 = 2131231193;

    public static int emoji_google_sheet_40 = 2131231194;

    public static int emoji_google_sheet_41 = 2131231195;

    public static int emoji_google_sheet_42 = 2131231196;

    public static int emoji_google_sheet_43 = 2131231197;

    public static int emoji_google_sheet_44 = 2131231198;

    public static int emoji_google_sheet_45 = 2131231199;

    public static int emoji_google_sheet_46 = 2131231200;

    public static int emoji_google_sheet_47 = 2131231201;

    public static int emoji_google_sheet_48 = 2131231202;

    public static int emoji_google_sheet_49 = 2131231203;

    public static int emoji_google_sheet_5 = 2131231204;

    public static int emoji_google_sheet_50 = 2131231205;

    public static int emoji_google_sheet_51 = 2131231206;

    public static int emoji_google_sheet_52 = 2131231207;

    public static int emoji_google_sheet_53 = 2131231208;

    public static int emoji_google_sheet_54 = 2131231209;

    public static int emoji_google_sheet_55 = 2131231210;

    public static int emoji_google_sheet_6 = 2131231211;

    public static int emoji_google_sheet_7 = 2131231212;

    public static int emoji_google_sheet_8 = 2131231213;

    public static int emoji_google_sheet_9 = 2131231214;

    /**
     * Eight above emoji_google_sheet_9 (2131231214 to 2131231222), leaving a gap of seven unused
     * values.
     */
    public static int emoji_recent = 2131231222;

    /**
     * The notification_ group begins here at 2131232636, far above the emoji group.
     */
    public static int notification_action_background = 2131232636;

    public static int notification_bg = 2131232637;

    public static int notification_bg_low = 2131232638;

    public static int notification_bg_low_normal = 2131232639;

    public static int notification_bg_low_pressed = 2131232640;

    public static int notification_bg_normal = 2131232641;

    public static int notification_bg_normal_pressed = 2131232642;

    public static int notification_icon_background = 2131232643;

    /**
     * Skips 2131232644, which no field in this class holds.
     */
    public static int notification_template_icon_bg = 2131232645;

    public static int notification_template_icon_low_bg = 2131232646;

    public static int notification_tile_bg = 2131232647;

    /**
     * Comes after every notification_ name because "notify" sorts after "notification", and takes
     * the next id, 2131232648.
     */
    public static int notify_panel_notification_icon_bg = 2131232648;

    /**
     * The tooltip pair starts 152 above notify_panel_notification_icon_bg.
     */
    public static int tooltip_frame_dark = 2131232800;

    /**
     * Highest id in the class, so any value of this class lies between
     * abc_ab_share_pack_mtrl_alpha and this one, inclusive.
     */
    public static int tooltip_frame_light = 2131232801;
}
