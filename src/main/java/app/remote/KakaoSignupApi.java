/*
 * Registers a user through a second social-login signup endpoint with a form POST and passes a
 * SignupResult to a callback. As in the other remote calls, the singleton keeps the Context from
 * its first getInstance call to reach the app's HTTP client. The request is asynchronous;
 * transport failure and a non-JSON body both yield an empty SignupResult, while a non-2xx status
 * is only logged.
 */
package app.remote;

import android.content.Context;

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

public class KakaoSignupApi {
	private static KakaoSignupApi instance = null;
	private static Context context;

	private KakaoSignupApi() {

	}

	public static KakaoSignupApi getInstance(Context con) {
		if (instance == null) {
			instance = new KakaoSignupApi();
			context = con;
		}
		return instance;
	}

	public void signUpWithKakao(final KakaoSignupCallback callback, String email,
			String passwd, String nickname, String pushToken, String deviceID,
			String kas_token, String kakao_id, String kas_img) {
		// A missing profile image is sent as an empty field, since a form value cannot be null;
		// the other arguments get no such default.
		if(kas_img == null) kas_img = "";
		FormBody body = new FormBody.Builder()
				.add("email", email)
				.add("passwd", passwd)
				.add("nickname", nickname)
				.add("deviceid", deviceID)
				.add("pushToken", pushToken)
				.add("kakaoid", kakao_id)
				.add("kas_token", kas_token)
				.add("kas_img", kas_img)
				.build();
		
		DebugLog.logError("PRINT ALL*******");
		
		Request request = new Request.Builder().url(ApiConfig.baseUrl + "/_service_signup_kakao.php").post(body).build();
		APP.getInstance(context).getHttpClient().newCall(request)
				.enqueue(new Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							DebugLog.logError("failed to login kakao");
							// A transport failure reaches the caller as a failed answer (result 0).
							if (callback != null) callback.onKakaoSignupResult(new SignupResult());
						}
		
						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							// Logs every response under this message, whether successful or not,
							// before the status check below.
							DebugLog.logError("Unexpected code " + response.toString());
							if (!response.isSuccessful()) {
								DebugLog.logError("Unexpected code " + response);
							}
			
							if (callback != null) {
								Gson mJsonParser = new Gson();
								// Reading the body consumes it, so it is read once here and parsed
								// from the resulting string.
								String res = response.body().string();
								DebugLog.logError("***************  " + res);
								SignupResult result;
								try {
									result = mJsonParser.fromJson( res, SignupResult.class);
								} catch (JsonParseException e) {
									// A body that is not JSON, such as an HTML error page, is a failed answer.
									result = new SignupResult();
								}
								callback.onKakaoSignupResult(result);
							}
							response.close();
						}
					});
		
	}

	public interface KakaoSignupCallback {
		void onKakaoSignupResult(SignupResult result);
	}

}
