package model;

import java.util.ArrayList;

/** The comments of an article; result 1 when the article was found. */
public class CommentList {
    private int result;
    private ArrayList<CommentItem> comments;

    public int getResult() {
        return result;
    }

    public ArrayList<CommentItem> getComments() {
        return comments;
    }
}
