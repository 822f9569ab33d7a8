/*
 * View contract for a profile screen built on an entry list, typed by the profile class it shows.
 * Besides the list, it switches between the content, loading, error, empty and placeholder states.
 * It drives the header and toolbar, and shows the profile's details: screen name, phone, city,
 * address, status, music track and photos. It also handles the message button, menu, tabs, follow
 * state and wall mode. observeLocation and bindObservable give the presenter Observables to work
 * with.
 */
package com.vk.newsfeed.contracts;

import android.location.Location;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.vk.core.util.Optional;
import com.vk.dto.common.data.VKList;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.photo.Photo;
import com.vk.dto.profile.Address;
import com.vk.navigation.Dismissed;
import com.vk.profile.adapter.BaseInfoItem;
import com.vk.profile.presenter.BaseProfilePresenter;
import com.vk.profile.ui.header.BaseHeaderView;
import com.vtosters.lite.api.ExtendedUserProfile;

import io.reactivex.Observable;

import java.util.List;

public interface ProfileContract<T extends ExtendedUserProfile> extends EntriesListView {
    void hideContent();

    void showContent();

    void hideDismissed(Dismissed dismissed);

    void onDismissed(Dismissed dismissed);

    /**
     * Takes one of the presenter's WallMode values.
     */
    void setWallMode(ProfileContract$Presenter.WallMode mode);

    void setRefreshing(boolean refreshing);

    /**
     * Takes a string resource id.
     */
    void setTitleRes(@StringRes int setTitleRes);

    void setScreenName(String name);

    void setPhone(String phone);

    void setCity(String city);

    void showAddress(Address address, boolean interactions);

    void showMusicTrack(MusicTrack track);

    void showPhotos(VKList<Photo> photos, BaseProfilePresenter.PhotosListener listener);

    void showPlaceholder(View view, String text);

    void showError(Throwable error);

    void showEmptyView();

    void hideLoading();

    void onProfileLoaded();

    void showLoading();

    void showProfile(T profile);

    /**
     * Like showProfile, but also given a Location for the profile.
     */
    void showProfileWithLocation(T profile, Location location);

    <R> Observable<R> bindObservable(Observable<R> observable);

    void showBadge(int badge);

    /**
     * Takes the current scroll offset and its maximum, unlike the presenter's onScrolled, which
     * gets dx and dy.
     */
    void onScrolled(int offset, int maxOffset);

    Toolbar getToolbar();

    BaseHeaderView getHeaderView();

    void refreshHeader();

    void hideHeader();

    void showHeader();

    /**
     * Emits an Optional, so a missing location arrives as an empty value instead of no emission.
     */
    Observable<Optional<Location>> observeLocation();

    void setEmptyText(CharSequence emptyText);

    List<BaseInfoItem> getInfoItems();

    void showTab(int selectedTab);

    void setFollowEnabled(boolean follow);

    void showMessageButton();

    void hideMessageButton();

    void setStatus(String status);

    void setAddress(String address);

    void showMenu();
}
