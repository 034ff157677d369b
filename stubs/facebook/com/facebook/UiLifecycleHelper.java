/*
 * Stand-in for the Facebook SDK's UiLifecycleHelper: called members only. While its activity is
 * resumed, the activity's callback hears the session's state changes.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        Session.callbacks.add(callback);
    }

    public void onPause() {
        Session.callbacks.remove(callback);
    }

    public void onDestroy() {
        Session.callbacks.remove(callback);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Empty here, whereas the SDK's helper passes the login result on to the active session.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
