package model;

/** A site of the news grids: type 0 news, 1 broadcast, 2 professional; category "1" to "4". */
public class NewsItem {
    private String id;
    private String name;
    private String link;
    private String image;
    private int type;
    private String category;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }
}
