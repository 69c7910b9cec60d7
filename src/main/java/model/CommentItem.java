package model;

/** One comment of an article. */
public class CommentItem {
    private String id;
    private String userId;
    private String username;
    private String comment;
    private String date;
    private String picture;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }

    public String getPicture() {
        return picture;
    }
}
