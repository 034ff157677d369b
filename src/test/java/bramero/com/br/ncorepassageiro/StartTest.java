/*
 * Robolectric tests of how the app starts: the launcher Splash with its GPS check and delayed
 * hand-off, the five-slide Tutorial, the connectivity broadcast and the error report that Map
 * sends. Each test builds the activity with Robolectric and advances the main looper by hand with
 * idle or idleFor, so posted work runs only when the test allows it. Each test then reads the next
 * started activity or service from the activity's shadow. Session values are read back through new
 * CoreGestorSessao and CoreSistemaSessao objects made on the same context, and the GPS provider is
 * set before any Splash is built.
 */
package bramero.com.br.ncorepassageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import bramero.com.br.ncorepassageiro.session.CoreGestorSessao;
import bramero.com.br.ncorepassageiro.session.CoreSistemaSessao;
import bramero.com.br.ncorepassageiro.ui.Map;
import bramero.com.br.ncorepassageiro.ui.Tutorial;
import bramero.com.br.ncorepassageiro.util.ConnectionUtil;
import bramero.com.br.ncorepassageiro.util.LocationUser;
import br.com.bramero.sicooptaxi.Splash;
import standin.WebService;

/** The launcher's start, the tutorial, connectivity and the error log. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    /**
     * Switches the GPS provider on Robolectric's shadow LocationManager. It must run before a
     * Splash is built, because the dialog test finds Splash's GPS dialog right after setup.
     */
    private static void gps(boolean on) {
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * The first Splash goes to Tutorial because first access is still set. After
     * setFirstAccess(false), a second Splash goes to Map instead.
     */
    @Test
    public void splashOpensTutorialOnFirstAccessThenMap() {
        gps(true);
        // The manifest's launcher entry must name Splash, or the app would open elsewhere.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(Splash.class.getName(), launcher.getComponent().getClassName());
        Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
        // Right after setup, before any delay has run, the session already holds these system
        // names.
        assertEquals("sicooptaxi", new CoreGestorSessao(context()).getSystem());
        assertEquals("sicoop", new CoreSistemaSessao(context()).getNomeSistema1());
        assertEquals("taxi", new CoreSistemaSessao(context()).getNomeSistema2());
        // The LocationUser service is started at once, not after the delay.
        assertEquals(LocationUser.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        // Runs the main-looper tasks due within 2500 ms, which the test needs to reach Splash's
        // delayed start of the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(Tutorial.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The second Splash reads the same stored session, so clearing the flag here decides where
        // it goes.
        new CoreGestorSessao(context()).setFirstAccess(false);
        Splash again = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(Map.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Pausing during the delay holds the next screen back, and resuming starts it after a new
     * delay. The last null check shows that the delay which ran while paused did not start a
     * second screen.
     */
    @Test
    public void splashLeftDuringItsDelayOpensTheNextScreenOnceOnReturn() {
        gps(true);
        new CoreGestorSessao(context()).setFirstAccess(false);
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        splash.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
        splash.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(Map.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity takes the intent it returns off Robolectric's queue, so null here
        // means Map was started exactly once.
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
    }

    /**
     * With GPS off, Splash shows a dialog that can't be cancelled. Its positive button opens the
     * location settings, and even after 5000 ms Splash starts nothing else.
     */
    @Test
    public void splashWithGpsOffAsksForTheLocationSettings() {
        gps(false);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // The settings intent was already taken off the queue above, so null means neither
        // Tutorial nor Map followed.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Slides 0 to 3 show PRÓXIMO and each click moves the pager on by one. Slide 4 shows
     * FINALIZAR, and its click opens Map and clears first access.
     */
    @Test
    public void tutorialWalksFiveSlidesThenOpensMap() {
        Tutorial tutorial = Robolectric.buildActivity(Tutorial.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_images);
        TextView button = tutorial.findViewById(R.id.text_btn_next_slide);
        assertEquals(5, pager.getAdapter().getCount());
        // slide is the pager index expected after each click, 1 through 4, so the loop ends on
        // index 4, the last of the five slides.
        for (int slide = 1; slide <= 4; slide++) {
            assertEquals("PRÓXIMO", button.getText().toString());
            click(tutorial, R.id.btn_next_slide);
            assertEquals(slide, pager.getCurrentItem());
        }
        assertEquals("FINALIZAR", button.getText().toString());
        click(tutorial, R.id.btn_next_slide);
        assertEquals(Map.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new CoreGestorSessao(context()).isFirstAccess());
    }

    @Test
    public void connectivityBroadcastUpdatesTheConnectedFlag() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The flag is first set to the opposite of the expected value, so the assertion passes
        // only if the CONNECTIVITY_ACTION receiver rewrote it, both for disconnected and for
        // connected Wi-Fi.
        for (boolean connected : new boolean[]{false, true}) {
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            // With the mobile network removed, the Wi-Fi state alone decides the outcome.
            shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
            ConnectionUtil.CONECTADO = !connected;
            context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The broadcast is delivered on the main looper, so the looper must be idled before
            // the flag is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(connected, ConnectionUtil.CONECTADO);
        }
    }

    /**
     * Handing Map's onData text that is not JSON makes parsing fail. The resulting error log
     * reaches WebService.errorLogs carrying Map's class name and a stack trace that names
     * JSONObject.
     */
    @Test
    public void anErrorThatMapCatchesReachesTheWebService() {
        Map map = Robolectric.buildActivity(Map.class).setup().get();
        // errorLogs is static and may hold entries from earlier tests, so only growth beyond this
        // count is looked for.
        int before = WebService.errorLogs.size();
        map.onData("not json");
        // The log arrives on another thread, so the test waits for the list to grow instead of
        // reading it at once.
        waitUntil(() -> WebService.errorLogs.size() > before);
        java.util.Map<String, String> log = WebService.errorLogs.get(WebService.errorLogs.size() - 1);
        assertEquals(Map.class.getName(), log.get("activity"));
        assertTrue(log.get("stack_trace").contains("JSONObject"));
    }
}
