package model;

import java.util.List;

/** The sites list of the news tabs. */
public class NewsList {
    private List<NewsItem> items;

    public List<NewsItem> getItems() {
        return items;
    }
}
