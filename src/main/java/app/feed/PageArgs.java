/*
 * Keeps no state: both constructors accept page arguments and store none, so all instances are
 * alike.
 */
package app.feed;

public class PageArgs {
    public PageArgs(int background_color) {
    }

    public PageArgs(String title, String verticalUrl, int color) {
    }
}
