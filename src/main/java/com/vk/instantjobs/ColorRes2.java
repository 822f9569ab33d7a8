/*
 * Holds a fixed set of named int constants in a final class, so callers use the names instead of
 * repeating the literal values.
 */
package com.vk.instantjobs;

public final class ColorRes2 {
  public static final int ripple_material_light = 2131100148;

  public static final int secondary_text_default_material_light = 2131100150;

  public static final int notification_action_color_filter = 2131100079;

  public static final int notification_color = 2131100080;

  public static final int notification_icon_bg_color = 2131100081;
}
