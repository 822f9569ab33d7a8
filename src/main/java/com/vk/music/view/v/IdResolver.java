/*
 * Maps an item to the long id an adapter reports for it.
 */
package com.vk.music.view.v;

import androidx.annotation.NonNull;

@Deprecated
public interface IdResolver<Item> {

    long resolveId(@NonNull Item item);
}
