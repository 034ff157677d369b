/*
 * Lists the passenger's scheduled orders and opens the detail screen for the one tapped. On each
 * resume, a background task asks CoreDataParser for the listing as JSON text. The task then builds
 * a Pedido array from that text and binds it to the list through ArrayAdapterListPedido. A parse
 * failure, a reply without success, or a count of zero shows the "no schedules" message in place
 * of the list.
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

public class Agendamentos extends Activity {
    private LogErro logErro;
    /**
     * Sized from count_pedido and indexed by list position when a row is tapped, so the tapped
     * position refers to the same array the adapter shows.
     */
    private Pedido[] arrayAgendamento;
    
    private TextView loadingAgendamento;
    private ListView listAgendamento;
    private CoreDataParser dataParser;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coreagendamento);
        
        Utils.initTopBar(this, "AGENDAMENTOS", R.id.top_menu_title, R.id.top_menu_action);
        
        dataParser = new CoreDataParser(getApplicationContext());
        logErro = new LogErro(Agendamentos.this);
        
        listAgendamento = (ListView) findViewById(R.id.list_ver_agedamentos);
        loadingAgendamento = (TextView) findViewById(R.id.loading_agedamento);
    }
    
    @Override
    public void onResume(){
        super.onResume();
        
        // A new task runs on every resume, because a task instance can be executed only once. As a
        // result, the list is reloaded when the user returns from the detail screen.
        new ListarAgendamentos().execute();
    }
    
    private class ListarAgendamentos extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        	
        }
        
        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread and returns the raw JSON text, which onPostExecute parses.
            return dataParser.listarAgendamentos();
        }
        
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObjectGlobal = new JSONObject(result);
                
                if (jsonObjectGlobal.getBoolean("success")) {                    
                    // The array length comes from count_pedido, while the loop below writes by
                    // JSON index. If count_pedido is smaller than the number of entries, the write
                    // throws, and the outer catch shows the empty message instead.
                    arrayAgendamento = new Pedido[jsonObjectGlobal.getInt("count_pedido")];
                    
                    // The array is read as text and then parsed again. With org.json, this works
                    // both for a nested JSON array and for an array sent as an encoded string.
                    JSONArray responseArray = new JSONArray(jsonObjectGlobal.getString("pedido_array"));
                    
                    for (int jsonIndex = 0; jsonIndex < responseArray.length(); jsonIndex++) {
                        JSONObject tempObject = responseArray.getJSONObject(jsonIndex);
                           
                        Pedido pedido = new Pedido();
                        pedido.setProtocolo(tempObject.getString("pedido_protocolo"));
                        // The label combines protocol and date, so protocol "123" with date
                        // "01/02" reads as "123 - 01/02".
                        pedido.setDataPedido(tempObject.getString("pedido_protocolo") + " - " + tempObject.getString("pedido_data"));
                        pedido.setEndereco(tempObject.getString("pedido_logradouro") + ", " + tempObject.getString("pedido_endereco_numero"));
                        pedido.setBairroCidade(tempObject.getString("pedido_endereco_bairro") + ", " + tempObject.getString("pedido_endereco_cidade"));
                        
                        arrayAgendamento[jsonIndex] = pedido;
                    }
                    
                    try {
                    	
                    	if(jsonObjectGlobal.getInt("count_pedido") > 0){                    		
                            loadingAgendamento.setVisibility(View.GONE);
                            listAgendamento.setVisibility(View.VISIBLE);
                    	}else {
                            loadingAgendamento.setText("Você não possui agendamentos");
                            loadingAgendamento.setVisibility(View.VISIBLE);
                            listAgendamento.setVisibility(View.GONE);
                    	}
                    	
                    }catch(Exception e){
                    	e.printStackTrace();
                        loadingAgendamento.setText("Você não possui agendamentos");
                        loadingAgendamento.setVisibility(View.VISIBLE);
                        listAgendamento.setVisibility(View.GONE);
                    }
                    
                    
                    // The adapter is set even when the count is zero, in which case it gets an
                    // empty array behind the hidden list.
                    ArrayAdapterListPedido adapter = new ArrayAdapterListPedido(Agendamentos.this, R.layout.custom_list_agendamento, arrayAgendamento);
                    listAgendamento.setAdapter(adapter);
                        
                    listAgendamento.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // The position indexes the array directly, and the catch absorbs
                                // an empty slot or an out-of-range index without opening the
                                // detail screen.
                                Pedido temp = arrayAgendamento[position];
                                Intent intent = new Intent(Agendamentos.this, DetalhamentoAgendamento.class);
                                intent.putExtra("protocolo", temp.getProtocolo());
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace(); 
                            }
                        }
                    });
                        
                } else {
                    loadingAgendamento.setText("Você não possui agendamentos");
                    loadingAgendamento.setVisibility(View.VISIBLE);
                    listAgendamento.setVisibility(View.GONE);
                }
                    
            } catch (Exception e) {
                e.printStackTrace();
                // After logging, the same empty-list message is shown, so a bad reply looks the
                // same to the user as having no schedules.
                logErro.send(e.getMessage(), Splash.class.getName(), Arrays.toString(e.getStackTrace()));
                loadingAgendamento.setText("Você não possui agendamentos");
                loadingAgendamento.setVisibility(View.VISIBLE);
                listAgendamento.setVisibility(View.GONE);
            }
        }
    }
    
}
