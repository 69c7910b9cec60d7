package model;

/** The server's answer to an action (like, comment write, comment delete). */
public class ActionEvent {
    private int result;
    private int code;
    private String message;

    public int getResult() {
        return result;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
