/*
 * Turns item sizes and view constraints into one overall size and one rectangle per item.
 * StrategyFactory picks a shared singleton by item count. The caller fills MeasureInput and passes
 * a LayoutResult whose rects list already holds one Rect per item. The strategy overwrites those
 * rects in place and writes the overall size into itemSize.
 */
package com.vk.im.ui.views.image_zhukov;

import android.graphics.Rect;

import androidx.annotation.MainThread;

import com.vk.metrics.eventtracking.VkTracker;

import java.util.ArrayList;
import java.util.List;

public interface Strategy {

    @MainThread()
    void layout(MeasureInput input, LayoutResult result);

    class StrategyFactory {
        /**
         * Counts 1 to 4 each get a dedicated strategy and 5 to 10 share one. Any other count,
         * including zero or a negative one, is logged to VkTracker as an
         * UnsupportedOperationException and still gets StrategyFor5_10.
         */
        public static Strategy forItemCount(final int count) {
            if (count == 1) {
                return StrategyFor1.INSTANCE;
            } else if (count == 2) {
                return StrategyFor2.INSTANCE;
            } else if (count == 3) {
                return StrategyFor3.INSTANCE;
            } else if (count == 4) {
                return StrategyFor4.INSTANCE;
            } else if (count >= 5 && count <= 10) {
                return StrategyFor5_10.INSTANCE;
            } else {
                //oops! we don't support this layout
                VkTracker.INSTANCE.logException(new UnsupportedOperationException("No strategy to support " + count + " items"));
                return StrategyFor5_10.INSTANCE;
            }
        }
    }

    class MeasureInput {
        public int widthMeasureSpec;
        public int heightMeasureSpec;
        public int maxWidth;
        public int maxHeight;
        public int spacing;
        public int minItemSize;
        public final List<ZhukovItemSize> items = new ArrayList<>(10);

        /**
         * Scalar fields are copied by value, but items receives the same ZhukovItemSize
         * references, so mutating an element is visible through both copies.
         */
        public MeasureInput copy() {
            MeasureInput copy = new MeasureInput();
            copy.widthMeasureSpec = widthMeasureSpec;
            copy.heightMeasureSpec = heightMeasureSpec;
            copy.maxWidth = maxWidth;
            copy.maxHeight = maxHeight;
            copy.spacing = spacing;
            copy.minItemSize = minItemSize;
            copy.items.addAll(items);
            return copy;
        }

        /**
         * equals and hashCode use the same seven fields, so equal inputs hash alike; the item
         * lists compare element by element in order.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || MeasureInput.class != obj.getClass()) return false;

            MeasureInput that = (MeasureInput) obj;

            if (widthMeasureSpec != that.widthMeasureSpec) return false;
            if (heightMeasureSpec != that.heightMeasureSpec) return false;
            if (maxWidth != that.maxWidth) return false;
            if (maxHeight != that.maxHeight) return false;
            if (spacing != that.spacing) return false;
            if (minItemSize != that.minItemSize) return false;
            return items.equals(that.items);
        }

        @Override
        public int hashCode() {
            int result = widthMeasureSpec;
            result = 31 * result + heightMeasureSpec;
            result = 31 * result + maxWidth;
            result = 31 * result + maxHeight;
            result = 31 * result + spacing;
            result = 31 * result + minItemSize;
            result = 31 * result + items.hashCode();
            return result;
        }
    }

    class LayoutResult {
        public final ZhukovItemSize itemSize = new ZhukovItemSize();
        public final List<Rect> rects = new ArrayList<>(10);

        public LayoutResult copy() {
            LayoutResult result = new LayoutResult();
            result.copyFrom(this);
            return result;
        }

        /**
         * Clears rects and refills it with new Rect copies, so later edits to the source rects do
         * not leak in. itemSize is updated in place because the field is final.
         */
        public void copyFrom(LayoutResult source) {
            itemSize.width = source.itemSize.width;
            itemSize.height = source.itemSize.height;

            rects.clear();
            for (int i = 0; i < source.rects.size(); i++) {
                rects.add(new Rect(source.rects.get(i)));
            }
        }
    }
}
