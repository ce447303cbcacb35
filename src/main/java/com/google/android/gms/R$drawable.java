/*
 * Holds fixed int identifiers for sign-in button, plus-one icon and attribution drawables, in the
 * form Android uses to look up resources. The class is final and has only static constants, so
 * code reads the values directly and no instance is needed.
 */
package com.google.android.gms;

public final class R$drawable {
    /**
     * The twelve icon-button constants run from 2130837639 to 2130837650 in order, so each value
     * is unique and one variant never resolves to another.
     */
    public static final int common_signin_btn_icon_dark = 2130837639;
    public static final int common_signin_btn_icon_disabled_dark = 2130837640;
    public static final int common_signin_btn_icon_disabled_focus_dark = 2130837641;
    public static final int common_signin_btn_icon_disabled_focus_light = 2130837642;
    public static final int common_signin_btn_icon_disabled_light = 2130837643;
    public static final int common_signin_btn_icon_focus_dark = 2130837644;
    public static final int common_signin_btn_icon_focus_light = 2130837645;
    public static final int common_signin_btn_icon_light = 2130837646;
    public static final int common_signin_btn_icon_normal_dark = 2130837647;
    public static final int common_signin_btn_icon_normal_light = 2130837648;
    public static final int common_signin_btn_icon_pressed_dark = 2130837649;
    public static final int common_signin_btn_icon_pressed_light = 2130837650;
    /**
     * The twelve text-button constants continue from 2130837651 to 2130837662, directly after the
     * icon values, with dark and light variants for each state.
     */
    public static final int common_signin_btn_text_dark = 2130837651;
    public static final int common_signin_btn_text_disabled_dark = 2130837652;
    public static final int common_signin_btn_text_disabled_focus_dark = 2130837653;
    public static final int common_signin_btn_text_disabled_focus_light = 2130837654;
    public static final int common_signin_btn_text_disabled_light = 2130837655;
    public static final int common_signin_btn_text_focus_dark = 2130837656;
    public static final int common_signin_btn_text_focus_light = 2130837657;
    public static final int common_signin_btn_text_light = 2130837658;
    public static final int common_signin_btn_text_normal_dark = 2130837659;
    public static final int common_signin_btn_text_normal_light = 2130837660;
    public static final int common_signin_btn_text_pressed_dark = 2130837661;
    public static final int common_signin_btn_text_pressed_light = 2130837662;
    /**
     * The four plus-one values, 2130837729 to 2130837732, and the two attribution values after
     * them do not continue from 2130837662.
     */
    public static final int ic_plusone_medium_off_client = 2130837729;
    public static final int ic_plusone_small_off_client = 2130837730;
    public static final int ic_plusone_standard_off_client = 2130837731;
    public static final int ic_plusone_tall_off_client = 2130837732;
    public static final int powered_by_google_dark = 2130837765;
    public static final int powered_by_google_light = 2130837766;
}
