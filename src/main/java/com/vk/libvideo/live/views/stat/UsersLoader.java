/*
 * Second step of the stats load in StatPresenter: turns the list of viewer ids into user profiles
 * with a single users.get request, or into an empty list when there are no ids.
 */
package com.vk.libvideo.live.views.stat;

import com.vk.api.users.UsersGet;
import com.vk.dto.user.UserProfile;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

import kotlin.collections.CollectionsKt;

final class UsersLoader implements Function<List<Integer>, ObservableSource<? extends List<UserProfile>>> {

    public static final UsersLoader INSTANCE = new UsersLoader();

    @Override
    public final Observable<List<UserProfile>> apply(List<Integer> list) {
        // users.get without ids answers the user himself: no viewers are no profiles
        if (list.isEmpty()) return Observable.just(new java.util.ArrayList<>());
        // Besides names and photos, the requested profile fields include friend and online status.
        return new UsersGet(CollectionsKt.toIntArray(list), new String[]{
                "sex,first_name", "last_name", "photo_50", "photo_100", "photo_200",
                "is_friend", "online", "online_mobile", "online_app", "online_vk_mobile"}).toUiObservable().map(users -> (List<UserProfile>) users);
    }
}
