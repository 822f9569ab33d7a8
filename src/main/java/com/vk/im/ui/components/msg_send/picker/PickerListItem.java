package com.vk.im.ui.components.msg_send.picker;

import com.vk.im.ui.views.adapter_delegate.ListItem;

/**
 * An item that can be displayed in a list in the picker.
 *
 */
public interface PickerListItem extends ListItem {
}
