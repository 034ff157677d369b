/*
 * Drives the Map screen under Robolectric by feeding it JSON events through onData, the way the
 * embedded page sends them, then checking the address bar, the order button, the scripts run in
 * the WebView and the activities started. Each event carries a numeric type: 5 puts the bar in a
 * searching state, 2 carries an address and 1 a position. The helpers from AppTestSupport build
 * the activity and, through waitUntil, poll until queued main-thread work has reached the views.
 * The login checks run before and after loggedInClient on the same screen, and the open-ride test
 * finishes its ride in a finally block whether or not its assertions pass.
 */
package bramero.com.br.ncorepassageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import bramero.com.br.ncorepassageiro.session.CoreSistemaSessao;
import bramero.com.br.ncorepassageiro.ui.Acompanhamento;
import bramero.com.br.ncorepassageiro.ui.EfetuarPedido;
import bramero.com.br.ncorepassageiro.ui.Favoritos;
import bramero.com.br.ncorepassageiro.ui.Login;
import bramero.com.br.ncorepassageiro.ui.Map;
import bramero.com.br.ncorepassageiro.ui.Menu;
import bramero.com.br.ncorepassageiro.util.LocationUser;

/** The Map screen with the page's events as the page sends them. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestSupport {

    /**
     * Quotes the four fields straight into the JSON without escaping, so values must not contain
     * quotes or backslashes; address("Rua A", "", "Centro", "BH") gives {"type":2,"street":"Rua
     * A","number":"","district":"Centro","city":"BH"}.
     */
    static String address(String street, String number, String district, String city) {
        return "{\"type\":2,\"street\":\"" + street + "\",\"number\":\"" + number + "\",\"district\":\"" + district + "\",\"city\":\"" + city + "\"}";
    }

    private Map map() {
        return screen(Map.class);
    }

    @Test
    public void addressEventsFillTheBarAndGateTheOrderButton() {
        // The two system names are stored before map() builds the screen, because the header is
        // asserted right after creation with no event sent.
        new CoreSistemaSessao(context()).setNomeSistema1("sicoop");
        new CoreSistemaSessao(context()).setNomeSistema2("taxi");
        Map map = map();
        assertEquals("sicoop", text(map, R.id.text_sistema_nome_1));
        assertEquals("taxi", text(map, R.id.text_sistema_nome_2));

        // A type-5 event shows "BUSCANDO ..." and leaves the order button unclickable until an
        // address arrives.
        map.onData("{\"type\":5}");
        waitUntil(() -> text(map, R.id.text_view_endereco).equals("BUSCANDO ..."));
        assertFalse(map.findViewById(R.id.btn_pedido_taxi).isClickable());

        map.onData(address("Rua da Bahia", "1148", "Centro", "Belo Horizonte"));
        // The bar upper-cases the address as "STREET, NUMBER - DISTRICT", and the order button
        // becomes clickable with its label set.
        waitUntil(() -> text(map, R.id.text_view_endereco).equals("RUA DA BAHIA, 1148 - CENTRO"));
        assertEquals("PEDIR TÁXI", text(map, R.id.text_btn_pedido_taxi));
        assertTrue(map.findViewById(R.id.btn_pedido_taxi).isClickable());
    }

    @Test
    public void addressFormatFallsBackToCityAndDistrict() {
        Map map = map();
        // Each row is street, number, district, city and the expected bar: an empty number drops
        // ", NUMBER"; an empty district falls back to the city; with only a city the bar shows the
        // city alone.
        String[][] cases = {
                {"Rua A", "", "Centro", "BH", "RUA A - CENTRO"},
                {"Rua A", "10", "", "BH", "RUA A, 10 - BH"},
                {"", "", "", "Contagem", "CONTAGEM"},
        };
        for (String[] c : cases) {
            map.onData(address(c[0], c[1], c[2], c[3]));
            waitUntil(() -> text(map, R.id.text_view_endereco).equals(c[4]));
        }
        // This event has a street but no number, district or city. Idling the main looper runs
        // anything it queued, and the bar must still read CONTAGEM. waitUntil cannot be used here
        // because it cannot show that nothing changed.
        map.onData("{\"type\":2,\"street\":\"Rua B\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("CONTAGEM", text(map, R.id.text_view_endereco));
    }

    @Test
    public void positionEventDrawsTheTaxisNearby() {
        Map map = map();
        WebView web = map.findViewById(R.id.web_map);
        // A type-1 position makes the screen clear the nearby markers and then add drivers around
        // it. The check matches only the start of the call's arguments.
        map.onData("{\"type\":1,\"latitude\":-19.9227,\"longitude\":-43.9353}");
        waitUntil(() -> scripts(web).contains("addNearPointDriver( -19.9"));
        assertTrue(scripts(web).contains("javascript:clearNearPoints()"));

        // At this far-off position the last script must be the clear call, so no driver marker
        // follows it.
        map.onData("{\"type\":1,\"latitude\":-23.55,\"longitude\":-46.63}");
        waitUntil(() -> scripts(web).endsWith("javascript:clearNearPoints()"));
    }

    @Test
    public void centreOnUserAndAddressSearch() {
        // The location service is created and destroyed first to check that stopping it does not
        // kill the process. After that, the button centres on the located point at zoom 18.
        locatedAt(-19.93, -43.94);
        Robolectric.buildService(LocationUser.class).create().destroy();
        assertFalse("stopping the location service ends the app", ShadowProcess.wasKilled(android.os.Process.myPid()));
        Map map = map();
        WebView web = map.findViewById(R.id.web_map);
        click(map, R.id.btn_center_user);
        assertTrue(scripts(web).endsWith("javascript:centerPoint( -19.93, -43.94, 18 )"));

        map.onData(address("Rua da Bahia", "1148", "Centro", "Belo Horizonte"));
        waitUntil(() -> text(map, R.id.text_view_endereco).startsWith("RUA DA BAHIA"));
        // The search dialog opens prefilled with the street from the last address event. The query
        // is the new street and number followed by the district and city from that event, all
        // joined with spaces, and the number is also passed on its own. Submitting closes the
        // dialog.
        click(map, R.id.btn_buscar_endereco);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Rua da Bahia", ((EditText) dialog.findViewById(R.id.edit_buscar_endereco)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit_buscar_endereco)).setText("Rua Sergipe");
        ((EditText) dialog.findViewById(R.id.edit_buscar_numero)).setText("1040");
        dialog.findViewById(R.id.btn_submit_buscar_endereco).performClick();
        assertTrue(scripts(web).endsWith("javascript:geocodeStringAddress('Rua Sergipe 1040 Centro Belo Horizonte', '1040')"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void favouritesMenuAndOrderAskForLoginFirst() throws Exception {
        Map map = map();
        // Without a login, each of the three buttons opens Login. getNextStartedActivity removes
        // the intent it returns, so each pass checks only that button's start.
        for (int button : new int[]{R.id.btn_favorite, R.id.btn_menu, R.id.btn_pedido_taxi}) {
            click(map, button);
            assertEquals(Login.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        }

        loggedInClient();
        click(map, R.id.btn_favorite);
        assertEquals(Favoritos.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        click(map, R.id.btn_menu);
        assertEquals(Menu.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        // An address with only a city leaves no street to order from, so the order button gives a
        // toast instead of starting an activity.
        map.onData(address("", "", "", "Belo Horizonte"));
        waitUntil(() -> text(map, R.id.text_view_endereco).equals("BELO HORIZONTE"));
        click(map, R.id.btn_pedido_taxi);
        assertEquals("Selecione um endereço, antes de efetuar o pedido.", ShadowToast.getTextOfLatestToast());

        // The latitude extra comes from this type-1 event and the street and district from the
        // address that follows. sendByFavorito is "N" because the order starts from the map.
        map.onData("{\"type\":1,\"latitude\":-19.9222,\"longitude\":-43.938}");
        map.onData(address("Rua da Bahia", "1148", "Centro", "Belo Horizonte"));
        waitUntil(() -> text(map, R.id.text_view_endereco).startsWith("RUA DA BAHIA"));
        click(map, R.id.btn_pedido_taxi);
        Intent order = shadowOf(map).getNextStartedActivity();
        assertEquals(EfetuarPedido.class.getName(), order.getComponent().getClassName());
        assertEquals("Rua da Bahia", order.getStringExtra("endereco"));
        assertEquals("Centro", order.getStringExtra("bairro"));
        assertEquals(-19.9222, order.getDoubleExtra("latitude", 0), 0);
        assertEquals("N", order.getStringExtra("sendByFavorito"));
    }

    @Test
    public void rideUnderWaySwitchesToTrackingAndBackAsksToExit() throws Exception {
        // The order is placed and accepted before the screen is built, so Map finds an open ride
        // when it loads.
        loggedInClient();
        String protocolo = placeOrder("1148");
        assertTrue(driver("aceitarPedido", "motorista_id", "1", "protocolo", protocolo).getBoolean("success"));
        try {
            Map map = map();
            // With an open ride, Map shows the open-order button, hides the order button and turns
            // off map movement. The open-order button leads to tracking.
            waitUntil(() -> map.findViewById(R.id.btn_pedido_aberto).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, map.findViewById(R.id.btn_pedido_taxi).getVisibility());
            assertTrue(scripts(map.findViewById(R.id.web_map)).contains("javascript:setMapMoveOff()"));
            click(map, R.id.btn_pedido_aberto);
            assertEquals(Acompanhamento.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

            // Back asks before leaving: "não" keeps the screen, and "sim" finishes it.
            map.onBackPressed();
            Dialog exit = ShadowDialog.getLatestDialog();
            exit.findViewById(R.id.btn_dialog_nao).performClick();
            assertFalse(map.isFinishing());
            map.onBackPressed();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_sim).performClick();
            assertTrue(map.isFinishing());
        } finally {
            // The ride is finished even when an assertion above fails.
            driver("finalizarPedido", "motorista_id", "1", "valor", "10");
        }
    }
}
