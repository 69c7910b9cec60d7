package model;

/** One search hit shown under the search bar. */
public class SuggestionItem {
    private String id;
    private String name;
    private String link;
    private String title;
    private String subtitleStart;
    private String subtitleEnd;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitleStart() {
        return subtitleStart;
    }

    public String getSubtitleEnd() {
        return subtitleEnd;
    }
}
