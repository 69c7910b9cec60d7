package info.telnedor.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.v_2;

import model.SignupResult;

import app.remote.FacebookSignupApi;
import app.remote.KakaoSignupApi;

import app.feed.DebugLog;

import config.ApiConfig;

import info.telnedor.app.R;

import r5.i_2;

import s8.j_2;

public class LoginActivity extends Activity implements KakaoSignupApi.KakaoSignupCallback, FacebookSignupApi.FacebookSignupCallback {

	private FirebaseAuth firebaseAuth;
  private SignInButton signInButton;
  private GoogleSignInClient googleSignInClient;
  
  private enum PostMode
	{
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	};
	private static final Location SEATTLE_LOCATION = new Location("")
	{
		{
			setLatitude(47.6097);
			setLongitude(-122.3331);
		}
	};
	private PostMode pendingAction = PostMode.NONE;
	private KakaoSessionCallback sessionCallback;
	private String kakaoUserId = "";
  private String accessToken = "";
  private String nickname = "";

	private class KakaoSessionCallback implements j_2
	{
		@Override
		public void a(w9.a_2 exception)
		{
			if (exception != null) {
				y9.a_2.g(exception);
			}
		}

		@Override
		public void b()
		{
			requestKakaoProfile();
		}
	}


  @Override
  public void onPointerCaptureChanged(boolean hasCapture) {
  }

  @Override
  public void onStart() {
      super.onStart();
      FirebaseUser currentUser = firebaseAuth.getCurrentUser();
      handleCurrentUser(currentUser);
  }

  public void handleCurrentUser(FirebaseUser currentUser) {
  }


  @Override
  public void onStop() {
      super.onStop();
  }

  private void signInWithGoogleToken(String signId) {
      this.accessToken = signId;
      AuthCredential credential = v_2.a(signId, null);
      firebaseAuth.signInWithCredential(credential)
              .b(this, new r5.d_2<Object>() {
                  @Override
                  public void a(i_2<Object> authResult) {
                      if (authResult.p()) {
                          // Sign in succeeded: register the signed-in user and store the profile
                          FirebaseUser user = firebaseAuth.getCurrentUser();
                          DebugLog.logError("user >>>>>>>>>> "+user.C());
                          DebugLog.logError("user >>>>>>>>>> "+user.D());
                          final String loginToken = ApiConfig.getString(LoginActivity.this,"TOKEN");// 로그인 상태 정보
                          final String regId = ApiConfig.getString(LoginActivity.this,"REGID");

                          String androidId = Settings.Secure.getString(getContentResolver(),
                                  Settings.Secure.ANDROID_ID);

                          nickname = user.C();
                          String photoUrl = user.G().toString();
                          FacebookSignupApi.getInstance(LoginActivity.this)
                                  .signUpWithFacebook(LoginActivity.this,user.D(),"",user.C(),regId, androidId,accessToken,user.M(), photoUrl);

                          ApiConfig.setString(LoginActivity.this, "MYPHOTO", photoUrl);
                          ApiConfig.setString(LoginActivity.this, "MYNICK", nickname);

                      } else {
                          DebugLog.logError("user >>>>>>>>>> " + "failed");

                      }
                  }
              });
  }


	@Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if(s8.q_2.v().x(requestCode, resultCode, data)){
          return;
      }
      if(requestCode == 900){
          i_2<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
          try {
              GoogleSignInAccount account = task.m(s4.a_2.class);
              String id = account.J();
              signInWithGoogleToken(id);
          } catch (s4.a_2 e) {
              // Google sign-in failed; nothing to do
          }
      }

  }



  @Override

  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.dialog_login);

		sessionCallback = new KakaoSessionCallback();
		s8.q_2.v().p(sessionCallback);

    firebaseAuth = FirebaseAuth.getInstance();
    signInButton = (SignInButton)findViewById(R.id.sign_in_button);



    googleSignInClient = GoogleSignIn.getClient(this,
      new GoogleSignInOptions.Builder(GoogleSignInOptions.t)
                        .d(getString(R.string.default_web_client_id))
                        .b()
                        .build());




      signInButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              Intent signInIntent = googleSignInClient.getSignInIntent();
              startActivityForResult(signInIntent, 900);
          }
      });
  }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		s8.q_2.v().N(sessionCallback);
	}


	/**
	 * 프로필 요청
	 */
	protected void requestKakaoProfile() {
		com.kakao.usermgmt.f_2.b().c(new r9.a_2() {
			@Override
			public void e(k9.c_2 errorResult) {
				y9.a_2.a("failed to get user info. msg=" + errorResult);
				s8.g_2 result = s8.g_2.d(errorResult.a());
				if (result == s8.g_2.CLIENT_ERROR_CODE) {
					finish();
				}
			}

			@Override
			public void j(k9.c_2 errorResult) {
			}

			@Override
			public void g(t9.a_2 userProfile) {
				y9.a_2.a("UserProfile : " + userProfile);

        kakaoUserId = ""+userProfile.l();
        accessToken = s8.q_2.v().d().i();

        DebugLog.logError("onSessionOpened: getAccessToken: userProfile: "+userProfile.l()+" // " +ApiConfig.getFlag(LoginActivity.this, "isLogin") + " // "+ApiConfig.getString(LoginActivity.this, "userid"));

        final String loginToken = ApiConfig.getString(LoginActivity.this,"TOKEN");// 로그인 상태 정보
        final String regId = ApiConfig.getString(LoginActivity.this,"REGID");

        String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if ( userProfile.m().a() != null ) {
          nickname = userProfile.m().a().a();
          KakaoSignupApi.getInstance(LoginActivity.this)
                  .signUpWithKakao(LoginActivity.this,"","",userProfile.m().a().a(),regId, androidId,accessToken,kakaoUserId, userProfile.m().a().b());

          ApiConfig.setString(LoginActivity.this, "MYPHOTO", "");

        }
			}
		});
	}

  @Override
  public void onKakaoSignupResult(SignupResult result) {

    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        if ( result != null && result.getResult() == 1 ) {
          DebugLog.logError("성공 MYID IS " + result.getUserId());
          ApiConfig.setString(LoginActivity.this, "KAKAO_LOGIN", "Y");
          Toast.makeText(LoginActivity.this, nickname+"로그인 성공", Toast.LENGTH_SHORT).show();
          ApiConfig.setString(LoginActivity.this, "TOKEN", result.getToken());
          ApiConfig.setString(LoginActivity.this, "MYPHOTO", result.getPhoto());
          ApiConfig.setString(LoginActivity.this, "MYNICKNAME", nickname);
          ApiConfig.setString(LoginActivity.this, "MYID", result.getUserId());
          finish();
        }

      }
    });

  }

  @Override
  public void onFacebookSignupResult(SignupResult result) {

    if ( result != null && result.getResult() == 1 ) {
      ApiConfig.setString(LoginActivity.this, "FACEBOOK_LOGIN", "Y");
      ApiConfig.setString(LoginActivity.this, "TOKEN", result.getToken());
      ApiConfig.setString(LoginActivity.this, "MYPHOTO", result.getPhoto());
      ApiConfig.setString(LoginActivity.this, "MYNICKNAME", nickname);
      ApiConfig.setString(LoginActivity.this, "MYID", result.getUserId());
      finish();
    }
  }




}
