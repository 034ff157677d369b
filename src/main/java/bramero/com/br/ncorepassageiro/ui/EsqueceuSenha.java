/*
 * Lets a user set a new password for a login. The confirm button checks the three fields, and if
 * they pass, EsqueceuSenhaRequest sends the login and password through
 * CoreDataParser.esqueceuSenha in the background. The reply is read as JSON: success closes the
 * screen, otherwise the server's message or a generic failure text is shown.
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

import org.json.JSONObject;

import bramero.com.br.ncorepassageiro.R;
import bramero.com.br.ncorepassageiro.net.CoreDataParser;
import bramero.com.br.ncorepassageiro.util.Loading;
import bramero.com.br.ncorepassageiro.util.Utils;

public class EsqueceuSenha extends Activity
{
	private EditText editEsqueceuSenha;
	private EditText editEsqueceuSenhaLogin;
	private EditText editEsqueceuSenhaRepetir;
	private TextView textMessageEsqueceuSenha;
	private LinearLayout btnConcluirTrocaSenha;
	private LinearLayout boxMessageEsqueceuSenha;
	
	private CoreDataParser dataParser;
	private Loading loading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coreesqueceusenha);
		
		Utils.initTopBar(this, "ESQUECEU A SENHA",R.id.top_menu_title, R.id.top_menu_action);
		dataParser        = new CoreDataParser(getApplicationContext());
		loading           = new Loading(this);
		
		editEsqueceuSenhaLogin     = (EditText)findViewById(R.id.edit_esqueceu_senha_login);
		editEsqueceuSenha          = (EditText)findViewById(R.id.edit_esqueceu_senha);
		editEsqueceuSenhaRepetir   = (EditText)findViewById(R.id.edit_esqueceu_senha_repetir);
		textMessageEsqueceuSenha   = (TextView)findViewById(R.id.text_message_esqueceu_senha);
		btnConcluirTrocaSenha      = (LinearLayout)findViewById(R.id.btn_concluir_troca_senha);
		boxMessageEsqueceuSenha    = (LinearLayout)findViewById(R.id.box_message_esqueceu_senha);
		
		btnConcluirTrocaSenha.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String login           = editEsqueceuSenhaLogin.getText().toString();
				String senha           = editEsqueceuSenha.getText().toString();
				String repetir_senha   = editEsqueceuSenhaRepetir.getText().toString();
				
				// The checks stop at the first failure and show its text in the message box: empty
				// login, empty password, empty repeat, then a mismatch. Input of only spaces
				// counts as empty and the match ignores surrounding spaces, but the untrimmed
				// login and password are what get sent.
				if(login.trim().equals(""))
				{
					boxMessageEsqueceuSenha.setVisibility(View.VISIBLE);
					textMessageEsqueceuSenha.setText("DIGITE O LOGIN");
				}
				else if(senha.trim().equals(""))
				{
					boxMessageEsqueceuSenha.setVisibility(View.VISIBLE);
					textMessageEsqueceuSenha.setText("DIGITE A SENHA");
				}
				else if(repetir_senha.trim().equals(""))
				{
					boxMessageEsqueceuSenha.setVisibility(View.VISIBLE);
					textMessageEsqueceuSenha.setText("REPITA A SENHA");
				}
				else if(!repetir_senha.trim().equals(senha.trim()))
				{
					boxMessageEsqueceuSenha.setVisibility(View.VISIBLE);
					textMessageEsqueceuSenha.setText("AS SENHAS NÃO SÃO IGUAIS");
				}
				else
				{	
					new EsqueceuSenhaRequest().execute(login,senha);
				}
			}
		});
	}
	
	private class EsqueceuSenhaRequest extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() 
		{
			loading.show();
		}
		
		/**
		 * Runs off the main thread; params carries the login and then the password, in the order
		 * given to execute.
		 */
		@Override
		protected String doInBackground(String... params) 
		{
			return dataParser.esqueceuSenha(params[0], params[1]);
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// Expects a JSON object with a boolean "success" and, on failure, a "message"; a null
			// or malformed result goes to the catch, and the loading indicator is hidden in every
			// case.
			try
			{
				JSONObject jsonObjectGlobal;
				
				jsonObjectGlobal = new JSONObject(result);
				
				if(jsonObjectGlobal.getBoolean("success"))
				{
					finish();
					Toast.makeText(getApplicationContext(), "Sua senha foi alterada com sucesso !", Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(getApplicationContext(), jsonObjectGlobal.getString("message"), Toast.LENGTH_LONG).show();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Infelizmente não foi possivel alterar a senha, tente novamente.", Toast.LENGTH_LONG).show();
			}
			finally
			{
				loading.hide();
			}
		}
	}
}
