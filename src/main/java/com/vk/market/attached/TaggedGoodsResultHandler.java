/*
 * Turns a picked tag into a callback and then closes the bottom sheet, if one was attached through
 * setSheet after construction.
 */
package com.vk.market.attached;

import com.vk.core.dialogs.bottomsheet.ModalBottomSheet;
import com.vk.dto.tags.Tag;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class TaggedGoodsResultHandler {
    /**
     * Stays null until setSheet is called, and can be replaced at any time before a selection.
     */
    private ModalBottomSheet sheet;
    private final Function1<Tag, Unit> onSelected;

    public final void setSheet(ModalBottomSheet sheet) {
        this.sheet = sheet;
    }

    public TaggedGoodsResultHandler(Function1<? super Tag, Unit> onSelected) {
        this.onSelected = (Function1<Tag, Unit>) onSelected;
    }

    /**
     * The callback runs before the sheet closes. If no sheet was set, only the callback runs.
     */
    public final void selectTag(Tag tag) {
        this.onSelected.invoke(tag);
        ModalBottomSheet modalBottomSheet = this.sheet;
        if (modalBottomSheet != null) {
            modalBottomSheet.dismiss();
        }
    }
}
