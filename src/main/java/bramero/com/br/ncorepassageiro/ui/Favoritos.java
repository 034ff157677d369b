/*
 * Shows the user's favorite addresses in a list and lets one be picked to start an order. onCreate
 * builds the views and a CoreDataParser, then starts ListarFavoritos. Its background step fetches
 * a raw JSON string. Its UI-thread step parses that string into arrayFavorito, swaps the loading
 * text for the list, and wires item clicks. A click passes the chosen address to EfetuarPedido and
 * closes this screen. A false success flag, a zero count or any parse error leaves the "no
 * favorites" text showing instead of the list.
 */
package bramero.com.br.ncorepassageiro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import bramero.com.br.ncorepassageiro.R;
import bramero.com.br.ncorepassageiro.model.Favorito;
import bramero.com.br.ncorepassageiro.net.CoreDataParser;
import bramero.com.br.ncorepassageiro.util.LogErro;
import bramero.com.br.ncorepassageiro.util.Utils;
import bramero.com.br.ncorepassageiro.widget.adapter.ArrayAdapterListFavorito;

public class Favoritos extends Activity {

	private CoreDataParser dataParser;
	/**
	 * Filled in onPostExecute and read by the click listener. A list position is used directly as
	 * an index here, so the adapter must be built from this same array.
	 */
	private Favorito[] arrayFavorito;
	private ListView listFavorito;
    private TextView loadingFavorito;
    private LogErro logErro;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corefavoritos);
		Utils.initTopBar(this, "FAVORITOS", R.id.top_menu_title,
				R.id.top_menu_action);

		dataParser = new CoreDataParser(getApplicationContext());
        logErro = new LogErro(this);
		listFavorito = (ListView) findViewById(R.id.list_ver_favorito);
        loadingFavorito = (TextView) findViewById(R.id.loading_favorito);
        // The task starts once per onCreate and is never cancelled here.
        new ListarFavoritos().execute();
	}
	
	private class ListarFavoritos extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread and only fetches; all parsing stays in onPostExecute
			// because it touches views.
			return dataParser.getFavoritos();
			
		}

		@Override
		protected void onPostExecute(String response) {
		
			try {

				// A null or malformed response throws here, and the outer catch shows the
				// empty-list message.
				JSONObject jsonObjectGlobal = new JSONObject(response);
				if(jsonObjectGlobal.getBoolean("success")) {
					
					// The array is sized from count_favorito, not from the JSON array, so the loop
					// relies on the two agreeing. For example, a count of 3 gives slots 0 to 2 for
					// entries 0 to 2.
					arrayFavorito = new Favorito[jsonObjectGlobal.getInt("count_favorito")];
					// getString returns the JSON text of a nested array, so this accepts either an
					// embedded array or one encoded as a string.
					JSONArray responseArray = new JSONArray(jsonObjectGlobal.getString("favorito_array"));
					
					for (int jsonIndex = 0; jsonIndex < responseArray.length(); jsonIndex++) {
						
						JSONObject tempObject = responseArray.getJSONObject(jsonIndex);
						Favorito favorito = new Favorito();
						// Every key is read with a throwing getter, so one entry missing a field
						// aborts the whole list into the outer catch.
						favorito.setEndereco(tempObject.getString("favorito_logradouro"));
						favorito.setNumero(tempObject.getString("favorito_endereco_numero"));
						favorito.setBairro(tempObject.getString("favorito_endereco_bairro"));
						favorito.setCidade(tempObject.getString("favorito_endereco_cidade"));
						favorito.setLatitude(tempObject.getDouble("favorito_endereco_latitude"));
						favorito.setLongitude(tempObject.getDouble("favorito_endereco_longitude"));
						
						arrayFavorito[jsonIndex] = favorito;
						
					}


                    // A count above zero shows the list; zero shows the message in its place.
                    try {
                        if(jsonObjectGlobal.getInt("count_favorito") > 0) {
                            loadingFavorito.setVisibility(View.GONE);
                            listFavorito.setVisibility(View.VISIBLE);
                        } else {
                            loadingFavorito.setText("Você não possui favoritos");
                            loadingFavorito.setVisibility(View.VISIBLE);
                            listFavorito.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingFavorito.setText("Você não possui favoritos");
                        loadingFavorito.setVisibility(View.VISIBLE);
                        listFavorito.setVisibility(View.GONE);
                    }
					
					// The adapter is attached even when the count is zero; the list is simply
					// hidden in that case.
					ArrayAdapterListFavorito adapter = new ArrayAdapterListFavorito(Favoritos.this, R.layout.custom_list_favorito, arrayFavorito);
					listFavorito.setAdapter(adapter);
					listFavorito.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							
							Favorito temp = arrayFavorito[position];
							
							Intent intent = new Intent(Favoritos.this, EfetuarPedido.class);
							intent.putExtra("endereco", temp.getEndereco());
							intent.putExtra("bairro", temp.getBairro());
							intent.putExtra("cidade", temp.getCidade());
							intent.putExtra("latitude", temp.getLatitude());
							intent.putExtra("longitude", temp.getLongitude());
							intent.putExtra("numero", temp.getNumero());
							// The extra keys must match what EfetuarPedido reads; this flag marks
							// the address as coming from a favorite.
							intent.putExtra("sendByFavorito", "Y");
							startActivity(intent);
							// Closing this screen removes it from the back stack, so Back from the
							// order screen does not return to the list.
							finish();
						}
					});
					
				} else {

                    loadingFavorito.setText("Você não possui favoritos");
                    loadingFavorito.setVisibility(View.VISIBLE);
                    listFavorito.setVisibility(View.GONE);
				}
				
			} catch (Exception e) {
                e.printStackTrace();
                // The message, class name and stack trace text are reported through LogErro before
                // the fallback message is shown.
                logErro.send(e.getMessage(), Favoritos.class.getName(), Arrays.toString(e.getStackTrace()));

                loadingFavorito.setText("Você não possui favoritos");
                loadingFavorito.setVisibility(View.VISIBLE);
                listFavorito.setVisibility(View.GONE);
			} 
			
			
		}
	}

}
