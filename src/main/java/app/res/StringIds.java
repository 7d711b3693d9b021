/*
 * Maps string names to fixed int ids through public static int fields, with no methods or state.
 * Fields are in name order with rising values, grouped into runs separated by large gaps. Several
 * names repeat names in DrawableIds with different values, so the class chosen decides the id. As
 * the fields are not final, each read uses the field's current value.
 */
package app.res;

/**
 * Abstract and memberless apart from static fields, so it is not instantiated directly; callers
 * only read its fields.
 */
public abstract class StringIds {

    /**
     * The 27 abc_ fields run contiguously from 2131951629 to 2131951655.
     */
    public static int abc_action_bar_home_description = 2131951629;

    public static int abc_action_bar_up_description = 2131951630;

    public static int abc_action_menu_overflow_description = 2131951631;

    public static int abc_action_mode_done = 2131951632;

    public static int abc_activity_chooser_view_see_all = 2131951633;

    public static int abc_activitychooserview_choose_application = 2131951634;

    public static int abc_capital_off = 2131951635;

    public static int abc_capital_on = 2131951636;

    public static int abc_menu_alt_shortcut_label = 2131951637;

    public static int abc_menu_ctrl_shortcut_label = 2131951638;

    public static int abc_menu_delete_shortcut_label = 2131951639;

    public static int abc_menu_enter_shortcut_label = 2131951640;

    public static int abc_menu_function_shortcut_label = 2131951641;

    public static int abc_menu_meta_shortcut_label = 2131951642;

    public static int abc_menu_shift_shortcut_label = 2131951643;

    public static int abc_menu_space_shortcut_label = 2131951644;

    public static int abc_menu_sym_shortcut_label = 2131951645;

    public static int abc_prepend_shortcut_label = 2131951646;

    public static int abc_search_hint = 2131951647;

    public static int abc_searchview_description_clear = 2131951648;

    public static int abc_searchview_description_query = 2131951649;

    public static int abc_searchview_description_search = 2131951650;

    public static int abc_searchview_description_submit = 2131951651;

    public static int abc_searchview_description_voice = 2131951652;

    public static int abc_shareactionprovider_share_with = 2131951653;

    public static int abc_shareactionprovider_share_with_application = 2131951654;

    public static int abc_toolbar_collapse_description = 2131951655;

    /**
     * Jumps from 2131951655 to 2131952786, so nothing here lies between the abc_ run and this
     * field.
     */
    public static int define_emoji = 2131952786;

    /**
     * Shares its name with DrawableIds.emoji_backspace (2131231150) but holds 2131952914; passing
     * one where the other is expected yields a different id.
     */
    public static int emoji_backspace = 2131952914;

    public static int emoji_category_recent = 2131952915;

    public static int emoji_google_category_activities = 2131952916;

    public static int emoji_google_category_animalsandnature = 2131952917;

    public static int emoji_google_category_flags = 2131952918;

    public static int emoji_google_category_foodanddrink = 2131952919;

    public static int emoji_google_category_objects = 2131952920;

    public static int emoji_google_category_smileysandpeople = 2131952921;

    public static int emoji_google_category_symbols = 2131952922;

    public static int emoji_google_category_travelandplaces = 2131952923;

    /**
     * The ten library_emoji_ fields are contiguous, 2131953206 to 2131953215, with isOpenSource
     * after author in name order.
     */
    public static int library_emoji_author = 2131953206;

    public static int library_emoji_isOpenSource = 2131953207;

    public static int library_emoji_libraryDescription = 2131953208;

    public static int library_emoji_libraryName = 2131953209;

    public static int library_emoji_libraryVersion = 2131953210;

    public static int library_emoji_libraryWebsite = 2131953211;

    public static int library_emoji_licenseId = 2131953212;

    public static int library_emoji_owner = 2131953213;

    public static int library_emoji_repositoryLink = 2131953214;

    public static int library_emoji_year = 2131953215;

    public static int search_menu_title = 2131953876;

    /**
     * Highest id in this class, 82 above search_menu_title.
     */
    public static int status_bar_notification_info_overflow = 2131953958;
}
