/*
 * Collects a whole-star rating and a written opinion about the app, then submits them. The button
 * click checks both fields before starting RatingFeedback. That task shows the Loading indicator,
 * sends both values through CoreDataParser.saveFeedback off the main thread, and on a success flag
 * thanks the user and closes the screen. The indicator is hidden in every outcome.
 */
package bramero.com.br.ncorepassageiro.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import java.util.Arrays;

import org.json.JSONObject;

import bramero.com.br.ncorepassageiro.R;
import bramero.com.br.ncorepassageiro.net.CoreDataParser;
import bramero.com.br.ncorepassageiro.util.Loading;
import bramero.com.br.ncorepassageiro.util.LogErro;
import bramero.com.br.ncorepassageiro.util.Utils;

public class Feedback extends Activity {
	
	private CoreDataParser dataParser;
	private Loading loading;
	private RatingBar pedidoRankAplicativo;
	private EditText pedidoOpiniaoAplicativo;
    private LogErro logErro;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corefeedback);
		Utils.initTopBar(this, "FEEDBACK", R.id.top_menu_title,
				R.id.top_menu_action);
		
		dataParser = new CoreDataParser(getApplicationContext());
		loading = new Loading(this);
        logErro = new LogErro(getApplicationContext());

		pedidoRankAplicativo = (RatingBar) findViewById(R.id.pedido_rank_aplicativo);
		pedidoOpiniaoAplicativo = (EditText) findViewById(R.id.pedido_opiniao_aplicativo);
		
		// With a step of 1, getRating returns whole values such as 4.0, which String.valueOf later
		// sends as "4.0".
		pedidoRankAplicativo.setStepSize(1);


        findViewById(R.id.btn_concluir_ranking_aplicativo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A rating of 0 means no star was chosen.
                if (pedidoRankAplicativo.getRating() <= 0) {
                    Toast.makeText(getApplicationContext(), "Por favor dê a sua opinião, é muito importante para nós.", Toast.LENGTH_LONG).show();
                } else if (pedidoOpiniaoAplicativo.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Por favor dê a sua opinião, é muito importante para nós.", Toast.LENGTH_LONG).show();
                } else {
                    // The order here (rating, then text) must match params[0] and params[1] in
                    // doInBackground.
                    new RatingFeedback().execute(String.valueOf(pedidoRankAplicativo.getRating()), pedidoOpiniaoAplicativo.getText().toString());
                }

            }

        });

	}
	
	private class RatingFeedback extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
		
			loading.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return dataParser.saveFeedback(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				JSONObject jsonObjectGlobal = new JSONObject(response);
				// When success is false, nothing is shown and the screen stays open, so the user
				// can submit again.
				if(jsonObjectGlobal.getBoolean("success")) {

                    try {
                        Toast.makeText(getApplicationContext(), "Obrigado por ter avaliado o aplicativo, assim poderemos sempre melhorar o atendimento com base na opinião dos nossos clientes.",
                                Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        logErro.send(e.getMessage(), Feedback.class.getName(), Arrays.toString(e.getStackTrace()));
                    }
					// Runs even if the toast failed, because that failure is caught inside the
					// inner block.
					finish();
				}
			} catch (Exception e) {
                logErro.send(e.getMessage(), Feedback.class.getName(), Arrays.toString(e.getStackTrace()));
				e.printStackTrace();
			} finally {
				// Hides the indicator on success, on a false flag, and on a parse or network
				// exception alike.
				loading.hide();
			}
		}
	}

}
