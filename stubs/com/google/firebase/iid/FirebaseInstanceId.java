// Stands in for Firebase Instance ID (the served SDK needs Google Play services): a push token made once per install and kept in the app's preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        try {
            // The app's context, as the process knows it (the SDK gets it from its start-up provider).
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            SharedPreferences prefs = app.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
            synchronized (this) {
                if (!prefs.contains("token")) prefs.edit().putString("token", UUID.randomUUID().toString()).commit();
            }
            final String token = prefs.getString("token", null);
            // The task is complete on return, while the SDK's task may finish later, once its
            // token request is answered.
            return Tasks.forResult(() -> token);
        } catch (ReflectiveOperationException e) {
            return Tasks.forException(e);
        }
    }
}
