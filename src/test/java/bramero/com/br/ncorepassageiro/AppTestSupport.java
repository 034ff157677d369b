/*
 * Gives the Robolectric tests one base: it starts the StandIns before each class, drives
 * activities through controllers that are torn down after each test, and waits by running the main
 * looper while background requests go on. It also makes clients and orders through the app's own
 * parser, simulates a driver's calls and a location fix, and records the scripts sent to WebViews.
 * A test calls screen() to get a started activity, then click() or type(), then waitUntil or
 * settled() until a request's result is on screen.
 */
package bramero.com.br.ncorepassageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;



import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bramero.com.br.ncorepassageiro.net.CoreDataParser;
import bramero.com.br.ncorepassageiro.net.CoreHttpManagement;
import bramero.com.br.ncorepassageiro.session.CoreGestorSessao;
import bramero.com.br.ncorepassageiro.util.LocationUser;
import standin.StandIns;

/** What the tests share: the stand-ins, waiting for the app's requests, a client and a driver. */
@Config(shadows = AppTestSupport.RecordingWebView.class)
public abstract class AppTestSupport {

    /**
     * Starts from a value based on the clock so that phones differ between runs, and goes up by
     * one for each client in this JVM.
     */
    private static int clients = (int) (System.nanoTime() % 1000000);

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
        try {
            // As on Android, an image's content is its stream (the JVM would hand an AWT producer).
            URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test class
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while the app's requests go on. */
    protected static void waitUntil(BooleanSupplier condition) {
        // A condition gets fifteen seconds, and the loop fails with "timed out" once that time has
        // passed.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idle runs the work posted to the main thread so far, such as an AsyncTask's
            // onPostExecute, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives the background threads time to get on before the looper is
                // run again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the requests that the app started so far are answered and handled. */
    protected static void settled() {
        // execute() queues this empty task on AsyncTask's default serial executor, so when the
        // app's tasks use execute() too, it runs only after the ones queued earlier.
        AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute();
        // A task is FINISHED only after its main-thread finish step has run, so reaching it here
        // means the earlier tasks' results were handled too.
        waitUntil(() -> last.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Waits for the next activity that the given one starts and returns its intent. */
    protected static Intent nextStarted(Activity from) {
        // A one-element array lets the lambda hand back the intent, because a lambda cannot assign
        // a local variable.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is stored the moment
        // it appears and not lost.
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** A screen started as Android would, with the intent's extras; it is closed after the test. */
    protected <T extends Activity> T screen(Class<T> type, Intent intent) {
        // setClass points the intent at the requested type whatever it targeted before, which lets
        // an intent taken from another screen be reused.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(context(), type));
        // The controller is kept so that resume, close and closeScreens can reach this screen
        // later.
        screens.add(controller);
        // setup() takes the activity through create, start, post-create, resume and visible, as a
        // real launch would.
        return controller.setup().get();
    }

    /** Leaves the screen and comes back to it, as its onResume expects. */
    protected void resume(Activity activity) {
        // Only screens started through screen() are found, and any other activity is left as it
        // is.
        for (ActivityController<?> controller : screens) {
            if (controller.get() == activity) {
                controller.pause().resume();
            }
        }
        // Running the looper lets the work posted by onResume happen before the test checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes the screen as Android does when it goes away. */
    protected void close(Activity activity) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
            }
        }
    }

    protected <T extends Activity> T screen(Class<T> type) {
        return screen(type, new Intent());
    }

    @After
    public void closeScreens() {
        // Every controller is destroyed, including screens the test already closed. Destroying
        // those again throws, and the catch ignores it.
        for (ActivityController<?> controller : screens) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
    }

    protected static void click(Activity activity, int id) {
        // The looper is run after the click so that work the click posted has happened before the
        // test looks.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike click, typing does not run the looper, and nothing is sent until a button is clicked.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A new client signed up on the web service through the app's parser: DDD, phone, e-mail, id. */
    protected static String[] signedUpClient() throws Exception {
        // The phone is 900000000 plus the incremented counter, so a counter of 41 gives
        // "900000042", unique within the run.
        String phone = String.valueOf(900000000 + (++clients));
        String email = "c" + phone + "@example.com";
        // The parser talks to the web service directly, so no screen is involved and the session
        // is left as it was.
        JSONObject answer = new JSONObject(new CoreDataParser(context()).cadastro("Maria Teste", "31", phone, email,
                "Rua da Bahia", "1148", "Centro", "Belo Horizonte", "MG", "segredo"));
        assertTrue(answer.getBoolean("success"));
        // Callers read index 0 as the DDD, 1 as the phone, 2 as the e-mail and 3 as the id that
        // the service returned.
        return new String[]{"31", phone, email, answer.getString("cliente_id")};
    }

    /** A new client, logged in as Login would. */
    protected static String[] loggedInClient() throws Exception {
        String[] client = signedUpClient();
        // The session is written directly with the id, name, e-mail, DDD and phone, so it reads as
        // logged in without a login request.
        new CoreGestorSessao(context()).setLoggedIn(client[3], "Maria Teste", client[2], client[0], client[1], "0");
        return client;
    }

    /** An order placed now for the logged-in client through the app's parser; its protocol. */
    protected static String placeOrder(String numero) throws Exception {
        // Uses whatever client the session holds, so a client has to be logged in first. The last
        // two values are null.
        JSONObject answer = new JSONObject(new CoreDataParser(context()).efetuarPedido("false", "false", "false", "false", "Dinheiro", "",
                "Belo Horizonte", "Centro", numero, "Rua da Bahia", "-19.9222", "-43.938", "false", null, null));
        assertTrue(answer.getBoolean("success"));
        // The protocol that the service returned is the key the other tests use to find this
        // order.
        return answer.getString("protocolo");
    }

    /** A call of a driver's app to the web service stand-in. */
    protected static JSONObject driver(String call, String... namesAndValues) throws Exception {
        List<NameValuePair> pairs = new ArrayList<>();
        // Names and values come in pairs, so an odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            pairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        // The call name becomes the request path with a leading slash, for example "aceitarPedido"
        // becomes "/aceitarPedido".
        return new JSONObject(new CoreHttpManagement(context(), "sicooptaxi").request("/" + call, pairs));
    }

    /** A location fix reaching LocationUser through the location manager, as Android would. */
    protected static void locatedAt(double latitude, double longitude) {
        // The static best fix is cleared so that a fix from an earlier test cannot satisfy the
        // wait below.
        LocationUser.betterLocation = null;
        // setupService creates the LocationUser service the way Robolectric builds one.
        Robolectric.setupService(LocationUser.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners registered with the shadow location
        // manager.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitUntil(() -> LocationUser.getLocation() != null);
        // The check confirms that the fix LocationUser now reports is this one and not an older
        // one.
        assertEquals(latitude, LocationUser.getLocation().getLatitude(), 0);
    }

    /** The scripts that the app sent to a map page so far, one a line. */
    protected static String scripts(WebView map) {
        // Shadow.extract gets this WebView's recording shadow, which the Config annotation
        // installs for every test class built on this base.
        return String.join("\n", ((RecordingWebView) Shadow.extract(map)).urls);
    }

    /** Robolectric's WebView, keeping every URL and script that it was given. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Every URL or script is kept in the order loadUrl received it.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The normal shadow handling runs first, then the URL is recorded.
            super.loadUrl(url);
            urls.add(url);
        }
    }
}
