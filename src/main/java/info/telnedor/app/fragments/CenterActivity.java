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

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.l_2;

import app.feed.DebugLog;

import config.ApiConfig;

import ui.binding.CenterBinding;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import r5.i_2;

import ua.a0_2;
import ua.c0_2;
import ua.e0_2;
import ua.f_2;
import ua.g_2;
import ua.u_2;

public class CenterActivity extends f.b_2
{
	CenterBinding binding;
	String regId;
	/**
	 * regId starts as an empty string, so it is never null before the push token arrives.
	 */
	public CenterActivity() {
		new ArrayList<>();
		regId = "";
	}

    @SuppressWarnings("Duplicates")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        binding = CenterBinding.inflate(getLayoutInflater());
        c0().k();
        setContentView(binding.getRoot());

        ProgressDialog asyncDialog = new ProgressDialog(this);

        c0().s(0.0f);
        binding.playButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The intent is pinned to the YouTube app package, so it resolves only when that
                // app is installed; otherwise startActivity throws ActivityNotFoundException.
                intent.setData(Uri.parse("https://www.youtube.com/"));
                intent.setPackage("com.google.android.youtube");
                startActivity(intent);
            }
        });


        // Logs a Base64 SHA digest of each signing certificate, one line per signature. If the
        // package or the algorithm is not found, only a stack trace is printed and onCreate
        // carries on.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "info.telnedor.app",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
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
        FirebaseInstanceId.i().j().d(new r5.d_2<l_2>() {
            @Override
            public void a(i_2<l_2> task) {
                // When task.p() is false, nothing is stored and no signup request is sent.
                if (!task.p())
                    return;

                // The token is kept in memory and also persisted under "REGID" before signup, so
                // both are set even if the signup request later fails.
                regId = task.l().a();
                ApiConfig.regId  = regId;
                ApiConfig.putValue(getBaseContext(), "REGID", regId);

                DebugLog.logError("regid "+regId);

                String androidId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                DebugLog.logError("android id  : " + androidId);
                ApiConfig.putValue(getBaseContext(), "androidid", androidId);
                // The Android ID is sent as the device id.
                sendSignup(androidId,regId);
            }
        });
    }

    /**
     * Posts the deviceid and pushToken form fields to gx_signup_temp.php. TOKEN, isad and MYID are
     * written only when the response has res == 1.
     */
    private void sendSignup(final String devid, final String pushToken) {


        String deviceId = devid;
        final String POST_URL = ApiConfig.baseUrl+"gx_signup_temp.php";
        u_2 postData = new u_2.a_2()
                .a("deviceid", deviceId)
                .a("pushToken", pushToken)
                .b();
        DebugLog.logError("logined Network_SIGNUP");

        try {
            a0_2 client = new a0_2();
            c0_2 postRequest = new c0_2.a_2().h(POST_URL).f(postData).a();

            f_2 call = client.u(postRequest);
            call.L(new g_2( )
            {
                @Override
                public void a( f_2 call, e0_2 response) throws java.io.IOException {
                    try {
                        String jsonData = response.l( ).L( );
                        JSONObject Jobject = new JSONObject(jsonData);
                        DebugLog.logError("logined info "+jsonData);


                        // A missing or non-integer "res" throws a JSONException, which is caught
                        // below. The three keys are written in order, so if "isad" is missing,
                        // TOKEN is already stored but isad and MYID are not.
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
                public void b( f_2 call, IOException e) {
                    // A network failure is only logged. Nothing is stored and nothing retries.
                    DebugLog.logError("logined failed");
                }
            } );
        } catch( Exception e) {
            DebugLog.logError("logined failed");
            System.err.println(e.toString());
        }

    }
}
