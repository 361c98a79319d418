package com.fenravo.hockeynl;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent search queries that Clubs and Companies save (SearchRecentSuggestions with
 * Constants.AUTHORITY and mode 1) and offers them as suggestions.
 */
public class SearchSuggestions extends SearchRecentSuggestionsProvider {

    public SearchSuggestions() {
        // DATABASE_MODE_QUERIES is mode 1, so it must match the mode passed by Clubs and Companies
        // when they save.
        setupSuggestions(Constants.AUTHORITY, DATABASE_MODE_QUERIES);
    }
}
