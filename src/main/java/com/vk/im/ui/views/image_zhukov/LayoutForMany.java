package com.vk.im.ui.views.image_zhukov;

import java.util.Arrays;

/**
 * Для компоновки качественных плиток
 * <p>
 * компоновка плиток заключается в поиске итерации компоновки с наименьшей стоимостью (cost).
 * одна итерация это одно значение int[] lineItemCounts.
 * пример: это компоновка из 5-ти элементов в три строки   2   2   1
 */
public class LayoutForMany {

    /**
     * Fixed capacity: at most 4 lines and 10 items per line; larger counts overflow these arrays.
     */
    public final int[] lineItemCounts = new int[4];
    public final float[] lineHeights = new float[4];
    public final float[][] itemWidths = {new float[10], new float[10], new float[10], new float[10]};
    public int lineCount = 0;

    /**
     * Lower cost means a better layout. Example: priorMaxSize 2, ratio 3 gives crop 1, tripled to
     * 3 because the ratio is too wide.
     */
    public float computeCost(int priorMaxSize, float ratio, int spacing, int minItemSize) {
        //решает нужно ли обрезать плитку, или ширина соответствует ratio
        float horisontalCrop = ratio < priorMaxSize * 0.618f || ratio > priorMaxSize
                ? Math.abs(priorMaxSize - ratio) : 0;
        float emptySpace = 0;
        for (int i = 0; i < lineCount; i++) {
            // Counts a line as wasting space when its items times spacing exceed minItemSize; only
            // positive excess is added.
            int empty = lineItemCounts[i] * spacing - minItemSize;
            if (empty > 0) {
                emptySpace += empty;
            }
        }
        if (ratio > priorMaxSize) {
            horisontalCrop *= 3;
        }

        //штраф за то что строки разноформатные!
        float dibalance = 0;
        for (int i = 0; i < lineCount - 1; i++) {
            // Neighbouring lines that differ by exactly one item cost nothing; equal counts or
            // larger gaps add to the penalty.
            dibalance += Math.abs(Math.abs(lineItemCounts[i] - lineItemCounts[i + 1]) - 1);
        }
        dibalance = dibalance * 0.15f * priorMaxSize;

        // Extra penalty when an earlier line holds more items than the next one, for 2 or 3 line
        // layouts.
        boolean br0 = lineCount == 2 && (lineItemCounts[0] > lineItemCounts[1]);
        boolean br1 = lineCount == 3 && (lineItemCounts[1] > lineItemCounts[2]);
        if (br0 || br1) {
            dibalance *= 1.1f;
        }

        return horisontalCrop + emptySpace * 2 + dibalance;
    }
    public int getTotalHeight() {
        int sum = 0;
        for (int i = 0; i < lineCount; i++) {
            // Float heights are added into an int, so each line's fraction is dropped as it is
            // summed.
            sum += lineHeights[i];
        }
        return sum;
    }

    public int countItemsInLines(int count) {
        int sum = 0;
        // Stops at lineCount even when count is larger, so stale entries beyond it are never read.
        for (int i = 0; i < count && i < lineCount; i++) {
            sum += lineItemCounts[i];
        }
        return sum;
    }

    public int getLineWidth(int line) {
        int sum = 0;
        // Line index must be below 4 and its item count at most 10, or this reads past the arrays.
        for (int i = 0; i < lineItemCounts[line]; i++) {
            sum += itemWidths[line][i];
        }
        return sum;
    }

    @Override
    public String toString() {
        return "Layout{" +
                "lines=" + lineCount +
                ", itemsCount=" + Arrays.toString(lineItemCounts) +
                '}';
    }
}
