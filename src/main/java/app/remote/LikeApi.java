package app.remote;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import config.ApiConfig;
import app.feed.DebugLog;
import model.ActionEvent;

import info.telnedor.app.APP;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class LikeApi {
	private static final String TAG = "LikeApi";
	private static LikeApi instance = null;
	private static Context context;

	private LikeApi() {

	}

	/**
	 * The first Context passed is kept for good; later arguments are ignored and the same instance
	 * is returned.
	 */
	public static LikeApi getInstance(Context con) {
		if (instance == null) {
			instance = new LikeApi();
			context = con;
		}
		return instance;
	}

	/**
	 * idx and userid are sent as form fields idx and uid. The callback is invoked on an OkHttp
	 * worker thread, when a response arrives or the request fails.
	 */
	public void sendLike(final LikeCallback callback, String idx,
			String userid) {
		FormBody body = new FormBody.Builder()
				.add("idx", idx)
				.add("uid", userid)
				.build();
		
		DebugLog.logError("START PAGE ** uid " + userid);
		DebugLog.logError("START PAGE ** idx " + idx);
		
		Request request = new Request.Builder().url(ApiConfig.baseUrl + "/_service_myung_like.php").post(body).build();
		APP.getInstance(context).getHttpClient().newCall(request)
				.enqueue(new Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							// A transport failure reaches the caller as a failed answer (result 0).
							if (callback != null) callback.onLikeResult(new ActionEvent());
						}
		
						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							if (!response.isSuccessful()) {
								Log.e(TAG, "Unexpected code " + response);
							}
			
							if (callback != null) {
								Gson mJsonParser = new Gson();
								// string() consumes the body and can be read once; every later use
								// goes through res.
								String res = response.body().string();
								DebugLog.logError("***************  " + res);
								// An empty body is not checked here and is passed straight to
								// Gson.
								ActionEvent event;
								try {
									event = mJsonParser.fromJson(res, ActionEvent.class);
								} catch (JsonParseException e) {
									// A body that is not JSON, such as an HTML error page, is a failed answer.
									event = new ActionEvent();
								}
								callback.onLikeResult(event);
							}
							response.close();
						}
					});
		
	}

	public interface LikeCallback {
		void onLikeResult(ActionEvent event);
	}

}
