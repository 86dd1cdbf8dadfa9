// Stand-in for firebase-iid's InstanceIdResult (what FirebaseInstanceId.getInstanceId() hands back).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
