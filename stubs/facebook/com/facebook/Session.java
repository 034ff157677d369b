/*
 * Stand-in for the Facebook SDK's Session (Facebook sign-in can't be had here): called members
 * only. A session is opened for the account that the run gives in the system properties
 * facebook.name and facebook.email; with no account given the login fails.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;
    static final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    private SessionState state = SessionState.CREATED;
    final String name = System.getProperty("facebook.name");
    final String email = System.getProperty("facebook.email");

    public static Session getActiveSession() {
        return activeSession;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    /** What the login button does: opens a new session, or closes the open one. */
    public static void toggle() {
        if (activeSession != null && activeSession.isOpened()) {
            activeSession.setState(SessionState.CLOSED);
        } else {
            activeSession = new Session();
            activeSession.setState(activeSession.email == null ? SessionState.CLOSED_LOGIN_FAILED : SessionState.OPENED);
        }
    }

    private void setState(SessionState newState) {
        state = newState;
        // Callbacks run at once on the calling thread, unlike the SDK, which posts state changes
        // through a handler.
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, null);
        }
    }
}
