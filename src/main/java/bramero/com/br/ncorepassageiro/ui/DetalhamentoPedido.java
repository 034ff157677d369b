/*
 * Shows the details of one order, identified by the "protocolo" string extra of the launching
 * intent. onCreate binds the views, builds the helpers and wires the rate button. Each onResume
 * starts a DetalhesPedido task, which fetches a JSON string through dataParser on a worker thread
 * and then fills the views on the UI thread. The protocolo field, the views and the loading,
 * logErro and dataParser helpers are shared between the activity and that inner task. The route
 * button's listener is only attached after a load whose JSON reports success.
 */
package bramero.com.br.ncorepassageiro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import org.json.JSONObject;

import bramero.com.br.ncorepassageiro.R;
import bramero.com.br.ncorepassageiro.net.CoreDataParser;
import bramero.com.br.ncorepassageiro.util.Loading;
import bramero.com.br.ncorepassageiro.util.LogErro;
import bramero.com.br.ncorepassageiro.util.Utils;

public class DetalhamentoPedido extends Activity {
	
	/**
	 * Set once in onCreate from the intent extra. It stays null if reading the extra fails, and is
	 * passed both to the fetch task and to Ranking.
	 */
	private String protocolo = null;
	private LinearLayout btnPedidoRota, btnAvaliarPedido;
	private TextView txtPedidoProtocolo;
	private TextView txtPedidoValor;
	private TextView txtPedidoData;
	private TextView txtPedidoEndereco;
	private TextView txtPedidoCidadeEstado;
	private TextView txtPedidoReferencia;
	private TextView txtPedidoVeiculo;
	private TextView txtPedidoPagamento;
	private TextView txtPedidoOpcionais;
	private TextView txtPedidoMotoristaNome;
	private TextView txtPedidoMotoristaTelefone;
	private TextView txtAvisoAvaliacao;
	private ImageView imgPedidoStar1;
	private ImageView imgPedidoStar2;
	private ImageView imgPedidoStar3;
	private ImageView imgPedidoStar4;
	private ImageView imgPedidoStar5;
	private TextView txtPedidoOpiniao;
	
	
	/**
	 * These helpers are created in onCreate and used by DetalhesPedido. onResume, which starts
	 * that task, runs only after onCreate in the activity lifecycle.
	 */
	private Loading loading;
	private LogErro logErro;
	private CoreDataParser dataParser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coredetalhamentopedido);
		Utils.initTopBar(this, "Detalhes do pedido",
				R.id.top_menu_title, R.id.top_menu_action);
		
		dataParser = new CoreDataParser(getApplicationContext());
		logErro = new LogErro(getApplicationContext());
		loading = new Loading(this);
		
		// getExtras() returns null when the intent has no extras, so getString throws and lands
		// here. finish() only asks for the activity to close; the rest of onCreate still runs with
		// protocolo left null.
		try {
			protocolo = getIntent().getExtras().getString("protocolo");
		} catch (Exception ex) {
			ex.printStackTrace();
			finish();
		}
		
		btnPedidoRota = (LinearLayout) findViewById(R.id.btn_pedido_rota);
		btnAvaliarPedido = (LinearLayout) findViewById(R.id.btn_avaliar_pedido);
		
		txtPedidoProtocolo = (TextView) findViewById(R.id.txt_pedido_protocolo);
		txtPedidoValor = (TextView) findViewById(R.id.txt_pedido_valor);
		txtPedidoData = (TextView) findViewById(R.id.txt_pedido_data);
		txtPedidoEndereco = (TextView) findViewById(R.id.txt_pedido_endereco);
		txtPedidoCidadeEstado = (TextView) findViewById(R.id.txt_pedido_cidade_estado);
		txtPedidoReferencia = (TextView) findViewById(R.id.txt_pedido_referencia);
		txtPedidoMotoristaNome = (TextView) findViewById(R.id.txt_pedido_motorista_nome);
		txtPedidoMotoristaTelefone = (TextView) findViewById(R.id.txt_pedido_motorista_telefone);
		txtPedidoVeiculo = (TextView) findViewById(R.id.txt_pedido_veiculo);
		txtPedidoPagamento = (TextView) findViewById(R.id.txt_pedido_pagamento);
		txtPedidoOpcionais = (TextView) findViewById(R.id.txt_pedido_opcionais);
		
		txtAvisoAvaliacao = (TextView) findViewById(R.id.txt_aviso_avaliacao);
		
		imgPedidoStar1 = (ImageView) findViewById(R.id.img_pedido_star_1);
		imgPedidoStar2 = (ImageView) findViewById(R.id.img_pedido_star_2);
		imgPedidoStar3 = (ImageView) findViewById(R.id.img_pedido_star_3);
		imgPedidoStar4 = (ImageView) findViewById(R.id.img_pedido_star_4);
		imgPedidoStar5 = (ImageView) findViewById(R.id.img_pedido_star_5);
		
		txtPedidoOpiniao = (TextView) findViewById(R.id.txt_pedido_opiniao);
		
		
		
		// The handler closes this screen first and then starts Ranking, passing protocolo and a
		// "dados" value of "N". startActivity still works because the activity object remains
		// valid after finish().
		btnAvaliarPedido.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					finish();
					Intent ranking = new Intent(
							DetalhamentoPedido.this,
							Ranking.class);
					
					ranking.putExtra("protocolo", protocolo);
					ranking.putExtra("dados", "N");
					
					startActivity(ranking);
				} catch (Exception e) {
					e.printStackTrace();
				} 				
			}
		});	
	}
	
	/**
	 * onResume runs after onCreate and again on every return to this screen, such as coming back
	 * from Rota. Each time it starts a new fetch, so the details are reloaded.
	 */
	public void onResume(){
		super.onResume();
		
		new DetalhesPedido().execute(protocolo);
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
	 * thread. The String result is the raw JSON text returned by dataParser.
	 */
	private class DetalhesPedido extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			loading.show();
		}

		protected String doInBackground(String... args) {
			// args[0] is the protocolo passed to execute() in onResume.
			return dataParser.detalhesPedido(args[0]);
		}

		protected void onPostExecute(String result) {
			try {
				// A null or non-JSON result makes this constructor throw, which sends control to
				// the catch block below.
				JSONObject jsonObjectGlobal = new JSONObject(result);
				
				// When success is false, no view is changed and no message appears; the finally
				// block still hides the loading indicator.
				if (jsonObjectGlobal.getBoolean("success") == true) {
					
					txtPedidoProtocolo.setText(jsonObjectGlobal.getString("pedido_protocolo"));
					txtPedidoValor.setText(Utils.formatarValorMonetario(jsonObjectGlobal.getString("pedido_valor")));
					txtPedidoData.setText(jsonObjectGlobal.getString("pedido_data"));
					txtPedidoEndereco.setText(jsonObjectGlobal.getString("pedido_logradouro")
							+ ", " + jsonObjectGlobal.getString("pedido_endereco_numero"));
					txtPedidoCidadeEstado.setText(jsonObjectGlobal.getString("pedido_endereco_bairro")
							+ " " + jsonObjectGlobal.getString("pedido_endereco_cidade"));
					txtPedidoReferencia.setText(jsonObjectGlobal.getString("pedido_endereco_referencia"));
					txtPedidoPagamento.setText(jsonObjectGlobal.getString("pedido_pagamento_descricao"));
					
					txtPedidoMotoristaNome.setText(jsonObjectGlobal.getString("pedido_motorista_nome"));
					// For example, a ddd of "11" and a telefone of "99999-0000" display as "(11)
					// 99999-0000".
					txtPedidoMotoristaTelefone.setText("("+jsonObjectGlobal.getString("pedido_motorista_ddd") +") "+jsonObjectGlobal.getString("pedido_motorista_telefone"));
					txtPedidoVeiculo.setText(jsonObjectGlobal.getString("pedido_veiculo_marca") + " "+
							jsonObjectGlobal.getString("pedido_veiculo_modelo") + " "+ 
							jsonObjectGlobal.getString("pedido_veiculo_placa"));
					
					// Each flag equal to "1" appends its label plus a space, and trim() removes
					// the last space. For example, pedido_ar "1" and pedido_adaptado "1" give "Ar
					// condicionado Adaptado". With no flags set, the text is empty.
					String opcionais = "";
					if(jsonObjectGlobal.getString("pedido_porta_mala_livre").equals("1"))
						opcionais += "Porta mala livre ";
					if(jsonObjectGlobal.getString("pedido_ar").equals("1"))
						opcionais += "Ar condicionado ";
					if(jsonObjectGlobal.getString("pedido_adaptado").equals("1"))
						opcionais += "Adaptado ";
					
					txtPedidoOpcionais.setText(opcionais.trim());
					
					// An empty comment shows the pedido_nao_avalidado string resource instead of
					// the comment.
					txtPedidoOpiniao.setText(jsonObjectGlobal.getString("pedido_cliente_comentario").isEmpty() ? getString(R.string.pedido_nao_avalidado) : jsonObjectGlobal.getString("pedido_cliente_comentario"));
					
					// A ranking n from 1 to 5 shows the first n stars and hides the rest. A
					// ranking of 0, or any value outside 1 to 5, hides all stars and shows
					// txtAvisoAvaliacao. A value that getInt cannot parse as a number throws,
					// which goes to the catch block.
					switch (jsonObjectGlobal.getInt("pedido_cliente_ranking")) {
					case 0:
						imgPedidoStar1.setVisibility(View.GONE);
						imgPedidoStar2.setVisibility(View.GONE);
						imgPedidoStar3.setVisibility(View.GONE);
						imgPedidoStar4.setVisibility(View.GONE);
						imgPedidoStar5.setVisibility(View.GONE);
						
						txtAvisoAvaliacao.setVisibility(View.VISIBLE);
						break;
					case 1:
						imgPedidoStar1.setVisibility(View.VISIBLE);
						imgPedidoStar2.setVisibility(View.GONE);
						imgPedidoStar3.setVisibility(View.GONE);
						imgPedidoStar4.setVisibility(View.GONE);
						imgPedidoStar5.setVisibility(View.GONE);
						
						txtAvisoAvaliacao.setVisibility(View.GONE);
						break;
					case 2:
						imgPedidoStar1.setVisibility(View.VISIBLE);
						imgPedidoStar2.setVisibility(View.VISIBLE);
						imgPedidoStar3.setVisibility(View.GONE);
						imgPedidoStar4.setVisibility(View.GONE);
						imgPedidoStar5.setVisibility(View.GONE);
						
						txtAvisoAvaliacao.setVisibility(View.GONE);
						break;
					case 3:
						imgPedidoStar1.setVisibility(View.VISIBLE);
						imgPedidoStar2.setVisibility(View.VISIBLE);
						imgPedidoStar3.setVisibility(View.VISIBLE);
						imgPedidoStar4.setVisibility(View.GONE);
						imgPedidoStar5.setVisibility(View.GONE);
						
						txtAvisoAvaliacao.setVisibility(View.GONE);
						break;
					case 4:
						imgPedidoStar1.setVisibility(View.VISIBLE);
						imgPedidoStar2.setVisibility(View.VISIBLE);
						imgPedidoStar3.setVisibility(View.VISIBLE);
						imgPedidoStar4.setVisibility(View.VISIBLE);
						imgPedidoStar5.setVisibility(View.GONE);
						
						txtAvisoAvaliacao.setVisibility(View.GONE);
						break;
					case 5:
						imgPedidoStar1.setVisibility(View.VISIBLE);
						imgPedidoStar2.setVisibility(View.VISIBLE);
						imgPedidoStar3.setVisibility(View.VISIBLE);
						imgPedidoStar4.setVisibility(View.VISIBLE);
						imgPedidoStar5.setVisibility(View.VISIBLE);
						
						txtAvisoAvaliacao.setVisibility(View.GONE);
						break;
					default:
						imgPedidoStar1.setVisibility(View.GONE);
						imgPedidoStar2.setVisibility(View.GONE);
						imgPedidoStar3.setVisibility(View.GONE);
						imgPedidoStar4.setVisibility(View.GONE);
						imgPedidoStar5.setVisibility(View.GONE);
						
						txtAvisoAvaliacao.setVisibility(View.VISIBLE);
						break;
					}

					// Visibility depends only on whether the comment is empty, not on the ranking.
					// For example, a ranking of 4 with an empty comment still shows the rate
					// button.
					btnAvaliarPedido.setVisibility(jsonObjectGlobal.getString("pedido_cliente_comentario").isEmpty() ? View.VISIBLE : View.GONE);
					
					// Copied into a final local so the anonymous listener can capture it. Each
					// successful reload replaces the previous listener.
					final String pedido_trajeto =  jsonObjectGlobal.getString("pedido_trajeto");
					btnPedidoRota.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// With no route, a toast is shown; otherwise Rota is started with the
							// route string in the "rota" extra.
							if (pedido_trajeto.isEmpty()) {
								Toast.makeText(getApplicationContext(),
										"Não há rota para este pedido",
										Toast.LENGTH_LONG).show();
							} else {
								try {
									Intent rota = new Intent(
											DetalhamentoPedido.this,
											Rota.class);
									rota.putExtra("rota",
											pedido_trajeto);
									startActivity(rota);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			} catch (Exception ex) {
				// Any failure in this block, such as a missing key, unparseable JSON or a null
				// result, ends up here. It sends the error through logErro with Splash's class
				// name as the source, shows a toast and closes the screen.
				ex.printStackTrace();
				logErro.send(ex.getMessage(),
						Splash.class.getName(),
						Arrays.toString(ex.getStackTrace()));
				
				Toast.makeText(getApplicationContext(),
						"Não foi possível carregar este pedido, por favor tente novamente.",
						Toast.LENGTH_LONG).show();
				
				finish();
			} finally {
				// Runs after both the success path and the catch path, so the indicator shown in
				// onPreExecute is always hidden.
				loading.hide();
			}
		}
	}
}
