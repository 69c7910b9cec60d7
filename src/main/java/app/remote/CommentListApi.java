/*
 * Fetches the comments of one article with a GET and delivers them as a CommentList to a callback.
 * The singleton keeps the Context from its first getInstance call to reach the app's HTTP client.
 * The request runs asynchronously; transport failure and a non-JSON body both still produce a
 * CommentList for the callback.
 */
package app.remote;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import config.ApiConfig;
import app.feed.DebugLog;
import model.CommentList;

import info.telnedor.app.APP;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class CommentListApi {
	private static CommentListApi instance = null;
	private static Context context;
	
	private CommentListApi() {

	}
	
	public static CommentListApi getInstance(Context con) {
		if (instance == null) {
			instance = new CommentListApi();
			context = con;
		}
		return instance;
	}
	
	public void fetchComments(final CommentListCallback callback, String article_no) {
		// article_no is appended to the query as qid without URL encoding, so it must already be
		// URL-safe.
		String url = ApiConfig.baseUrl + "/_service_get_comment_myung.php?qid=" + article_no;
		Log.e("", "START PAGE ** qid " + article_no);
		
		Request request = new Request.Builder().url(url).get().build();
		APP.getInstance(context).getHttpClient().newCall(request)
				.enqueue(new Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							// A transport failure reaches the caller as a failed answer (result 0).
							if (callback != null) callback.onCommentsLoaded(new CommentList());
						}
		
						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							// A non-2xx status is logged, and the body is still parsed as usual.
							if (!response.isSuccessful()) {
								DebugLog.logError("Unexpected code " + response);
							}
			
							if (callback != null) {
								Gson gson = new Gson();
								String res = response.body().string();
								DebugLog.logError("************comment ***  " + res);
								CommentList commentList;
								try {
									commentList = gson.fromJson(res, CommentList.class);
								} catch (JsonParseException e) {
									// A body that is not JSON, such as an HTML error page, is a failed answer.
									commentList = new CommentList();
								}
								// Runs on the HTTP client's worker thread, not on the thread that
								// called fetchComments.
								callback.onCommentsLoaded(commentList);
							}
							response.close();
						}
					});
	}
	
	public interface CommentListCallback {
		void onCommentsLoaded(CommentList commentList);
	}
	
}
