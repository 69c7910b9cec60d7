/*
 * Hosts the main screen: a five-tab pager of news fragments, a search bar whose suggestions come
 * from a search service, a banner ad, and device registration for push messages. onCreate wires
 * the pager and tab labels, loads the news list from cache or network, sets up the search bar, and
 * finally starts the FCM token fetch. The token callback saves REGID and the Android id, then
 * posts both to the signup endpoint, which returns TOKEN, isad and MYID. Searching flows from
 * onSearchConfirmed through searchNews, which replaces both searchResults and the adapter's list
 * so that suggestion clicks index the right item and open WebActivity.
 */
package info.telnedor.app.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.mancj.materialsearchbar.MaterialSearchBar;

import app.eventbus.EventBus;
import app.feed.BroadcastFragment;
import app.feed.DebugLog;
import app.feed.FastNewsFragment;
import app.feed.FavoritesFragment;
import app.feed.NewsFragment;
import app.feed.ProFragment;

import config.ApiConfig;

import model.NewsList;
import model.SearchResult;
import model.SuggestionItem;

import info.telnedor.app.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import ui.binding.MainBinding;

public class MainActivity extends AppCompatActivity  implements MaterialSearchBar.OnSearchActionListener {
	/**
	 * Filled by loadNewsList from the cache or the network, and null until one of them succeeds.
	 * getNewsData exposes it.
	 */
	public NewsList newsList;
	private SuggestionAdapter searchSuggestionAdapter;
	/**
	 * onItemClick indexes this list by the clicked position, so it must always hold the same items
	 * the adapter shows.
	 */
	private List<SuggestionItem> searchResults = new ArrayList<>();
	/**
	 * Its length sets the page count in getItemCount, and its order must match the fragment order
	 * in createFragment.
	 */
	private String[] tabTitles = new String[] { "속보", "뉴스", "방송", "전문", "북마크" };
	String regId = "";
	MainBinding binding;

	/**
	 * A static entry point that the token listener in fetchFcmToken uses to reach registerDevice.
	 */
	static void callRegisterDevice(MainActivity activity, String androidId, String token) {
		activity.registerDevice(androidId, token);
	}


	/**
	 * Posts the device id and push token as form fields. Network errors and JSON parse errors are
	 * only logged or printed, and nothing is stored.
	 */
	private void registerDevice(String androidId, String token) {

		String reqUrl = ApiConfig.baseUrl+"gx_signup_temp.php";
		FormBody body = new FormBody.Builder()
				.add("deviceid", androidId)
				.add("pushToken", token)
				.build();
		DebugLog.logError("logined Network_SIGNUP");

		try {
			OkHttpClient client = new OkHttpClient();
			client.newCall(
					new Request.Builder()
							.url(reqUrl)
							.post(body).build()
			).enqueue(new Callback() {
				@Override
				public void onResponse(Call call, Response response) throws IOException {

					try {
						String mMessage = response.body().string();
						JSONObject jObject = new JSONObject(mMessage);
						DebugLog.logError("logined info");
						// Values are saved only when res is 1. A missing token, isad or uid key
						// makes getString throw, and the catch prints the exception.
						if ( jObject.getInt("res") == 1 ) {
							ApiConfig.setString(getApplicationContext(),"TOKEN", jObject.getString("token"));
							ApiConfig.setString(getApplicationContext(),"isad", jObject.getString("isad"));
							ApiConfig.setString(getApplicationContext(),"MYID", jObject.getString("uid"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Call call, IOException e) {
					DebugLog.logError("logined failed");
				}
			});
		} catch (Exception exception) {
			DebugLog.logError("logined failed");
			System.err.println(exception.toString());
		}
	}


	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		EventBus.getDefault().register(this);

		binding = MainBinding.inflate(getLayoutInflater());
		getSupportActionBar().hide();
		setContentView(binding.getRoot());

		progressDialog = new ProgressDialog(this);
		getSupportActionBar().setElevation(0);
		// A limit of 7 covers all four neighbours of any of the five pages, so every page is kept
		// once it has been created.
		binding.viewPager.setOffscreenPageLimit(7);
		binding.viewPager.setAdapter(new MainPagerAdapter(this));

		// The mediator calls configureTab for each tab position to set its label from tabTitles.
		new TabLayoutMediator(binding.tabLayout, binding.viewPager,
				(tab, position) -> MainActivity.this.configureTab(tab, position)
		).attach();

		loadNewsList();

		try {
			// If the named package is not installed, NameNotFoundException is printed and no key
			// hash is logged.
			PackageInfo info = getPackageManager().getPackageInfo(
					"info.shorcurmake.app", PackageManager.GET_SIGNATURES);
			for ( Signature signature : info.signatures) {
				// Logs one Base64-encoded SHA digest for each signing certificate of that package.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				DebugLog.logError("KEYHASH :"+Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		AdRequest adRequest = new AdRequest.Builder().build();
		binding.adView.loadAd(adRequest);



		binding.searchBar.setOnSearchActionListener(this);
		binding.searchBar.inflateMenu(R.menu.menu);
		binding.searchBar.setCardViewElevation(10);

		LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		searchSuggestionAdapter = new SuggestionAdapter(getApplicationContext(), layoutInflater);
		// Limits how many suggestions the search bar shows at once to two.
		binding.searchBar.setMaxSuggestionCount(2);
		searchSuggestionAdapter.setSuggestions(searchResults);

		searchSuggestionAdapter.setItemListener(new SuggestionAdapter.SuggestionListener() {
			@Override
			public void onItemClick(int pos, View view) {
				DebugLog.logError("onItemClick"+" position: "+pos);
				// Guards against a position outside the current list, for example a click that
				// arrives after searchResults has been replaced with fewer items.
				if ( searchResults.size() > 0 && searchResults.size() > pos ) {

					DebugLog.logError("onItemClick"+" position: "+searchResults.get(pos).getLink());
					DebugLog.logError("onItemClick"+" position: "+searchResults.get(pos).getName());


					// The suggestion's link, name and id are passed as extras for WebActivity.
					Intent intent = new Intent(getApplicationContext(), WebActivity.class);
					intent.putExtra("link", searchResults.get(pos).getLink());
					intent.putExtra("name", searchResults.get(pos).getName());
					intent.putExtra("id", searchResults.get(pos).getId());
					startActivity(intent);




				}
			}

			@Override
			public void onItemLongClick(int pos, View view) {
				DebugLog.logError("onItemLongClick"+" pos = "+pos);
			}
		});

		binding.searchBar.setCustomSuggestionAdapter(searchSuggestionAdapter);
		binding.searchBar.addTextChangeListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				DebugLog.logError(getClass().getSimpleName() + " text changed " + binding.searchBar.getText());

				// When the text is cleared, the suggestions are dropped and loadNewsList runs 3000
				// ms later. Each clearing schedules another reload.
				if ( binding.searchBar.getText().equals("") ) {
					searchSuggestionAdapter.clearSuggestions();
					DebugLog.logError("RELOAD NEWS");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							loadNewsList();
						}
					}, 3000);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});





		// Runs last. Device registration waits for the token inside fetchFcmToken.
		fetchFcmToken();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void configureTab(TabLayout.Tab tab, int position) {
		// The position comes from the mediator and stays below tabTitles.length because
		// getItemCount returns that length.
		tab.setText(tabTitles[position]);
	}

	@Override
	public void onButtonClicked(int i) {

		// Button code 3 closes the search, code 1 only logs, and any other code is ignored.
		switch (i) {
			case 3:
				binding.searchBar.closeSearch();
				break;
			case 1:
			    DebugLog.logError("SEARCH START");
			    break;
		}
	}
	@Override
	public void onSearchStateChanged(boolean enabled) {

	}
	public void fetchFcmToken(){
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {

						// If the token fetch fails, the method returns silently: no REGID is
						// stored and the device is not registered.
						if (!task.isSuccessful()) {
							return;
						}

						// Get new Instance ID token
            regId = task.getResult().getToken();
            // The token is kept in three places: this field, the static ApiConfig.regId, and the
            // stored REGID that LoginActivity reads for its signup calls.
            ApiConfig.regId = regId;
						ApiConfig.setString(getBaseContext(),"REGID", regId);
						DebugLog.logError("regid "+regId);

						String androidId = Settings.Secure.getString(getContentResolver(),
								Settings.Secure.ANDROID_ID);
						DebugLog.logError("android id  : "+androidId);
						ApiConfig.setString(getBaseContext()
								,"androidid"
								,androidId);
						// Registration happens only here, after a token exists, because the
						// request needs it.
						callRegisterDevice(MainActivity.this
								, androidId
								, regId);

					}
				});

	}
	@Override
	public void onSearchConfirmed(CharSequence text) {
		DebugLog.logError("search start!@@@@@@@@@@@@@@: "+text.toString());
		searchNews(text.toString());
	}

	public NewsList getNewsData() {
		return newsList;
	}

	/**
	 * A non-empty cached "tlist" is parsed and no network request is made. So once something is
	 * cached, later calls, including the delayed reload, read only the cache.
	 */
	public void loadNewsList() {
		String cachedNewsList = ApiConfig.getString(getApplication(), "tlist");
		if (cachedNewsList != null && !cachedNewsList.equals("")) {
			newsList = new Gson().fromJson(cachedNewsList, NewsList.class);
			if (newsList.getItems().size() > 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

					}
				});
			}
		} else {
			try {
				OkHttpClient client = new OkHttpClient();
				client.newCall(
						new Request.Builder()
								.url("http://api.news-feed.example/gx_newslist.php").build()
				).enqueue(new Callback() {
					@Override
					public void onResponse(Call call, Response response) throws IOException {

						// Runs on OkHttp's background thread, so newsList is assigned off the main
						// thread.
						String mMessage = response.body().string();
						if (mMessage != null && !mMessage.equals("")) {
							newsList = new Gson().fromJson(mMessage, NewsList.class);
							if (newsList.getItems().size() > 0) {
								// The raw body is cached only when it parses to at least one item,
								// so an empty list is never stored.
								ApiConfig.setString(getApplication(), "tlist", mMessage);
							}
						}

					}

					@Override
					public void onFailure(Call call, IOException e) {}

				});
			} catch (Exception exception) {
				System.err.println(exception.toString());
			}

		}
	}

	/**
	 * Shows a progress dialog and sends a GET with the keyword URL-encoded as UTF-8; for example,
	 * "a b" is sent as "a+b".
	 */
	public  void searchNews(String keyword) {
		// 수신대기
		progressDialog.setMessage("please wait...");
		progressDialog.show();

		try {
			OkHttpClient client = new OkHttpClient();
			client.newCall(
					new Request.Builder()
							.url("http://service.search-host.example/searchnews.php?keyword="+URLEncoder.encode(keyword, "UTF-8"))
							.build()
			).enqueue(new Callback() {
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// Dismissed for every answer, also one with no items or an empty body.
					progressDialog.dismiss();

					String mMessage = response.body().string();
					DebugLog.logError("naver : "+mMessage);
					if (mMessage != null && !mMessage.equals("")) {
						SearchResult result = new Gson().fromJson(mMessage, SearchResult.class);
						DebugLog.logError("size : "+result.getItems().size());
						// An answer with no items leaves the previous suggestions untouched.
						if (result.getItems().size() > 0) {
							DebugLog.logError("size : "+result.getItems().size());
							// Runs on the main thread and replaces searchResults and the adapter's
							// list together, so click positions keep pointing at the right item.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									binding.searchBar.closeSearch();
									searchResults = result.getItems();
									searchSuggestionAdapter.setSuggestions(result.getItems());
									searchSuggestionAdapter.notifyDataSetChanged();
									binding.searchBar.showSuggestionsList();
								}
							});
						}
					}

				}

				@Override
				public void onFailure(Call call, IOException e) {
					// A network failure only closes the dialog and shows nothing else.
					progressDialog.dismiss();
				}


			});
		} catch (Exception exception) {
			System.err.println(exception.toString());
		}
	}


	/**
	 * Builds a new fragment each time a page is needed, and takes the page count from tabTitles.
	 */
	private class MainPagerAdapter extends FragmentStateAdapter {
		public MainPagerAdapter(FragmentActivity fa) {
			super(fa);
		}

		@Override
		public Fragment createFragment(int position) {
			// Positions 0 to 4 map, in tab order, to fast news, news, broadcast, pro and
			// favorites.
			switch ( position ) {
				case 0:
					return new FastNewsFragment();
				case 1:
					return new NewsFragment();
				case 2:
					return new BroadcastFragment();
				case 3:
					return new ProFragment();
				case 4:
					return new FavoritesFragment();
				case 5:
					return new FavoritesFragment();

			}
			return new NewsFragment();
		}

		@Override
		public int getItemCount() {
			return tabTitles.length;
		}
	}
}
