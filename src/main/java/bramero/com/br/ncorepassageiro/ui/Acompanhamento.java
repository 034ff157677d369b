/*
 * Shows the passenger the driver assigned to the current order and tracks that driver on a map
 * loaded in a WebView. Each resume fetches the order details (name, phone, vehicle, rank and
 * photo) and one driver position. Once the map page finishes loading, a timer repeats the position
 * request every 30 seconds. Each position reply with non-zero coordinates moves the driver marker
 * and starts two more requests: a reverse geocode for the address text, and a travel-time estimate
 * to the passenger's stored coordinates. The order protocol held in the session keys every
 * request, and a reply without success ends tracking and opens the rating screen.
 */
package bramero.com.br.ncorepassageiro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import bramero.com.br.ncorepassageiro.R;
import bramero.com.br.ncorepassageiro.net.request.BuscaDadosPedido;
import bramero.com.br.ncorepassageiro.net.request.Cancelar;
import bramero.com.br.ncorepassageiro.net.request.GeocodeDriveAddress;
import bramero.com.br.ncorepassageiro.net.request.LocalizacaoMotorista;
import bramero.com.br.ncorepassageiro.net.request.TempoMotoristaCliente;
import bramero.com.br.ncorepassageiro.session.CorePedidoSessao;
import bramero.com.br.ncorepassageiro.util.Loading;
import bramero.com.br.ncorepassageiro.util.LogErro;
import bramero.com.br.ncorepassageiro.util.MapUtils;
import bramero.com.br.ncorepassageiro.util.Utils;

public class Acompanhamento extends Activity {
    private LogErro logErro;
    private CorePedidoSessao pedidoSessao;
    
    private Loading loading;
    /**
     * Cancelled in onDestroy, after a successful cancel and when tracking ends. A cancelled
     * java.util.Timer cannot schedule again, so onPageFinished always swaps in a fresh instance
     * before scheduling.
     */
    private Timer timerLocalizacaoMotorista;
    private WebView webViewMap;
    
    private ImageView motoristaImagem;
    private TextView motoristaEnderecoLocalizacao;
    private TextView motoristaRank;
    private TextView motoristaNome;
    private TextView motoristaTelefone;
    private TextView motoristaVeiculo;
    
    private TextView tempoMotoristaCliente;
    private TextView tipoTempoMotoristaCliente;
    
    private LinearLayout btnLigarMotorista;
    
    /**
     * Filled by BuscaDadosPedidoRequest and passed to Ranking as extras. They stay null until a
     * details reply has been parsed.
     */
    private String dadosMotorista;
    private String dadosVeiculo;
    
    private Dialog dialogConfirmarCancelamento;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coreacompanhamento);
        
        logErro = new LogErro(getApplicationContext());
        pedidoSessao = new CorePedidoSessao(getApplicationContext());
        loading = new Loading(Acompanhamento.this);
        // Created here, before any page load, so the cancel calls in onPageFinished and onDestroy
        // always have an object to act on.
        timerLocalizacaoMotorista = new Timer();
        
        motoristaImagem = (ImageView) findViewById(R.id.motorista_imagem);
        motoristaEnderecoLocalizacao = (TextView) findViewById(R.id.motorista_endereco_localizacao);
        motoristaRank = (TextView) findViewById(R.id.motorista_rank);
        motoristaNome = (TextView) findViewById(R.id.motorista_nome);
        motoristaTelefone = (TextView) findViewById(R.id.motorista_telefone);
        motoristaVeiculo = (TextView) findViewById(R.id.motorista_veiculo);
        
        tempoMotoristaCliente = (TextView) findViewById(R.id.tempo_motorista_cliente);
        tipoTempoMotoristaCliente = (TextView) findViewById(R.id.tipo_tempo_motorista_cliente);
        
        btnLigarMotorista = (LinearLayout) findViewById(R.id.btn_ligar_motorista);
        
        webViewMap = MapUtils.init(R.id.web_map_acompanhamento, this);
        
        webViewMap.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs on every finished page load, and each run replaces the polling of the
                // one before with a new timer. The delay of 0 makes the first poll fire at once.
                MapUtils.hideAttribution(webViewMap);
                // The session coordinates placed here as the user marker are the same ones later
                // sent as the destination of the travel-time request.
                MapUtils.pointUser(webViewMap, pedidoSessao.getLatitude(), pedidoSessao.getLongitude());
                timerLocalizacaoMotorista.cancel();
                timerLocalizacaoMotorista = new Timer();
                // polls the driver's position every 30 seconds
                timerLocalizacaoMotorista.scheduleAtFixedRate(new TimerTask() {
                    @Override 
                    public void run() {
                        // Each tick builds a new request object, because an AsyncTask instance can
                        // be executed only once.
                        new LocalizacaoMotoristaRequest(getApplicationContext()).execute(pedidoSessao.getProtocolo());
                    }
                }, 0, 30000);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {}
        });

        findViewById(R.id.btn_acompanhamento_cancelar_pedido).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialogConfirmacaoCancelamento();
            }
        });
    }
    
    @Override
    public void onResume(){
        super.onResume();
        
        // Both requests start on every resume, so coming back to the screen refreshes the details
        // and the position without waiting for the map page or the timer.
        new BuscaDadosPedidoRequest(getApplicationContext()).execute(pedidoSessao.getProtocolo());
        new LocalizacaoMotoristaRequest(getApplicationContext()).execute(pedidoSessao.getProtocolo());
    }
    
    @Override
    public void onDestroy() {
        // Polling ends with the screen, however it closes.
        timerLocalizacaoMotorista.cancel();
        super.onDestroy();
    }
    
    /**
     * The annotation lets page scripts call this method through a JavaScript bridge, but the empty
     * body ignores whatever value arrives.
     */
    @JavascriptInterface
    public void onData(String value) {}
    
    public void showDialogConfirmacaoCancelamento() {
        // A new dialog is built on every call and stored in the field, so the two button listeners
        // below dismiss the one currently shown.
        dialogConfirmarCancelamento = Utils.createDialog(Acompanhamento.this, R.layout.custom_layout_close_app, true, "Aviso");        
        
        LinearLayout btn_dialog_sim = (LinearLayout) dialogConfirmarCancelamento.findViewById(R.id.btn_dialog_sim);       
        LinearLayout btn_dialog_nao = (LinearLayout) dialogConfirmarCancelamento.findViewById(R.id.btn_dialog_nao);
        
        TextView text_message_user = (TextView) dialogConfirmarCancelamento.findViewById(R.id.text_message_user);
        text_message_user.setText(getString(R.string.default_string_confirmacao_cancelamento));
        
        btn_dialog_nao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dialogConfirmarCancelamento.dismiss();
            }
        });
        
        btn_dialog_sim.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dialogConfirmarCancelamento.dismiss();
            	
            	// The cancel request goes out only after the user confirms, and its reply is
            	// handled by CancelarRequest.
            	new CancelarRequest(getApplicationContext()).execute(pedidoSessao.getProtocolo());
            }
        });
        
        // If showing the dialog throws, the exception only prints a stack trace, and the cancel
        // button can simply be pressed again.
        try {
            dialogConfirmarCancelamento.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            // The placeholder stays visible until onPostExecute swaps in either the downloaded
            // photo or the default image.
            motoristaImagem.setImageResource(0);
            motoristaImagem.setImageResource(R.drawable.carregando_imagem);
        }
        
        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                // For an http URL, getContent yields an InputStream. Any failure here (bad URL,
                // network error or undecodable data) leaves bitmap null, which onPostExecute
                // treats as a failed load.
                InputStream photo = (InputStream) new URL(args[0]).getContent();
                bitmap = BitmapFactory.decodeStream(photo);
                photo.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        
        @Override
        protected void onPostExecute(Bitmap image) {
            if (image != null) {
                motoristaImagem.setImageResource(0);
                motoristaImagem.setImageBitmap(image);
            } else {
                motoristaImagem.setImageResource(0);
                motoristaImagem.setImageResource(R.drawable.default_driver);
                Toast.makeText(Acompanhamento.this, "Não foi possivel carregar a foto do motorista", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    private class CancelarRequest extends Cancelar {
        protected CancelarRequest(Context cxt) {
            super(cxt);
        }
        
        @Override
        protected void onPreExecute() {
            loading.show();
        }
        
        @Override
        protected void onPostExecute(String result) {
            try {
                // A reply that is not JSON, or has no "success" key, goes to the catch, which
                // shows the could-not-cancel message and logs the error. A reply with success
                // false changes nothing apart from hiding the loader, so the screen stays open.
                JSONObject jsonObjectGlobal = new JSONObject(result);
                
                if (jsonObjectGlobal.getBoolean("success")) {
                    // Polling stops first, so that no position request is sent for an order whose
                    // protocol is being removed from the session.
                    timerLocalizacaoMotorista.cancel();
                    pedidoSessao.removeProtocolo();
                    Toast.makeText(getApplicationContext(), getString(R.string.mensagem_cancelamento), Toast.LENGTH_LONG).show();
                    
                    Intent intent = new Intent(Acompanhamento.this, Map.class);
                    startActivity(intent);
                    finish();  
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.nao_foi_possivel_cancelar), Toast.LENGTH_LONG).show();
                logErro.send(e.getMessage(), Acompanhamento.class.getName(), Arrays.toString(e.getStackTrace()));
                e.printStackTrace();
            } finally {
                // The loader is hidden on every path, including the success path that has already
                // called finish.
                loading.hide();
            }
        }
    }
    
    private class TempoMotoristaClienteRequest extends TempoMotoristaCliente{
        protected TempoMotoristaClienteRequest(Context cxt) {
            super(cxt);
        }
        
        @Override
        protected void onPostExecute(String result) {
            String tipo_tempo;
            int tempo;

            try {
            	// The reply is read as a whole number of seconds. For example, 45 becomes "45" and
            	// "sec.", while 150 becomes 150 / 60 = 2 in integer arithmetic, shown as "2" and
            	// "min.". A non-numeric reply throws, is logged, and leaves the previous text in
            	// place.
            	tempo = Integer.parseInt(result);
            		
            	if (tempo < 60) {	
            		tipo_tempo = "sec.";
            	} else {
                	tipo_tempo = "min.";
                	tempo = Math.round(tempo / 60);
            	}
            		
            	tempoMotoristaCliente.setText(tempo + "");
            	tipoTempoMotoristaCliente.setText(tipo_tempo);
            	            
            } catch (Exception e) {
                e.printStackTrace();
                logErro.send(e.getMessage(), Acompanhamento.class.getName(), Arrays.toString(e.getStackTrace()));
            }
        }
    }
    
    private class BuscaDadosPedidoRequest extends BuscaDadosPedido {
        protected BuscaDadosPedidoRequest(Context cxt) {
            super(cxt);
        }
        
        @Override
        protected void onPreExecute() {
            loading.show();
        }
        
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObjectGlobal = new JSONObject(result);
                
                // Each getString throws if its key is missing. That sends control to the catch,
                // which closes the screen.
                final String motorista_rank = jsonObjectGlobal.getString("motorista_rank");
                String motorista_foto = jsonObjectGlobal.getString("motorista_foto");
                final String motorista_nome = jsonObjectGlobal.getString("motorista_nome");
                String motorista_telefone_ddd = jsonObjectGlobal.getString("motorista_telefone_ddd");
                final String motorista_telefone = jsonObjectGlobal.getString("motorista_telefone");
                String veiculo_placa = jsonObjectGlobal.getString("veiculo_placa");
                String veiculo_marca = jsonObjectGlobal.getString("veiculo_marca");
                String veiculo_modelo = jsonObjectGlobal.getString("veiculo_modelo");
                // Built as brand, model and plate joined by spaces. If all three are blank, the
                // result is two spaces, which the trim check below reduces to empty, and the
                // vehicle line is then hidden.
                String veiculo = veiculo_marca + " " + veiculo_modelo + " " + veiculo_placa;
                
                // Held in the form "name (area code) number", only so it can be forwarded to
                // Ranking when the ride ends.
                dadosMotorista = motorista_nome + " (" + motorista_telefone_ddd + ") " + motorista_telefone;
                dadosVeiculo = veiculo;
                
                motoristaNome.setText(motorista_nome);
                motoristaTelefone.setText("(" + motorista_telefone_ddd + ") " +motorista_telefone);
                
                if (!veiculo.trim().isEmpty()) {
                    motoristaVeiculo.setText(veiculo);
                } else {
                    motoristaVeiculo.setVisibility(View.GONE);
                }
                
                motoristaRank.setText(motorista_rank);
                
                // The call button works only after a details reply has parsed. It dials the phone
                // field alone, without the area code shown on screen, and Intent.ACTION_CALL
                // places the call directly.
                btnLigarMotorista.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String number = "tel:" + motorista_telefone;
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                        startActivity(callIntent);
                    }
                });
                
                // The photo file name from the reply is appended to a fixed base URL, and the
                // download runs in LoadImage off the main thread.
                new LoadImage().execute("http://fotos.example/uploads/images/" + motorista_foto);
                
            } catch (Exception e) {
                e.printStackTrace();
                logErro.send(e.getMessage(), Acompanhamento.class.getName(), Arrays.toString(e.getStackTrace()));
                // If the order details cannot be read, the screen closes instead of showing a
                // partly filled page.
                finish();
            } finally {
                loading.hide();
            }
        }
    }
    
	private class GeocodeDriveAddressRequest extends GeocodeDriveAddress{
        protected GeocodeDriveAddressRequest(Context cxt) {
            super(cxt);
        }
        
        @Override
        protected void onPostExecute(String result) {
            try {
                motoristaEnderecoLocalizacao.setText(result);
            } catch (Exception e) {
                logErro.send(e.getMessage(), Acompanhamento.class.getName(), Arrays.toString(e.getStackTrace()));
            }
        }
    }
    
    private class LocalizacaoMotoristaRequest extends LocalizacaoMotorista{
        protected LocalizacaoMotoristaRequest(Context cxt) {
            super(cxt);
        }
        
        @Override
        protected void onPostExecute(String result) {
            try {
                // A parse failure or a missing key anywhere in this reply is only logged by the
                // outer catch, and polling carries on.
                JSONObject jsonObjectGlobal = new JSONObject(result);
                
                if (jsonObjectGlobal.getBoolean("success")) {
                    double latitudeDriver = jsonObjectGlobal.getDouble("latitude");
                    double longitudeDriver = jsonObjectGlobal.getDouble("longitude");

                    // A zero in either coordinate counts as no position fix, so the map and the
                    // follow-up requests are skipped. For example, latitude -23.5 with longitude 0
                    // does nothing.
                    if (latitudeDriver != 0 && longitudeDriver != 0) {
                        MapUtils.pointDriver(webViewMap, latitudeDriver, longitudeDriver);
                        MapUtils.bounds(webViewMap);
                        
                        // The driver position is sent as a single "latitude,longitude" string,
                        // such as "-23.5,-46.6".
                        new  GeocodeDriveAddressRequest(getApplicationContext()).execute(latitudeDriver + "," + longitudeDriver);
                        // Two arguments are passed, driver position first and passenger position
                        // second, both in the same comma-joined form.
                        new  TempoMotoristaClienteRequest(getApplicationContext()).execute(latitudeDriver + "," + longitudeDriver, pedidoSessao.getLatitude() + "," + pedidoSessao.getLongitude());
                    }
                } else if (!isFinishing()) {
                    // A false success means the ride is no longer tracked. Polling stops before
                    // leaving so the timer thread does not keep firing requests for this order.
                    // Only the first such reply leaves; later ones find the screen finishing.
                    timerLocalizacaoMotorista.cancel();
                    
                    try {
                        Intent intent = new Intent(Acompanhamento.this, Ranking.class);
                        intent.putExtra("protocolo", pedidoSessao.getProtocolo());
                        // The "dados" flag is sent as "Y" together with the cached driver and
                        // vehicle text, which is still null if no details reply had been parsed.
                        intent.putExtra("dados", "Y");
                        intent.putExtra("dados_motorista", dadosMotorista);
                        intent.putExtra("dados_veiculo", dadosVeiculo);
                        startActivity(intent);
                    } catch (Exception e) {
                        logErro.send(e.getMessage(), Acompanhamento.class.getName(), Arrays.toString(e.getStackTrace()));
                    }
                    
                    // The screen finishes even when starting Ranking threw, so tracking ends
                    // either way.
                    finish();
                }    
            } catch (Exception e) {
                logErro.send(e.getMessage(), Acompanhamento.class.getName(), Arrays.toString(e.getStackTrace()));
            }
        }
    }
}
