package app.remote;

import android.content.Context;
import android.util.Log;

import info.telnedor.app.APP;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import config.ApiConfig;
import model.ActionEvent;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class CommentWriteApi {
	private static final String TAG = "CommentWriteApi";
	private static CommentWriteApi instance = null;
	private static Context context;

	private CommentWriteApi() {

	}

	/**
	 * Only the first Context is kept; later calls reuse the instance and ignore their argument.
	 */
	public static CommentWriteApi getInstance(Context con) {
		if (instance == null) {
			instance = new CommentWriteApi();
			context = con;
		}
		return instance;
	}

	/**
	 * postId, msgContent, userName and userId go out as bbsid, text, uname and uid. The callback
	 * runs on an OkHttp worker thread once a response arrives or the request fails.
	 */
	public void writeComment(final CommentWriteCallback callback, String postId,
			String msgContent, String userName, String userId) {
		FormBody body = new FormBody.Builder()
				.add("bbsid", postId)
				.add("text", msgContent)
				.add("uname", userName)
				.add("uid", userId)
				.build();
		
		Request request = new Request.Builder().url(ApiConfig.baseUrl + "/_service_write_myung_comment.php").post(body).build();
		APP.getInstance(context).getHttpClient().newCall(request)
				.enqueue(new Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							// A transport failure reaches the caller as a failed answer (result 0).
							if (callback != null) callback.onCommentWritten(new ActionEvent());
						}
		
						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							// A failed status is logged, not returned on; parsing continues.
							if (!response.isSuccessful()) {
								Log.e(TAG, "Unexpected code " + response);
							}
			
							if (callback != null) {
								Gson mJsonParser = new Gson();
								// The body can be read only once.
								String res = response.body().string();
								Log.e("", "***************  " + res);
								ActionEvent event;
								try {
									event = mJsonParser.fromJson( res, ActionEvent.class);
								} catch (JsonParseException e) {
									// A body that is not JSON, such as an HTML error page, is a failed answer.
									event = new ActionEvent();
								}
								callback.onCommentWritten(event);
							}
							response.close();
						}
					});
	}
	
	public interface CommentWriteCallback {
		void onCommentWritten(ActionEvent info);
	}

}
