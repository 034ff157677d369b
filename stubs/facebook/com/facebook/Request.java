/*
 * Stand-in for the Facebook SDK's Request: called members only. The "me" request answers, on the
 * main thread, with the account that the session was opened for.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Unlike the SDK, which sends the batch to the Graph API and returns a RequestAsyncTask, this
     * makes no network call and returns nothing.
     */
    public static void executeBatchAsync(final Request... requests) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (final Request request : requests) {
                    GraphUser user = new GraphUser() {
                        @Override
                        public String getName() {
                            return request.session.name;
                        }

                        @Override
                        public Object getProperty(String property) {
                            return "email".equals(property) ? request.session.email : null;
                        }
                    };
                    request.callback.onCompleted(request.session.isOpened() ? user : null, new Response());
                }
            }
        });
    }
}
