/*
 * Holds integer ids for layouts as public static final int constants, with no methods or mutable
 * state. Values are inlined into reading classes at compile time, so those classes must be
 * recompiled after a change. Values range from 2131427328 to 2131427418, are distinct within the
 * class, and none matches a value in the drawable class.
 */
package app.res;

/**
 * Layout resource ids.
 */
public final class LayoutRes {
    /**
     * The first block ascends from 2131427329 to 2131427417. The block starting at
     * abc_action_bar_title_item interleaves with it, so a new value must be checked against both
     * blocks.
     */
    public final static int abc_action_bar_up_container = 2131427329;
    public final static int abc_action_mode_bar = 2131427332;
    public final static int abc_alert_dialog_button_bar_material = 2131427336;
    public final static int abc_alert_dialog_material = 2131427337;
    public final static int abc_alert_dialog_title_material = 2131427338;
    public final static int abc_screen_content_include = 2131427348;
    public final static int abc_select_dialog_material = 2131427354;
    /**
     * custom_dialog holds 2131427360, far from its neighbours 2131427354 and 2131427409.
     */
    public final static int custom_dialog = 2131427360;
    /**
     * The notification fields and then the select dialog fields take nine consecutive values,
     * 2131427409 through 2131427417.
     */
    public final static int notification_action = 2131427409;
    public final static int notification_action_tombstone = 2131427410;
    public final static int notification_template_custom_big = 2131427411;
    public final static int notification_template_icon_group = 2131427412;
    public final static int notification_template_part_chronometer = 2131427413;
    public final static int notification_template_part_time = 2131427414;
    public final static int select_dialog_item_material = 2131427415;
    public final static int select_dialog_multichoice_material = 2131427416;
    public final static int select_dialog_singlechoice_material = 2131427417;
    /**
     * The second block starts at 2131427328, the smallest value in the class, one below
     * abc_action_bar_up_container.
     */
    public final static int abc_action_bar_title_item =
            2131427328;
    public final static int abc_action_menu_item_layout = 2131427330;
    public final static int abc_action_menu_layout =
            2131427331;
    public final static int abc_action_mode_close_item_material =
            2131427333;
    public final static int abc_activity_chooser_view = 2131427334;
    public final static int abc_activity_chooser_view_list_item =
            2131427335;
    public final static int abc_cascading_menu_item_layout =
            2131427339;
    public final static int abc_dialog_title_material =
            2131427340;
    public final static int abc_expanded_menu_layout = 2131427341;
    public final static int abc_list_menu_item_checkbox = 2131427342;
    public final static int abc_list_menu_item_icon = 2131427343;
    public final static int abc_list_menu_item_layout = 2131427344;
    public final static int abc_list_menu_item_radio = 2131427345;
    public final static int abc_popup_menu_header_item_layout =
            2131427346;
    public final static int abc_popup_menu_item_layout = 2131427347;
    public final static int abc_screen_simple =
            2131427349;
    public final static int abc_screen_simple_overlay_action_mode =
            2131427350;
    public final static int abc_screen_toolbar = 2131427351;
    public final static int abc_search_dropdown_item_icons_2line =
            2131427352;
    public final static int abc_search_view = 2131427353;
    /**
     * abc_tooltip, 2131427355, directly follows abc_select_dialog_material (2131427354) from the
     * first block.
     */
    public final static int abc_tooltip = 2131427355;
    /**
     * This field holds 2131427418, the largest value in the class, one above
     * select_dialog_singlechoice_material.
     */
    public final static int support_simple_spinner_dropdown_item =
            2131427418;
}
