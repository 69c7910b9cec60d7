/*
 * Sends a form POST that deletes a comment and hands the parsed answer to a callback as an
 * ActionEvent. A lazily created singleton keeps the Context from its first getInstance call and
 * uses it to reach the app's shared HTTP client. The call runs asynchronously; success, transport
 * failure and a non-JSON body each end in an ActionEvent for the callback.
 */
package app.remote;

import android.content.Context;
import android.util.Log;

import info.telnedor.app.APP;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import config.ApiConfig;
import app.feed.DebugLog;
import model.ActionEvent;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class CommentDeleteApi {
	private static final String TAG = "CommentDeleteApi";
	private static CommentDeleteApi instance = null;
	private static Context context;

	private CommentDeleteApi() {

	}

	/**
	 * Only the first call stores con; later calls return the existing instance and leave context
	 * unchanged.
	 */
	public static CommentDeleteApi getInstance(Context con) {
		if (instance == null) {
			instance = new CommentDeleteApi();
			context = con;
		}
		return instance;
	}

	/**
	 * Form keys differ from parameter names: commentId goes as idx, userId as uid and articleId as
	 * tid.
	 */
	public void deleteComment(final CommentDeleteCallback callback, String commentId,
			String userId, String articleId, String token, String ori_idx) {
		
		FormBody body = new FormBody.Builder()
				.add("idx", commentId)
				.add("tid", articleId)
				.add("uid", userId)
				.add("token", token)
				.build();
		
		Log.e("", "START PAGE ** idx " + commentId);
		
		String url = ApiConfig.baseUrl + "/_service_delete_comment_myung.php";
		
		Request request = new Request.Builder().url(url).post(body).build();
		
		APP.getInstance(context).getHttpClient().newCall(request)
				.enqueue(new Callback() {
					
						@Override
						public void onFailure(Call call, IOException e) {
							// A transport failure reaches the caller as a failed answer (result 0).
							if (callback != null) callback.onCommentDeleted(new ActionEvent());
						}
		
						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							
							// A non-2xx status is only logged; its body is still parsed and
							// delivered below.
							if (!response.isSuccessful()) {
								Log.e(TAG, "Unexpected code " + response);
							}
			
							if (callback != null) {
								Gson mJsonParser = new Gson();
								// Reads the whole body as text. With no callback the body is never
								// read, but the response is still closed.
								String res = response.body().string();
								DebugLog.logError("*********Call_delete_commentListener ******  " + res);
								ActionEvent event;
								try {
									event = mJsonParser.fromJson( res, ActionEvent.class);
								} catch (JsonParseException e) {
									// A body that is not JSON, such as an HTML error page, is a failed answer.
									event = new ActionEvent();
								}
								callback.onCommentDeleted(event);
							}
							// Runs whether or not a callback was given, releasing the response
							// after any read.
							response.close();
							
						}
					});
		
	}

	public interface CommentDeleteCallback {
		void onCommentDeleted(ActionEvent info);
	}

}
