/*
 * Tests the order history screens against orders placed through the parser and driven by simulated
 * driver calls. ride() takes an order from placement through acceptance, optional movement points
 * and completion, then returns its protocol. The detail, route and list screens are checked
 * through their views and the scripts sent to the map. The tests also cover star display for each
 * rating value, view recycling in the order list adapter, and cancelling a scheduled order.
 */
package bramero.com.br.ncorepassageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import bramero.com.br.ncorepassageiro.model.Pedido;
import bramero.com.br.ncorepassageiro.net.CoreDataParser;
import bramero.com.br.ncorepassageiro.ui.Agendamentos;
import bramero.com.br.ncorepassageiro.ui.DetalhamentoAgendamento;
import bramero.com.br.ncorepassageiro.ui.DetalhamentoPedido;
import bramero.com.br.ncorepassageiro.ui.Pedidos;
import bramero.com.br.ncorepassageiro.ui.Ranking;
import bramero.com.br.ncorepassageiro.ui.Rota;
import bramero.com.br.ncorepassageiro.widget.adapter.ArrayAdapterListPedido;

/** Past orders, their details and route, and scheduled orders. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTestSupport {

    /** A whole ride with driver 3, its points given while it went on; its protocol. */
    private static String ride(String... points) throws Exception {
        // placeOrder uses the logged-in client, so every test logs one in before calling ride.
        String protocolo = placeOrder("1148");
        assertTrue(driver("aceitarPedido", "motorista_id", "3", "protocolo", protocolo).getBoolean("success"));
        // points alternate latitude and longitude, so each pair becomes one movement call, and a
        // call with no points records no route.
        for (int i = 0; i < points.length; i += 2) {
            driver("moverMotorista", "motorista_id", "3", "latitude", points[i], "longitude", points[i + 1], "velocidade", "30");
        }
        // The ride is closed with a value of 23.5, which the details screen later shows as
        // "23,50".
        assertTrue(driver("finalizarPedido", "motorista_id", "3", "valor", "23.5").getBoolean("success"));
        return protocolo;
    }

    private DetalhamentoPedido details(String protocolo) {
        DetalhamentoPedido details = screen(DetalhamentoPedido.class, new Intent().putExtra("protocolo", protocolo));
        // The protocol text appears only once the details request has been handled, so waiting for
        // it means the screen is loaded.
        waitUntil(() -> text(details, R.id.txt_pedido_protocolo).equals(protocolo));
        return details;
    }

    private static int starsShown(Activity details) {
        int shown = 0;
        // Each visible star image counts once, so a rating of 3 should give 3.
        for (int star : new int[]{R.id.img_pedido_star_1, R.id.img_pedido_star_2, R.id.img_pedido_star_3, R.id.img_pedido_star_4, R.id.img_pedido_star_5}) {
            shown += details.findViewById(star).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    private static View row(ListView list) {
        // The list only becomes visible once its data has arrived, and row 0 is then built
        // straight from the adapter with no view to reuse.
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Reads a text view inside a list row, whereas the inherited text reads from an activity.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersAreListedAndOneOpensItsDetails() throws Exception {
        loggedInClient();
        Pedidos none = screen(Pedidos.class);
        // A client with no orders gets the empty message and no list.
        waitUntil(() -> text(none, R.id.loading_pedido).equals("Você não possui pedidos"));

        String protocolo = ride();
        Pedidos pedidos = screen(Pedidos.class);
        ListView list = pedidos.findViewById(R.id.list_ver_pedidos);
        View row = row(list);
        // The client is new, so the ride just finished is the only order in the list.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(text(row, R.id.text_pedido_protocolo_data).startsWith(protocolo + " - "));
        assertEquals("Rua da Bahia, 1148", text(row, R.id.text_pedido_endereco));
        assertEquals("Centro, Belo Horizonte", text(row, R.id.text_pedido_bairro_cidade));
        assertEquals("João Lima - 31 966665555", text(row, R.id.text_pedido_motorista_telefone));
        assertEquals("Toyota Etios, GUA-9012", text(row, R.id.text_pedido_veiculo));

        Pedido withDriver = new Pedido();
        withDriver.setMotoristaTelefone("João Lima - 31 966665555");
        withDriver.setVeiculo("Toyota Etios, GUA-9012");
        ArrayAdapterListPedido adapter = new ArrayAdapterListPedido(pedidos, R.layout.custom_list_pedido, new Pedido[]{new Pedido(), withDriver});
        // The row built for an order without a driver is reused for one with a driver, so the
        // driver views must be made visible again and not left hidden from the earlier order.
        View recycled = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.text_pedido_motorista_telefone).getVisibility());
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.text_pedido_veiculo).getVisibility());

        // A click on the row opens the details screen and passes the protocol as an extra.
        list.performItemClick(row, 0, 0);
        Intent details = shadowOf(pedidos).getNextStartedActivity();
        assertEquals(DetalhamentoPedido.class.getName(), details.getComponent().getClassName());
        assertEquals(protocolo, details.getStringExtra("protocolo"));
    }

    @Test
    public void detailsOfAnOrderNotRatedOfferTheRating() throws Exception {
        loggedInClient();
        String protocolo = ride();
        DetalhamentoPedido details = details(protocolo);
        assertTrue(text(details, R.id.txt_pedido_valor).endsWith("23,50"));
        assertEquals("Rua da Bahia, 1148", text(details, R.id.txt_pedido_endereco));
        assertEquals("Dinheiro", text(details, R.id.txt_pedido_pagamento));
        assertEquals("(31) 966665555", text(details, R.id.txt_pedido_motorista_telefone));
        assertEquals("Toyota Etios GUA-9012", text(details, R.id.txt_pedido_veiculo));
        // An order not yet rated shows no stars, shows the notice, and offers the rating button.
        assertEquals(0, starsShown(details));
        assertEquals(View.VISIBLE, details.findViewById(R.id.txt_aviso_avaliacao).getVisibility());
        assertEquals(context().getString(R.string.pedido_nao_avalidado), text(details, R.id.txt_pedido_opiniao));

        click(details, R.id.btn_avaliar_pedido);
        Intent ranking = shadowOf(details).getNextStartedActivity();
        assertEquals(Ranking.class.getName(), ranking.getComponent().getClassName());
        assertEquals(protocolo, ranking.getStringExtra("protocolo"));
        assertEquals("N", ranking.getStringExtra("dados"));
        // Opening the rating screen also finishes the details screen.
        assertTrue(details.isFinishing());
    }

    @Test
    public void detailsShowAStarForEachPointOfTheRanking() throws Exception {
        loggedInClient();
        String protocolo = ride();
        DetalhamentoPedido details = details(protocolo);
        // Each pair gives a rating and the stars expected. Ratings 1 to 5 show that many stars,
        // while 7 shows none and leaves the notice visible.
        int[][] rankings = {{1, 1}, {2, 2}, {3, 3}, {4, 4}, {5, 5}, {7, 0}};
        for (int[] ranking : rankings) {
            new CoreDataParser(context()).saveRanking(protocolo, ranking[0] + ".0", "Bom");
            // The details screen reloads when it resumes, so leaving and returning makes it show
            // the rating just saved.
            resume(details);
            waitUntil(() -> starsShown(details) == ranking[1]);
            assertEquals(ranking[1] == 0 ? View.VISIBLE : View.GONE, details.findViewById(R.id.txt_aviso_avaliacao).getVisibility());
        }
        // The opinion shown is the one saved with the last rating.
        assertEquals("Bom", text(details, R.id.txt_pedido_opiniao));
        assertEquals(View.GONE, details.findViewById(R.id.btn_avaliar_pedido).getVisibility());
    }

    @Test
    public void routeShowsTheRidePointsAndLines() throws Exception {
        loggedInClient();
        DetalhamentoPedido details = details(ride("-19.93", "-43.94", "-19.925", "-43.938", "-19.9222", "-43.938"));
        click(details, R.id.btn_pedido_rota);
        Intent route = shadowOf(details).getNextStartedActivity();
        Rota rota = screen(Rota.class, route);
        WebView map = rota.findViewById(R.id.web_map_rota);
        // The page-finished callback is called by hand because Robolectric loads no page, and it
        // is this callback that sends the route scripts.
        shadowOf(map).getWebViewClient().onPageFinished(map, "file:///android_asset/www/map.html");
        String scripts = scripts(map);
        assertTrue(scripts.contains("javascript:addPointToRoute( -19.93, -43.94, '"));
        // split with a limit of -1 keeps the trailing empty parts, so the count is exact: three
        // points give three addPointToRoute calls and two addPolylineToRoute calls, one for each
        // pair of neighbouring points.
        assertEquals(3, scripts.split("addPointToRoute", -1).length - 1);
        assertEquals(2, scripts.split("addPolylineToRoute", -1).length - 1);
        assertTrue(scripts.contains("javascript:addPolylineToRoute(-19.925, -43.938, -19.9222, -43.938)"));
        // The bounds call comes after every point and line, so the map is fitted to the whole
        // route.
        assertTrue(scripts.endsWith("javascript:boundsRoute()"));

        // A ride with no movement points has no route, so the button shows a toast and starts no
        // map.
        DetalhamentoPedido noRoute = details(ride());
        click(noRoute, R.id.btn_pedido_rota);
        assertEquals("Não há rota para este pedido", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scheduledOrdersAreListedShownAndCancelled() throws Exception {
        loggedInClient();
        Agendamentos none = screen(Agendamentos.class);
        waitUntil(() -> text(none, R.id.loading_agedamento).equals("Você não possui agendamentos"));

        // Placed straight through the parser with a date and time, so it is listed as a scheduled
        // order and not as a past one.
        String protocolo = new JSONObject(new CoreDataParser(context()).efetuarPedido("false", "true", "false", "false", "Cartão de débito",
                "Portão azul", "Belo Horizonte", "Savassi", "1040", "Rua Sergipe", "-19.935", "-43.933", "true", "20/12/2026", "08:30"))
                .getString("protocolo");
        Agendamentos agendamentos = screen(Agendamentos.class);
        ListView list = agendamentos.findViewById(R.id.list_ver_agedamentos);
        View row = row(list);
        // Each row shows the protocol followed by the scheduled date and time.
        assertEquals(protocolo + " - 20/12/2026 08:30", text(row, R.id.text_pedido_protocolo_data));
        assertEquals("Rua Sergipe, 1040", text(row, R.id.text_pedido_endereco));
        list.performItemClick(row, 0, 0);
        // The intent taken from the row click is reused so that the details screen gets the same
        // extras.
        DetalhamentoAgendamento details = screen(DetalhamentoAgendamento.class, shadowOf(agendamentos).getNextStartedActivity());
        waitUntil(() -> text(details, R.id.txt_pedido_protocolo).equals(protocolo));
        assertEquals("Savassi Belo Horizonte", text(details, R.id.txt_pedido_cidade_estado));
        assertEquals("Portão azul", text(details, R.id.txt_pedido_referencia));
        assertEquals("Cartão de débito", text(details, R.id.txt_pedido_pagamento));
        assertEquals("Adaptado", text(details, R.id.txt_pedido_opcionais));

        click(details, R.id.btn_pedido_cancelar);
        waitUntil(details::isFinishing);
        // After the cancel the service lists no scheduled orders for this client.
        assertEquals(0, new JSONObject(new CoreDataParser(context()).listarAgendamentos()).getInt("count_pedido"));
    }
}
