// Stands in for Firebase Instance ID's InstanceIdResult (the served SDK needs Google Play services).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
