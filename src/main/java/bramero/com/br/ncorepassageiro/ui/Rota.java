/*
 * Draws a driver's recorded route on a map shown in a WebView. The route arrives as JSON array
 * text in the "rota" extra. Drawing happens in onPageFinished so the MapUtils calls reach a loaded
 * page. Each element becomes a point carrying its date and speed value, neighbouring points are
 * joined by a line, and the map is then fitted to the route.
 */
package bramero.com.br.ncorepassageiro.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import bramero.com.br.ncorepassageiro.R;
import bramero.com.br.ncorepassageiro.util.MapUtils;
import bramero.com.br.ncorepassageiro.util.Utils;

public class Rota extends Activity {

    private WebView webViewMap;
    /**
     * JSON array text whose elements each need string fields "lat", "lng", "date" and "v".
     */
    private String rota;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.corerota);

        Utils.initTopBar(Rota.this, "ROTA", R.id.top_menu_title, R.id.top_menu_action);

        try {
            Bundle bundle = getIntent().getExtras();
            rota = bundle.getString("rota");
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        Toast.makeText(getApplicationContext(), "Clique em cima dos pontos para visualizar a velocidade e data da localização do motorista.", Toast.LENGTH_LONG).show();

        //CARREGA WEBVIEW
        webViewMap = MapUtils.init(R.id.web_map_rota, Rota.this);

        webViewMap.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs before the route is drawn, on every finished page load.
                webViewMap.loadUrl("javascript:hideAttribution()");
                //WEB VIEW AGORA ESTA CARREGADO, ADICIONA AS ROTAS
                try {
                    // A null or malformed route, or an element missing a field, stops drawing at
                    // that element. Points already added stay on the map, boundsRoute is skipped,
                    // and the error is only printed.
                    JSONArray responseArray = new JSONArray(rota);
                    for (int jsonIndex = 0; jsonIndex < responseArray.length(); jsonIndex++) {
                        JSONObject tempObject = responseArray.getJSONObject(jsonIndex);

                        // Latitude and longitude are stored as strings and parsed here, so a
                        // non-numeric value throws and ends the loop.
                        MapUtils.addPointToRoute(webViewMap, Double.valueOf(tempObject.getString("lat")), Double.valueOf(tempObject.getString("lng")), tempObject.getString("date"), tempObject.getString("v"));
                        // Each element is joined only to the next one, so n points give n-1
                        // segments; for example 3 points draw 2 lines, and a single point draws
                        // none.
                        if (jsonIndex < responseArray.length() - 1) {
                            JSONObject tempObjectNext = responseArray.getJSONObject(jsonIndex + 1);
                            MapUtils.addPolylineToRoute(webViewMap, tempObject.getString("lat"), tempObject.getString("lng"), tempObjectNext.getString("lat"), tempObjectNext.getString("lng"));
                        }
                    }
                    MapUtils.boundsRoute(webViewMap);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //WEBVIEW
    @JavascriptInterface
    public void onData(String value) {

    }

}
