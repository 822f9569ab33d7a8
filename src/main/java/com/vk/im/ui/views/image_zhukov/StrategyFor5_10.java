/*
 * Searches every way of cutting the items, kept in order, into 2, 3 or 4 rows. split recurses over
 * the item counts per row, and evaluate sizes each complete cut and keeps the cheapest in best.
 * layout then scales the chosen rows to fit the height and writes one rect per item into result.
 * The search state lives in fields of the shared instance, so each layout's results must be read
 * before the next one begins.
 */
package com.vk.im.ui.views.image_zhukov;

import android.graphics.Rect;
import android.view.View;

import java.util.List;

/**
 * Lays out 5 to 10 items in 2 to 4 rows: every way of cutting the items, in their order, into rows
 * is tried, each row gets the height at which its items fill the width, and the cut with the least
 * {@link LayoutForMany#computeCost} wins.
 */
public class StrategyFor5_10 implements Strategy {

    /**
     * The single instance; the private constructor allows no other.
     */
    public static final Strategy INSTANCE = new StrategyFor5_10();

    private static final int MAX_LINES = 4;
    private static final int MAX_ITEMS_IN_LINE = 10;

    /** Scratch state kept on the singleton, so layout must stay on the main thread. */
    private final LayoutForMany candidate = new LayoutForMany();
    private final LayoutForMany best = new LayoutForMany();
    private final float[] ratios = new float[10];
    private float bestCost;
    private boolean found;

    private StrategyFor5_10() {
    }

    @Override
    public void layout(MeasureInput input, LayoutResult result) {
        final int widthMode = View.MeasureSpec.getMode(input.widthMeasureSpec);
        final int widthSize = View.MeasureSpec.getSize(input.widthMeasureSpec);
        final int heightMode = View.MeasureSpec.getMode(input.heightMeasureSpec);
        final int heightSize = View.MeasureSpec.getSize(input.heightMeasureSpec);
        final int spacing = input.spacing;
        final List<ZhukovItemSize> items = input.items;
        final int count = items.size();

        // Counts outside 5..10 are refused, and ratios has room for no more than 10 items.
        if (count < 5 || count > 10) {
            throw new UnsupportedOperationException("Strategy supports only 5-10 items layout logic");
        }
        if (widthMode != View.MeasureSpec.AT_MOST || heightMode != View.MeasureSpec.AT_MOST) {
            throw new UnsupportedOperationException("Only 'AT_MOST' mode is supported for both width and height");
        }

        for (int i = 0; i < count; i++) {
            ratios[i] = Utils.getRatio(items.get(i));
        }
        // The width-to-height ratio of the available space, rounded and at least 1: 600 by 400
        // gives 2. A zero height is treated as 1.
        int priorMaxSize = Math.max(1, Math.round((float) widthSize / Math.max(1, heightSize)));

        // found is reset for each layout, so the first cut evaluated always becomes best, whatever
        // bestCost held from the last call.
        found = false;
        for (int lines = 2; lines <= MAX_LINES; lines++) {
            candidate.lineCount = lines;
            split(0, 0, count, lines, widthSize, spacing, input.minItemSize, priorMaxSize);
        }

        // the rows are scaled down together where they do not fit the height
        float height = spacing * (best.lineCount - 1);
        for (int line = 0; line < best.lineCount; line++) {
            height += best.lineHeights[line];
        }
        // Only the rows shrink; the spacing keeps its size. With a 400 px limit, 4 px spacing and
        // two 250 px rows, the total is 504, the scale is 396 / 500 = 0.792, and each row becomes
        // 198 px.
        float scale = height > heightSize ? (heightSize - spacing * (best.lineCount - 1f)) / (height - spacing * (best.lineCount - 1f)) : 1f;

        int top = 0;
        int index = 0;
        for (int line = 0; line < best.lineCount; line++) {
            int lineHeight = (int) Math.max(input.minItemSize, best.lineHeights[line] * scale);
            int left = 0;
            int inLine = best.lineItemCounts[line];
            for (int i = 0; i < inLine; i++, index++) {
                // the last item of a row takes what rounding left of the width
                int right = i == inLine - 1 ? widthSize : left + (int) best.itemWidths[line][i];
                Rect rect = result.rects.get(index);
                rect.set(left, top, right, top + lineHeight);
                left = right + spacing;
            }
            top += lineHeight + (line == best.lineCount - 1 ? 0 : spacing);
        }
        result.itemSize.width = widthSize;
        // The laid-out height is where the last row ends, with no spacing after it.
        result.itemSize.height = top;
    }

    /** Tries every count of items for row [line] (starting at item [from]) and the rows after it. */
    private void split(int line, int from, int count, int lines, int width, int spacing, int minItemSize, int priorMaxSize) {
        int left = count - from;
        int rowsLeft = lines - line;
        // The last row takes all the remaining items, and a cut that leaves more than 10 for it is
        // dropped.
        if (rowsLeft == 1) {
            if (left > MAX_ITEMS_IN_LINE) return;
            candidate.lineItemCounts[line] = left;
            evaluate(count, width, spacing, minItemSize, priorMaxSize);
            return;
        }
        // Each later row must keep at least one item, and no row may hold more than 10: with 5
        // items and 2 rows, the first row takes 1 to 4.
        for (int inLine = 1; inLine <= Math.min(MAX_ITEMS_IN_LINE, left - (rowsLeft - 1)); inLine++) {
            candidate.lineItemCounts[line] = inLine;
            split(line + 1, from + inLine, count, lines, width, spacing, minItemSize, priorMaxSize);
        }
    }

    private void evaluate(int count, int width, int spacing, int minItemSize, int priorMaxSize) {
        int index = 0;
        float height = spacing * (candidate.lineCount - 1);
        for (int line = 0; line < candidate.lineCount; line++) {
            int inLine = candidate.lineItemCounts[line];
            float ratioSum = 0;
            for (int i = 0; i < inLine; i++) {
                ratioSum += ratios[index + i];
            }
            // The height at which the row's items, at their ratios, fill the width with spacing
            // between them: width 600, spacing 4 and ratios 1 and 2 give 596 / 3 ≈ 198.7, so the
            // widths come to about 198.7 and 397.3.
            float lineHeight = (width - spacing * (inLine - 1)) / ratioSum;
            candidate.lineHeights[line] = lineHeight;
            for (int i = 0; i < inLine; i++) {
                candidate.itemWidths[line][i] = lineHeight * ratios[index + i];
            }
            index += inLine;
            height += lineHeight;
        }
        // The cost sees the whole candidate's width-to-height ratio along with the space's rounded
        // ratio.
        float cost = candidate.computeCost(priorMaxSize, width / height, spacing, minItemSize);
        // Only a strictly lower cost replaces best, so among equal costs the first cut found
        // stays.
        if (!found || cost < bestCost) {
            found = true;
            bestCost = cost;
            best.lineCount = candidate.lineCount;
            for (int line = 0; line < candidate.lineCount; line++) {
                best.lineItemCounts[line] = candidate.lineItemCounts[line];
                best.lineHeights[line] = candidate.lineHeights[line];
                // Only the widths this row uses are copied.
                System.arraycopy(candidate.itemWidths[line], 0, best.itemWidths[line], 0, candidate.lineItemCounts[line]);
            }
        }
    }
}
