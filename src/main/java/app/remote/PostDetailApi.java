/*
 * Loads one post's detail by index with a GET and hands a ListResult to a callback. The singleton
 * keeps the Context from its first getInstance call to reach the app's HTTP client. Transport
 * failure and a non-JSON body both yield an empty ListResult, while an empty body ends the handler
 * without calling back.
 */
package app.remote;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import config.ApiConfig;
import app.feed.DebugLog;
import model.ListResult;

import info.telnedor.app.APP;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class PostDetailApi {
	private static final String TAG = "PostDetailApi";
	private static PostDetailApi instance = null;
	private static Context context;
	
	private PostDetailApi() {

	}
	
	public static PostDetailApi getInstance(Context con) {
		if (instance == null) {
			instance = new PostDetailApi();
			context = con;
		}
		return instance;
	}
	
	public void fetchDetail(final PostDetailCallback callback, String idx) {
		// idx is concatenated into the query unencoded, so it must already be URL-safe.
		String url = ApiConfig.baseUrl + "/_service_myung_detail.php?idx=" + idx;
		
		Request request = new Request.Builder().url(url).get().build();
		APP.getInstance(context).getHttpClient().newCall(request)
				.enqueue(new Callback() {
						// A transport failure reaches the caller as a failed answer (result 0).
						@Override
						public void onFailure(Call call, IOException e) {
							if (callback != null) callback.onDetailLoaded(new ListResult());
						}
		
						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							if (!response.isSuccessful()) {
								Log.e(TAG, "Unexpected code " + response);
							}
							if (callback != null) {
								Gson mJsonParser = new Gson();
								String res = response.body().string();
								DebugLog.logError("***************  " + res);
								// For an empty body the caller gets no callback at all, unlike the
								// failure paths, which deliver an empty ListResult.
								if (res == null || res.equals(""))
									return;
								ListResult detailInformation;
								try {
									detailInformation = mJsonParser.fromJson( res, ListResult.class);
								} catch (JsonParseException e) {
									// A body that is not JSON, such as an HTML error page, is a failed answer.
									detailInformation = new ListResult();
								}
								callback.onDetailLoaded(detailInformation);
							}
							response.close();
						}
					});
			
	}
	
	/**
	 * Receives the parsed detail on the HTTP client's worker thread.
	 */
	public interface PostDetailCallback {
		void onDetailLoaded(ListResult detailInformation);
	}
	
}
