/*
 * Builds the picker's two pages on demand for a ViewPager: instantiateItem creates a tab
 * controller through GoodsPickerTabs, attaches its view and records it in the shared collection,
 * and destroyItem undoes both. The controller also serves as the page key, which isViewFromObject
 * matches to views. Both pages get the same item-click callback, and only the links page also gets
 * the retry callback.
 */
package com.vk.market.picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.vk.market.common.RecyclerController;

import java.util.Collection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Pager with two fixed tabs: position 0 is goods, position 1 is links.
 */
final class GoodsPickerViewAdapter extends PagerAdapter {
    /**
     * Used only to resolve the tab titles.
     */
    private final Context context;
    /**
     * Shared with the owner; it holds exactly the controllers whose pages are currently
     * instantiated.
     */
    private final Collection<RecyclerController<?, ?, ?>> controllers;
    private final Function1<Object, Unit> onItemClick;
    private final Function0<Unit> onRetry;

    public GoodsPickerViewAdapter(Context context, Function1<Object, Unit> onItemClick, Function0<Unit> onRetry, Collection<RecyclerController<?, ?, ?>> collection) {
        this.context = context;
        this.onItemClick = onItemClick;
        this.onRetry = onRetry;
        this.controllers = collection;
    }

    @Override
    public int getCount() {
        // Must match the cases in getPageTitle and instantiateItem; any other position throws
        // IllegalArgumentException.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int resId;
        switch (position) {
            case 0:
                // Titles are loaded on every call, so they follow the context's current resources.
                resId = 2131887341;
                break;
            case 1:
                resId = 2131887340;
                break;
            // Any position other than 0 or 1 fails: position 2, for example, throws with the
            // message "No tab for position 2".
            default:
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("No tab for position ");
                stringBuilder.append(position);
                throw new IllegalArgumentException(stringBuilder.toString());
        }
        return this.context.getString(resId);
    }

    /**
     * Each call builds a new controller and attaches its view to the container, so a page
     * recreated after destroyItem starts fresh.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerController collectionItemController;
        switch (position) {
            case 0:
                collectionItemController = GoodsPickerTabs.instance.createGoodsTab(container, this.onItemClick);
                break;
            case 1:
                collectionItemController = GoodsPickerTabs.instance.createLinksTab(container, this.onItemClick, this.onRetry);
                break;
            default:
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("No tab for position ");
                stringBuilder.append(position);
                throw new IllegalArgumentException(stringBuilder.toString());
        }
        // The view is attached before the controller is recorded, so a controller that fails to
        // build or attach never enters the shared collection.
        collectionItemController.attachView(container);
        this.controllers.add(collectionItemController);
        // The controller itself is the page key, which isViewFromObject and destroyItem rely on.
        return collectionItemController;
    }

    public boolean isViewFromObject(View view, Object any) {
        // The cast holds for every page object, because instantiateItem only ever returns
        // RecyclerController instances.
        return ((RecyclerController) any).isRootView(view);
    }

    /**
     * Detaches the view and drops the controller so the shared collection never keeps a destroyed
     * page.
     */
    public void destroyItem(ViewGroup container, int position, Object any) {
        RecyclerController collectionItemController = (RecyclerController) any;
        collectionItemController.detachView(container);
        this.controllers.remove(collectionItemController);
    }
}
