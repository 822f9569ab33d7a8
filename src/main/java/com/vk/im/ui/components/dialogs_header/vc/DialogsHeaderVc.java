/*
 * Contract for the dialogs header view: exposes and shows its View, and takes profiles, a
 * HeaderInfo status, the active filter and an action callback.
 */
package com.vk.im.ui.components.dialogs_header.vc;

import android.view.View;

import com.vk.im.engine.models.Profile;
import com.vk.im.engine.models.dialogs.DialogsFilter;

import java.util.List;

public interface DialogsHeaderVc {

    void show();

    View getView();

    void setProfiles(List<? extends Profile> profiles);

    void setHeaderInfo(HeaderInfo info);

    void setFilter(DialogsFilter filter);

    void setCallback(DialogsHeaderVcCallback callbackProxy);

}
