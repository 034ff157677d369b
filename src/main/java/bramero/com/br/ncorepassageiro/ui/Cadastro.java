/*
 * Registers a new passenger account. When the screen opens, it starts a background reverse geocode
 * of the user's current coordinates, and the result fills the address fields. Pressing the finish
 * button checks the required inputs and sends them, with that address, in a second background
 * request. Both tasks share the activity's string fields and one loading dialog. A successful
 * reply stores the new session and closes the screen.
 */
package bramero.com.br.ncorepassageiro.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import bramero.com.br.ncorepassageiro.R;
import bramero.com.br.ncorepassageiro.net.CoreDataParser;
import bramero.com.br.ncorepassageiro.session.CoreGestorSessao;
import bramero.com.br.ncorepassageiro.util.Loading;
import bramero.com.br.ncorepassageiro.util.LocationUser;
import bramero.com.br.ncorepassageiro.util.LogErro;
import bramero.com.br.ncorepassageiro.util.Utils;

public class Cadastro extends Activity{
    private CoreDataParser dataParser;
    private CoreGestorSessao gestorSessao;
    private Loading loading;
    private LogErro logErro;
    /**
     * Hold the text read on the last click. CadastroRequest reads nome, email and the phone parts
     * again when the reply arrives, to build the session.
     */
    private String ddd_telefone, telefone, nome, email, senha;
    /**
     * These are filled only by GeocodeNokia.onPostExecute. Until that lookup completes, or if it
     * fails, they are null and go to the server as null.
     */
    private String logradouro, numero, bairro, cidade, estado;

    private EditText editCadastroNome, editCadastroDddTelefone, editCadastroTelefone, editCadastroEmail, editCadastroSenha;
    private TextView textCadastroTermoUso, textMessageCadastro;
    private LinearLayout btnConcluirCadastro, boxMessageCadastro;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.corecadastro);
        Utils.initTopBar(Cadastro.this, "CADASTRO", R.id.top_menu_title, R.id.top_menu_action);
        gestorSessao = new CoreGestorSessao(getApplicationContext());
        dataParser = new CoreDataParser(getApplicationContext());
        loading = new Loading(Cadastro.this);
        logErro = new LogErro(getApplicationContext());

        editCadastroNome = (EditText) findViewById(R.id.edit_cadastro_nome);
        editCadastroDddTelefone = (EditText) findViewById(R.id.edit_cadastro_ddd_telefone);
        editCadastroTelefone = (EditText) findViewById(R.id.edit_cadastro_telefone);
        editCadastroEmail = (EditText) findViewById(R.id.edit_cadastro_email);
        editCadastroSenha = (EditText) findViewById(R.id.edit_cadastro_senha);
        
        textCadastroTermoUso = (TextView) findViewById(R.id.text_cadastro_termo_uso);

        btnConcluirCadastro = (LinearLayout) findViewById(R.id.btn_concluir_cadastro);

        boxMessageCadastro = (LinearLayout) findViewById(R.id.box_message_cadastro);
        textMessageCadastro = (TextView) findViewById(R.id.text_message_cadastro);

        btnConcluirCadastro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The values are copied into fields rather than locals because
                // CadastroRequest.onPostExecute uses them after the request returns.
                ddd_telefone = editCadastroDddTelefone.getText().toString();
                telefone = editCadastroTelefone.getText().toString();
                nome = editCadastroNome.getText().toString();
                email = editCadastroEmail.getText().toString();
                senha = editCadastroSenha.getText().toString();

                // The checks run in this order and stop at the first field that is blank after
                // trimming. For example, a name of three spaces shows the name message and sends
                // nothing. Email is not checked and may be sent empty.
                if(nome.trim().equals("")){
                    boxMessageCadastro.setVisibility(View.VISIBLE);
                    textMessageCadastro.setText("PREENCHA O CAMPO COM O SEU NOME");
                }else if(ddd_telefone.trim().equals("")){
                    boxMessageCadastro.setVisibility(View.VISIBLE);
                    textMessageCadastro.setText("PREENCHA O CAMPO COM O DDD DO SEU TELEFONE");
                }else if(telefone.trim().equals("")){
                    boxMessageCadastro.setVisibility(View.VISIBLE);
                    textMessageCadastro.setText("PREENCHA O CAMPO COM O SEU TELEFONE");
                }else if(senha.trim().equals("")){
                    boxMessageCadastro.setVisibility(View.VISIBLE);
                    textMessageCadastro.setText("PARA SUA SEGURANÇA, DIGITE UMA SENHA");
                } else {
                    // The argument order must match the params indexes in
                    // CadastroRequest.doInBackground, with the password last at index 9.
                    new CadastroRequest().execute(nome, ddd_telefone, telefone, email, logradouro, numero, bairro, cidade, estado, senha);
                }
            }
        });

        // Builds a "latitude,longitude" string, e.g. "-23.5,-46.6". Any exception while reading
        // the location is printed, and the screen stays usable without an address.
        try {
            new GeocodeNokia().execute(LocationUser.getLocation().getLatitude() + "," + LocationUser.getLocation().getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the coordinate string into address parts through dataParser, as a map keyed by
     * logradouro, numero, bairro, cidade and estado.
     */
    private class GeocodeNokia extends AsyncTask<String, Void, HashMap<String, String>> {
        @Override
        protected void onPreExecute() {
            loading.show();
        }
        @Override
        protected HashMap<String, String> doInBackground(String... params) {
            return dataParser.geocodeNokiaArray(params[0]);
        }
        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            // A null result makes get throw, and the exception is logged. The finally block still
            // hides the loading dialog after the early return.
            try {
                logradouro      = result.get("logradouro");
                numero          = result.get("numero");
                bairro          = result.get("bairro");
                cidade          = result.get("cidade");
                estado          = result.get("estado");
            } catch (Exception e) {
                e.printStackTrace();
                logErro.send(e.getMessage(), Splash.class.getName(), Arrays.toString(e.getStackTrace()));
                return;
            } finally {
                loading.hide();
            }
        }
    }

    private class CadastroRequest extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute(){
            loading.show();
        }
        @Override
        protected String doInBackground(String... params){
            // Runs off the main thread. The reply is the raw response text, which onPostExecute
            // parses.
            return dataParser.cadastro(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8], params[9]);
        }
        @Override
        protected void onPostExecute(String result){
            try {
                // Expects a JSON object with a success flag. On success, cliente_id is required;
                // otherwise the server's message is shown. Unparseable text or a missing key falls
                // to the catch and shows the generic failure toast.
                JSONObject jsonObjectGlobal = new JSONObject(result);

                if(jsonObjectGlobal.getBoolean("success")){
                    // The session is built from the server id plus the values typed on the last
                    // click, not from the reply.
                    gestorSessao.setLoggedIn(jsonObjectGlobal.getString("cliente_id"), nome, email, ddd_telefone, telefone, "0");
                    Toast.makeText(getApplicationContext(), "Cadastro efetuado com sucesso !", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), jsonObjectGlobal.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch(Exception e){
                e.printStackTrace();
                logErro.send(e.getMessage(), Splash.class.getName(), Arrays.toString(e.getStackTrace()));
                Toast.makeText(getApplicationContext(), "Infelizmente não foi possivel efetuar o cadastro, tente novamente.", Toast.LENGTH_LONG).show();
            } finally {
                loading.hide();
            }
        }
    }
}
