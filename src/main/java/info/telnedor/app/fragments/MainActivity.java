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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.mancj.materialsearchbar.MaterialSearchBar;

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

import ua.a0_2;
import ua.c0_2;
import ua.e0_2;
import ua.f_2;
import ua.g_2;
import ua.u_2;

import ui.binding.MainBinding;

public class MainActivity extends f.b_2  implements MaterialSearchBar.OnSearchActionListener {
	public NewsList newsList;
	private SuggestionAdapter searchSuggestionAdapter;
	private List<SuggestionItem> searchResults = new ArrayList<>();
	private String[] tabTitles = new String[] { "속보", "뉴스", "방송", "전문", "북마크" };
	String regId = "";
	MainBinding binding;

	static void callRegisterDevice(MainActivity activity, String androidId, String token) {
		activity.registerDevice(androidId, token);
	}


	private void registerDevice(String androidId, String token) {

		String reqUrl = ApiConfig.baseUrl+"gx_signup_temp.php";
		u_2 body = new u_2.a_2()
				.a("deviceid", androidId)
				.a("pushToken", token)
				.b();
		DebugLog.logError("logined Network_SIGNUP");

		try {
			a0_2 client = new a0_2();
			client.u(
					new c0_2.a_2()
							.h(reqUrl)
							.f(body).a()
			).L(new g_2() {
				@Override
				public void a(f_2 call, e0_2 response) throws IOException {

					try {
						String mMessage = response.l().L();
						JSONObject jObject = new JSONObject(mMessage);
						DebugLog.logError("logined info");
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
				public void b(f_2 call, IOException e) {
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
		hb.c_2.c().o(this);

		binding = MainBinding.inflate(getLayoutInflater());
		c0().k();
		setContentView(binding.getRoot());

		progressDialog = new ProgressDialog(this);
		c0().s(0);
		binding.viewPager.setOffscreenPageLimit(7);
		binding.viewPager.setAdapter(new MainPagerAdapter(this));

		new TabLayoutMediator(binding.tabLayout, binding.viewPager,
				(tab, position) -> MainActivity.this.configureTab(tab, position)
		).a();

		loadNewsList();

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"info.shorcurmake.app", PackageManager.GET_SIGNATURES);
			for ( Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				DebugLog.logError("KEYHASH :"+Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		t3.e_2 adRequest = new t3.e_2.a_2().c();
		binding.adView.b(adRequest);



		binding.searchBar.setOnSearchActionListener(this);
		binding.searchBar.p(R.menu.menu);
		binding.searchBar.setCardViewElevation(10);

		LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		searchSuggestionAdapter = new SuggestionAdapter(getApplicationContext(), layoutInflater);
		binding.searchBar.setMaxSuggestionCount(2);
		searchSuggestionAdapter.I(searchResults);

		searchSuggestionAdapter.setItemListener(new SuggestionAdapter.SuggestionListener() {
			@Override
			public void onItemClick(int pos, View view) {
				DebugLog.logError("onItemClick"+" position: "+pos);
				if ( searchResults.size() > 0 && searchResults.size() > pos ) {

					DebugLog.logError("onItemClick"+" position: "+searchResults.get(pos).getLink());
					DebugLog.logError("onItemClick"+" position: "+searchResults.get(pos).getName());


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

				if ( binding.searchBar.getText().equals("") ) {
					searchSuggestionAdapter.A();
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





		fetchFcmToken();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hb.c_2.c().q(this);
	}

	private void configureTab(TabLayout.Tab tab, int position) {
		tab.r(tabTitles[position]);
	}

	@Override
	public void onButtonClicked(int i) {

		switch (i) {
			case 3:
				binding.searchBar.g();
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
				.d(new r5.d_2<InstanceIdResult>() {
					@Override
					public void a(r5.i_2<InstanceIdResult> task) {

						if (!task.p()) {
							return;
						}

						// Get new Instance ID token
            regId = task.l().a();
            ApiConfig.regId = regId;
						ApiConfig.setString(getBaseContext(),"REGID", regId);
						DebugLog.logError("regid "+regId);

						String androidId = Settings.Secure.getString(getContentResolver(),
								Settings.Secure.ANDROID_ID);
						DebugLog.logError("android id  : "+androidId);
						ApiConfig.setString(getBaseContext()
								,"androidid"
								,androidId);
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

	public NewsList getNewsList() {
		return newsList;
	}

	public void loadNewsList() {
		String NEWSLISTCASH = ApiConfig.getString(getApplication(), "tlist");
		if (NEWSLISTCASH != null && !NEWSLISTCASH.equals("")) {
			newsList = new x7.f_2().i(NEWSLISTCASH, NewsList.class);
			if (newsList.getItems().size() > 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

					}
				});
			}
		} else {
			try {
				a0_2 client = new a0_2();
				client.u(
						new c0_2.a_2()
								.h("http://api.news-feed.example/gx_newslist.php").a()
				).L(new g_2() {
					@Override
					public void a(f_2 call, e0_2 response) throws IOException {

						String mMessage = response.l().L();
						if (mMessage != null && !mMessage.equals("")) {
							newsList = new x7.f_2().i(mMessage, NewsList.class);
							if (newsList.getItems().size() > 0) {
								ApiConfig.setString(getApplication(), "tlist", mMessage);
							}
						}

					}

					@Override
					public void b(f_2 call, IOException e) {}

				});
			} catch (Exception exception) {
				System.err.println(exception.toString());
			}

		}
	}

	public  void searchNews(String keyword) {
		// 수신대기
		progressDialog.setMessage("please wait...");
		progressDialog.show();

		try {
			a0_2 client = new a0_2();
			client.u(
					new c0_2.a_2()
							.h("http://service.search-host.example/searchnews.php?keyword="+URLEncoder.encode(keyword, "UTF-8"))
							.a()
			).L(new g_2() {
				@Override
				public void a(f_2 call, e0_2 response) throws IOException {

					String mMessage = response.l().L();
					DebugLog.logError("naver : "+mMessage);
					if (mMessage != null && !mMessage.equals("")) {
						SearchResult result = new x7.f_2().i(mMessage, SearchResult.class);
						DebugLog.logError("size : "+result.getItems().size());
						if (result.getItems().size() > 0) {
							DebugLog.logError("size : "+result.getItems().size());
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									binding.searchBar.g();
									searchResults = result.getItems();
									searchSuggestionAdapter.I(result.getItems());
									searchSuggestionAdapter.l();
									binding.searchBar.v();
								}
							});
						}
					}

				}

				@Override
				public void b(f_2 call, IOException e) {
					progressDialog.dismiss();
				}


			});
		} catch (Exception exception) {
			System.err.println(exception.toString());
		}
	}


	private class MainPagerAdapter extends FragmentStateAdapter {
		public MainPagerAdapter(FragmentActivity fa) {
			super(fa);
		}

		@Override
		public Fragment createFragment(int position) {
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
