/*
 * Notified by the tabs view controller when its set of tabs changes.
 */
package com.vk.im.ui.components.attaches_history.tabs;

public interface VcCallback {
    void onTabsUpdated();
}
