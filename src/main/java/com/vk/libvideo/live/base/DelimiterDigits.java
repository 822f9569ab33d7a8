package com.vk.libvideo.live.base;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Простая вспомогательная функция для преобразования числа в строку с пробелом между разрядами.
 */

public final class DelimiterDigits {
    /**
     * Groups digits in threes with a space and drops fractions, so 1234567 becomes "1 234 567".
     */
    public static final String format(int viewsCount) {
        // Default locale symbols are kept except for the grouping separator.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');

        DecimalFormat formatter = new DecimalFormat();
        formatter.setDecimalFormatSymbols(symbols);
        formatter.setGroupingSize(3); // группировка по 3 цифры
        formatter.setMaximumFractionDigits(0);

        return formatter.format(viewsCount);
    }
}
