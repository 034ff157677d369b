/*
 * Signs the user in with a login and password or through Facebook, storing the returned client
 * record in CoreGestorSessao. On the password path, the button checks both fields and LoginRequest
 * stores the session and closes the screen on success. On the Facebook path, UiLifecycleHelper
 * receives every lifecycle call. Once the session opens, a "me" request fills facebook_email and
 * facebook_nome and starts DataUserRequest with the email. If that succeeds, the user is logged
 * in. Otherwise a dialog that cannot be cancelled asks for the phone, and ConcluirFacebook
 * completes the sign-up. A closed Facebook session logs the local session out.
 */
package bramero.com.br.ncorepassageiro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

import org.json.JSONObject;

import bramero.com.br.ncorepassageiro.R;
import bramero.com.br.ncorepassageiro.net.CoreDataParser;
import bramero.com.br.ncorepassageiro.net.request.DataUser;
import bramero.com.br.ncorepassageiro.session.CoreGestorSessao;
import bramero.com.br.ncorepassageiro.util.Loading;
import bramero.com.br.ncorepassageiro.util.Utils;

public class Login extends Activity {
	
	private CoreGestorSessao gestorSessao;
	private CoreDataParser dataParser;
	private Loading loading;
	private LinearLayout btnLogin;
	private LinearLayout btnCadastrar;
	private EditText loginMailTelefone;
	private EditText loginPassword;
	private TextView textLoginEsqueceuSenha;
	private LoginButton  loginButtonFacebook;
	//Facebook
	private UiLifecycleHelper uiLifecycleHelper;
	/**
	 * Set in the Graph callback just before DataUserRequest starts, and read later by the phone
	 * dialog's click to build the ConcluirFacebook call.
	 */
	private String facebook_email;
	private String facebook_nome;
	private Dialog dialog_telefone_facebook;
	private EditText facebook_telefone;
	private EditText facebook_telefone_ddd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corelogin);
		Utils.initTopBar(this, "LOGIN", R.id.top_menu_title, R.id.top_menu_action);
		
		// The helper must get the status callback and its onCreate call before any of the
		// forwarded lifecycle calls below.
		uiLifecycleHelper = new UiLifecycleHelper(this, getStatusCallBack());
		uiLifecycleHelper.onCreate(savedInstanceState);
		
		gestorSessao = new CoreGestorSessao(getApplicationContext());
		dataParser = new CoreDataParser(getApplicationContext());
		loading = new Loading(this);
		btnLogin = (LinearLayout) findViewById(R.id.btn_login);
		btnCadastrar = (LinearLayout) findViewById(R.id.btn_cadastrar);
		loginMailTelefone = (EditText) findViewById(R.id.login_mail_telefone);
		loginPassword = (EditText) findViewById(R.id.login_password);
		textLoginEsqueceuSenha = (TextView) findViewById(R.id.text_login_esqueceu_senha);
		loginButtonFacebook = (LoginButton) findViewById(R.id.button_facebook_login);
		// Without the email permission, getProperty("email") can be null and its toString throws
		// inside the Graph callback.
		loginButtonFacebook.setReadPermissions(Arrays.asList("email"));

		btnCadastrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					
					Intent intent = new Intent(Login.this, Cadastro.class);
					startActivity(intent);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		});
		
		textLoginEsqueceuSenha.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					Intent intent = new Intent(Login.this, EsqueceuSenha.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String user_login = loginMailTelefone.getText().toString();
				String user_pass = loginPassword.getText().toString();
				
				if(user_login.isEmpty()) {
					
					Toast.makeText(getApplicationContext(), "Você deve digitar o login.", Toast.LENGTH_LONG).show();
					
				} else if(user_pass.isEmpty()) {
					
					Toast.makeText(getApplicationContext(), "Você deve digitar a senha.", Toast.LENGTH_LONG).show();
					
				} else {
					
					new LoginRequest().execute(user_login, user_pass);
					
				}
				
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Closes the screen when a session already exists, for example after returning from
		// Cadastro with a stored login.
		if(gestorSessao.isLoggedIn()) {
			finish();
		}
		uiLifecycleHelper.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		uiLifecycleHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiLifecycleHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiLifecycleHelper.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the Facebook login dialog's result to the helper so the session can change state
		// and reach the status callback.
		uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	private Session.StatusCallback getStatusCallBack() {
		
		return new Session.StatusCallback() {
			
			@Override
			public void call(final Session session, SessionState state, Exception exception) {
				
				if(state.isOpened()) {
					
					if(session != null && session.isOpened()) {

						Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
							
							@Override
							public void onCompleted(GraphUser user, Response response) {

								// Ignores a result that belongs to a session that is no longer the
								// active one.
								if(session == Session.getActiveSession()) {
									
									if(user != null) {
										try {
											// A missing email makes toString throw; the catch only
											// prints, so the flow stops with no message.
											facebook_email = user.getProperty("email").toString();
											facebook_nome = user.getName();
											new DataUserRequest(getApplicationContext()).execute(facebook_email);
	
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						});
						Request.executeBatchAsync(request);
						
					}
					
				} else if(state.isClosed()) {
					// Any closed Facebook session also clears the app's own login.
					gestorSessao.logoutUser();
				}
			}
		};
	}
	
	/**
	 * Only the UI steps are overridden here; the background work comes from DataUser, which the
	 * status callback starts with the email as its parameter.
	 */
	private class DataUserRequest extends DataUser {

		protected DataUserRequest(Context cxt) {
			super(cxt);
		}
		
		@Override
		protected void onPreExecute() {
		
			loading.show();
		}

		@Override
		protected void onPostExecute(String response) {
		
			try {
				
				JSONObject jsonObjectGlobal = new JSONObject(response);
				// Any response other than success, including a missing client, leads to the phone
				// dialog rather than an error message.
				if(jsonObjectGlobal.getBoolean("success")) {
					
					gestorSessao.setLoggedIn(
							jsonObjectGlobal.getString("cliente_id"),
							jsonObjectGlobal.getString("cliente_nome"),
							jsonObjectGlobal.getString("cliente_mail"),
							jsonObjectGlobal.getString("cliente_ddd_telefone"),
							jsonObjectGlobal.getString("cliente_telefone"),
					        jsonObjectGlobal.getString("cliente_numero_pedido")
					);

					gestorSessao.setLoggedByFacebook(true);
					// Finishing before the toast is fine because the toast uses the application
					// context, which outlives this activity.
					finish();
					Toast.makeText(getApplicationContext(), "Login efetuado com sucesso !", Toast.LENGTH_LONG).show();
					
				} else {

					dialog_telefone_facebook = Utils.createDialog(Login.this, R.layout.custom_layout_facebook_box, true, "Insira o telefone");
					// The dialog cannot be dismissed by Back, so leaving it requires pressing the
					// confirm button.
					dialog_telefone_facebook.setCancelable(false);

					facebook_telefone_ddd = (EditText) dialog_telefone_facebook.findViewById(R.id.ddd_telefone_cadastro_facebook);
					facebook_telefone = (EditText) dialog_telefone_facebook.findViewById(R.id.telefone_cadastro_facebook);

					dialog_telefone_facebook.findViewById(R.id.btn_concluir_cadastro_facebook).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {

							// The DDD and phone fields are sent as typed, with no check for empty
							// values.
							dialog_telefone_facebook.dismiss();
							new ConcluirFacebook().execute(facebook_nome, facebook_email, facebook_telefone_ddd.getText().toString(), facebook_telefone.getText().toString());
							
						}
					});
						
					// A failure to show the dialog is only printed, and the user sees no message.
					try {
						dialog_telefone_facebook.show();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Infelizmente não foi possivel efetuar o login, tente novamente.", Toast.LENGTH_LONG).show();
			} finally {
				loading.hide();
			}
		}
	}
	
	private class ConcluirFacebook extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
		
			loading.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The arguments are name, email, DDD and phone, in the order passed by the dialog's
			// click.
			return dataParser.concluirCadastroFacebook(params[0], params[1], params[2], params[3]);
		}

		@Override
		protected void onPostExecute(String response) {
		
			try {

				JSONObject jsonObjectGlobal = new JSONObject(response);
				if(jsonObjectGlobal.getBoolean("success")) {
					
					gestorSessao.setLoggedIn(
							jsonObjectGlobal.getString("cliente_id"),
							jsonObjectGlobal.getString("cliente_nome"),
							jsonObjectGlobal.getString("cliente_mail"),
							jsonObjectGlobal.getString("cliente_ddd_telefone"),
							jsonObjectGlobal.getString("cliente_telefone"),
                            jsonObjectGlobal.getString("cliente_numero_pedido")
                    );

					gestorSessao.setLoggedByFacebook(true);
					finish();
					Toast.makeText(getApplicationContext(), "Login efetuado com sucesso !", Toast.LENGTH_LONG).show();
					
				} else {
					
					// Shows the server's own message; if the message key is missing, the catch
					// shows the generic failure text instead.
					Toast.makeText(getApplicationContext(), jsonObjectGlobal.getString("message"), Toast.LENGTH_LONG).show();
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Infelizmente não foi possivel efetuar o login, tente novamente.", Toast.LENGTH_LONG).show();
			} finally {
				loading.hide();
			}
		}
	}
	
	private class LoginRequest extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
		
			loading.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The login field's text is sent as typed, whether it holds an email or a phone
			// number.
			return dataParser.login(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String response) {
		
			try {

				JSONObject jsonObjectGlobal = new JSONObject(response);
				if(jsonObjectGlobal.getBoolean("success")) {
					
					gestorSessao.setLoggedIn(
							jsonObjectGlobal.getString("cliente_id"),
							jsonObjectGlobal.getString("cliente_nome"),
							jsonObjectGlobal.getString("cliente_mail"),
							jsonObjectGlobal.getString("cliente_ddd_telefone"),
							jsonObjectGlobal.getString("cliente_telefone"),
							jsonObjectGlobal.getString("cliente_numero_pedido")
					);
					
					// Unlike the Facebook paths, this path does not call setLoggedByFacebook.
					finish();
					Toast.makeText(getApplicationContext(), "Login efetuado com sucesso !", Toast.LENGTH_LONG).show();
					
				} else {
					
					Toast.makeText(getApplicationContext(), jsonObjectGlobal.getString("message"), Toast.LENGTH_LONG).show();
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Infelizmente não foi possivel efetuar o login, tente novamente.", Toast.LENGTH_LONG).show();
			} finally {
				loading.hide();
			}
		}
	}
}
