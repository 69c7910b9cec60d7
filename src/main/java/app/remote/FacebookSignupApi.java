/*
 * Registers a user through a social-login signup endpoint with a form POST and reports a
 * SignupResult to a callback. The singleton keeps the Context from its first getInstance call to
 * reach the app's HTTP client. The call is asynchronous; transport failure and a non-JSON body
 * both become an empty SignupResult, and a non-2xx status is only logged before parsing.
 */
package app.remote;

import android.content.Context;
import android.util.Log;

import model.SignupResult;

import info.telnedor.app.APP;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import config.ApiConfig;
import app.feed.DebugLog;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class FacebookSignupApi {
	private static final String TAG = "FacebookSignupApi";
	private static FacebookSignupApi instance = null;
	private static Context context;

	private FacebookSignupApi() {

	}

	public static FacebookSignupApi getInstance(Context con) {
		if (instance == null) {
			instance = new FacebookSignupApi();
			context = con;
		}
		return instance;
	}

	/**
	 * Each argument becomes one form field, and form values cannot be null, so every string
	 * argument must be non-null; no null image is replaced with a default here.
	 */
	public void signUpWithFacebook(final FacebookSignupCallback callback, String email,
			String passwd, String nickname, String pushToken, String deviceID,
			String fb_token, String fb_id, String fb_img) {
		FormBody body = new FormBody.Builder()
				.add("email", email)
				.add("passwd", passwd)
				.add("nickname", nickname)
				.add("deviceid", deviceID)
				.add("pushToken", pushToken)
				.add("fbid", fb_id)
				.add("fbtoken", fb_token)
				.add("fbimg", fb_img)
				.build();
		
		Log.e("", "PRINT ALL*******");
		
		Request request = new Request.Builder().url(ApiConfig.baseUrl + "/_service_signup_facebook.php").post(body).build();
		APP.getInstance(context).getHttpClient().newCall(request)
				.enqueue(new Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							// A transport failure reaches the caller as a failed answer (result 0).
							if (callback != null) callback.onFacebookSignupResult(new SignupResult());
						}
		
						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							if (!response.isSuccessful()) {
								Log.e(TAG, "Unexpected code " + response);
							}
			
							if (callback != null) {
								Gson mJsonParser = new Gson();
								// The body is read only when a callback exists, since the parsed
								// result has no other consumer.
								String res = response.body().string();
								DebugLog.logError("*************  " + res);
								SignupResult result;
								try {
									result = mJsonParser.fromJson( res, SignupResult.class);
								} catch (JsonParseException e) {
									// A body that is not JSON, such as an HTML error page, is a failed answer.
									result = new SignupResult();
								}
								callback.onFacebookSignupResult(result);
							}
							response.close();
						}
					});
		
	}

	public interface FacebookSignupCallback {
		void onFacebookSignupResult(SignupResult result);
	}

}
