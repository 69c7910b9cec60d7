package model;

import java.util.List;

/** The answer to a news search. */
public class SearchResult {
    private List<SuggestionItem> items;

    public List<SuggestionItem> getItems() {
        return items;
    }
}
