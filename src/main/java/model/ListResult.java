package model;

import java.util.List;

/** The articles of a detail request; result 1 when found. */
public class ListResult {
    private int result;
    private List<ArticleItem> items;

    public int getResult() {
        return result;
    }

    public List<ArticleItem> getItems() {
        return items;
    }
}
