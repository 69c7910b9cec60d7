package model;

import java.io.Serializable;

/** One article of the detail screen; it travels in the "DATA" extra. */
public class ArticleItem implements Serializable {
    private String articleId;
    private String title;
    private String thumbUrl;
    private String shareCount;
    private String replyCount;
    private String likeCount;
    private String category;
    private String shareLink;
    private String shareImage;
    private String videoLink;

    public String getArticleId() {
        return articleId;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getShareCount() {
        return shareCount;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getCategory() {
        return category;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getShareImage() {
        return shareImage;
    }

    public String getVideoLink() {
        return videoLink;
    }
}
