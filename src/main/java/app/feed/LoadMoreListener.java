package app.feed;

/**
 * Told when a list has been scrolled near its last loaded item.
 */
public interface LoadMoreListener {
    void onLoadMore();
}
