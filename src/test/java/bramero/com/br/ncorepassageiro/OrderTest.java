/*
 * Takes a ride order through its screens under Robolectric: the order form, payment and extras,
 * scheduling, favourites, the search screen, tracking and rating. Each step is checked both on
 * screen and in the records CoreDataParser reads back from the server. CorePedidoSessao is the
 * shared state: the screens store the order's protocol and coordinates there, and the tests read
 * them back to query details or to drive the ride with driver(...) calls. Looper time is advanced
 * with idleFor to run the screens' timed checks, and settled() and waitUntil wait for background
 * work. StandIns.stop() and start() bracket the steps whose requests must get no answer, and
 * start() always runs in finally.
 */
package bramero.com.br.ncorepassageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import bramero.com.br.ncorepassageiro.net.CoreDataParser;
import bramero.com.br.ncorepassageiro.session.CoreGestorSessao;
import bramero.com.br.ncorepassageiro.session.CorePedidoSessao;
import bramero.com.br.ncorepassageiro.ui.Acompanhamento;
import bramero.com.br.ncorepassageiro.ui.EfetuarPedido;
import bramero.com.br.ncorepassageiro.ui.Favoritos;
import bramero.com.br.ncorepassageiro.ui.Map;
import bramero.com.br.ncorepassageiro.ui.OpcionaisPedido;
import bramero.com.br.ncorepassageiro.ui.Procurando;
import bramero.com.br.ncorepassageiro.ui.Ranking;
import bramero.com.br.ncorepassageiro.ui.TrocarPagamento;
import standin.StandIns;

/** Ordering a ride: the order form, scheduling, favourites, the search, tracking and rating. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends AppTestSupport {

    /** The order form as Map opens it for the address the page reported. */
    private EfetuarPedido orderForm() {
        // These are the same extras Map puts on the intent when it opens the form for an address
        // the page reported.
        Intent intent = new Intent().putExtra("endereco", "Rua da Bahia").putExtra("bairro", "Centro").putExtra("cidade", "Belo Horizonte")
                .putExtra("latitude", -19.9222).putExtra("longitude", -43.938).putExtra("sendByFavorito", "N");
        return screen(EfetuarPedido.class, intent);
    }

    private static JSONObject details(String protocolo) throws Exception {
        // Returns the server's record for the protocol as JSON, so tests can check what the
        // screens actually sent.
        return new JSONObject(new CoreDataParser(context()).detalhesPedido(protocolo));
    }

    /** An order placed now and kept in the session as the order form keeps it; its protocol. */
    private static String keptOrder() throws Exception {
        // Stores the protocol and coordinates in the session, with the coordinates as strings,
        // because the search and tracking screens read the order from there rather than from their
        // intent.
        String protocolo = placeOrder("1148");
        CorePedidoSessao pedido = new CorePedidoSessao(context());
        pedido.setProtocolo(protocolo);
        pedido.setLatitude("-19.9222");
        pedido.setLongitude("-43.938");
        return protocolo;
    }

    /** An order placed now and the search screen open for it. */
    private Procurando searching() throws Exception {
        // The search screen gets the address through extras, while the protocol comes from the
        // session filled by keptOrder.
        keptOrder();
        Intent intent = new Intent().putExtra("endereco", "Rua da Bahia").putExtra("numero", "1148").putExtra("bairro", "Centro")
                .putExtra("cidade", "Belo Horizonte").putExtra("referencia", "");
        return screen(Procurando.class, intent);
    }

    /** An accepted ride followed on the tracking screen. */
    private Acompanhamento tracking(String driver) throws Exception {
        // Acceptance must succeed before the tracking screen opens, so the screen finds an
        // accepted ride on its first load.
        assertTrue(driver("aceitarPedido", "motorista_id", driver, "protocolo", keptOrder()).getBoolean("success"));
        return screen(Acompanhamento.class);
    }

    /** Whether the dialog shown last is up and asks the given question. */
    private static boolean asking(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns false when there is no dialog or the dialog has no message view, so the check
        // can be polled by waitUntil before the dialog exists.
        TextView question = dialog == null ? null : dialog.findViewById(R.id.text_message_user);
        return question != null && dialog.isShowing() && question.getText().toString().equals(message);
    }

    /** Opens the schedule dialog, picks the time and saves; the dialog. */
    private static Dialog schedule(EfetuarPedido form, Calendar when) {
        // Returns the schedule dialog so callers can wait for it to close after the save request
        // finishes.
        click(form, R.id.btn_agendar_taxi);
        Dialog schedule = ShadowDialog.getLatestDialog();
        pick(schedule, when);
        schedule.findViewById(R.id.btn_salvar_agendamento).performClick();
        return schedule;
    }

    private static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.text_message_user)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_sim).performClick();
        // Idling runs the work queued by the yes button before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void orderNowWithPaymentExtrasAndFavourite() throws Exception {
        loggedInClient();
        EfetuarPedido form = orderForm();
        // The form shows "street - district", cash payment and no extras by default. Ordering
        // without a house number is refused with a toast.
        assertEquals("Rua da Bahia - Centro", text(form, R.id.pedido_endereco));
        assertEquals("Dinheiro", text(form, R.id.text_forma_pagamento_selected));
        assertEquals("Sem opcionais", text(form, R.id.text_opcionais_selected));
        click(form, R.id.btn_realizar_pedido);
        assertEquals("Por favor digite o número", ShadowToast.getTextOfLatestToast());

        click(form, R.id.btn_trocar_pagamento);
        assertEquals(TrocarPagamento.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // Builds the payment screen the form just started. Picking credit card unchecks cash, and
        // confirming finishes the screen.
        TrocarPagamento pagamento = screen(TrocarPagamento.class);
        assertTrue(((CheckBox) pagamento.findViewById(R.id.select_pagamento_dinheiro)).isChecked());
        click(pagamento, R.id.btn_select_pagamento_cartao_credito);
        assertFalse(((CheckBox) pagamento.findViewById(R.id.select_pagamento_dinheiro)).isChecked());
        click(pagamento, R.id.btn_select_pagamento);
        assertTrue(pagamento.isFinishing());

        click(form, R.id.btn_adicionar_opcional);
        assertEquals(OpcionaisPedido.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        OpcionaisPedido opcionais = screen(OpcionaisPedido.class);
        click(opcionais, R.id.btn_select_ar_condicionado);
        click(opcionais, R.id.btn_select_porta_malas_livre);
        click(opcionais, R.id.btn_concluir_selecao_opcional);

        // Resuming makes the form show the payment and extras chosen on the two screens it opened.
        resume(form);
        assertEquals("Cartão de crédito", text(form, R.id.text_forma_pagamento_selected));
        assertEquals("Ar condicionado, Porta malas livre", text(form, R.id.text_opcionais_selected));

        type(form, R.id.pedido_endereco_numero, "1148");
        type(form, R.id.pedido_endereco_referencia, "Perto da praça");
        // With a number, a reference and the favourite mark set, ordering starts the search screen
        // with the number and finishes the form.
        click(form, R.id.select_mark_favorite);
        click(form, R.id.btn_realizar_pedido);
        Intent search = nextStarted(form);
        assertEquals(Procurando.class.getName(), search.getComponent().getClassName());
        assertEquals("1148", search.getStringExtra("numero"));
        assertTrue(form.isFinishing());

        // The server record shows what the form sent: the payment text, "1" or "0" for each extra,
        // and the reference. The session keeps the latitude.
        JSONObject order = details(new CorePedidoSessao(context()).getProtocolo());
        assertEquals("Cartão de crédito", order.getString("pedido_pagamento_descricao"));
        assertEquals("1", order.getString("pedido_ar"));
        assertEquals("1", order.getString("pedido_porta_mala_livre"));
        assertEquals("0", order.getString("pedido_adaptado"));
        assertEquals("Perto da praça", order.getString("pedido_endereco_referencia"));
        assertEquals("-19.9222", new CorePedidoSessao(context()).getLatitude());
    }

    @Test
    public void scheduleNeedsDateTimeAndAnHourAhead() throws Exception {
        loggedInClient();
        EfetuarPedido form = orderForm();
        type(form, R.id.pedido_endereco_numero, "21");
        click(form, R.id.btn_agendar_taxi);
        Dialog schedule = ShadowDialog.getLatestDialog();
        TextView alert = schedule.findViewById(R.id.textview_alert_agendamento);

        // Saving with nothing picked shows the date prompt in the dialog's alert line.
        schedule.findViewById(R.id.btn_salvar_agendamento).performClick();
        assertEquals("Selecione a data", alert.getText().toString());

        // A time 30 minutes ahead is shown as HH:mm in the hour field but refused by the 60-minute
        // limit. For example, with the clock at 14:10 the field reads 14:40 and saving fails.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 30);
        pick(schedule, soon);
        assertEquals(String.format("%02d:%02d", soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE)),
                ((TextView) schedule.findViewById(R.id.edit_text_agendamento_hora)).getText().toString());
        schedule.findViewById(R.id.btn_salvar_agendamento).performClick();
        assertEquals("Data agendamento menor que o limite estabelecido de 60 minuto(s)", alert.getText().toString());

        // A time two hours ahead is accepted: the form finishes with a toast and the listing holds
        // one order. Its date is printed as dd/MM/yyyy HH:mm. Calendar.MONTH counts from 0, so the
        // test adds 1; MONTH 0 prints as 01.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.MINUTE, 120);
        pick(schedule, later);
        schedule.findViewById(R.id.btn_salvar_agendamento).performClick();
        waitUntil(form::isFinishing);
        assertEquals("Pronto, seu pedido foi agendado com sucesso !", ShadowToast.getTextOfLatestToast());
        JSONObject scheduled = new JSONObject(new CoreDataParser(context()).listarAgendamentos());
        assertEquals(1, scheduled.getInt("count_pedido"));
        assertEquals(String.format("%02d/%02d/%d %02d:%02d", later.get(Calendar.DAY_OF_MONTH), later.get(Calendar.MONTH) + 1,
                later.get(Calendar.YEAR), later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE)),
                new JSONArray(scheduled.getString("pedido_array")).getJSONObject(0).getString("pedido_data"));
    }

    @Test
    public void refusedOrUnansweredOrdersSaySoAndTheNextOrderIsForNow() throws Exception {
        // With "1" prefixed to client[1] in the login session, the server answers "Cliente não
        // encontrado." to an immediate order.
        String[] client = signedUpClient();
        CoreGestorSessao sessao = new CoreGestorSessao(context());
        sessao.setLoggedIn(client[3], "Maria Teste", client[2], client[0], "1" + client[1], "0");
        EfetuarPedido form = orderForm();
        type(form, R.id.pedido_endereco_numero, "21");
        click(form, R.id.btn_realizar_pedido);
        waitUntil(() -> "Cliente não encontrado.".equals(ShadowToast.getTextOfLatestToast()));
        Calendar later = Calendar.getInstance();
        later.add(Calendar.MINUTE, 120);
        // While StandIns is stopped, the scheduling request gets no answer: the dialog still
        // closes and the generic failure toast appears.
        StandIns.stop();
        try {
            Dialog unanswered = schedule(form, later);
            waitUntil(() -> !unanswered.isShowing());
            assertEquals("Infelizmente não conseguimos gerar o seu pedido, tente novamente.", ShadowToast.getTextOfLatestToast());
        } finally {
            StandIns.start();
        }
        // After the restart, scheduling again with the same prefixed login also closes the dialog.
        // The zero count checked at the end shows that neither attempt left a scheduled order.
        Dialog refused = schedule(form, later);
        waitUntil(() -> !refused.isShowing());

        // With the login value restored, an immediate order goes through to the search screen and
        // adds nothing to the schedule listing.
        sessao.setLoggedIn(client[3], "Maria Teste", client[2], client[0], client[1], "0");
        click(form, R.id.btn_realizar_pedido);
        assertEquals(Procurando.class.getName(), nextStarted(form).getComponent().getClassName());
        assertEquals(0, new JSONObject(new CoreDataParser(context()).listarAgendamentos()).getInt("count_pedido"));
    }

    /** Picks a date and a time in the schedule dialog's pickers. */
    private static void pick(Dialog schedule, Calendar when) {
        // Each picker is opened by its button and is the latest dialog shown. Its positive button
        // applies the value, and idling lets the schedule dialog's fields update before the caller
        // saves.
        schedule.findViewById(R.id.btn_selecionar_data_agendamento).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        schedule.findViewById(R.id.btn_selecionar_hora_agendamento).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouritesListTheMarkedAddressesAndOpenTheOrderForm() throws Exception {
        loggedInClient();
        // A client with no favourites sees only this message in the loading view.
        Favoritos none = screen(Favoritos.class);
        waitUntil(() -> text(none, R.id.loading_favorito).equals("Você não possui favoritos"));

        // An order for Rua Sergipe 1040 in Savassi placed directly through CoreDataParser is what
        // makes it the only favourite listed below.
        assertTrue(new JSONObject(new CoreDataParser(context()).efetuarPedido("true", "false", "false", "false", "Dinheiro", "",
                "Belo Horizonte", "Savassi", "1040", "Rua Sergipe", "-19.935", "-43.933", "false", null, null)).getBoolean("success"));
        Favoritos favoritos = screen(Favoritos.class);
        ListView list = favoritos.findViewById(R.id.list_ver_favorito);
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getCount());
        // getView builds the row the adapter would show. Clicking it finishes the list and starts
        // the form with an intent that fills in the number, the street and district, and the
        // favourite mark.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Rua Sergipe, 1040", ((TextView) row.findViewById(R.id.text_favorito_endereco)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent order = shadowOf(favoritos).getNextStartedActivity();
        assertTrue(favoritos.isFinishing());

        EfetuarPedido form = screen(EfetuarPedido.class, order);
        assertEquals("1040", text(form, R.id.pedido_endereco_numero));
        assertTrue(((CheckBox) form.findViewById(R.id.select_mark_favorite)).isChecked());
        assertEquals("Rua Sergipe - Savassi", text(form, R.id.pedido_endereco));
    }

    @Test
    public void searchOpensTrackingWhenADriverAccepts() throws Exception {
        loggedInClient();
        Procurando procurando = searching();
        // Ten seconds of looper time run the search's checks with no driver yet, and the screen
        // stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settled();
        assertFalse(procurando.isFinishing());
        String protocolo = new CorePedidoSessao(context()).getProtocolo();
        // Once driver 3 accepts, the next ten seconds of checks open tracking and finish the
        // search screen.
        assertTrue(driver("aceitarPedido", "motorista_id", "3", "protocolo", protocolo).getBoolean("success"));
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(Acompanhamento.class.getName(), nextStarted(procurando).getComponent().getClassName());
            assertTrue(procurando.isFinishing());
        } finally {
            // The ride is finished even when an assertion above fails.
            driver("finalizarPedido", "motorista_id", "3", "valor", "12.5");
        }
    }

    @Test
    public void searchIsCancelledByButtonOrBackAfterConfirming() throws Exception {
        loggedInClient();
        Procurando byButton = searching();
        String protocolo = new CorePedidoSessao(context()).getProtocolo();
        // Confirming the cancel finishes the screen and starts Map exactly once, since the second
        // read is null, and clears the session protocol. The order still exists on the server, and
        // cancelling it again fails because it is already cancelled.
        click(byButton, R.id.btn_cancelar_pedido);
        confirm(context().getString(R.string.default_string_confirmacao_cancelamento));
        waitUntil(byButton::isFinishing);
        assertEquals(Map.class.getName(), shadowOf(byButton).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(byButton).getNextStartedActivity());
        assertEquals("", new CorePedidoSessao(context()).getProtocolo());
        assertFalse(details(protocolo).getString("pedido_data").isEmpty());
        assertFalse(new JSONObject(new CoreDataParser(context()).cancelar(protocolo)).getBoolean("success"));

        // Back asks a different question, and the protocol is cleared after the screen finishes,
        // which is why the test polls for it.
        Procurando byBack = searching();
        byBack.onBackPressed();
        confirm(context().getString(R.string.default_string_confirmacao_sair_procurando_carro));
        assertTrue(byBack.isFinishing());
        waitUntil(() -> new CorePedidoSessao(context()).getProtocolo().isEmpty());
    }

    @Test
    public void refusedCancelKeepsTheProtocolAndReturnsToMap() throws Exception {
        loggedInClient();
        Procurando procurando = searching();
        String protocolo = new CorePedidoSessao(context()).getProtocolo();
        // The order is cancelled on the server first, so the screen's own cancel fails. The screen
        // still returns to Map but keeps the protocol in the session.
        settled();
        assertTrue(new JSONObject(new CoreDataParser(context()).cancelar(protocolo)).getBoolean("success"));
        click(procurando, R.id.btn_cancelar_pedido);
        confirm(context().getString(R.string.default_string_confirmacao_cancelamento));
        waitUntil(procurando::isFinishing);
        assertEquals(Map.class.getName(), shadowOf(procurando).getNextStartedActivity().getComponent().getClassName());
        assertEquals(protocolo, new CorePedidoSessao(context()).getProtocolo());
    }

    @Test
    public void searchWithNoTaxiForFiveMinutesIsCancelledAndRetried() throws Exception {
        String[] client = loggedInClient();
        Procurando procurando = searching();
        String first = new CorePedidoSessao(context()).getProtocolo();
        String again = context().getString(R.string.default_string_confirmacao_pedir_denovo);
        // After five minutes with no taxi, the screen asks whether to order again. The first order
        // is already cancelled, so cancelling it here fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitUntil(() -> asking(again));
        assertFalse(new JSONObject(new CoreDataParser(context()).cancelar(first)).getBoolean("success"));

        // Retrying with the prefixed login value is refused and asks again. Retrying while
        // StandIns is stopped gets no answer and also asks again. Only the retry with the real
        // login stores a new protocol for the same street, and the screen stays open to keep
        // searching.
        new CoreGestorSessao(context()).setLoggedIn(client[3], "Maria Teste", client[2], client[0], "1" + client[1], "0");
        confirm(again);
        waitUntil(() -> asking(again));
        new CoreGestorSessao(context()).setLoggedIn(client[3], "Maria Teste", client[2], client[0], client[1], "0");
        StandIns.stop();
        try {
            confirm(again);
            waitUntil(() -> asking(again));
        } finally {
            StandIns.start();
        }
        confirm(again);
        waitUntil(() -> !new CorePedidoSessao(context()).getProtocolo().isEmpty());
        String second = new CorePedidoSessao(context()).getProtocolo();
        assertNotEquals(first, second);
        assertEquals("Rua da Bahia", details(second).getString("pedido_logradouro"));
        assertFalse(procurando.isFinishing());
    }

    @Test
    public void searchWhoseLastCheckGetsNoAnswerEndsOnMap() throws Exception {
        loggedInClient();
        Procurando procurando = searching();
        // Running 290 seconds normally and the last 10 with StandIns stopped means the final check
        // at the five-minute mark gets no answer. The screen then finishes and starts Map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(290));
        settled();
        StandIns.stop();
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            waitUntil(procurando::isFinishing);
        } finally {
            StandIns.start();
        }
        assertEquals(Map.class.getName(), shadowOf(procurando).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void radarStopsWithItsScreen() throws Exception {
        loggedInClient();
        Procurando procurando = searching();
        settled();
        // Closing the screen before the next ten seconds of looper time lets the test check that
        // no check is still queued afterwards.
        close(procurando);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settled();
        // Nothing is left to run: the radar's cycle ended with the screen.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void trackingAnEndedRideOpensRankingOnce() throws Exception {
        loggedInClient();
        // The ride is accepted and finished before the screen opens, so the resume starts Ranking.
        // The page-finished callback below must not start it a second time.
        assertTrue(driver("aceitarPedido", "motorista_id", "1", "protocolo", keptOrder()).getBoolean("success"));
        assertTrue(driver("finalizarPedido", "motorista_id", "1", "valor", "9").getBoolean("success"));
        Acompanhamento acompanhamento = screen(Acompanhamento.class);
        resume(acompanhamento);
        assertEquals(Ranking.class.getName(), nextStarted(acompanhamento).getComponent().getClassName());
        WebView map = acompanhamento.findViewById(R.id.web_map_acompanhamento);
        // Calls the WebView client directly to act as the map page finishing its load, then waits
        // for any work that triggers.
        shadowOf(map).getWebViewClient().onPageFinished(map, "file:///android_asset/www/map.html");
        settled();
        assertEquals(null, shadowOf(acompanhamento).getNextStartedActivity());
    }

    @Test
    public void trackingShowsTheDriverAndOpensRankingWhenTheRideEnds() throws Exception {
        loggedInClient();
        Acompanhamento acompanhamento = tracking("2");
        // Tracking fills the accepted driver's name, phone, vehicle, rank and a 48-pixel photo,
        // then the driver's location and an arrival time of 2 minutes. It also places the driver
        // on the map.
        waitUntil(() -> text(acompanhamento, R.id.motorista_nome).equals("Ana Souza"));
        assertEquals("(31) 977776666", text(acompanhamento, R.id.motorista_telefone));
        assertEquals("Fiat Siena OPA-5678", text(acompanhamento, R.id.motorista_veiculo));
        assertEquals("4.5", text(acompanhamento, R.id.motorista_rank));
        ImageView photo = acompanhamento.findViewById(R.id.motorista_imagem);
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 48);
        waitUntil(() -> text(acompanhamento, R.id.motorista_endereco_localizacao).startsWith("Praça da Liberdade 21"));
        waitUntil(() -> text(acompanhamento, R.id.tipo_tempo_motorista_cliente).equals("min."));
        assertEquals("2", text(acompanhamento, R.id.tempo_motorista_cliente));
        assertTrue(scripts(acompanhamento.findViewById(R.id.web_map_acompanhamento)).contains("javascript:addPointDriver( -19.933, -43.938 )"));

        // After the driver moves closer at speed 20, resuming reloads the ride and the estimate
        // switches to 5 seconds.
        driver("moverMotorista", "motorista_id", "2", "latitude", "-19.9225", "longitude", "-43.938", "velocidade", "20");
        resume(acompanhamento);
        waitUntil(() -> text(acompanhamento, R.id.tipo_tempo_motorista_cliente).equals("sec."));
        assertEquals("5", text(acompanhamento, R.id.tempo_motorista_cliente));

        // The call button starts ACTION_CALL with tel: and the phone number without its bracketed
        // area code.
        click(acompanhamento, R.id.btn_ligar_motorista);
        Intent call = shadowOf(acompanhamento).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:977776666", call.getDataString());

        // Once the ride is finished, resuming opens Ranking with the driver and vehicle text and
        // the session's protocol as extras.
        driver("finalizarPedido", "motorista_id", "2", "valor", "15.7");
        resume(acompanhamento);
        Intent ranking = nextStarted(acompanhamento);
        assertEquals(Ranking.class.getName(), ranking.getComponent().getClassName());
        assertEquals("Ana Souza (31) 977776666", ranking.getStringExtra("dados_motorista"));
        assertEquals("Fiat Siena OPA-5678", ranking.getStringExtra("dados_veiculo"));
        assertEquals(new CorePedidoSessao(context()).getProtocolo(), ranking.getStringExtra("protocolo"));
    }

    @Test
    public void trackingCancelConfirmsAndReturnsToMap() throws Exception {
        loggedInClient();
        Acompanhamento acompanhamento = tracking("1");
        // Confirming the cancel on tracking finishes it, starts Map and clears the session
        // protocol.
        click(acompanhamento, R.id.btn_acompanhamento_cancelar_pedido);
        confirm(context().getString(R.string.default_string_confirmacao_cancelamento));
        waitUntil(acompanhamento::isFinishing);
        assertEquals(Map.class.getName(), shadowOf(acompanhamento).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", new CorePedidoSessao(context()).getProtocolo());
    }

    @Test
    public void rankingNeedsStarsAndOpinionThenStoresTheRating() throws Exception {
        loggedInClient();
        String protocolo = placeOrder("10");
        new CorePedidoSessao(context()).setProtocolo(protocolo);
        // With dados "Y", Ranking shows the finished-order block filled with the driver text from
        // the extras.
        Intent intent = new Intent().putExtra("protocolo", protocolo).putExtra("dados", "Y")
                .putExtra("dados_motorista", "Ana Souza (31) 977776666").putExtra("dados_veiculo", "Fiat Siena OPA-5678");
        Ranking ranking = screen(Ranking.class, intent);
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.dados_finish_pedido).getVisibility());
        assertEquals("Ana Souza (31) 977776666", text(ranking, R.id.text_finish_nome_motorista));

        // Answering "não" to the back prompt keeps the rating screen open.
        ranking.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_nao).performClick();
        assertFalse(ranking.isFinishing());

        // Submitting without stars is refused with a toast. With 3 stars but no opinion it is
        // refused again. ShadowToast.reset makes sure the second check sees a new toast, not the
        // first one.
        click(ranking, R.id.btn_concluir_ranking);
        assertEquals("Por favor avalie o pedido, é muito importante para nós.", ShadowToast.getTextOfLatestToast());
        ((RatingBar) ranking.findViewById(R.id.pedido_rank_cliente)).setRating(3);
        ShadowToast.reset();
        click(ranking, R.id.btn_concluir_ranking);
        assertEquals("Por favor avalie o pedido, é muito importante para nós.", ShadowToast.getTextOfLatestToast());

        // With stars and an opinion, the rating and comment are stored on the order, the protocol
        // is cleared, and the screen finishes into Map.
        type(ranking, R.id.pedido_opiniao_cliente, "Ótimo motorista");
        click(ranking, R.id.btn_concluir_ranking);
        waitUntil(ranking::isFinishing);
        assertEquals(Map.class.getName(), shadowOf(ranking).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", new CorePedidoSessao(context()).getProtocolo());
        assertEquals(3, details(protocolo).getInt("pedido_cliente_ranking"));
        assertEquals("Ótimo motorista", details(protocolo).getString("pedido_cliente_comentario"));

        // A second rating screen opened with the same intent is left through back and "sim"
        // without rating.
        Ranking leaving = screen(Ranking.class, intent);
        leaving.onBackPressed();
        confirm(context().getString(R.string.default_string_confirmacao_sair_ranking));
        assertTrue(leaving.isFinishing());
    }
}
