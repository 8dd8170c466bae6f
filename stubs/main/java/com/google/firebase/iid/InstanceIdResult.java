// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult (firebase-iid): the instance
// id and push token that FirebaseInstanceId's task gives. Only the members the app calls.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
