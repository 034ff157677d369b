/*
 * Shows one scheduled ride, identified by the protocolo extra, and lets the user cancel it.
 * onCreate reads the protocol and wires the cancel button. onResume fetches the details each time
 * the screen returns to the foreground, so they refresh after the user leaves and comes back. Both
 * requests subclass Cancelar and DetalhesAgendamento and override only the before and after
 * callbacks. They share one loading dialog and send failures to logErro.
 */
package bramero.com.br.ncorepassageiro.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import org.json.JSONObject;

import bramero.com.br.ncorepassageiro.R;
import bramero.com.br.ncorepassageiro.net.request.Cancelar;
import bramero.com.br.ncorepassageiro.net.request.DetalhesAgendamento;
import bramero.com.br.ncorepassageiro.util.Loading;
import bramero.com.br.ncorepassageiro.util.LogErro;
import bramero.com.br.ncorepassageiro.util.Utils;

public class DetalhamentoAgendamento extends Activity {
    private Loading loading;
    private LogErro logErro;
    private LinearLayout btnCancelar;

    private TextView txtPedidoProtocolo, txtPedidoData, txtPedidoEndereco, txtPedidoCidadeEstado, txtPedidoReferencia, txtPedidoPagamento, txtPedidoOpcionais;
    /**
     * This is null when the extras lack the key, because getString then returns null without
     * throwing. In that case the screen stays open and both requests are sent with null.
     */
    private String protocolo = null;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.coredetalhamentoagendamento);

        Utils.initTopBar(DetalhamentoAgendamento.this, "Detalhes do agendamento", R.id.top_menu_title, R.id.top_menu_action);

        logErro = new LogErro(getApplicationContext());
        loading = new Loading(DetalhamentoAgendamento.this);

        try {
            // With no extras at all, getExtras() returns null and the call throws. finish() only
            // schedules closing, so the rest of onCreate still runs.
            protocolo = getIntent().getExtras().getString("protocolo");
        }catch(Exception e){
            e.printStackTrace();
           finish();
        }

        btnCancelar = (LinearLayout) findViewById(R.id.btn_pedido_cancelar);

        txtPedidoProtocolo = (TextView) findViewById(R.id.txt_pedido_protocolo);
        txtPedidoData = (TextView) findViewById(R.id.txt_pedido_data);
        txtPedidoEndereco = (TextView) findViewById(R.id.txt_pedido_endereco);
        txtPedidoCidadeEstado = (TextView) findViewById(R.id.txt_pedido_cidade_estado);
        txtPedidoReferencia = (TextView) findViewById(R.id.txt_pedido_referencia);
        txtPedidoPagamento = (TextView) findViewById(R.id.txt_pedido_pagamento);
        txtPedidoOpcionais = (TextView) findViewById(R.id.txt_pedido_opcionais);

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                new CancelarRequest(getApplicationContext()).execute(protocolo);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on first start, so the fields are reloaded after the user
        // returns from another screen.
        new DetalhesAgendamentoRequest(getApplicationContext()).execute(protocolo);
    }

    private class CancelarRequest extends Cancelar {
        private CancelarRequest(Context cxt){
            super(cxt);
        }
        @Override
        protected void onPreExecute(){
            loading.show();
        }
        @Override
        protected void onPostExecute(String result){
            try {
                JSONObject jsonObjectGlobal = new JSONObject(result);

                // finish is called before the toast. The toast uses the application context, so it
                // still shows after the activity closes.
                if(jsonObjectGlobal.getBoolean("success")) {
                    finish();
                    Toast.makeText(getApplicationContext(), "Pronto, o seu pedido foi cancelado com sucesso. Deixe uma opinião sobre ele em pedidos para podermos sempre aprimorar nosso atendimento.", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getApplicationContext(), "Infelizmente não foi possível cancelar, tente novamente.", Toast.LENGTH_LONG).show();
                }
            } catch(Exception e){
                // Bad JSON or a missing success key shows the same message as a refused cancel and
                // is also logged.
                Toast.makeText(getApplicationContext(), "Infelizmente não foi possível cancelar, tente novamente.", Toast.LENGTH_LONG).show();
                logErro.send(e.getMessage(), Splash.class.getName(), Arrays.toString(e.getStackTrace()));
                e.printStackTrace();
            } finally {
                loading.hide();
            }
        }
    }

    private class DetalhesAgendamentoRequest extends DetalhesAgendamento {
        private DetalhesAgendamentoRequest(Context cxt){
            super(cxt);
        }
        @Override
        protected void onPreExecute(){
            loading.show();
        }
        @Override
        protected void onPostExecute(String result){
            try {
                JSONObject jsonObjectGlobal = new JSONObject(result);

                // When success is false, nothing is filled in and no message appears, so the
                // fields keep whatever they held.
                if(jsonObjectGlobal.getBoolean("success")) {
                    txtPedidoProtocolo.setText(jsonObjectGlobal.getString("pedido_protocolo"));
                    txtPedidoData.setText(jsonObjectGlobal.getString("pedido_data"));
                    txtPedidoEndereco.setText(jsonObjectGlobal.getString("pedido_logradouro") + ", "+jsonObjectGlobal.getString("pedido_endereco_numero"));
                    // Neighbourhood and city are joined by a single space, while street and number
                    // above are joined by a comma.
                    txtPedidoCidadeEstado.setText(jsonObjectGlobal.getString("pedido_endereco_bairro") + " "+jsonObjectGlobal.getString("pedido_endereco_cidade"));
                    txtPedidoReferencia.setText(jsonObjectGlobal.getString("pedido_endereco_referencia"));
                    txtPedidoPagamento.setText(jsonObjectGlobal.getString("pedido_pagamento_descricao"));
                    // Each flag equal to "1" appends its label plus a space, and trim drops the
                    // last space. For example, porta_mala_livre 1, ar 0 and adaptado 1 give "Porta
                    // mala livre Adaptado", and no flags give an empty string.
                    String opcionais = "";
                    if(jsonObjectGlobal.getString("pedido_porta_mala_livre").equals("1")){
                        opcionais += "Porta mala livre ";
                    }
                    if(jsonObjectGlobal.getString("pedido_ar").equals("1")){
                        opcionais += "Ar condicionado ";
                    }
                    if(jsonObjectGlobal.getString("pedido_adaptado").equals("1")){
                        opcionais += "Adaptado ";
                    }
                    txtPedidoOpcionais.setText(opcionais.trim());
                }
            } catch(Exception e){
                // Any missing key or unparseable reply closes the screen after the toast, since
                // the details cannot be shown.
                e.printStackTrace();
                logErro.send(e.getMessage(), Splash.class.getName(), Arrays.toString(e.getStackTrace()));
                Toast.makeText(getApplicationContext(), "Não foi possível carregar este pedido, por favor tente novamente.", Toast.LENGTH_LONG).show();
                finish();
            } finally {
                loading.hide();
            }
        }
    }
}
