package com.vk.im.engine.internal.storage.utils;

import kotlin.NoWhenBranchMatchedException;

/**
 * Each constant turns a search string into a '*' wildcard pattern.
 */
public enum StringMatchStrategy {

    /**
     * ищется строго по введеной строке
     * например Вася - найдет Вася, но не Василий
     */
    STRICT,
    /**
     * ищется по введеной строке с дополнением справа *
     * например Вася - найдет Вася и Василий
     */
    STARTING_WITH,
    /**
     * ищется по введеной строке с дополнением слева *
     * например Вася - найдет Вася и Нивася
     */
    ENDING_WITH,
    /**
     * ищется по введеной строке с дополнениями с любой стороны *
     * например Вася - найдет Вася, Василий и Нивася
     */
    ANY;

    public final String toPattern(String match) {
        // Any '*' already in the input is stripped first, so the result holds wildcards only where
        // the strategy adds them; "*Вася*" with STARTING_WITH gives "Вася*".
        String m = match.replace("*", "");
        switch (this) {
            case STRICT:
                break;
            case STARTING_WITH:
                StringBuilder sb = new StringBuilder();
                sb.append(m);
                sb.append("*");
                m = sb.toString();
                break;
            case ENDING_WITH:
                StringBuilder sb2 = new StringBuilder();
                sb2.append("*");
                sb2.append(m);
                m = sb2.toString();
                break;
            case ANY:
                StringBuilder sb3 = new StringBuilder();
                sb3.append('*');
                sb3.append(m);
                sb3.append('*');
                m = sb3.toString();
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return m;
    }
}
