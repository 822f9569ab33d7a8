/*
 * Builds styled text from a mask string. Each MaskReplacement's search text is replaced by its
 * replacement text, and that replacement's spans are attached over where its first replaced
 * occurrence ends up in the final string.
 */
package com.vk.im.ui.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.List;

public class SpannableFromMaskBuilder {
    /**
     * Returns the input unchanged for an empty list. Otherwise it sets every span over the same
     * range, changing a Spannable in place or wrapping other text in a SpannableStringBuilder
     * first.
     */
    private CharSequence applySpans(CharSequence inputText, int start, int end, List<?> objects) {
        if (objects.size() > 0) {
            Spannable spannableStr;
            if (inputText instanceof Spannable) {
                spannableStr = (Spannable) inputText;
            } else {
                spannableStr = new SpannableStringBuilder(inputText);
            }
            for (int spanIndex = 0; spanIndex < objects.size(); spanIndex++) {
                spannableStr.setSpan(objects.get(spanIndex), start, end, 18);
            }
            inputText = spannableStr;
        }
        return inputText;
    }

    public CharSequence buildMaskedText(String maskText, List<MaskReplacement> replacements) {
        int index;
        int[] indexes = new int[replacements.size()];
        String resultString = maskText;
        for (index = 0; index < replacements.size(); index++) {
            // Example: for the mask "Hi {a}, see {b}" with {a}→Bob and {b}→X, {a} is found at 3
            // and the text becomes "Hi Bob, see {b}". Next, {b} is found at 12; the prefix before
            // 3 holds no {b}, so 3 stays. The result "Hi Bob, see X" gets spans over 3–6 and
            // 12–13.
            indexes[index] = resultString.indexOf(((MaskReplacement) replacements.get(index)).search);
            if (indexes[index] >= 0) {
                // Earlier positions are recomputed by applying this replacement to the text before
                // them, because replacing text there shifts them.
                for (int prev = 0; prev < index; prev++) {
                    if (indexes[prev] >= 0) {
                        indexes[prev] = resultString.substring(0, indexes[prev]).replace(((MaskReplacement) replacements.get(index)).search, ((MaskReplacement) replacements.get(index)).replacement).length();
                    }
                }
                resultString = resultString.replace(((MaskReplacement) replacements.get(index)).search, ((MaskReplacement) replacements.get(index)).replacement);
            }
        }
        CharSequence spannable = new SpannableStringBuilder(resultString);
        for (index = 0; index < replacements.size(); index++) {
            if (indexes[index] >= 0) {
                spannable = applySpans(spannable, indexes[index], indexes[index] + ((MaskReplacement) replacements.get(index)).replacement.length(), ((MaskReplacement) replacements.get(index)).spans);
            }
        }
        return spannable;
    }

    public static class MaskReplacement {
        public String replacement;
        public String search;
        public List<?> spans;
    }
}
