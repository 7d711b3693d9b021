/*
 * Gathers integer identifiers for drawable resources as static fields of one holder class, so
 * other code can name a drawable by field instead of by literal number. The class has no methods
 * and no state besides these fields, and each value is set by its initializer when the class is
 * first initialized. The values are distinct and rise strictly from top to bottom, in the same
 * order as the names sort alphabetically, but they leave gaps between groups of names.
 */
package resources.drawable;

/**
 * Declared abstract with no abstract members and no constructor of its own, so it cannot be
 * created with new and the fields are read through the class name. The fields are neither final
 * nor compile-time constants, so any code that can see them may reassign them, and they cannot
 * serve as case labels in a switch.
 */
public abstract class DrawableIds {
    /**
     * First of an unbroken run: from 2131230826 here to 2131230904 at abc_vector_test, each field
     * is one higher than the one before, which gives 2131230904 − 2131230826 + 1 = 79 fields.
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
    /**
     * The holo_dark and holo_light entries come in adjacent pairs whose values differ by one, for
     * example 2131230860 and 2131230861 here.
     */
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
    public static int abc_spinner_textfield_background_material = 2131230888;
    public static int abc_star_black_48dp = 2131230889;
    public static int abc_star_half_black_48dp = 2131230890;
    public static int abc_switch_thumb_material = 2131230891;
    public static int abc_switch_track_mtrl_alpha = 2131230892;
    public static int abc_tab_indicator_material = 2131230893;
    public static int abc_tab_indicator_mtrl_alpha = 2131230894;
    public static int abc_text_cursor_material = 2131230895;
    public static int abc_text_select_handle_left_mtrl = 2131230896;
    public static int abc_text_select_handle_middle_mtrl = 2131230897;
    public static int abc_text_select_handle_right_mtrl = 2131230898;
    public static int abc_textfield_activated_mtrl_alpha = 2131230899;
    public static int abc_textfield_default_mtrl_alpha = 2131230900;
    public static int abc_textfield_search_activated_mtrl_alpha = 2131230901;
    public static int abc_textfield_search_default_mtrl_alpha = 2131230902;
    public static int abc_textfield_search_material = 2131230903;
    public static int abc_vector_test = 2131230904;
    /**
     * Jumps from 2131230904 to 2131230917, a step of 13, so neighbouring fields are not always one
     * apart and adding an offset to one id can give a value that no field here holds.
     */
    public static int avd_hide_password = 2131230917;
    public static int avd_show_password = 2131230918;
    /**
     * Four consecutive values, 2131231044 to 2131231047, then a step of 6 to the radio group that
     * starts at 2131231053.
     */
    public static int btn_checkbox_checked_mtrl = 2131231044;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231045;
    public static int btn_checkbox_unchecked_mtrl = 2131231046;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231047;
    public static int btn_radio_off_mtrl = 2131231053;
    public static int btn_radio_off_to_on_mtrl_animation = 2131231054;
    public static int btn_radio_on_mtrl = 2131231055;
    public static int btn_radio_on_to_off_mtrl_animation = 2131231056;
    /**
     * Five consecutive values from 2131231130 to 2131231134; the next field,
     * ic_arrow_back_black_24, is 518 higher.
     */
    public static int design_fab_background = 2131231130;
    public static int design_ic_visibility = 2131231131;
    public static int design_ic_visibility_off = 2131231132;
    public static int design_password_eye = 2131231133;
    public static int design_snackbar_background = 2131231134;
    /**
     * The ic_ entries are spread widely: 2131231652, then 2131231818 and 2131231820 two apart,
     * then 2131232051, so within this prefix only the chip and checked-circle groups run
     * consecutively.
     */
    public static int ic_arrow_back_black_24 = 2131231652;
    public static int ic_clear_black_24 = 2131231818;
    public static int ic_clock_black_24dp = 2131231820;
    public static int ic_keyboard_black_24dp = 2131232051;
    public static int ic_m3_chip_check = 2131232102;
    public static int ic_m3_chip_checked_circle = 2131232103;
    public static int ic_m3_chip_close = 2131232104;
    public static int ic_mtrl_checked_circle = 2131232137;
    public static int ic_mtrl_chip_checked_black = 2131232138;
    public static int ic_mtrl_chip_checked_circle = 2131232139;
    public static int ic_mtrl_chip_close_circle = 2131232140;
    public static int ic_search_black_24 = 2131232361;
    /**
     * Eleven consecutive values, 2131232556 to 2131232566; the value 2131232567, between this run
     * and material_cursor_drawable, belongs to no field here.
     */
    public static int m3_appbar_background = 2131232556;
    /**
     * m3_avd_hide_password and m3_avd_show_password (2131232557, 2131232558) are separate fields
     * from avd_hide_password and avd_show_password (2131230917, 2131230918) above; only the m3_
     * prefix tells their names apart, and their values differ.
     */
    public static int m3_avd_hide_password = 2131232557;
    public static int m3_avd_show_password = 2131232558;
    public static int m3_password_eye = 2131232559;
    public static int m3_popupmenu_background_overlay = 2131232560;
    public static int m3_radiobutton_ripple = 2131232561;
    public static int m3_selection_control_ripple = 2131232562;
    public static int m3_tabs_background = 2131232563;
    public static int m3_tabs_line_indicator = 2131232564;
    public static int m3_tabs_rounded_line_indicator = 2131232565;
    public static int m3_tabs_transparent_background = 2131232566;
    /**
     * Ten consecutive values up to 2131232577, then a step of 13 to the mtrl group.
     */
    public static int material_cursor_drawable = 2131232568;
    public static int material_ic_calendar_black_24dp = 2131232569;
    public static int material_ic_clear_black_24dp = 2131232570;
    public static int material_ic_edit_black_24dp = 2131232571;
    public static int material_ic_keyboard_arrow_left_black_24dp = 2131232572;
    public static int material_ic_keyboard_arrow_next_black_24dp = 2131232573;
    public static int material_ic_keyboard_arrow_previous_black_24dp = 2131232574;
    public static int material_ic_keyboard_arrow_right_black_24dp = 2131232575;
    public static int material_ic_menu_arrow_down_black_24dp = 2131232576;
    public static int material_ic_menu_arrow_up_black_24dp = 2131232577;
    /**
     * Longest run after the first: 37 fields, 2131232590 through 2131232626, each one above the
     * last (2131232626 − 2131232590 + 1 = 37).
     */
    public static int mtrl_bottomsheet_drag_handle = 2131232590;
    public static int mtrl_checkbox_button = 2131232591;
    public static int mtrl_checkbox_button_checked_unchecked = 2131232592;
    public static int mtrl_checkbox_button_icon = 2131232593;
    public static int mtrl_checkbox_button_icon_checked_indeterminate = 2131232594;
    public static int mtrl_checkbox_button_icon_checked_unchecked = 2131232595;
    public static int mtrl_checkbox_button_icon_indeterminate_checked = 2131232596;
    public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131232597;
    public static int mtrl_checkbox_button_icon_unchecked_checked = 2131232598;
    public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131232599;
    public static int mtrl_checkbox_button_unchecked_checked = 2131232600;
    public static int mtrl_dialog_background = 2131232601;
    public static int mtrl_dropdown_arrow = 2131232602;
    public static int mtrl_ic_arrow_drop_down = 2131232603;
    public static int mtrl_ic_arrow_drop_up = 2131232604;
    public static int mtrl_ic_cancel = 2131232605;
    public static int mtrl_ic_check_mark = 2131232606;
    public static int mtrl_ic_checkbox_checked = 2131232607;
    public static int mtrl_ic_checkbox_unchecked = 2131232608;
    public static int mtrl_ic_error = 2131232609;
    public static int mtrl_ic_indeterminate = 2131232610;
    public static int mtrl_navigation_bar_item_background = 2131232611;
    public static int mtrl_popupmenu_background = 2131232612;
    public static int mtrl_popupmenu_background_overlay = 2131232613;
    /**
     * The ten mtrl_switch_thumb entries, 2131232614 to 2131232623, have one field per name even
     * where two names list the same states in a different order: checked_pressed holds 2131232616
     * and pressed_checked holds 2131232619.
     */
    public static int mtrl_switch_thumb = 2131232614;
    public static int mtrl_switch_thumb_checked = 2131232615;
    public static int mtrl_switch_thumb_checked_pressed = 2131232616;
    public static int mtrl_switch_thumb_checked_unchecked = 2131232617;
    public static int mtrl_switch_thumb_pressed = 2131232618;
    public static int mtrl_switch_thumb_pressed_checked = 2131232619;
    public static int mtrl_switch_thumb_pressed_unchecked = 2131232620;
    public static int mtrl_switch_thumb_unchecked = 2131232621;
    public static int mtrl_switch_thumb_unchecked_checked = 2131232622;
    public static int mtrl_switch_thumb_unchecked_pressed = 2131232623;
    public static int mtrl_switch_track = 2131232624;
    public static int mtrl_switch_track_decoration = 2131232625;
    public static int mtrl_tabs_default_indicator = 2131232626;
    public static int navigation_empty_icon = 2131232629;
    /**
     * Eight consecutive values up to 2131232643, then a gap of one before
     * notification_template_icon_bg at 2131232645.
     */
    public static int notification_action_background = 2131232636;
    public static int notification_bg = 2131232637;
    public static int notification_bg_low = 2131232638;
    public static int notification_bg_low_normal = 2131232639;
    public static int notification_bg_low_pressed = 2131232640;
    public static int notification_bg_normal = 2131232641;
    public static int notification_bg_normal_pressed = 2131232642;
    public static int notification_icon_background = 2131232643;
    public static int notification_template_icon_bg = 2131232645;
    public static int notification_template_icon_low_bg = 2131232646;
    public static int notification_tile_bg = 2131232647;
    public static int notify_panel_notification_icon_bg = 2131232648;
    /**
     * Stands alone at 2131232793, 145 above the previous field.
     */
    public static int test_level_drawable = 2131232793;
    /**
     * The last two fields are adjacent, 2131232800 and 2131232801. The largest value here is still
     * 16250846 below Integer.MAX_VALUE (2147483647), so every id is a positive int.
     */
    public static int tooltip_frame_dark = 2131232800;
    public static int tooltip_frame_light = 2131232801;
}
