/*
 * A view controller for one attachment history tab. It supplies a title and creates its view,
 * takes new item lists together with a precomputed DiffUtil result, and switches the loading,
 * empty and error indicators on or off.
 */
package com.vk.im.ui.components.attaches_history.attaches.vc;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;

import com.vk.im.ui.views.adapter_delegate.ListItem;

import java.util.List;

public interface HistoryAttachesVC {
    String getTitle();

    View createView(ViewGroup parent);

    void submitItems(List<? extends ListItem> items, DiffUtil.DiffResult diffRes);

    void clear();

    void setLoadingVisible(boolean isVisible);

    void setEmptyVisible(boolean isVisible);

    void setErrorVisible(boolean isVisible);

    void showError(Throwable err);
}
