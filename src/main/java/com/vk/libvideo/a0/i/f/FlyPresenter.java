/*
 * Loads bitmaps on the io scheduler and hands each one to the view on the main thread, for three
 * kinds of floating image: a like icon picked by id, an image from a URI string, and a link icon.
 * Each load gets its own DisposableObserver, kept in a shared list until it completes or fails, so
 * stop can dispose whatever is still running. The first two loads each pass a separate 3-second
 * throttle that applies only when the id matches the profile's uid.
 */
package com.vk.libvideo.a0.i.f;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.vk.dto.user.UserProfile;
import com.vk.imageloader.VKImageLoader;
import com.vk.libvideo.R;
import com.vk.log.L;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;

public class FlyPresenter implements FlyPresenterContract {
    /**
     * Its uid decides both which throttle case applies and which like drawable is used.
     */
    private final UserProfile profile;
    private final FlyView view;
    /**
     * Observers still in flight; each removes itself on completion or error, and stop disposes and
     * clears the rest.
     */
    private final ArrayList<DisposableObserver> disposables = new ArrayList<>();

    /**
     * Time of the last click for the first throttle; it starts at 0, so before any click a
     * non-click event passes only once timeMs exceeds 3000.
     */
    private long lastThrottleTime;
    /**
     * Separate timestamp for the second throttle, so a click on one does not hold back the other.
     */
    private long lastThrottleTimeAlt;

    public FlyPresenter(UserProfile profile, FlyView view) {
        this.profile = profile;
        this.view = view;
    }

    // Always true for other users; for the own profile a non-click event passes only 3 s after the last click.
    private boolean canTriggerFirst(int userId, long timeMs, boolean isByClick) {
        if(profile.uid == userId){
            if(isByClick){
                lastThrottleTime = timeMs;
                return true;
            }else {
                // Strictly greater: a click at 10000 blocks non-click events up to 13000 and lets
                // 13001 through.
                if(timeMs - lastThrottleTime > 3000) return true;
                else return false;
            }
        }
        return true;
    }

    private boolean canTriggerSecond(int userId, long timeMs, boolean isByClick){
        if(profile.uid == userId){
            if(isByClick){
                lastThrottleTimeAlt = timeMs;
                return true;
            }else {
                if(timeMs - lastThrottleTimeAlt > 3000) return true;
                else return false;
            }
        }
        return true;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        // Disposing stops further onNext calls, so the view gets no bitmap from a load cancelled
        // here.
        Iterator<DisposableObserver> iterator = disposables.iterator();
        while (iterator.hasNext()){
            iterator.next().dispose();
        }
        // Disposed observers get no completion callback and never remove themselves, so the list
        // is emptied here.
        disposables.clear();
    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void loadFlyIcon(int numberReceivedLikes, long timeMs, boolean isLikeFromProfile) {
        // numberReceivedLikes is compared with profile.uid, both for the throttle and to choose
        // between the two like drawables.
        if(canTriggerFirst(numberReceivedLikes, timeMs, isLikeFromProfile)) {
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(profile.uid == numberReceivedLikes ? R.drawable.ic_stream_fly_like2 : R.drawable.ic_stream_flying_like))
                    .build();
            DisposableObserver<Bitmap> observer = new DisposableObserver<Bitmap>() {
                @Override
                public void onNext(Bitmap bitmap) {
                    if (view != null) view.showBitmap(bitmap);
                }

                @Override
                public void onError(Throwable e) {
                    L.error(e);
                    disposables.remove(this);
                }

                @Override
                public void onComplete() {
                    disposables.remove(this);
                }
            };
            // Loading runs on the io scheduler and results arrive on the main thread, where
            // showBitmap and the list removal happen.
            VKImageLoader.loadBitmap(uri)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
            // Added after subscribe; it stays listed until its completion or error callback runs.
            disposables.add(observer);
        }
    }

    @Override
    public void loadFlyImage(int userId, String uri, int spectatorsNum, long timeMs, boolean isLikeFromProfile) {
        if(canTriggerSecond(userId, timeMs, isLikeFromProfile)){
            // A null or empty URI string loads nothing, but the throttle above has already run and
            // may have recorded a click.
            if(!TextUtils.isEmpty(uri)) {
                DisposableObserver<Bitmap> observer = new DisposableObserver<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        if (view != null) view.showBitmap(bitmap);
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.error(e);
                        disposables.remove(this);
                    }

                    @Override
                    public void onComplete() {
                        disposables.remove(this);
                    }
                };
                VKImageLoader.loadBitmap(Uri.parse(uri))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
                disposables.add(observer);
            }
        }
    }

    @Override
    public void loadLinkIcon() {
        // No throttle here: every call starts a load.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.ic_stream_flying_link_64))
                .build();
        DisposableObserver<Bitmap> observer = new DisposableObserver<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                if (view != null) view.showBitmap(bitmap);
            }

            @Override
            public void onError(Throwable e) {
                L.error(e);
                disposables.remove(this);
            }

            @Override
            public void onComplete() {
                disposables.remove(this);
            }
        };
        VKImageLoader.loadBitmap(uri)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        disposables.add(observer);
    }
}
