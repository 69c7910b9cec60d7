package model;

import com.google.gson.annotations.SerializedName;

/** The answer to a Facebook or Kakao signup; result 1 on success. */
public class SignupResult {
    private int result;
    @SerializedName("uid")
    private String userId;
    private String token;
    private String photo;

    public int getResult() {
        return result;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getPhoto() {
        return photo;
    }
}
