/*
 * Collects named int constants in a final class; every field is static and final, so callers refer
 * to the values by name.
 */
package com.vk.instantjobs;

public final class DrawableRes2 {
  public static final int notification_action_background = 2131233062;
  public static final int notification_bg = 2131233063;
  public static final int notification_bg_low = 2131233064;
  public static final int notification_bg_low_normal = 2131233065;
  public static final int notification_bg_low_pressed = 2131233066;
  public static final int notification_bg_normal = 2131233067;
  public static final int notification_bg_normal_pressed = 2131233068;
  public static final int notification_icon_background = 2131233069;
  public static final int notification_template_icon_bg = 2131233071;
  public static final int notification_template_icon_low_bg = 2131233072;
  public static final int notification_tile_bg = 2131233073;
  public static final int notify_panel_notification_icon_bg = 2131233074;
  /**
   * The values do not form one contiguous run: one is skipped before the template entries, and
   * this last one lies well below the rest, so none can be derived from another by offset.
   */
  public static final int libinstantjobs_ic_bug_24 = 2131232950;
}
