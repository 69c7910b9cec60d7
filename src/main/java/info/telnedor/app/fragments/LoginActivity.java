/*
 * Shows a login screen with a Google sign-in button and also listens for Kakao session events,
 * then registers the signed-in user with the app's own signup API. The Google path runs from the
 * button click through onActivityResult (request code 900) into signInWithGoogleToken, which turns
 * the ID token into a Firebase credential and, on success, calls FacebookSignupApi with the
 * Firebase user's data. The Kakao path runs from KakaoSessionCallback.onSessionOpened through
 * requestKakaoProfile into KakaoSignupApi. Both signup APIs report back through the two result
 * callbacks, which save the server's token, photo and id plus the shared nickname field into
 * ApiConfig and close the activity. The Kakao callback must be added in onCreate and removed in
 * onDestroy.
 */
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
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.kakao.auth.ErrorCode;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;

import model.SignupResult;

import app.remote.FacebookSignupApi;
import app.remote.KakaoSignupApi;

import app.feed.DebugLog;

import config.ApiConfig;

import info.telnedor.app.R;

import com.google.android.gms.tasks.Task;

import com.kakao.auth.ISessionCallback;

public class LoginActivity extends Activity implements KakaoSignupApi.KakaoSignupCallback, FacebookSignupApi.FacebookSignupCallback {

	/**
	 * Assigned in onCreate, so onStart can read it because the activity lifecycle always runs
	 * onCreate first.
	 */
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
	/**
	 * Set from the Kakao profile id and passed to KakaoSignupApi as the user id.
	 */
	private String kakaoUserId = "";
  /**
   * Holds the Google ID token or the Kakao access token, whichever flow ran last, and is forwarded
   * to the signup API.
   */
  private String accessToken = "";
  /**
   * Read later by both result callbacks, which save it as MYNICKNAME, so it must be set before the
   * signup request is sent.
   */
  private String nickname = "";

	/**
	 * Only an opened session moves on to the profile request. A failed open is logged and the
	 * screen stays as it is.
	 */
	private class KakaoSessionCallback implements ISessionCallback
	{
		@Override
		public void onSessionOpenFailed(KakaoException exception)
		{
			if (exception != null) {
				Logger.e(exception);
			}
		}

		@Override
		public void onSessionOpened()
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
      // The user is null when nobody is signed in to Firebase, and handleCurrentUser receives it
      // unchanged.
      FirebaseUser currentUser = firebaseAuth.getCurrentUser();
      handleCurrentUser(currentUser);
  }

  public void handleCurrentUser(FirebaseUser currentUser) {
  }


  @Override
  public void onStop() {
      super.onStop();
  }

  /**
   * The token is stored in the field before the asynchronous sign-in so the completion listener
   * can pass it to the signup call.
   */
  private void signInWithGoogleToken(String signId) {
      this.accessToken = signId;
      // Only the Google ID token is used to build the credential; the access-token argument is
      // left null.
      AuthCredential credential = GoogleAuthProvider.getCredential(signId, null);
      // The listener is bound to this activity, so the Task API removes it when the activity
      // stops.
      firebaseAuth.signInWithCredential(credential)
              .addOnCompleteListener(this, new OnCompleteListener<Object>() {
                  @Override
                  public void onComplete(Task<Object> authResult) {
                      if (authResult.isSuccessful()) {
                          // Sign in succeeded: register the signed-in user and store the profile
                          FirebaseUser user = firebaseAuth.getCurrentUser();
                          DebugLog.logError("user >>>>>>>>>> "+user.getDisplayName());
                          DebugLog.logError("user >>>>>>>>>> "+user.getEmail());
                          final String loginToken = ApiConfig.getString(LoginActivity.this,"TOKEN");// 로그인 상태 정보
                          final String regId = ApiConfig.getString(LoginActivity.this,"REGID");

                          String androidId = Settings.Secure.getString(getContentResolver(),
                                  Settings.Secure.ANDROID_ID);

                          nickname = user.getDisplayName();
                          // A missing photo URL becomes an empty string, so the signup call and
                          // the stored MYPHOTO always get a non-null value.
                          String photoUrl = user.getPhotoUrl() == null ? "" : user.getPhotoUrl().toString();
                          // Passing this activity as the callback sends the server's answer to
                          // onFacebookSignupResult. The password argument is empty.
                          FacebookSignupApi.getInstance(LoginActivity.this)
                                  .signUpWithFacebook(LoginActivity.this,user.getEmail(),"",user.getDisplayName(),regId, androidId,accessToken,user.getUid(), photoUrl);

                          // Written before the server answers. On success, onFacebookSignupResult
                          // overwrites MYPHOTO with the photo the server returns.
                          ApiConfig.setString(LoginActivity.this, "MYPHOTO", photoUrl);
                          ApiConfig.setString(LoginActivity.this, "MYNICK", nickname);

                      } else {
                          // A failed Firebase sign-in is only logged and the login screen stays
                          // open.
                          DebugLog.logError("user >>>>>>>>>> " + "failed");

                      }
                  }
              });
  }


	@Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // The Kakao session gets the result first. If it handled it, the Google branch is skipped.
      if(Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)){
          return;
      }
      // Must match the request code passed to startActivityForResult in the sign-in button's click
      // handler.
      if(requestCode == 900){
          Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
          try {
              // getResult throws ApiException when Google sign-in fails. The catch swallows it, so
              // nothing further happens.
              GoogleSignInAccount account = task.getResult(ApiException.class);
              // An ID token is expected because the sign-in options built in onCreate call
              // requestIdToken.
              String id = account.getIdToken();
              signInWithGoogleToken(id);
          } catch (ApiException e) {
              // Google sign-in failed; nothing to do
          }
      }

  }



  @Override

  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.dialog_login);

		sessionCallback = new KakaoSessionCallback();
		// Kakao session events reach requestKakaoProfile through this callback until onDestroy
		// removes the same instance.
		Session.getCurrentSession().addCallback(sessionCallback);

    firebaseAuth = FirebaseAuth.getInstance();
    signInButton = (SignInButton)findViewById(R.id.sign_in_button);



    // The options ask for an ID token for the web client id and for the email. The token feeds the
    // Firebase credential and the email feeds the signup call.
    googleSignInClient = GoogleSignIn.getClient(this,
      new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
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
		// Removes the exact instance added in onCreate so the session no longer calls back into a
		// destroyed activity.
		Session.getCurrentSession().removeCallback(sessionCallback);
	}


	/**
	 * 프로필 요청
	 */
	protected void requestKakaoProfile() {
		// The profile arrives asynchronously, and one of the three callback methods below handles
		// the outcome.
		UserManagement.getInstance().me(new MeV2ResponseCallback() {
			@Override
			public void onFailure(ErrorResult errorResult) {
				Logger.d("failed to get user info. msg=" + errorResult);
				// Only a client error closes the activity. Any other failure code leaves the login
				// screen open.
				ErrorCode result = ErrorCode.valueOf(errorResult.getErrorCode());
				if (result == ErrorCode.CLIENT_ERROR_CODE) {
					finish();
				}
			}

			@Override
			public void onSessionClosed(ErrorResult errorResult) {
			}

			@Override
			public void onSuccess(MeV2Response userProfile) {
				Logger.d("UserProfile : " + userProfile);

        // Converts the numeric id to a string, for example 12345 becomes "12345".
        kakaoUserId = ""+userProfile.getId();
        // Overwrites any earlier Google token with the current Kakao session's access token.
        accessToken = Session.getCurrentSession().getTokenInfo().getAccessToken();

        DebugLog.logError("onSessionOpened: getAccessToken: userProfile: "+userProfile.getId()+" // " +ApiConfig.getFlag(LoginActivity.this, "isLogin") + " // "+ApiConfig.getString(LoginActivity.this, "userid"));

        final String loginToken = ApiConfig.getString(LoginActivity.this,"TOKEN");// 로그인 상태 정보
        final String regId = ApiConfig.getString(LoginActivity.this,"REGID");

        String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Without a profile, no signup request is sent and the screen stays open.
        if ( userProfile.getKakaoAccount().getProfile() != null ) {
          nickname = userProfile.getKakaoAccount().getProfile().getNickname();
          KakaoSignupApi.getInstance(LoginActivity.this)
                  .signUpWithKakao(LoginActivity.this,"","",userProfile.getKakaoAccount().getProfile().getNickname(),regId, androidId,accessToken,kakaoUserId, userProfile.getKakaoAccount().getProfile().getProfileImageUrl());

          // The photo is cleared here. On success, onKakaoSignupResult replaces it with the photo
          // the server returns.
          ApiConfig.setString(LoginActivity.this, "MYPHOTO", "");

        }
			}
		});
	}

  @Override
  public void onKakaoSignupResult(SignupResult result) {

    // Posting to the UI thread lets the Toast and finish run on the main thread, whatever thread
    // delivers the result.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        // Only a result code of 1 counts as success. A null result or any other code leaves the
        // user on the login screen with no message.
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

    // Uses the same success check and stored keys as the Kakao result, but sets FACEBOOK_LOGIN,
    // shows no toast and does not switch to the UI thread.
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
