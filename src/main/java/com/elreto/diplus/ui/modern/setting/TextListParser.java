/*
 * Splits free text into a list of trimmed, non-empty items, separated by ASCII or full-width
 * commas or by line breaks.
 */
package com.elreto.diplus.ui.modern.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.regex.Pattern;

public final class TextListParser {

    /**
     * A run of separators counts as one, so "a,，\nb" gives [a, b].
     */
    public static final Pattern SEPARATOR_PATTERN = Pattern.compile("[,，\\r\\n]+");

    @NonNull
    public static ArrayList<String> parseList(@Nullable String rawText) {
        var result = new ArrayList<String>();
        if (rawText == null || rawText.isBlank()) return result;
        for (String token : SEPARATOR_PATTERN.split(rawText)) {
            var normalized = token.trim();
            // Tokens that trim to empty are dropped, such as the leading one from ",a" or one made
            // only of spaces; spaces inside an item are kept.
            if (!normalized.isEmpty()) result.add(normalized);
        }
        return result;
    }
}
