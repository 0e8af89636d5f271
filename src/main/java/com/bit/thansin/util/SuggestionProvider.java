/*
 * Stores recent search queries as two-line suggestions under a fixed authority string.
 */
package com.bit.thansin.util;

import android.content.SearchRecentSuggestionsProvider;

public class SuggestionProvider extends SearchRecentSuggestionsProvider {

    public SuggestionProvider() {
        setupSuggestions("com.bit.thansin.util.SuggestionProvider", DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES);
    }
}
