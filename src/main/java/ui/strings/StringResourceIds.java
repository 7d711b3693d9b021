/*
 * Maps string names to integer resource identifiers held as static fields on one class, so other
 * code can refer to a string by field name instead of a raw number. No code here reads or changes
 * these fields; the class only supplies the values.
 */
package ui.strings;

/**
 * Being abstract, the class cannot be instantiated, so the fields are reached statically, as in
 * StringResourceIds.dytejoinbutton_label. None of the fields is final, so the compiler does not
 * inline them, and a reassignment at runtime is seen by every later reader.
 */
public abstract class StringResourceIds {
    public static int dyte_audio_device_selector_label = 2131952862;
    public static int dyte_label_no_polls = 2131952863;
    public static int dyte_sync_button_label = 2131952864;
    public static int dyte_video_device_selector_label = 2131952865;
    public static int dytecameratogglebutton_off_state_label = 2131952866;
    public static int dytecameratogglebutton_on_state_label = 2131952867;
    public static int dytegrid_empty_stage_message = 2131952868;
    public static int dytegrid_empty_stage_title_for_presenter = 2131952869;
    public static int dytegrid_empty_stage_title_for_viewer = 2131952870;
    public static int dytehostcontrols_option_add_to_stage = 2131952871;
    public static int dytehostcontrols_option_remove_from_stage = 2131952872;
    public static int dytejoinbutton_label = 2131952873;
    public static int dytejoinbutton_label_joining = 2131952874;
    public static int dytejoinwebinarstageconfirmation_cancel_button_label = 2131952875;
    public static int dytejoinwebinarstageconfirmation_confirm_button_label = 2131952876;
    public static int dytejoinwebinarstageconfirmation_confirm_button_progress_label = 2131952877;
    public static int dytejoinwebinarstageconfirmation_message = 2131952878;
    public static int dytejoinwebinarstageconfirmation_title = 2131952879;
    public static int dyteleavebutton_label = 2131952880;
    public static int dytelivestreambutton_on_state_label = 2131952881;
    public static int dytemictogglebutton_off_state_label = 2131952882;
    public static int dytemictogglebutton_on_state_label = 2131952883;
    public static int dytemoretogglebutton_label = 2131952884;
    public static int dytenametagview_screenshare_participant_name = 2131952885;
    public static int dytenametagview_self_participant_name = 2131952886;
    /**
     * The singular and plural forms have separate IDs, and the code that reads them picks which
     * one to use.
     */
    public static int dyteparticipantcountview_label = 2131952887;
    public static int dyteparticipantcountview_label_plural = 2131952888;
    public static int dytewebinarstagetogglebutton_allowed_to_join_label = 2131952889;
    public static int dytewebinarstagetogglebutton_can_request_to_join_label = 2131952890;
    public static int dytewebinarstagetogglebutton_cancelling_join_request_label = 2131952891;
    public static int dytewebinarstagetogglebutton_joining_stage_label = 2131952892;
    public static int dytewebinarstagetogglebutton_leaving_stage_label = 2131952893;
    public static int dytewebinarstagetogglebutton_on_stage_label = 2131952894;
    public static int dytewebinarstagetogglebutton_requested_to_join_label = 2131952895;
    public static int dytewebinarstagetogglebutton_requesting_to_join_label = 2131952896;
    /**
     * This value lies outside the run above, 221 past its last value (2131953117 − 2131952896 =
     * 221).
     */
    public static int hello_blank_fragment = 2131953117;
}
