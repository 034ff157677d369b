/*
 * Collects the passenger's star rating and written opinion for a finished order and sends them to
 * the server in the background. onCreate reads the order protocol and the driver and vehicle text
 * from the launching intent, then wires the confirm button. That button starts the Rating task
 * only when the rating is above zero and the opinion is not empty. Rating shows the loading
 * indicator and calls CoreDataParser.saveRanking off the main thread. On a JSON reply whose
 * success flag is true, it clears the stored protocol from the order session, opens Map and closes
 * this screen; leaving through back asks for confirmation first.
 */
package bramero.com.br.ncorepassageiro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import org.json.JSONObject;

import bramero.com.br.ncorepassageiro.R;
import bramero.com.br.ncorepassageiro.net.CoreDataParser;
import bramero.com.br.ncorepassageiro.session.CorePedidoSessao;
import bramero.com.br.ncorepassageiro.util.Loading;
import bramero.com.br.ncorepassageiro.util.LogErro;
import bramero.com.br.ncorepassageiro.util.Utils;

public class Ranking extends Activity {

    private LogErro logErro;
    private Dialog dialogAvisoRanking;
    private RatingBar pedidoRankCliente;
    private EditText pedidoOpiniaoCliente;
    private CorePedidoSessao pedidoSessao;
    private CoreDataParser dataParser;
    private Loading loading;
    /**
     * Order protocol taken from the "protocolo" extra and sent as the first argument of
     * saveRanking; it stays null when the extras cannot be read.
     */
    private String protocolo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coreranking);
        Utils.initTopBar(Ranking.this, "AVALIAÇÃO", R.id.top_menu_title, R.id.top_menu_action);

        pedidoSessao = new CorePedidoSessao(getApplicationContext());
        logErro = new LogErro(getApplicationContext());
        loading = new Loading(this);
        dataParser = new CoreDataParser(getApplicationContext());

        LinearLayout dadosFinishPedido = (LinearLayout) findViewById(R.id.dados_finish_pedido);
        pedidoRankCliente = (RatingBar) findViewById(R.id.pedido_rank_cliente);
        pedidoOpiniaoCliente = (EditText) findViewById(R.id.pedido_opiniao_cliente);

        TextView textFinishNomeMotorista = (TextView) findViewById(R.id.text_finish_nome_motorista);
        TextView textFinishDadosVeiculo = (TextView) findViewById(R.id.text_finish_dados_veiculo);

        // Any failure reading the extras ends the screen, including a missing "dados" key making
        // equals fail on null; finish only requests closing, so the rest of onCreate, including
        // the button setup, still runs.
        try {
            Bundle bundle = getIntent().getExtras();
            protocolo = bundle.getString("protocolo");
            textFinishNomeMotorista.setText(bundle.getString("dados_motorista"));
            textFinishDadosVeiculo.setText(bundle.getString("dados_veiculo"));
            // Only the exact value "Y" shows the driver and vehicle block; any other value hides
            // it.
            if (bundle.getString("dados").equals("Y")) {
                dadosFinishPedido.setVisibility(View.VISIBLE);
            } else {
                dadosFinishPedido.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        // A step of 1 keeps the rating to whole stars, so the value sent is a whole number written
        // as a float string, for example 4 stars becomes "4.0".
        pedidoRankCliente.setStepSize(1);

        findViewById(R.id.btn_concluir_ranking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pedidoRankCliente.getRating() <= 0) {
                    Toast.makeText(getApplicationContext(), "Por favor avalie o pedido, é muito importante para nós.", Toast.LENGTH_LONG).show();
                } else if (pedidoOpiniaoCliente.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Por favor avalie o pedido, é muito importante para nós.", Toast.LENGTH_LONG).show();
                } else {
                    // Argument order must match params[0], params[1] and params[2] in
                    // doInBackground: protocol, rating text, opinion text.
                    new Rating().execute(protocolo, String.valueOf(pedidoRankCliente.getRating()), pedidoOpiniaoCliente.getText().toString());
                }
            }
        });
    }

    //ANDROID EVENTOS
    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; closing happens only through the dialog's yes
        // button.
        showDialogSairRanking();
    }

    public void showDialogSairRanking() {
        // A new dialog is built on each back press and kept in the field so both button listeners
        // can dismiss it.
        dialogAvisoRanking = Utils.createDialog(Ranking.this, R.layout.custom_layout_close_app, true, "Aviso");

        LinearLayout btn_dialog_sim = (LinearLayout) dialogAvisoRanking.findViewById(R.id.btn_dialog_sim);
        LinearLayout btn_dialog_nao = (LinearLayout) dialogAvisoRanking.findViewById(R.id.btn_dialog_nao);
        TextView text_message_user = (TextView) dialogAvisoRanking.findViewById(R.id.text_message_user);

        text_message_user.setText(getString(R.string.default_string_confirmacao_sair_ranking));

        btn_dialog_nao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAvisoRanking.dismiss();
            }
        });

        btn_dialog_sim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAvisoRanking.dismiss();
                finish();
            }
        });

        // If show fails, the error is only printed and the rating screen stays open.
        try {
            dialogAvisoRanking.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //TAREFA
    private class Rating extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Pairs with the hide in onPostExecute's finally block, so the indicator goes away
            // whether the reply parses or not.
            loading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread and returns the raw reply text, which is parsed on the
            // main thread in onPostExecute.
            return dataParser.saveRanking(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A null or non-JSON reply throws here and is reported through logErro. A false
                // success flag does nothing beyond hiding the indicator. In both cases the screen
                // stays open so the user can press confirm again.
                JSONObject response = new JSONObject(result);
                if (response.getBoolean("success")) {
                    // The stored protocol is removed only after the server confirms success.
                    pedidoSessao.removeProtocolo();
                    try {
                        Intent intent = new Intent(Ranking.this, Map.class);
                        startActivity(intent);
                        Toast.makeText(getApplicationContext(), "Obrigado por ter avaliado este pedido, assim poderemos sempre melhorar o atendimento com base na opinião dos nossos clientes.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        logErro.send(e.getMessage(), Ranking.class.getName(), Arrays.toString(e.getStackTrace()));
                    }
                    // Runs even when opening Map failed, so a successful rating always closes this
                    // screen.
                    finish();
                }
            } catch (Exception e) {
                logErro.send(e.getMessage(), Ranking.class.getName(), Arrays.toString(e.getStackTrace()));
                e.printStackTrace();
            } finally {
                loading.hide();
            }
        }

    }

}
