/*
 * Shows the profile screen of the logged-in customer: on each resume it requests the customer's
 * data by the stored DDD plus phone number, then fills the name and the phone and email line from
 * the JSON reply. The Facebook UiLifecycleHelper is created in onCreate, and each lifecycle
 * override forwards to it so its status callback can react. A closed Facebook session logs the
 * local session out and finishes the screen. Whether the stored session came from Facebook decides
 * which logout control is shown.
 */
package bramero.com.br.ncorepassageiro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

import org.json.JSONObject;

import bramero.com.br.ncorepassageiro.R;
import bramero.com.br.ncorepassageiro.net.request.DataUser;
import bramero.com.br.ncorepassageiro.session.CoreGestorSessao;
import bramero.com.br.ncorepassageiro.util.Loading;
import bramero.com.br.ncorepassageiro.util.LogErro;
import bramero.com.br.ncorepassageiro.util.Utils;

public class Perfil extends Activity {

    private CoreGestorSessao coreUsuarioSessao;
    private TextView clienteNome, clienteTelefoneEmail;
    private Loading loading;
    private LogErro logErro;

    /**
     * Created in onCreate before any other override forwards to it; each lifecycle event is passed
     * on so the Facebook session and its callback keep pace with this activity.
     */
    private UiLifecycleHelper uiLifecycleHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.coreperfil);
        Utils.initTopBar(this, "PERFIL", R.id.top_menu_title, R.id.top_menu_action);

        this.uiLifecycleHelper = new UiLifecycleHelper(this, getStatusCallBack());
        this.uiLifecycleHelper.onCreate(savedInstanceState);

        /**
         * Inicializa o gestor de sessão
         */
        this.coreUsuarioSessao = new CoreGestorSessao(getApplicationContext());

        this.loading = new Loading(this);
        this.logErro = new LogErro(getApplicationContext());

        this.clienteNome = (TextView) this.findViewById(R.id.txt_cliente_nome);
        this.clienteTelefoneEmail = (TextView) this.findViewById(R.id.txt_cliente_telefone_email);

        final LoginButton loginButtonFacebook = (LoginButton) this.findViewById(R.id.button_facebook_login);
        // Only the email read permission is asked for when logging in through this button.
        loginButtonFacebook.setReadPermissions(Arrays.asList("email"));

        final LinearLayout btnClienteLogout = (LinearLayout) this.findViewById(R.id.btn_cliente_logout);

        btnClienteLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the stored session, then finishes so the screen does not keep showing a
                // logged-out customer's data.
                coreUsuarioSessao.logoutUser();

                Toast.makeText(getApplicationContext(), "Você deslogou com sucesso.", Toast.LENGTH_LONG).show();

                finish();

            }
        });

        // Exactly one logout control is visible. Facebook sessions log out through the Facebook
        // button, whose closed state is handled in getStatusCallBack; other sessions use the plain
        // button.
        if (this.coreUsuarioSessao.isLoggedFacebook()) {
            loginButtonFacebook.setVisibility(View.VISIBLE);
            btnClienteLogout.setVisibility(View.GONE);
        } else {
            btnClienteLogout.setVisibility(View.VISIBLE);
            loginButtonFacebook.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        this.uiLifecycleHelper.onResume();

        // Runs on every resume, including the first one after onCreate, so returning to the screen
        // refreshes the data. The key is DDD and number joined with no separator, e.g. "11" and
        // "912345678" give "11912345678".
        new DataUserRequest(getApplicationContext()).execute(this.coreUsuarioSessao.getTelefoneDdd()+ this.coreUsuarioSessao.getTelefone());

    }

    @Override
    public void onPause() {
        super.onPause();

        this.uiLifecycleHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.uiLifecycleHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        this.uiLifecycleHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        this.uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    private Session.StatusCallback getStatusCallBack(){

        return new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {

                // A closed state, such as a logout or a failed login, clears the local session and
                // closes this screen, the same as the manual logout button. Opening states wait.
                if (state.isClosed()) {

                    coreUsuarioSessao.logoutUser();

                    Toast.makeText(getApplicationContext(), "Você deslogou com sucesso.", Toast.LENGTH_LONG).show();

                    finish();

                }

            }
        };
    }

    private class DataUserRequest extends DataUser {

        protected DataUserRequest(Context cxt) {
            super(cxt);
        }

        @Override
        protected void onPreExecute() {
            // Stays visible until onPostExecute hides it in its finally block, whatever the
            // outcome.
            loading.show();
        }

        @Override
        protected void onPostExecute(String result) {

            // Shown only when parsing or reading a field throws, e.g. a result that is not JSON or
            // a reply that lacks one of the keys read below.
            String msgStatusCodeRequest = "Infelizmente não foi possível cancelar, tente novamente.";

            try {

                JSONObject jsonObjectGlobal = new JSONObject(result);

                // verifica se o retorno foi sucesso ou não
                boolean statusCodeRequest = jsonObjectGlobal.getBoolean("success");

                if(statusCodeRequest){

                    // An empty email string is replaced, giving a line such as "(11) 912345678 •
                    // Sem email".
                    String userEmailContact = jsonObjectGlobal.getString("cliente_mail").isEmpty() ? "Sem email" : jsonObjectGlobal.getString("cliente_mail");

                    Perfil.this.clienteNome.setText(jsonObjectGlobal.getString("cliente_nome"));
                    Perfil.this.clienteTelefoneEmail.setText("("+jsonObjectGlobal.getString("cliente_ddd_telefone")+") "+jsonObjectGlobal.getString("cliente_telefone")+" • "+userEmailContact);

                }else{

                    // A well-formed reply with success false shows this message and leaves both
                    // text views unchanged.
                    Toast.makeText(getApplicationContext(), "Infelizmente não foi possível obter os dados, tente novamente.", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), msgStatusCodeRequest, Toast.LENGTH_LONG).show();
                // Sends the exception message, this class name and the stack trace to the error
                // log.
                logErro.send(e.getMessage(), Perfil.class.getName(), Arrays.toString(e.getStackTrace()));
                e.printStackTrace();
            }finally {
                loading.hide();
            }

        }

    }

}
