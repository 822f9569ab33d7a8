/*
 * Keeps a floating date label in step with the dated rows of a list. Each update first has the
 * label controller fill stickyRect with the label bounds. It then asks the list controller which
 * row lies under the label, and for a dated row shows that date and looks up the next dated row.
 * updateSticky moves the label with no animation, sets its offset against that next row and marks
 * rows pinned; updateStickyAnimated acts only on a label that is already visible and reshows it
 * with animation. The two Rect fields are reused across calls rather than allocated each time.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.k;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

/** Behaviour of sticky date. */
@UiThread
public final class StickyDateBehaviour {

    private final StickyDateLabelController labelController;

    private final StickyDateListController listController;

    private final Rect stickyRect;

    private final Rect listItemRect;

    public StickyDateBehaviour(@NonNull StickyDateLabelController labelController,
                               @NonNull StickyDateListController listController) {
        this.labelController = labelController;
        this.listController = listController;
        stickyRect = new Rect();
        listItemRect = new Rect();
    }

    /** Updates state of sticky element and synchronize it with items with dates. */
    public final void updateSticky() {
        // findStickyPosition reads stickyRect, so the bounds must be written into it first.
        labelController.setBounds(stickyRect);
        int stickyPosition = listController.findStickyPosition(stickyRect);
        // A negative position means no row lies under the label, so the label is hidden.
        if (stickyPosition < 0) {
            labelController.setVisible(false);

        } else if (stickyPosition == 0) {
            // At position 0 the label is hidden and row 1 is marked pinned instead.
            labelController.setVisible(false);
            listController.setItemPinned(stickyPosition + 1, true);

        } else {
            Long stickyDate = listController.getDateAt(stickyPosition);
            if (stickyDate == null) {
                labelController.setVisible(false);
                return;
            }
            labelController.setDate(stickyDate);
            // Only positions 2 and up mark the label sticky; position 1 shows the date without
            // that flag.
            labelController.setSticky(stickyPosition >= 2);
            int nextDatePosition = listController.findNextDatePosition(stickyRect);

            if (nextDatePosition < 0) {
                labelController.setOffset(0);
            } else {
                listController.getItemRect(nextDatePosition, listItemRect);
                int listItemTop = listItemRect.top;
                int stickyTop = stickyRect.top;
                int stickyBottom = stickyRect.bottom;

                // Once the next date row has passed above the label top, the label offset goes
                // back to 0 and that row is unpinned.
                if (listItemTop < stickyTop) {
                    labelController.setOffset(0);
                    listController.setItemPinned(nextDatePosition, false);
                } else {
                    // Otherwise the gap from the label bottom to the row top becomes the offset;
                    // e.g. row top 40 and label bottom 60 give -20 once the row overlaps the
                    // label.
                    labelController.setOffset(listItemTop - stickyBottom);
                    listController.setItemPinned(nextDatePosition, true);
                }
            }
        }
    }

    public final void updateStickyAnimated(boolean manualScroll) {
        labelController.setBounds(stickyRect);
        int stickyPosition = listController.findStickyPosition(stickyRect);

        if (stickyPosition < 0) {
            labelController.setVisible(false);

        } else if (stickyPosition == 0) {
            labelController.setVisible(false);

        } else if (labelController.isVisible()) {
            // This branch runs only for a visible label; a hidden label stays hidden in this
            // method.
            Long stickyDate = listController.getDateAt(stickyPosition);
            if (stickyDate == null) {
                labelController.setVisible(false);
                return;
            }
            int nextDatePosition = listController.findNextDatePosition(stickyRect);
            labelController.setDate(stickyDate);

            if (nextDatePosition < 0) {
                labelController.setVisibleAnimated(true, manualScroll);
            } else {
                listController.getItemRect(nextDatePosition, listItemRect);
                int stickyTop = stickyRect.top;
                int stickyBottom = stickyRect.bottom;
                int listItemBottom = listItemRect.bottom;
                // Reshows only when the next row's bottom lies outside the label's vertical span;
                // e.g. with the label at 0 to 60, a row bottom of 30 changes nothing, while 80
                // triggers the call.
                if (stickyTop > listItemBottom || stickyBottom < listItemBottom) {
                    labelController.setVisibleAnimated(true, manualScroll);
                }
            }
        }
    }
}
