/* Stand-in for the Facebook SDK's SessionState: called members only. */
package com.facebook;

public enum SessionState {
    /**
     * Unlike the SDK, there is no CREATED_TOKEN_LOADED, OPENING or OPENED_TOKEN_UPDATED.
     */
    CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED || this == CLOSED_LOGIN_FAILED;
    }
}
