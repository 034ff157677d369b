package bramero.com.br.ncorepassageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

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

    private static int clients = (int) (System.nanoTime() % 1000000);

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while the app's requests go on. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity that the given one starts and returns its intent. */
    protected static Intent nextStarted(Activity from) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T open(Intent intent, Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(context(), screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new client signed up on the web service through the app's parser, and logged in. */
    protected static String[] loggedInClient() throws Exception {
        String phone = String.valueOf(900000000 + (++clients));
        String email = "c" + phone + "@example.com";
        JSONObject answer = new JSONObject(new CoreDataParser(context()).cadastro("Maria Teste", "31", phone, email,
                "Rua da Bahia", "1148", "Centro", "Belo Horizonte", "MG", "segredo"));
        assertTrue(answer.getBoolean("success"));
        new CoreGestorSessao(context()).setLoggedIn(answer.getString("cliente_id"), "Maria Teste", email, "31", phone, "0");
        return new String[]{"31", phone, email};
    }

    /** A call of a driver's app to the web service stand-in. */
    protected static JSONObject driver(String call, String... namesAndValues) throws Exception {
        List<NameValuePair> pairs = new ArrayList<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            pairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        return new JSONObject(new CoreHttpManagement(context(), "sicooptaxi").request("/" + call, pairs));
    }

    /** A location fix reaching LocationUser through the location manager, as Android would. */
    protected static void locatedAt(double latitude, double longitude) {
        LocationUser.betterLocation = null;
        Robolectric.setupService(LocationUser.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitUntil(() -> LocationUser.getLocation() != null);
        assertEquals(latitude, LocationUser.getLocation().getLatitude(), 0);
    }

    /** The scripts that the app sent to a map page so far, one a line. */
    protected static String scripts(WebView map) {
        return String.join("\n", ((RecordingWebView) Shadow.extract(map)).urls);
    }

    /** Robolectric's WebView, keeping every URL and script that it was given. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            urls.add(url);
        }
    }
}
