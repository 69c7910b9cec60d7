/*
 * Hosts the main screen and, when it is created, registers this device with the backend. It wires
 * a button that opens a web URL in the YouTube app, logs a SHA digest of each signing certificate
 * of the package, and then asks Firebase Instance ID for a push token. When the token task
 * succeeds, the token and the Android ID are saved through ApiConfig and posted as a form to the
 * signup endpoint. A reply whose res is 1 stores the returned token, ad flag and user id, and
 * other screens later read MYID from there.
 */
package info.telnedor.app.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import app.feed.DebugLog;

import config.ApiConfig;

import ui.binding.CenterBinding;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.tasks.Task;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

public class CenterActivity extends AppCompatActivity
{
	CenterBinding binding;
	/**
	 * Push token from Firebase; it stays empty until fetchRegistrationId completes successfully.
	 */
	String regId;
	public CenterActivity() {
		regId = "";
	}

    @SuppressWarnings("Duplicates")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The binding is inflated before setContentView because its root view is the content that
        // gets set.
        binding = CenterBinding.inflate(getLayoutInflater());
        getSupportActionBar().hide();
        setContentView(binding.getRoot());

        ProgressDialog asyncDialog = new ProgressDialog(this);

        getSupportActionBar().setElevation(0.0f);
        binding.playButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.youtube.com/"));
                // Restricting the intent to this package means only that app can resolve it.
                intent.setPackage("com.google.android.youtube");
                startActivity(intent);
            }
        });


        try {
            // GET_SIGNATURES returns the package's signing certificates; each one is hashed and
            // logged as Base64, and Base64.DEFAULT appends a trailing newline.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "info.telnedor.app",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest is made per certificate so no state carries over between
                // signatures; "SHA" is the standard alias for SHA-1.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                DebugLog.logError("KEYHASH :" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        //firebase토큰사용
        fetchRegistrationId();
    }


    @SuppressWarnings("Convert2Diamond")
    public void fetchRegistrationId() {
        // The listener is added without an executor, so Tasks runs it on the main thread.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // When task.isSuccessful() is false, nothing is stored and no signup is sent.
                if (!task.isSuccessful())
                    return;

                // The token is kept in three places: this field, the static ApiConfig.regId and
                // the stored "REGID" value.
                regId = task.getResult().getToken();
                ApiConfig.regId  = regId;
                ApiConfig.putValue(getBaseContext(), "REGID", regId);

                DebugLog.logError("regid "+regId);

                // ANDROID_ID is the value sent to the server as deviceid.
                String androidId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                DebugLog.logError("android id  : " + androidId);
                ApiConfig.putValue(getBaseContext(), "androidid", androidId);
                // Signup is sent only after both the token and the Android ID have been stored.
                sendSignup(androidId,regId);
            }
        });
    }

    /**
     * Builds a form with deviceid and pushToken and posts it asynchronously. The response callback
     * runs on an OkHttp worker thread, so it only writes stored values and touches no views.
     */
    private void sendSignup(final String deviceId, final String pushToken) {


        // The endpoint path is appended to ApiConfig.baseUrl.
        final String POST_URL = ApiConfig.baseUrl+"gx_signup_temp.php";
        FormBody postData = new FormBody.Builder()
                .add("deviceid", deviceId)
                .add("pushToken", pushToken)
                .build();
        DebugLog.logError("logined Network_SIGNUP");

        try {
            OkHttpClient client = new OkHttpClient();
            Request postRequest = new Request.Builder().url(POST_URL).post(postData).build();

            Call call = client.newCall(postRequest);
            // enqueue returns at once, and the result arrives later in onResponse or onFailure.
            call.enqueue(new Callback( )
            {
                @Override
                public void onResponse( Call call, Response response) throws java.io.IOException {
                    try {
                        // string() reads the whole body; a body that is not a JSON object makes
                        // the constructor throw JSONException, which is caught below.
                        String jsonData = response.body( ).string( );
                        JSONObject Jobject = new JSONObject(jsonData);
                        DebugLog.logError("logined info "+jsonData);


                        // If "res" is missing, getInt throws and nothing is stored. For example,
                        // the reply {"res":1,"token":"t","isad":"Y","uid":5} stores TOKEN "t",
                        // isad "Y" and MYID "5", because getString turns the number into text. If
                        // a later key is missing, the keys already written stay stored.
                        int res = Jobject.getInt("res");
                        if (res == 1) {
                            ApiConfig.putValue(getApplicationContext(), "TOKEN", Jobject.getString("token"));
                            ApiConfig.putValue(getApplicationContext(), "isad", Jobject.getString("isad"));
                            ApiConfig.putValue(getApplicationContext(), "MYID", Jobject.getString("uid"));
                        }


                    }catch( JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure( Call call, IOException e) {
                    DebugLog.logError("logined failed");
                }
            } );
        } catch( Exception e) {
            DebugLog.logError("logined failed");
            System.err.println(e.toString());
        }

    }
}
