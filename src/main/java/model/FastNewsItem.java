package model;

/** One row of the breaking news feed. */
public class FastNewsItem {
    private String newsId;
    private String title;
    private String description;
    private String link;
    private String image;

    public String getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }
}
