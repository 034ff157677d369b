/*
 * Shows a radar and a map while an order waits for a driver, then decides where the passenger goes
 * next. The order is identified by the protocol held in CorePedidoSessao. A CountDownTimer polls
 * the order status on each tick and, on alternate ticks, redraws nearby vehicles in the WebView
 * map. When the timer runs out, one last check either opens Acompanhamento or cancels the order on
 * the server and offers to place a new one. Every network reply is handled in an AsyncTask
 * onPostExecute on the UI thread, which reads the JSON "success" flag before acting. onResume also
 * asks the server whether the order is still searching, and the Back key and the cancel button
 * both go through confirmation dialogs that send a cancel request.
 */
package bramero.com.br.ncorepassageiro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import bramero.com.br.ncorepassageiro.R;
import bramero.com.br.ncorepassageiro.net.CoreDataParser;
import bramero.com.br.ncorepassageiro.net.request.Cancelar;
import bramero.com.br.ncorepassageiro.net.request.GerarPedido;
import bramero.com.br.ncorepassageiro.net.request.VerificaPedidoBuscando;
import bramero.com.br.ncorepassageiro.session.CorePedidoSessao;
import bramero.com.br.ncorepassageiro.util.Loading;
import bramero.com.br.ncorepassageiro.util.LogErro;
import bramero.com.br.ncorepassageiro.util.MapUtils;
import bramero.com.br.ncorepassageiro.util.Utils;

public class Procurando extends Activity {

    /**
     * Source of the protocol, pickup coordinates and ride options. The protocol it holds is what
     * every status and cancel request sends; GerarNovoPedido replaces it and the cancel and
     * not-searching paths remove it.
     */
    private CorePedidoSessao pedidoSessao;
    /**
     * Started in onCreate and again after a successful new order. It is cancelled when the order
     * is accepted, when a passenger cancel succeeds, when the server says the order is not
     * searching, and in onDestroy.
     */
    private CountDownTimer timerVerificaPedido;
    /**
     * Each dialog field is rebuilt on every call of its show method, so it refers only to the
     * latest instance, and that instance's button listeners dismiss it through the field.
     */
    private Dialog dialogTentarNovamente;
    private Dialog dialogPararBusca;
    private Dialog dialogConfirmarCancelamento;
    /**
     * Pickup address parts copied from the launching intent's extras. They are kept only to be
     * sent again when the passenger asks for a new order.
     */
    private String endereco;
    private String numero;
    private String bairro;
    private String cidade;
    private String referencia;
    /**
     * Flipped on every tick, so vehicles are fetched on the first tick and on every second tick
     * after it. It is not reset when the timer restarts, so after a new order the alternation
     * carries on from where it stopped.
     */
    private boolean buscaLocalizacaoMotorista = true;
    private WebView webViewMap;
    private Loading loading;
    private CoreDataParser dataParser;
    private LogErro logErro;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coreprocurando);
        Utils.initRadar(this, R.id.radar_user_aro_1, R.id.radar_user_aro_2, R.id.radar_user_aro_3, R.id.radar_user_aro_4, R.id.radar_user_aro_5);
        // These helpers are built before the extras are read because the error path below already
        // needs logErro and the session.
        logErro = new LogErro(getApplicationContext());
        dataParser = new CoreDataParser(getApplicationContext());
        pedidoSessao = new CorePedidoSessao(getApplicationContext());
        loading = new Loading(this);

        LinearLayout btnCancelarPedido = ((LinearLayout) findViewById(R.id.btn_cancelar_pedido));

        // If the activity was started without extras, getExtras() returns null and the first
        // getString throws. The catch then logs the error, tells the passenger and returns before
        // the map, timer and cancel button are set up. A missing key alone does not throw; it only
        // leaves that field null.
        try{
            Bundle bundle = getIntent().getExtras();
            endereco = bundle.getString("endereco");
            numero = bundle.getString("numero");
            bairro = bundle.getString("bairro");
            cidade = bundle.getString("cidade");
            referencia = bundle.getString("referencia");
        }catch (Exception e){
            logErro.send(e.getMessage(), Splash.class.getName(), Arrays.toString(e.getStackTrace()));
            Toast.makeText(
                    getApplicationContext(), "Infelizmente não conseguimos gerar o seu pedido, tente novamente."
                    , Toast.LENGTH_LONG)
                    .show();
            finish();
            return;
        }

        webViewMap = MapUtils.init(R.id.web_map_procurando, this);

        webViewMap.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {

            }
            @Override
            public void onPageFinished(WebView view, String url) {

                // The session keeps the coordinates as strings, so they are parsed here; a value
                // that is not a number throws NumberFormatException inside the page callback. All
                // of this map set-up runs only after the page has finished loading.
                MapUtils.center(
                        webViewMap,
                        Double.valueOf(pedidoSessao.getLatitude()),
                        Double.valueOf(pedidoSessao.getLongitude()),
                        15
                );

                MapUtils.hideAttribution(webViewMap);

                MapUtils.setMapMoveOff(webViewMap);

                MapUtils.hideControlZoom(webViewMap);
            }
        });

        // Checks the order every 10 s for 5 min; nearby vehicles are refreshed on every other tick
        timerVerificaPedido = new CountDownTimer(Utils.TEMPO_PROCURA_MOTORISTA, Utils.TEMPO_REQUEST_VERIFICA_PEDIDO_ACEITO) {

            // Each tick starts a new VerificaPedido without waiting for earlier ones, so on a slow
            // network several status checks can be in flight at once, each handling its own reply.
            public void onTick(long millisUntilFinished) {
                new VerificaPedido().execute(pedidoSessao.getProtocolo());
                // Trace: tick 1 sees true, fetches vehicles and sets false; tick 2 sees false and
                // only sets true back; tick 3 fetches again.
                if(buscaLocalizacaoMotorista){
                    buscaLocalizacaoMotorista = false;
                    new BuscaVeiculosPerto().execute(
                            pedidoSessao.getLatitude(),
                            pedidoSessao.getLongitude()
                    );
                }else{
                    buscaLocalizacaoMotorista = true;
                }
            }

            // Reached only if no reply cancelled the timer first. The final check then chooses
            // between following the ride and cancelling the order.
            public void onFinish() {
                new LastVerificaPedido().execute(pedidoSessao.getProtocolo());
            }
        };

        timerVerificaPedido.start();

        btnCancelarPedido.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialogConfirmacaoCancelamento();
            }
        });
    }

    /**
     * Runs on first display and on each return to the foreground. If the server says the order is
     * no longer searching, or its reply cannot be read, VerificaPedidoBuscandoRequest stops
     * polling and leaves for Map.
     */
    public void onResume() {

        super.onResume();
        new VerificaPedidoBuscandoRequest(getApplicationContext()).execute();
    }

    @Override
    public void onBackPressed() {
       // Back does not close this screen directly; leaving requires confirming in a dialog, and
       // confirming also cancels the order.
       showDialogPararBusca();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops further ticks and the onFinish call, which would otherwise keep
        // sending requests with the session protocol after this screen is gone.
        if (timerVerificaPedido != null) {
            timerVerificaPedido.cancel();
        }
        super.onDestroy();
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void onData(String value) {
    }

    /**
     * Reacts only to a false "success" or a reply that cannot be parsed. Both tear down the search
     * the same way: stop the timer, drop the protocol, show a message and open Map.
     */
    private class VerificaPedidoBuscandoRequest extends VerificaPedidoBuscando{

        protected VerificaPedidoBuscandoRequest(Context cxt) {
            super(cxt);
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                JSONObject jsonObjectGlobal = new JSONObject(result);
                boolean status = jsonObjectGlobal.getBoolean("success");

                if (!status){

                    // The timer is stopped and the protocol removed before leaving, so no later
                    // tick polls an order the server no longer treats as searching.
                    timerVerificaPedido.cancel();

                    pedidoSessao.removeProtocolo();

                    Toast.makeText(
                            getApplicationContext(), getString(R.string.nao_esta_em_andamento)
                            , Toast.LENGTH_LONG)
                            .show();

                    Intent intent = new Intent(Procurando.this, Map.class);
                    startActivity(intent);

                    Procurando.this.finish();

                }

            } catch (Exception e) {
                // A null or malformed reply lands here and is treated as "not searching", ending
                // exactly like the branch above.
                logErro.send(e.getMessage(), Splash.class.getName(), Arrays.toString(e.getStackTrace()));

                e.printStackTrace();

                timerVerificaPedido.cancel();

                pedidoSessao.removeProtocolo();

                Toast.makeText(
                        getApplicationContext(), getString(R.string.nao_esta_em_andamento)
                        , Toast.LENGTH_LONG)
                        .show();

                Intent intent = new Intent(Procurando.this, Map.class);
                startActivity(intent);

                Procurando.this.finish();
            }finally {
                // hide runs whether or not the reply could be parsed.
                loading.hide();
            }
        }
    }

    /**
     * Submits a fresh order after a failed search. On success its protocol replaces the one in the
     * session, and the same timer restarts so polling resumes for the new order.
     */
    private class GerarNovoPedido extends GerarPedido{

        protected GerarNovoPedido(Context cxt) {
            super(cxt);
        }

        @Override
        protected void onPreExecute(){
            loading.show();
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                JSONObject jsonObjectGlobal = new JSONObject(result);
                boolean status = jsonObjectGlobal.getBoolean("success");

                if (status){
                    pedidoSessao.setProtocolo(jsonObjectGlobal.getString("protocolo"));
                    // start() on a CountDownTimer restarts the countdown from its full length, so
                    // the new order gets a whole search period.
                    timerVerificaPedido.start();
                }else{
                    // No new order: the passenger is asked again to retry or leave.
                    showDialogTentarNovamente();
                }

            } catch (Exception e) {
                e.printStackTrace();
                logErro.send(e.getMessage(), Splash.class.getName(), Arrays.toString(e.getStackTrace()));
                showDialogTentarNovamente();
            }finally {
                loading.hide();
            }
        }
    }

    /**
     * Fetches vehicles near a point on a background thread and redraws them. params[0] is the
     * latitude and params[1] the longitude, in the order used by the call in onTick.
     */
    private class BuscaVeiculosPerto extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            return dataParser.buscaVeiculosPerto(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                JSONObject jsonObjectGlobal = new JSONObject(result);
                boolean status = jsonObjectGlobal.getBoolean("success");
                JSONObject tempObject;

                if (status){
                    // Old markers are cleared only after a successful reply, so a failed fetch
                    // leaves the previous positions on the map. An empty "veiculos" list clears
                    // the markers and adds none.
                    MapUtils.clearNearPoints(webViewMap);

                    // "veiculos" is read as a string and parsed again; org.json's getString turns
                    // an array value into its JSON text, so either form parses here.
                    JSONArray responseArray = new JSONArray(jsonObjectGlobal.getString("veiculos"));

                    for (int jsonIndex = 0; jsonIndex < responseArray.length(); jsonIndex++) {
                        tempObject = responseArray.getJSONObject(jsonIndex);
                        MapUtils.addNearPointDriver(
                                webViewMap,
                                tempObject.getString("latitude"),
                                tempObject.getString("longitude")
                        );
                    }
                }

            } catch (Exception e) {
                // Errors are only printed, and the next fetch, two ticks later, tries again.
                e.printStackTrace();
            }
        }
    }

    /**
     * Status request for the order whose protocol is passed; one runs on every tick.
     */
    private class VerificaPedido extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            return dataParser.verificaPedido(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                JSONObject jsonObjectGlobal = new JSONObject(result);
                boolean status = jsonObjectGlobal.getBoolean("success");

                // Accepted means "success" true and "cancelada" false. Example: {success:true,
                // cancelada:false} opens Acompanhamento; {success:true, cancelada:true} shows the
                // cancellation message and finishes; {success:false, cancelada:false} does
                // nothing, and the next tick asks again.
                if (status && !jsonObjectGlobal.getBoolean("cancelada")){
                    timerVerificaPedido.cancel();
                    try{
                        Intent intent = new Intent(Procurando.this, Acompanhamento.class);
                        startActivity(intent);
                    }catch (Exception e){
                        logErro.send(e.getMessage(), Splash.class.getName(), Arrays.toString(e.getStackTrace()));
                    }finally {
                        // finish runs in finally, so this screen closes even when starting
                        // Acompanhamento throws.
                        Procurando.this.finish();
                    }
                }else{
                    // getBoolean throws when "cancelada" is absent. The catch below only logs
                    // that, so polling continues.
                    if(jsonObjectGlobal.getBoolean("cancelada")){
                        Toast.makeText(
                                getApplicationContext(), getString(R.string.mensagem_cancelamento)
                                , Toast.LENGTH_LONG)
                                .show();
                        // The timer is not cancelled here; it stops when onDestroy runs after
                        // finish.
                        Procurando.this.finish();
                    }
                }
            } catch (Exception e) {
                logErro.send(e.getMessage(), Splash.class.getName(), Arrays.toString(e.getStackTrace()));

            }
        }
    }

    /**
     * Sends the same status request as VerificaPedido but runs once, from onFinish. Any reply
     * other than "accepted" leads to cancelling the order instead of waiting longer.
     */
    private class LastVerificaPedido extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            return dataParser.verificaPedido(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                JSONObject jsonObjectGlobal = new JSONObject(result);
                boolean status = jsonObjectGlobal.getBoolean("success");

                if (status && !jsonObjectGlobal.getBoolean("cancelada")){
                    timerVerificaPedido.cancel();
                    try{
                        Intent intent = new Intent(Procurando.this, Acompanhamento.class);
                        startActivity(intent);
                    }catch (Exception e){
                        logErro.send(e.getMessage(), Splash.class.getName(), Arrays.toString(e.getStackTrace()));
                    }finally {
                        Procurando.this.finish();
                    }
                }else{
                    // The order is cancelled on the server with the protocol still held in the
                    // session. CancelarTempoTerminou then decides between offering a new order and
                    // going to Map.
                    CancelarTempoTerminou cancelarTempoTerminou = new CancelarTempoTerminou(getApplicationContext());
                    cancelarTempoTerminou.execute(pedidoSessao.getProtocolo());
                }
            } catch (Exception e) {
                e.printStackTrace();
                logErro.send(e.getMessage(), Splash.class.getName(), Arrays.toString(e.getStackTrace()));

                Toast.makeText(
                        getApplicationContext(), "Infelizmente não conseguimos gerar o seu pedido, tente novamente."
                        , Toast.LENGTH_LONG)
                        .show();
                // Without an answer the order is not known to be accepted, so it is cancelled too.
                new CancelarTempoTerminou(getApplicationContext()).execute(pedidoSessao.getProtocolo());
            }
        }
    }

    /**
     * Opened by Back. The confirming button sends the cancel and finishes at once without waiting
     * for the reply, so CancelarRequest's result handling, including starting Map, runs after this
     * activity has begun finishing.
     */
    public void showDialogPararBusca(){
        dialogPararBusca = Utils.createDialog(this, R.layout.custom_layout_close_app, true, "Aviso");

        final LinearLayout btn_dialog_sim = (LinearLayout) dialogPararBusca.findViewById(R.id.btn_dialog_sim);
        final LinearLayout btn_dialog_nao = (LinearLayout) dialogPararBusca.findViewById(R.id.btn_dialog_nao);
        final TextView text_message_user = (TextView) dialogPararBusca.findViewById(R.id.text_message_user);

        text_message_user.setText(getString(R.string.default_string_confirmacao_sair_procurando_carro));

        btn_dialog_nao.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                dialogPararBusca.dismiss();
            }
        });

        btn_dialog_sim.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                dialogPararBusca.dismiss();
                new CancelarRequest(getApplicationContext()).execute(
                        pedidoSessao.getProtocolo()
                );
                finish();
            }
        });

        // Dialog.show throws WindowManager.BadTokenException when the activity's window is gone,
        // which can happen when a late network reply triggers the dialog; the error is only
        // printed.
        try{
            dialogPararBusca.show();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shown after a timed-out order was cancelled or a new order failed. setCancelable(false)
     * stops Back and outside touches from dismissing it, so the passenger must choose one of its
     * two buttons.
     */
    public void showDialogTentarNovamente(){
        dialogTentarNovamente = Utils.createDialog(this, R.layout.custom_layout_close_app, true, "Aviso");
        dialogTentarNovamente.setCancelable(false);

        final LinearLayout btn_dialog_sim = (LinearLayout) dialogTentarNovamente.findViewById(R.id.btn_dialog_sim);
        final LinearLayout btn_dialog_nao = (LinearLayout) dialogTentarNovamente.findViewById(R.id.btn_dialog_nao);
        final TextView text_message_user = (TextView) dialogTentarNovamente.findViewById(R.id.text_message_user);

        text_message_user.setText(getString(R.string.default_string_confirmacao_pedir_denovo));

        btn_dialog_nao.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                dialogTentarNovamente.dismiss();
                Procurando.this.finish();
            }
        });

        btn_dialog_sim.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                dialogTentarNovamente.dismiss();
                // Reuses the ride options and coordinates from the session and the address parts
                // read in onCreate. The arguments are positional, so their order must match what
                // GerarPedido reads.
                GerarNovoPedido gerarNovoPedido = new GerarNovoPedido(getApplicationContext());

                gerarNovoPedido.execute(
                        "false",
                        String.valueOf(pedidoSessao.getAdaptacaoCadeirante()),
                        String.valueOf(pedidoSessao.getArCondicionado()),
                        String.valueOf(pedidoSessao.getPortaMalasLivre()),
                        pedidoSessao.getFormaPagamento(),
                        referencia,
                        cidade,
                        bairro,
                        numero,
                        endereco,
                        pedidoSessao.getLatitude(),
                        pedidoSessao.getLongitude(),
                        "favorito",
                        "",
                        ""
                );
            }
        });

        try{
            dialogTentarNovamente.show();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Opened by the cancel button. Unlike the Back dialog, confirming keeps this screen open until
     * CancelarRequest's reply decides what happens.
     */
    public void showDialogConfirmacaoCancelamento(){
        dialogConfirmarCancelamento = Utils.createDialog(this, R.layout.custom_layout_close_app, true, "Aviso");

        final LinearLayout btn_dialog_sim = (LinearLayout) dialogConfirmarCancelamento.findViewById(R.id.btn_dialog_sim);
        final LinearLayout btn_dialog_nao = (LinearLayout) dialogConfirmarCancelamento.findViewById(R.id.btn_dialog_nao);
        final TextView text_message_user = (TextView) dialogConfirmarCancelamento.findViewById(R.id.text_message_user);

        text_message_user.setText(getString(R.string.default_string_confirmacao_cancelamento));

        btn_dialog_nao.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                dialogConfirmarCancelamento.dismiss();
            }
        });

        btn_dialog_sim.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                dialogConfirmarCancelamento.dismiss();
                new CancelarRequest(getApplicationContext()).execute(pedidoSessao.getProtocolo());
            }
        });

        try{
            dialogConfirmarCancelamento.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Every outcome opens Map and finishes. Only a successful reply also stops polling, clears the
     * protocol and shows the cancellation message.
     */
    private class CancelarRequest extends Cancelar {

        protected CancelarRequest(Context cxt) {
            super(cxt);
        }

        @Override
        protected void onPreExecute(){
            loading.show();
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                JSONObject jsonObjectGlobal = new JSONObject(result);
                boolean status = jsonObjectGlobal.getBoolean("success");

                if (status){
                    // Stopping the timer first keeps a tick from polling, or an onFinish from
                    // cancelling again, between here and finish.
                    timerVerificaPedido.cancel();
                    pedidoSessao.removeProtocolo();

                    Toast.makeText(
                            getApplicationContext()
                            ,
                            getString(R.string.mensagem_cancelamento)
                            ,
                            Toast.LENGTH_LONG)
                            .show();

                    Intent intent = new Intent(Procurando.this, Map.class);
                    startActivity(intent);
                    Procurando.this.finish();

                }else{
                    Intent intent = new Intent(Procurando.this, Map.class);
                    startActivity(intent);
                    Procurando.this.finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
                logErro.send(e.getMessage(), Splash.class.getName(), Arrays.toString(e.getStackTrace()));

                Intent intent = new Intent(Procurando.this, Map.class);
                startActivity(intent);
                Procurando.this.finish();
            }finally {
                loading.hide();
            }
        }
    }

    /**
     * Cancels an order whose search time ran out. On success the passenger is offered a new order
     * on this same screen with the old protocol dropped; on failure, or when the reply cannot be
     * read, they are sent to Map.
     */
    private class CancelarTempoTerminou extends Cancelar {

        protected CancelarTempoTerminou(Context cxt) {
            super(cxt);
        }

        @Override
        protected void onPreExecute(){
            loading.show();
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                JSONObject jsonObjectGlobal = new JSONObject(result);
                boolean status = jsonObjectGlobal.getBoolean("success");

                if (status){
                    // The dialog is shown before the protocol is removed; a new order placed from
                    // it sets a fresh protocol in either case.
                    showDialogTentarNovamente();

                    try {
                        // A failure to remove the protocol is only logged, so the retry dialog
                        // already shown stays usable.
                        pedidoSessao.removeProtocolo();
                    } catch (Exception e) {
                        logErro.send(e.getMessage(), Splash.class.getName(), Arrays.toString(e.getStackTrace()));
                    }
                }else{
                    Toast.makeText(
                            getApplicationContext(), "Infelizmente não conseguimos encontrar um táxi, tente novamente."
                            , Toast.LENGTH_LONG)
                            .show();

                    Intent intent = new Intent(Procurando.this, Map.class);
                    startActivity(intent);
                    Procurando.this.finish();
                }

            } catch (Exception e) {
                logErro.send(e.getMessage(), Splash.class.getName(), Arrays.toString(e.getStackTrace()));
                e.printStackTrace();

                Intent intent = new Intent(Procurando.this, Map.class);
                startActivity(intent);
                Procurando.this.finish();
            }finally{
                loading.hide();
            }
        }
    }
}
