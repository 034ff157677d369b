/*
 * Drives a map page loaded from the app assets into a WebView by turning each call into a
 * javascript: URL naming a function of that page. init sets the view up and returns it for the
 * other helpers. Strings placed inside quoted literals go through escapeJs, strings placed as bare
 * numbers go through jsNumber, and a helper whose numeric text does not parse returns without
 * calling the page.
 */
package bramero.com.br.ncorepassageiro.util;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MapUtils {
    public static WebView init(int resource, Activity reference){
        WebView web_view_map = (WebView) reference.findViewById(resource);
        web_view_map.getSettings().setJavaScriptEnabled(true);
        web_view_map.getSettings().setSupportZoom(true);
        web_view_map.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        web_view_map.setWebChromeClient(new WebChromeClient());
        web_view_map.loadUrl("file:///android_asset/www/map.html");
        // Exposes the calling activity to the page's scripts as the global object android.
        web_view_map.addJavascriptInterface(reference, "android");
        return web_view_map;
    }

    // Escapes text placed inside a single-quoted JavaScript string literal
    private static String escapeJs(String value){
        if (value == null) { return null; }
        // Backslashes are doubled first so the ones added for quotes and line breaks are not
        // doubled again; e.g. it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    // Formats text as a JavaScript numeric literal; returns null when it is not a number
    private static String jsNumber(String value){
        // A null input becomes the JavaScript literal null and is passed on, while unparseable
        // text returns Java null so callers skip the call; parsing and reprinting turns " 12 "
        // into 12.0.
        if (value == null) { return "null"; }
        try { return String.valueOf(Double.parseDouble(value.trim())); } catch (NumberFormatException e) { return null; }
    }

    public static void hideAttribution(WebView webview){ webview.loadUrl("javascript:hideAttribution()"); }
    public static void setMapMoveOff(WebView webview){ webview.loadUrl("javascript:setMapMoveOff()"); }
    public static void setMapMoveOn(WebView webview){ webview.loadUrl("javascript:setMapMoveOn()"); }
    public static void hideControlZoom(WebView webview){ webview.loadUrl("javascript:hideControlZoom()"); }
    /**
     * Doubles may print in exponent form such as 1.0E-5, which JavaScript also reads as a number.
     */
    public static void center(WebView webview, double latitude, double longitude, int zoom){ webview.loadUrl("javascript:centerPoint( " + latitude + ", " + longitude + ", "+zoom+" )"); }
    /**
     * A null endereco or numero arrives as the quoted text 'null', not as JavaScript null.
     */
    public static void geocodeStringAddress(WebView webview, String endereco, String numero){ webview.loadUrl("javascript:geocodeStringAddress('" + escapeJs(endereco) + "', '"+escapeJs(numero)+"')"); }

    public static void pointUser(WebView webView, String latitude, String longitude) {
        String lat = jsNumber(latitude), lng = jsNumber(longitude);
        if (lat == null || lng == null) { return; }
        webView.loadUrl("javascript:addPointUser( " + lat + ", " + lng + " )");
    }
    public static void pointDriver(WebView webView, double latitude, double longitude) { webView.loadUrl("javascript:addPointDriver( " + latitude + ", " + longitude + " )"); }
    /**
     * Only vel is validated; a null vel is sent as null, while date is escaped into a quoted
     * string.
     */
    public static void addPointToRoute(WebView webView, double latitude, double longitude, String date, String vel) {
        String v = jsNumber(vel);
        if (v == null) { return; }
        webView.loadUrl("javascript:addPointToRoute( " + latitude + ", " + longitude + ", '" + escapeJs(date) + "', " + v + " )");
    }
    public static void addNearPointDriver(WebView webView, String latitude, String longitude){
        String lat = jsNumber(latitude), lng = jsNumber(longitude);
        if (lat == null || lng == null) { return; }
        webView.loadUrl("javascript:addNearPointDriver( " + lat + ", " + lng + " )");
    }
    public static void clearNearPoints(WebView webView){ webView.loadUrl("javascript:clearNearPoints()"); }

    public static void bounds(WebView webView){ webView.loadUrl("javascript:userDriverBounds()"); }
    public static void boundsRoute(WebView webView){ webView.loadUrl("javascript:boundsRoute()"); }
    public static void addPolylineToRoute(WebView webView, String lat1, String lng1, String lat2, String lng2){
        String a = jsNumber(lat1), b = jsNumber(lng1), c = jsNumber(lat2), d = jsNumber(lng2);
        if (a == null || b == null || c == null || d == null) { return; }
        webView.loadUrl("javascript:addPolylineToRoute(" + a + ", " + b + ", " + c + ", " + d + ")");
    }
}
