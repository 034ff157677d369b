/*
 * Lists the passenger's past orders. On creation it fetches them in the background from
 * CoreDataParser, builds one Pedido per JSON entry with display strings joined from several
 * fields, and shows them through ArrayAdapterListPedido. Tapping a row opens DetalhamentoPedido
 * with that order's protocol. An unsuccessful reply, a count of zero or any parsing error shows
 * the no-orders message in place of the list.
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
import bramero.com.br.ncorepassageiro.model.Pedido;
import bramero.com.br.ncorepassageiro.net.CoreDataParser;
import bramero.com.br.ncorepassageiro.util.LogErro;
import bramero.com.br.ncorepassageiro.util.Utils;
import bramero.com.br.ncorepassageiro.widget.adapter.ArrayAdapterListPedido;

public class Pedidos extends Activity {

    private ListView listPedido;
    private TextView loadingPedido;

    private CoreDataParser dataParser;
    /**
     * Filled by ListarPedidos and read by position in the item click handler.
     */
    private Pedido [] arrayPedido;
    private LogErro logErro;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.corepedidos);

        Utils.initTopBar(this, "PEDIDOS", R.id.top_menu_title, R.id.top_menu_action);

        dataParser = new CoreDataParser(getApplicationContext());
        logErro = new LogErro(this);


        listPedido = (ListView) findViewById(R.id.list_ver_pedidos);
        loadingPedido = (TextView) findViewById(R.id.loading_pedido);

        // The list is loaded once per creation of the activity; coming back to this screen does
        // not reload it.
        new ListarPedidos().execute();
    }

    private class ListarPedidos extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            return dataParser.listarPedidos();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObjectGlobal = new JSONObject(result);

                if (jsonObjectGlobal.getBoolean("success") == true) {
                    // The array size comes from count_pedido, so the reply must give a count equal
                    // to the length of pedido_array for every slot to be filled and for every
                    // entry to fit.
                    arrayPedido = new Pedido[jsonObjectGlobal.getInt("count_pedido")];
                    JSONArray responseArray = new JSONArray(jsonObjectGlobal.getString("pedido_array"));
                    JSONObject tempObject;
                    Pedido pedido;

                    for (int jsonIndex = 0; jsonIndex < responseArray.length(); jsonIndex++) {
                        tempObject = responseArray.getJSONObject(jsonIndex);

                        pedido = new Pedido();
                        pedido.setProtocolo(tempObject.getString("pedido_protocolo"));
                        // Display strings join several fields, for example logradouro "Rua A" and
                        // number "10" give "Rua A, 10"; the protocol is also kept on its own for
                        // the detail screen.
                        pedido.setDataPedido(tempObject.getString("pedido_protocolo") + " - " + tempObject.getString("pedido_data"));
                        pedido.setEndereco(tempObject.getString("pedido_logradouro") + ", " + tempObject.getString("pedido_endereco_numero"));
                        pedido.setBairroCidade(tempObject.getString("pedido_endereco_bairro") + ", " + tempObject.getString("pedido_endereco_cidade"));
                        // The driver line joins name, area code and number, for example "N - 11
                        // 5555".
                        pedido.setMotoristaTelefone(tempObject.getString("pedido_motorista_nome") + " - " + tempObject.getString("pedido_motorista_ddd") + " " + tempObject.getString("pedido_motorista_telefone"));
                        pedido.setVeiculo(tempObject.getString("pedido_veiculo_marca") + " " + tempObject.getString("pedido_veiculo_modelo") + ", " + tempObject.getString("pedido_veiculo_placa"));

                        arrayPedido[jsonIndex] = pedido;
                    }

                    try{
                        // Which view is shown depends on count_pedido again, not on how many
                        // entries were parsed.
                        if(jsonObjectGlobal.getInt("count_pedido") > 0){
                            loadingPedido.setVisibility(View.GONE);
                            listPedido.setVisibility(View.VISIBLE);
                        }else{
                            loadingPedido.setText("Você não possui pedidos");
                            loadingPedido.setVisibility(View.VISIBLE);
                            listPedido.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        loadingPedido.setText("Você não possui pedidos");
                        loadingPedido.setVisibility(View.VISIBLE);
                        listPedido.setVisibility(View.GONE);
                    }

                    // The adapter and click listener are set even when the count is zero; in that
                    // case the list is simply hidden.
                    ArrayAdapterListPedido adapter = new ArrayAdapterListPedido(Pedidos.this, R.layout.custom_list_pedido, arrayPedido);
                    listPedido.setAdapter(adapter);
                    listPedido.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // position indexes arrayPedido directly, which matches the array
                                // order the adapter was given.
                                Pedido temp = arrayPedido[position];

                                Intent intent = new Intent(Pedidos.this, DetalhamentoPedido.class);
                                intent.putExtra("protocolo", temp.getProtocolo());
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // A success of false is shown the same way as having no orders.
                    loadingPedido.setText("Você não possui pedidos");
                    loadingPedido.setVisibility(View.VISIBLE);
                    listPedido.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any parse or missing-field error is logged and then shown as the no-orders
                // message, so a broken reply looks like an empty history.
                e.printStackTrace();
                logErro.send(e.getMessage(), Pedidos.class.getName(), Arrays.toString(e.getStackTrace()));
                loadingPedido.setText("Você não possui pedidos");
                loadingPedido.setVisibility(View.VISIBLE);
                listPedido.setVisibility(View.GONE);
            }
        }
    }
}
