/*
 * Shows the passenger map screen. A map page in a WebView, set up through MapUtils, reports
 * position and address events back through the onData JavaScript bridge. Those events store the
 * coordinates and address fields that the search, order and tracking buttons later read. Each
 * position event starts a background lookup of nearby vehicles, and the result is drawn as points
 * on the map. Every resume re-centres on the device location and asks the server whether an order
 * is still open; if one is, the ordering controls are hidden, the map is locked and only the
 * open-order button is shown.
 */
package bramero.com.br.ncorepassageiro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import bramero.com.br.ncorepassageiro.R;
import bramero.com.br.ncorepassageiro.net.CoreDataParser;
import bramero.com.br.ncorepassageiro.net.request.VerificaPedidoAberto;
import bramero.com.br.ncorepassageiro.session.CoreGestorSessao;
import bramero.com.br.ncorepassageiro.session.CorePedidoSessao;
import bramero.com.br.ncorepassageiro.session.CoreSistemaSessao;
import bramero.com.br.ncorepassageiro.util.DialogUtils;
import bramero.com.br.ncorepassageiro.util.LocationUser;
import bramero.com.br.ncorepassageiro.util.LogErro;
import bramero.com.br.ncorepassageiro.util.MapUtils;

public class Map extends Activity {

    private TextView btn_show_favorite;
    private TextView btn_menu;
    private WebView webViewMap;
    /**
     * Built in initMap and posted once the map page has finished loading, so centring is only
     * attempted after the page can take commands.
     */
    private Runnable runnable_posicao;


    private LinearLayout btn_pedir_taxi;
    private LinearLayout bar_address;
    private LinearLayout btn_pedido_aberto;

    private TextView text_view_endereco;
    private TextView text_btn_pedido_taxi;

    /**
     * Address parts from the last type 2 map event. All are null until the first such event, and
     * they are read by the search dialog and by the order button.
     */
    private String endereco;
    private String numero;
    private String bairro;
    private String cidade;

    /**
     * Last known coordinates, written by the centre button, by updateLocationUser and by type 1
     * map events; both stay 0 until one of these succeeds.
     */
    private double latitude_user;
    private double longitude_user;

    private CoreGestorSessao gestorSessao;
    private CoreDataParser dataParser;
    private CoreSistemaSessao sistemaSessao;
    private CorePedidoSessao pedidoSessao;
    private LogErro logErro;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coremap);

        sistemaSessao = new CoreSistemaSessao(getApplicationContext());
        pedidoSessao = new CorePedidoSessao(getApplicationContext());
        gestorSessao = new CoreGestorSessao(getApplicationContext());
        dataParser = new CoreDataParser(getApplicationContext());
        logErro = new LogErro(getApplicationContext());

        btn_show_favorite = (TextView) findViewById(R.id.btn_favorite);
        btn_pedir_taxi = (LinearLayout) findViewById(R.id.btn_pedido_taxi);
        bar_address = (LinearLayout) findViewById(R.id.bar_address);
        btn_pedido_aberto = (LinearLayout) findViewById(R.id.btn_pedido_aberto);
        text_view_endereco = (TextView) findViewById(R.id.text_view_endereco);
        text_btn_pedido_taxi = (TextView) findViewById(R.id.text_btn_pedido_taxi);
        btn_menu = (TextView) findViewById(R.id.btn_menu);

        TextView text_sistema_nome_1 = (TextView) findViewById(R.id.text_sistema_nome_1);
        TextView text_sistema_nome_2 = (TextView) findViewById(R.id.text_sistema_nome_2);
        text_sistema_nome_1.setText(sistemaSessao.getNomeSistema1());
        text_sistema_nome_2.setText(sistemaSessao.getNomeSistema2());

        // initMap must run before the listeners are set, because the centre and search handlers
        // pass webViewMap on and it is only assigned there.
        initMap();

        findViewById(R.id.btn_center_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while reading the location is only printed, so a click without a
                // location leaves the map as it was.
                try {
                    latitude_user = LocationUser.getLocation().getLatitude();
                    longitude_user = LocationUser.getLocation().getLongitude();

                    // Coordinates of exactly 0 are treated as no fix and the map is not moved;
                    // zoom 18 is the close view used for the user, against zoom 4 in the fallback
                    // in initMap.
                    if (latitude_user != 0 && longitude_user != 0) {
                        MapUtils.center(webViewMap, latitude_user, longitude_user, 18);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.btn_buscar_endereco).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Address parts are passed as they stand, so they may be null if the page has not
                // yet sent an address.
                DialogUtils.dialogBuscarEndereco(Map.this, webViewMap, endereco, numero, bairro, cidade);
            }
        });

        btn_show_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Favourites and the menu below both require a logged-in session; otherwise
                    // the login screen opens instead.
                    if (gestorSessao.isLoggedIn()) {
                        Intent intent = new Intent(Map.this, Favoritos.class);
                        startActivity(intent);
                    } else {
                        goToLogin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (gestorSessao.isLoggedIn()) {
                        Intent intent = new Intent(Map.this, Menu.class);
                        startActivity(intent);
                    } else {
                        goToLogin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btn_pedir_taxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (gestorSessao.isLoggedIn()) {
                        // Ordering needs at least a street and a city from the most recent address
                        // event; before any, both are null.
                        if (endereco != null && cidade != null && !endereco.isEmpty() && !cidade.isEmpty() && !String.valueOf(latitude_user).isEmpty() && !String.valueOf(longitude_user).isEmpty()) {
                            Intent intent = new Intent(Map.this, EfetuarPedido.class);
                            intent.putExtra("endereco", endereco);
                            intent.putExtra("bairro", bairro);
                            intent.putExtra("cidade", cidade);
                            intent.putExtra("latitude", latitude_user);
                            intent.putExtra("longitude", longitude_user);
                            intent.putExtra("sendByFavorito", "N");

                            startActivity(intent);
                        } else {
                            // Shown when no street or city has arrived from the map yet, for
                            // example before the first address event.
                            Toast.makeText(getApplicationContext(), "Selecione um endereço, antes de efetuar o pedido.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        goToLogin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        btn_pedido_aberto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The tracking screen gets the coordinates as strings, while EfetuarPedido
                    // gets them as doubles.
                    Intent intent = new Intent(Map.this, Acompanhamento.class);
                    intent.putExtra("latitude", String.valueOf(latitude_user));
                    intent.putExtra("longitude", String.valueOf(longitude_user));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly; the exit is handled through
        // DialogUtils.dialogExit.
        DialogUtils.dialogExit(this);
    }

    // Receives events from the map page: 1 = position, 2 = address, 5 = searching
    @JavascriptInterface
    public void onData(String value) {
        try {
            JSONObject jsonObj = new JSONObject(value);
            int type = jsonObj.getInt("type");

            switch (type) {
                case 1:
                    latitude_user = jsonObj.getDouble("latitude");
                    longitude_user = jsonObj.getDouble("longitude");

                    // Each position event starts a new nearby-vehicle lookup, with the new
                    // coordinates passed as strings.
                    new BuscaVeiculosPerto().execute(String.valueOf(latitude_user), String.valueOf(longitude_user));

                    break;
                case 2:
                    // getString throws on a missing key, so in an incomplete event the fields
                    // before the missing one are already overwritten while the later ones keep
                    // their old values.
                    endereco = jsonObj.getString("street");
                    numero = jsonObj.getString("number");
                    bairro = jsonObj.getString("district");
                    cidade = jsonObj.getString("city");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String district_city;

                                // An empty district falls back to the city for display.
                                if (bairro.equals("")) {
                                    district_city = cidade;
                                } else {
                                    district_city = bairro;
                                }

                                // With street "Rua A", number "10" and district "Centro" the label
                                // is "RUA A, 10 - CENTRO". With no number it is "RUA A - CENTRO",
                                // and with no street either it is "CENTRO".
                                if (numero.equals("")) {
                                    if (endereco.equals("")) {
                                        text_view_endereco.setText(district_city.toUpperCase());
                                    } else {
                                        text_view_endereco.setText((endereco + " - " + district_city).toUpperCase());
                                    }
                                } else {
                                    text_view_endereco.setText((endereco + ", " + numero + " - " + district_city).toUpperCase());
                                }

                                // Re-enables the order button that a type 5 event disabled.
                                btn_pedir_taxi.setClickable(true);
                                btn_pedir_taxi.setBackgroundResource(R.drawable.btn_pedido_yellow);
                                text_btn_pedido_taxi.setText("PEDIR TÁXI");
                            } catch (Exception e) {
                                e.printStackTrace();
                                logErro.send(e.getMessage(), Map.class.getName(), Arrays.toString(e.getStackTrace()));
                            }
                        }
                    });

                    break;
                case 5:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // While the page searches, ordering is blocked and both labels show a
                            // searching message until the next type 2 event.
                            btn_pedir_taxi.setClickable(false);
                            text_btn_pedido_taxi.setText("BUSCANDO ...");
                            text_view_endereco.setText("BUSCANDO ...");
                        }
                    });

                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            logErro.send(e.getMessage(), Map.class.getName(), Arrays.toString(e.getStackTrace()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on every return to this screen, so the map centre and the open-order state are
            // refreshed after the order or tracking screens close.
            updateLocationUser();

            new VerificaPedidoAbertoRequest(getApplicationContext()).execute();
        } catch (Exception e) {
            e.printStackTrace();
            logErro.send(e.getMessage(), Map.class.getName(), Arrays.toString(e.getStackTrace()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Stops the location service and then ends the whole app process, so destroying this
            // screen closes the app.
            stopService(new Intent(Map.this, LocationUser.class));
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void goToLogin() {
        try {
            Intent intent = new Intent(Map.this, Login.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the VerificaPedidoAberto request and only adds the handling of its JSON reply.
     */
    private class VerificaPedidoAbertoRequest extends VerificaPedidoAberto {
        protected VerificaPedidoAbertoRequest(Context cxt) {
            super(cxt);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObjectGlobal = new JSONObject(result);

                // A success of true means an order is open. Its pedido_id is stored as the
                // protocol in the order session, new orders, the address bar, favourites and the
                // menu are blocked, and the map is locked.
                if (jsonObjectGlobal.getBoolean("success") == true) {
                    pedidoSessao.setProtocolo(jsonObjectGlobal.getString("pedido_id"));

                    btn_pedir_taxi.setVisibility(View.GONE);
                    bar_address.setVisibility(View.GONE);
                    btn_show_favorite.setClickable(false);
                    btn_menu.setClickable(false);

                    btn_pedido_aberto.setVisibility(View.VISIBLE);

                    MapUtils.setMapMoveOff(webViewMap);

                } else {
                    // No open order, so the normal ordering layout is restored and the map can
                    // move again.
                    btn_pedir_taxi.setVisibility(View.VISIBLE);
                    bar_address.setVisibility(View.VISIBLE);
                    btn_show_favorite.setClickable(true);
                    btn_menu.setClickable(true);

                    btn_pedido_aberto.setVisibility(View.GONE);

                    MapUtils.setMapMoveOn(webViewMap);
                }
            } catch (Exception e) {
                // Any failure, such as an unparsable reply, is logged and falls back to the same
                // layout as having no open order.
                e.printStackTrace();
                logErro.send(e.getMessage(), Map.class.getName(), Arrays.toString(e.getStackTrace()));
                btn_pedir_taxi.setVisibility(View.VISIBLE);
                bar_address.setVisibility(View.VISIBLE);
                btn_show_favorite.setClickable(true);
                btn_menu.setClickable(true);

                btn_pedido_aberto.setVisibility(View.GONE);

                MapUtils.setMapMoveOn(webViewMap);
            }

        }
    }

    private void initMap() {
        // Centres the map on the user once the page is ready; it is kept in a field so that
        // onPageFinished can post it.
        runnable_posicao = new Runnable() {
            @Override
            public void run() {
                try {
                    updateLocationUser();
                } catch (Exception e) {
                    MapUtils.center(webViewMap, -11.178402, -51.686554, 4);
                }
            }
        };

        // Every later MapUtils call in this class takes the WebView returned here.
        webViewMap = MapUtils.init(R.id.web_map, this);

        webViewMap.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                MapUtils.hideAttribution(webViewMap);

                // Runs after each page load, posted to this thread's queue rather than run inline.
                new Handler().post(runnable_posicao);
            }
        });

    }

    /**
     * Centres the map on the device location. If reading it throws, the method schedules itself
     * again after 5000 ms and keeps retrying until a read succeeds, with no limit. Coordinates of
     * 0 are stored but do not move the map.
     */
    private void updateLocationUser() {
        try {
            latitude_user = LocationUser.getLocation().getLatitude();
            longitude_user = LocationUser.getLocation().getLongitude();

            if (latitude_user != 0 && longitude_user != 0) {
                MapUtils.center(webViewMap, latitude_user, longitude_user, 18);
            }

        } catch (Exception e) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateLocationUser();
                    Log.e("Map", "Try Location");
                }
            }, 5000);
        }
    }

    /**
     * Fetches vehicles near a coordinate pair in the background; params[0] is the latitude and
     * params[1] the longitude, both as strings.
     */
    private class BuscaVeiculosPerto extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            return dataParser.buscaVeiculosPerto(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObjectGlobal = new JSONObject(result);

                // On success all earlier vehicle points are cleared before the new ones are drawn,
                // so only the latest result is shown. Without success the old points stay.
                if (jsonObjectGlobal.getBoolean("success") == true) {
                    MapUtils.clearNearPoints(webViewMap);

                    // veiculos is parsed as a JSON array, and each entry needs latitude and
                    // longitude. An error on one entry stops the loop, leaving the points already
                    // added on the map.
                    JSONArray responseArray = new JSONArray(jsonObjectGlobal.getString("veiculos"));
                    JSONObject tempObject;

                    for (int jsonIndex = 0; jsonIndex < responseArray.length(); jsonIndex++) {
                        tempObject = responseArray.getJSONObject(jsonIndex);
                        MapUtils.addNearPointDriver(webViewMap, tempObject.getString("latitude"), tempObject.getString("longitude"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                logErro.send(e.getMessage(), Map.class.getName(), Arrays.toString(e.getStackTrace()));
            }
        }
    }
}
