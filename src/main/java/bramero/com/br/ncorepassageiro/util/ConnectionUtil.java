/*
 * Checks whether Wi-Fi or mobile data is connected and caches the answer in a static flag that
 * other classes can read without a Context.
 */
package bramero.com.br.ncorepassageiro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtil {

    /**
     * Written only by isConnected and false until its first call; it keeps the last result between
     * calls.
     */
    public static boolean CONECTADO;
    public static boolean isConnected(Context context) {
        ConnectivityManager connMngr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netWifi = null;
        NetworkInfo netMobile = null;

        if (connMngr != null) {
            netWifi = connMngr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            netMobile = connMngr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }

        // Both lookups being null, whether the manager was missing or the device lacks both
        // network types, counts as offline.
        if(netWifi ==null && netMobile==null) {
            CONECTADO = false;
        }else{
            if (netWifi != null && netWifi.isConnected()) {
                CONECTADO = true;
            } else if (netMobile != null && netMobile.isConnected()) {
                CONECTADO = true;
            } else {
                CONECTADO = false;
            }
        }

        return CONECTADO;
    }
}
